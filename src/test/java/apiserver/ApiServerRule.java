package apiserver;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the stand-in API server for one test on the address the api.url and site.url settings name. The
 * app reads those once, so the first test picks a free port and every later test reuses it.
 */
public class ApiServerRule extends ExternalResource {

    /**
     * Read in pairs, so an odd count throws ArrayIndexOutOfBoundsException in before().
     */
    private final String[] replacement;
    private ApiServer server;

    /**
     * Serves stubs/apiserver/content.json with each given pair of texts (what, by what) replaced.
     */
    public ApiServerRule(String... replacement) {
        this.replacement = replacement;
    }

    public ApiServer get() {
        return server;
    }

    @Override
    protected void before() throws Throwable {
        String url = System.getProperty("api.url");
        String content = new String(Files.readAllBytes(Paths.get("stubs/apiserver/content.json")), "UTF-8");
        // Pairs are applied in order, so a later pair also sees text put in by an earlier one.
        for (int i = 0; i < replacement.length; i += 2) {
            content = content.replace(replacement[i], replacement[i + 1]);
        }
        server = new ApiServer(content);
        server.start(url == null ? 0 : Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
        // Set after start so getUrl carries the actual port.
        System.setProperty("api.url", server.getUrl());
        System.setProperty("site.url", server.getUrl());
    }

    @Override
    protected void after() {
        server.shutdown();
    }

    /**
     * Runs the main looper until the condition holds; network and database work run on other threads.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Gives up after 30 s. fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets the other threads run between checks.
            Thread.sleep(10);
        }
    }
}
