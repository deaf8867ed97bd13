/*
 * Shows a newsletter sign-up form and moves on to MainActivity whether the user signs up or
 * declines. A valid email hides the controls and is sent on a background task as a GET request,
 * with the email as a URL-encoded query value. An HTTP 200 reply shows a thank-you state, stores
 * the "signedUpNewsletter" flag and forwards after one second. Any other outcome opens a dialog to
 * retry or continue. The view fields are shared by submitEmail, showConnectionError and
 * showThanks, which each set the visibility of the same controls for their state.
 */
package com.bratetix.player.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import app.image.AppPreferences;

import com.bratetix.player.CPMApplication;
import com.bratetix.player.view.FontEditText;
import com.bratetix.player.view.FontTextView;
import com.bratetix.player.view.RoundTextButton;
import com.wbez.app.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Pattern;

public class NewsletterActivity extends Activity {
    private FontTextView titleText;
    private FontTextView subTitleText;
    private FontTextView errorText;
    private FontEditText emailEntry;
    private RoundTextButton signUpButton;
    private FontTextView noThanksButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_newsletter);

        // "No thanks" leaves at once and writes no preference. "Sign up" validates first and only
        // reaches the network for an email that matches the pattern.
        noThanksButton = (FontTextView) findViewById(R.id.noThanksButton);
        noThanksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMainActivity();
            }
        });

        signUpButton = (RoundTextButton) findViewById(R.id.signUpButton);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEmail();
            }
        });

        titleText = (FontTextView) findViewById(R.id.title);
        subTitleText = (FontTextView) findViewById(R.id.subTitle);
        errorText = (FontTextView) findViewById(R.id.errorText);
        emailEntry = (FontEditText) findViewById(R.id.emailEntry);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    /**
     * finish() removes this form from the back stack, so Back from the main screen does not return
     * here.
     */
    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * An invalid entry only shows the error and leaves every other control as it is. A valid one
     * shows the spinner, removes the sign-up button and hides "No thanks", so neither can be
     * tapped while the request is pending. INVISIBLE keeps the space that "No thanks" takes in the
     * layout, and GONE gives the button's space up.
     */
    private void submitEmail() {
        final String email = emailEntry.getText().toString();
        if (!isValidEmail(email)) {
            errorText.setVisibility(View.VISIBLE);
        } else {
            errorText.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            signUpButton.setVisibility(View.GONE);
            noThanksButton.setVisibility(View.INVISIBLE);
            // The request runs in doInBackground, off the main thread, where Android forbids
            // network calls. onPostExecute runs back on the UI thread, which is where the views
            // may be changed.
            new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        return signUpForNewsletter(email);
                    }

                    @Override
                    protected void onPostExecute(Boolean success) {
                        onSignUpResult(success);
                    }
            }.execute();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick one button. "Try again" puts the form
     * back as it was before the submit: no spinner, both buttons visible. The email text stays,
     * because the entry field was never hidden.
     */
    private void showConnectionError() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.cannotConnectTitle)
                    .setCancelable(false)
                .setPositiveButton(R.string.tryAgain,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        errorText.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.GONE);
                        signUpButton.setVisibility(View.VISIBLE);
                        noThanksButton.setVisibility(View.VISIBLE);
                    }
                })
                .setNegativeButton(R.string.tryLater, new DialogInterface.OnClickListener() {
                    // "Try later" leaves like "No thanks" and does not set the sign-up flag.
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(NewsletterActivity.this, MainActivity.class));
                        finish();
                    }
                })
                .show();
    }

    /**
     * Analytics are recorded first. The title and subtitle then change to the thank-you text and
     * every input control is removed.
     */
    private void showThanks() {
        CPMApplication.getAnalytics().trackNewsletterSubmit();

        titleText.setText(R.string.thanks);
        subTitleText.setText(R.string.wellBeInTouch);
        errorText.setVisibility(View.GONE);
        emailEntry.setVisibility(View.GONE);
        noThanksButton.setVisibility(View.GONE);
        signUpButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        // apply() writes the "signedUpNewsletter" flag asynchronously and does not block the UI
        // thread.
        SharedPreferences.Editor editor = AppPreferences.getPreferences(this).edit();
        editor.putBoolean("signedUpNewsletter", true);
        editor.apply();

        // Go to main activity after one second
        final Handler handler = new Handler();
        // The Handler was created on the UI thread, so the runnable runs there after 1000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(NewsletterActivity.this, MainActivity.class));
                finish();
            }
        }, 1000);
    }

    /**
     * The local part needs at least one letter, digit or listed symbol, followed by one "@". Each
     * dot-separated domain label is 1 to 63 characters and starts and ends with a letter or digit,
     * with hyphens allowed only inside. "x.y@ab-c.d" and "a@b" match, because no dot is required.
     * "a@-b.c" fails, and so does "".
     */
    private boolean isValidEmail(String email)
    {
        String validEmailPattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?(?:\\.[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)*$";
        Pattern pattern = Pattern.compile(validEmailPattern);
        return pattern.matcher(email).matches();
    }

    /**
     * The base URL is the "newsletter.form.url" system property, or the built-in default when it
     * is unset. The email is URL-encoded as UTF-8 before it is put into the query, so "a+b@c"
     * becomes "a%2Bb%40c". Only a 200 reply counts as success. Any exception, such as a bad URL,
     * an I/O failure or the 30-second connect timeout, is logged and returns false, which leads to
     * the connection-error dialog.
     */
    private boolean signUpForNewsletter(String email) {
        try {
            final URL url = new URL(String.format(System.getProperty("newsletter.form.url", "https://sYOUR_SITE_ID.t.eloqua.com") + "/e/f2?" +
                    "elqFormName=mobile-app-email-signup&elqSiteId=YOUR_SITE_ID&emailAddress=%s&app_os=android", URLEncoder.encode(email, "UTF-8")));
            final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(30000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.connect();

            return urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK;
        }
        catch (Exception e) {
            Log.e("NewsletterActivity", "Error in sign up for newsletter", e);
            return false;
        }
    }

    private void onSignUpResult(boolean success) {
        // A successful reply always shows the thank-you state and schedules the move to
        // MainActivity.
        if (success) {
            showThanks();
        } else if (!isDestroyed()) {
            // A screen destroyed meanwhile, as on rotation, has no window for the dialog; its new
            // instance shows the form again.
            showConnectionError();
        }
    }
}
