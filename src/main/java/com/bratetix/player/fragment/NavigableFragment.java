/*
 * Gives each fragment a Navigator that forwards navigation requests to the host activity while the
 * fragment is attached, if that activity implements BasePlayerActivity.NavigationListener.
 * Otherwise requests are dropped.
 */
package com.bratetix.player.fragment;

import android.app.Activity;
import android.app.Fragment;

import com.bratetix.player.activity.BasePlayerActivity;

/**
 * A fragment that asks its host screen to navigate.
 */
public abstract class NavigableFragment extends Fragment {

    protected Navigator navigator = new Navigator();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BasePlayerActivity.NavigationListener) {
            navigator.listener = (BasePlayerActivity.NavigationListener) activity;
        }
    }

    @Override
    public void onDetach() {
        // The listener is cleared on detach, so navigate does nothing rather than call into the
        // old activity.
        navigator.listener = null;
        super.onDetach();
    }

    public static class Navigator {
        private BasePlayerActivity.NavigationListener listener;

        public void navigate(Fragment sender, BasePlayerActivity.NavigationAction action, Object userData) {
            if (listener != null) {
                listener.onNavigate(sender, action, userData);
            }
        }
    }
}
