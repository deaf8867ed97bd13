package com.bratetix.player.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratetix.player.service.CpmDataService;
import com.bratetix.player.service.mediaPlayerService.MediaPlayerService;
import com.wbez.app.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app the way Android starts it: the launcher activity from the manifest, then each screen
 * it starts, with the main looper's clock moving on while network and database work run.
 */
public final class AppRun {

    /**
     * The application the services were last bound for; Robolectric gives each test a fresh
     * application, so binding runs once per test rather than on every start.
     */
    private static Application boundFor;

    private AppRun() {
    }

    /**
     * Null if the manifest declares no launcher activity for this package.
     */
    public static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * Creates the activity an intent names and, unless it finished while being created, brings it
     * to the front.
     */
    public static Activity start(Intent intent) throws Exception {
        bindServices();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Only create runs first, so an activity that calls finish() from onCreate is returned
        // without being started or resumed.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) {
            // Null means there is no saved state, as on a first launch.
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    /**
     * Binding creates the service, as Android does with BIND_AUTO_CREATE.
     */
    private static void bindServices() {
        Application application = RuntimeEnvironment.getApplication();
        if (boundFor != application) {
            boundFor = application;
            for (Class<? extends Service> type : Arrays.asList(MediaPlayerService.class, CpmDataService.class)) {
                // Each service is created here, and its binder is what any bindService call for
                // this intent receives.
                Service service = Robolectric.buildService(type).create().get();
                Intent intent = new Intent(application, type);
                shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                        intent, new ComponentName(application, type), service.onBind(intent));
            }
        }
    }

    /**
     * Runs until the activity starts another screen, and returns that screen's intent.
     */
    public static Intent nextScreen(final Activity activity) throws Exception {
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        // Unlike the peek above, this removes the intent, so the next call waits for the start
        // after it.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Starts the launcher activity and follows the screens it opens until the home screen shows;
     * the newsletter form is left with "No thanks".
     */
    public static MainActivity home() throws Exception {
        Activity screen = start(launcherIntent());
        // A MainActivity that is already finishing has handed on to another screen, so it is
        // followed like any other.
        while (!(screen instanceof MainActivity) || screen.isFinishing()) {
            if (screen instanceof NewsletterActivity) {
                screen.findViewById(R.id.noThanksButton).performClick();
            }
            screen = start(nextScreen(screen));
        }
        // Gives the home screen's first loads time to post their results.
        run(Duration.ofSeconds(1));
        return (MainActivity) screen;
    }

    /**
     * Waits up to a minute of real time; the looper's clock moves on 50 ms a step.
     */
    public static void runUntil(Callable<Boolean> condition) throws Exception {
        // Measured in wall-clock time, because network and database work run on real threads that
        // the looper's clock doesn't move.
        Instant end = Instant.now().plusSeconds(60);
        while (!condition.call()) {
            if (Instant.now().isAfter(end)) {
                fail("timed out");
            }
            step();
        }
    }

    public static void run(Duration duration) throws Exception {
        // Rounds up to whole steps: 120 ms runs three steps, 150 ms of looper time.
        for (long i = 0; i < duration.toMillis(); i += 50) {
            step();
        }
    }

    private static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Gives background threads real time to finish and post back to the main looper.
        Thread.sleep(5);
    }

    /**
     * The texts of the text views on screen, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view's children are skipped with it.
        if (view.isShown()) {
            // Text views with empty text add nothing.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    public static void savePng(View view, File file) throws IOException {
        // The view must already be laid out; a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
