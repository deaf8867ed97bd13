/*
 * Shows the login page stored under urlLoginPage in a full-screen WebView and checks every URL it
 * navigates to. A URL carrying a non-empty euid query parameter is not loaded. Instead the euid is
 * saved as the account, and the host is asked to hide the login with the euid passed along.
 */
package com.bratetix.player.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.loaders.SubscriptionManager;

import com.bratetix.player.activity.BasePlayerActivity;
import com.bratetix.player.api.model.CpmSettings;

/**
 * The station's login page (setting urlLoginPage) over the whole screen. When the site hands back
 * the member's euid, it is stored and the login closes.
 */
public class LoginFragment extends NavigableFragment {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(0xffffffff);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String euid = Uri.parse(url).getQueryParameter("euid");
                // Returning false lets the WebView load any URL that has no euid itself.
                if (TextUtils.isEmpty(euid)) {
                    return false;
                }
                new SubscriptionManager(view.getContext()).saveAccount(euid);
                navigator.navigate(LoginFragment.this, BasePlayerActivity.NavigationAction.HIDE_LOGIN, euid);
                // Returning true stops the WebView from loading the URL that carried the euid.
                return true;
            }
        });
        webView.loadUrl(CpmSettings.getStoredValue(getActivity(), "urlLoginPage"));
        return webView;
    }
}
