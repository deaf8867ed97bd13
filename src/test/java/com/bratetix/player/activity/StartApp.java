package com.bratetix.player.activity;

import android.view.View;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The start command: serves a content file (-Dcontent, default stubs/apiserver/content.json) from the
 * stand-in API server, starts the app until the home screen shows (past the newsletter form's "No
 * thanks"), prints the texts on screen and saves it as a PNG (-Dpng, default target/home.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The content file is read from -Dcontent, relative to the working directory. The server
        // is started before getUrl() is read.
        ApiServer server = new ApiServer(new File(System.getProperty("content", "stubs/apiserver/content.json")));
        server.start();
        // Both URLs must be set before AppRun.home() so the app reaches this server from its first
        // request.
        System.setProperty("api.url", server.getUrl());
        System.setProperty("site.url", server.getUrl());
        try {
            View screen = AppRun.home().getWindow().getDecorView();
            // Gives the home screen five more seconds to settle before its texts are read and it
            // is drawn.
            AppRun.run(Duration.ofSeconds(5));
            for (String text : AppRun.texts(screen)) {
                System.out.println(text);
            }
            File png = new File(System.getProperty("png", "target/home.png"));
            AppRun.savePng(screen, png);
            System.out.println("Home screen saved to " + png);
        } finally {
            server.shutdown();
        }
    }
}
