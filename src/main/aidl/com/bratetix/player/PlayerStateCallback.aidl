package com.bratetix.player;

import app.model.QueueItem;

oneway interface PlayerStateCallback {
    void onItemChanged(in QueueItem state);
}
