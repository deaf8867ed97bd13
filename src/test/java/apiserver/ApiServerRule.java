package apiserver;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the stand-in API server for one test on the address the api.url and site.url settings name. The
 * app reads those once, so the first test picks a free port and every later test reuses it.
 */
public class ApiServerRule extends ExternalResource {

    private ApiServer server;

    public ApiServer get() {
        return server;
    }

    @Override
    protected void before() throws Throwable {
        String url = System.getProperty("api.url");
        server = new ApiServer(new File("stubs/apiserver/content.json"));
        server.start(url == null ? 0 : Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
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
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
