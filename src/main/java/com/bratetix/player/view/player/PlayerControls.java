/*
 * Player operations that code can call without knowing the concrete view: button visibility and
 * listeners, access to the download and add buttons, and play and busy state. InfoPlayerView
 * implements it.
 */
package com.bratetix.player.view.player;

import android.view.View;

import com.bratetix.player.view.DownloadButton;
import com.bratetix.player.view.RoundButton;

public interface PlayerControls {
    void setButtonsVisible(int visibility);

    void setMoreButtonVisibility(int visibility, boolean ignoreGone);

    void setMoreButtonListener(View.OnClickListener onClickListener);

    DownloadButton getDownloadButton();

    RoundButton getAddButton();

    void setPlayListener(View.OnClickListener onClickListener);

    void setPlayButtonState(boolean playing);

    void setBusy(boolean showBusy);

    void setShareButtonListener(View.OnClickListener onClickListener);
}
