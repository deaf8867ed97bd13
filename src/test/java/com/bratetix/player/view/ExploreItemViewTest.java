/*
 * Checks that an explore cell requests an image sized to the cell and, once the image loads, moves
 * its title into the overlay on top of the image. A MockWebServer serves one PNG, and the
 * image.url system property points the app's image host at it. The tearDown clears that property
 * and stops the server after each test.
 */
package com.bratetix.player.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.wbez.app.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExploreItemViewTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        // Clearing the property keeps later tests from pointing at this stopped server.
        System.clearProperty("image.url");
        server.shutdown();
    }

    @Test
    public void titleMovesOntoTheImageOnceTheImageOfTheCellSizeLoads() throws Exception {
        serveImage(server);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The cell size of 200 shows up as width=200&height=200 in the image request.
        ExploreItemView cell = new ExploreItemView(activity, 200, true, false, false, 1);
        activity.setContentView(cell);
        cell.bind(Color.WHITE, Color.RED, "Title", null, "guid-1", false);

        View overlayTitle = cell.findViewById(R.id.overlay_title);
        // The image loads on another thread, so the test polls up to 200 times, 20 ms apart (about
        // 4 seconds), running the main looper each time so posted callbacks get to run.
        for (int i = 0; i < 200 && overlayTitle.getVisibility() != View.VISIBLE; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // takeRequest returns the first request the server recorded, blocking until one arrives.
        assertEquals("/v2/images/guid-1?width=200&height=200", server.takeRequest().getPath());
        assertEquals(View.VISIBLE, overlayTitle.getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.title).getVisibility());
    }

    /**
     * Starts the server with one small PNG to answer and points the app's image host at it.
     */
    public static void serveImage(MockWebServer server) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // ImageIO encodes a 4 by 4 RGB image as PNG bytes for the response body.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        server.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray())));
        server.start();
        // The property is set only after start, because the server's URL is known only once it is
        // running; server.url("/") gives the base with a trailing slash.
        System.setProperty("image.url", server.url("/").toString());
    }
}
