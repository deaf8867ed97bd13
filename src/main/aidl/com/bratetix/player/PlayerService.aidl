package com.bratetix.player;

import app.model.PlayableHolder;
import app.model.QueueHolder;
import com.bratetix.player.PlayerStateCallback;
import com.bratetix.player.QueueStateCallback;

interface PlayerService {
    void playQueue(in QueueHolder queue);
    void playQueueAt(in QueueHolder queue, long position);
    void resume();
    void pause();
    void stop();
    void seekTo(int offsetMs);
    void seekToPosition(int positionMs);
    void setRepeatMode(int repeatMode);
    void skipToNext();
    void skipToPrevious();
    int getPlaybackState();
    PlayableHolder getCurrentPlayableHolder();
    void registerQueueStateCallback(QueueStateCallback callback);
    void registerPlayerStateCallback(PlayerStateCallback callback);
    void unregisterPlayerStateCallback(PlayerStateCallback callback);
}
