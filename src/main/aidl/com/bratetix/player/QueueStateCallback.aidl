package com.bratetix.player;

import app.model.PlayableSegment;

oneway interface QueueStateCallback {
    void onSegmentChanged(in PlayableSegment segment);
}
