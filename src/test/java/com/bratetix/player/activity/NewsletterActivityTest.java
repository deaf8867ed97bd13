package com.bratetix.player.activity;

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

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NewsletterActivityTest {

    @Rule
    public ApiServerRule server = new ApiServerRule();

    @Test
    public void emptyOrMalformedAddressIsRefusedAndAValidOneSignsUp() throws Exception {
        System.setProperty("newsletter.form.url", server.get().getUrl());
        NewsletterActivity activity = Robolectric.buildActivity(NewsletterActivity.class).setup().get();
        EditText email = (EditText) activity.findViewById(R.id.emailEntry);
        View error = activity.findViewById(R.id.errorText);
        int requests = server.get().getRequestCount();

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
}
