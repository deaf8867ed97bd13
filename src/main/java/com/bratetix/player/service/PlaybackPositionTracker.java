/*
 * Listens for queue item and segment changes during playback and writes the results through
 * StoryRepository, mirroring each value on the in-memory story. A new item that is playing gets
 * its last play date stored. Segment updates from 5 seconds on store the play position and, at 95%
 * of the duration, switch the story's flags between the finished state 128 and state 64.
 */
package com.bratetix.player.service;

import app.data.StoryRepository;
import app.data.StoryWriter;

import app.model.PlayableSegment;
import app.model.QueueItem;
import app.model.QueueItemListener;
import app.model.SegmentListener;

import android.content.Context;

import com.bratetix.player.database.model.CpmStory;

public class PlaybackPositionTracker implements QueueItemListener, SegmentListener {

    private Context context;

    public PlaybackPositionTracker(Context context){
        this.context = context;
    }

    @Override
    public void onItemChanged(QueueItem item) {

        // The last play date is saved only when a playing item's playable has type 0.
        if (item.isPlaying() && item.getPlayable() != null && item.getPlayable().getPlayableType() == 0) {

            StoryWriter repository = new StoryRepository(context);

            // One timestamp serves both the database write and the in-memory copy, so the two
            // match exactly.
            long date = System.currentTimeMillis();

            repository.updateLastPlayDate(item.getPlayable().getStory().getPlayableId(), date);

            // Keep the in-memory story in line with the stored play date
            item.getPlayable().getStory().lastPlayDate = date;
        }
    }

    @Override
    public void onSegmentChanged(PlayableSegment segment) {

        // Ignore positions under 5 seconds.
        if (segment.getPositionMs() < 5000) return;

        // Only playables with type 0 or 2 store a position.
        if (segment.getPlayable() != null && (segment.getPlayable().getPlayableType() == 0 || segment.getPlayable().getPlayableType() == 2)) {

            if (segment.getPlayable().getStory() != null) {

                CpmStory story         = segment.getPlayable().getStory();
                // The position is stored on every qualifying update, while the flags below are
                // saved only when they change.
                story.playPosition = segment.getPositionMs();

                StoryWriter repository = new StoryRepository(context);
                repository.updatePlayPosition(story.getPlayableId(), story.playPosition);

                // At 95% or more the story counts as finished
                if (segment.getPositionMs() >= (segment.getDurationMs() * 0.95F)) {
                    // Saving only when flag 128 is missing or flag 32 is set avoids a full story
                    // save on every position update.
                    if (!story.isFlagSet(128) || story.isFlagSet(32)) {
                        story.updateFlag(true, 128);
                        story.updateFlag(false, 32);
                        repository.saveStory(story, null);
                    }
                } else {
                    // Below the threshold, flag 128 is cleared and 64 set, so seeking back from
                    // the end undoes the finished state.
                    if (!story.isFlagSet(64) || story.isFlagSet(128)) {
                        story.updateFlag(false, 128);
                        story.updateFlag(true, 64);
                        repository.saveStory(story, null);
                    }
                }
            }
        }
    }
}
