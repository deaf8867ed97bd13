package com.bratetix.player.database.model;

import app.model.Playable;

/**
 * Redeclares getStory and getSubtitle from Playable so that the story type is narrowed to
 * CpmStory.
 */
public interface ContentItem extends Playable, Downloadable {
    @Override
    CpmStory getStory();

    @Override
    String getSubtitle();

    int getPosition();

    String getShowGuid();

    String getType();

    String getSourceGuid();
}
