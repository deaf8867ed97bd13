/*
 * Maps media-button key events to calls on the shared PlaybackController. It acts only on key-down
 * events, and only when the controller has a current queue item that has a playable.
 */
package com.bratetix.player.receiver;

import app.model.PlaybackController;
import app.model.Playable;
import app.model.QueueItem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class RemoteControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        KeyEvent       event      = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        PlaybackController controller = PlaybackController.getInstance();
        QueueItem queueItem         = controller.getPlayerState();

        // Without a current queue item, every media key is ignored.
        if (queueItem == null) {
            return;
        }

        Playable playable = queueItem.getPlayable();
        // Only ACTION_DOWN is handled, so a press and its release trigger a single action.
        if (playable != null && event.getAction() == KeyEvent.ACTION_DOWN) {

            switch (event.getKeyCode()) {

                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // Play and play/pause both call playItem with the current playable.
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    controller.playItem(playable);
                    break;

                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    // playItem is called only when this playable is playing, so a pause key on an
                    // idle item does nothing.
                    if (controller.isPlaying(playable.getPlayableId())) {
                        controller.playItem(playable);
                    }
                    break;

                case KeyEvent.KEYCODE_MEDIA_STOP:
                    controller.stopServiceIfIdle();
                    break;

                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    controller.skipToNext();
                    break;

                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    controller.skipToPrevious();
                    break;

                // skip 15 seconds back
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    // seekTo is given a relative offset in milliseconds: -15000 is 15 seconds.
                    controller.seekTo(-15000);
                    break;

                // skip 15 seconds ahead
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    controller.seekTo(15000);
                    break;

                case KeyEvent.KEYCODE_MEDIA_CLOSE:
                    controller.closePlayer();
                    break;
            }
        }
    }
}
