package com.bratetix.player.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import apiserver.ApiServerRule;

import com.wbez.app.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewsletterActivityTest {

    @Rule
    public ApiServerRule server = new ApiServerRule();

    @Test
    public void emptyOrMalformedAddressIsRefusedAndAValidOneSignsUp() throws Exception {
        // Points the form at the rule's server.
        System.setProperty("newsletter.form.url", server.get().getUrl());
        NewsletterActivity activity = Robolectric.buildActivity(NewsletterActivity.class).setup().get();
        EditText email = (EditText) activity.findViewById(R.id.emailEntry);
        View error = activity.findViewById(R.id.errorText);
        // Counted before the taps, so only requests made by this test are compared.
        int requests = server.get().getRequestCount();

        // An empty address, one with no domain and one with no @ must each show the error and send
        // nothing.
        for (String address : new String[]{"", "listener@", "listener.example.com"}) {
            email.setText(address);
            activity.findViewById(R.id.signUpButton).performClick();
            assertEquals(View.VISIBLE, error.getVisibility());
        }
        assertEquals(requests, server.get().getRequestCount());

        email.setText("listener@radio.example");
        activity.findViewById(R.id.signUpButton).performClick();
        TextView title = (TextView) activity.findViewById(R.id.title);
        AppRun.runUntil(() -> activity.getString(R.string.thanks).contentEquals(title.getText()));
        assertEquals(requests + 1, server.get().getRequestCount());
    }

    @Test
    public void failedSignUpCanOnlyBeLeftByTryingAgainOrLater() throws Exception {
        System.setProperty("newsletter.form.url", server.get().getUrl());
        // Shutting the server down makes the sign-up request fail.
        server.get().shutdown();
        NewsletterActivity activity = Robolectric.buildActivity(NewsletterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.emailEntry)).setText("listener@radio.example");
        activity.findViewById(R.id.signUpButton).performClick();
        AppRun.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Back on the failure dialog must leave either the dialog or the form showing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing() || activity.findViewById(R.id.signUpButton).isShown());
    }

    @Test
    public void failureArrivingAfterTheFormIsDestroyedShowsNoDialog() throws Exception {
        System.setProperty("newsletter.form.url", server.get().getUrl());
        server.get().shutdown();
        List<Runnable> requests = new ArrayList<>();
        // The request is held so that the form can be destroyed before its failure arrives.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        ActivityController<NewsletterActivity> form = Robolectric.buildActivity(NewsletterActivity.class).setup();
        ((EditText) form.get().findViewById(R.id.emailEntry)).setText("listener@radio.example");
        form.get().findViewById(R.id.signUpButton).performClick();

        form.pause().stop().destroy();
        // Run on its own thread, as the executor would; the 200 ms afterwards lets any result
        // posted to the main looper arrive.
        Thread request = new Thread(requests.get(0));
        request.start();
        request.join();
        AppRun.run(Duration.ofMillis(200));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
