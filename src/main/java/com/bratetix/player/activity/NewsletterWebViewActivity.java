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
        WebView theWebPage = (WebView) findViewById(R.id.newsletterWebView);
        // A plain WebViewClient keeps links loading inside this WebView instead of handing them to
        // an external browser.
        theWebPage.setWebViewClient(new WebViewClient());
        theWebPage.getSettings().setJavaScriptEnabled(true);
        theWebPage.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        theWebPage.loadUrl(System.getProperty("newsletter.url", "https://radio.example") + "/NewsletterAndroid-SFMC");
    }
}
