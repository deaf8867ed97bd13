/*
 * Shows a donation page in a WebView with JavaScript enabled. onCreateView reads matchDonateUrl
 * from the stored CpmSettings and gives it to a WebViewClient. That client keeps URLs containing
 * matchDonateUrl inside the WebView and sends any other URL to an ACTION_VIEW intent.
 * loadDonatePage builds the address from the stored urlDonatePage value plus a fixed path and
 * tracking query. It uses webView, so it must be called after onCreateView.
 */
package com.bratetix.player.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bratetix.player.api.model.CpmSettings;
import com.wbez.app.R;

public class DonateFragment extends BaseFragment {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_donate, container, false);
        webView = (WebView) view.findViewById(R.id.webView);
        String matchDonateUrl = CpmSettings.getStoredValue(getActivity(), "matchDonateUrl");
        webView.setWebViewClient(new DonateWebViewClient(matchDonateUrl));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        return view;
    }

    public void loadDonatePage() {
        String donateUrl = CpmSettings.getStoredValue(getActivity(), "urlDonatePage")
                + "/station/?utm_medium=mobile&utm_source=house-referer&utm_campaign=station-android-app";
        webView.loadUrl(donateUrl);
    }

    /**
     * Static, so the client holds no reference to the fragment and needs only the match string.
     */
    private static class DonateWebViewClient extends WebViewClient {

        private String matchDonateUrl;

        public DonateWebViewClient(String matchDonateUrl) {
            this.matchDonateUrl = matchDonateUrl;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // This is a substring match, so any URL merely containing matchDonateUrl also stays in
            // the WebView. A null matchDonateUrl throws here.
            if (url.contains(matchDonateUrl)) {
                return false;
            }
            // A link that no installed app handles is left unopened, and the page stays.
            try {
                view.getContext().startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Log.d("CPM", "Donate link error " + e.getMessage());
            }
            // Returning true tells the WebView the URL was handled, so it does not navigate.
            // Returning false above lets the page load in place.
            return true;
        }
    }
}
