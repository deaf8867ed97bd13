/*
 * Shows the newsletter page inside the app. launch() starts it from any activity. Setting a plain
 * WebViewClient keeps link navigation inside the WebView instead of handing it to a browser. The
 * page URL is the "newsletter.url" system property, or the default base, with a fixed path
 * appended, and JavaScript may run and open windows.
 */
package com.bratetix.player.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wbez.app.R;

public class NewsletterWebViewActivity extends Activity {
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, NewsletterWebViewActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsletter_webview);
        WebView webView = (WebView) findViewById(R.id.newsletterWebView);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl(System.getProperty("newsletter.url", "https://radio.example") + "/NewsletterAndroid-SFMC");
    }
}
