/*
 * Hosts the new-playlist screen, setting its layout and title unless the base class is already
 * finishing, and leaves with a slide-out-to-right animation.
 */
package com.bratetix.player.activity;

import android.os.Bundle;

import com.wbez.app.R;

public class NewPlaylistActivity extends BasePlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing())
            return;
        setContentView(R.layout.activity_new_play_list);
        setTitle(R.string.yourPlaylist);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.exit_to_right);
    }
}
