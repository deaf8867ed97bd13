package com.bratetix.player.database.model;

import app.model.Playable;

/**
 * Redeclares getStory and getPlayableId from Playable so that the story type is narrowed to
 * CpmStory.
 */
public interface ContentItem extends Playable, Downloadable {
    @Override
    CpmStory getStory();

    @Override
    String getPlayableId();

    int getPosition();

    String getShowGuid();

    String getType();

    String getSourceGuid();
}
