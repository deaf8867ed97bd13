/*
 * Wraps a show, topic or playlist as one reference holding its title, image id, guid and a fixed
 * type label. The id is the guid's String hash widened to a long, so each constructor needs a
 * non-null guid. Both equals and hashCode rest only on that id, so type and title play no part in
 * equality. The play count is the only mutable state and only ever grows by one per call.
 */
package com.bratetix.player.database.model;

public class ContentReference implements Identifiable {
	private final long hashId;
	private final String title;
	private final String imageId;
	private final String type;
	private final String guid;
	private int playCount;

	public ContentReference(CpmShow show) {
		this.title = show.title;
		this.guid = show.guid;
		this.hashId = this.guid.hashCode();
		this.imageId = show.imageId;
		this.type = "SHOW";
	}

	public ContentReference(CpmTopic topic) {
		this.title = topic.title;
		this.guid = topic.topicGuid;
		this.hashId = this.guid.hashCode();
		this.imageId = topic.imageId;
		this.type = "TOPIC";
	}

	public ContentReference(CpmPlaylist playlist) {
		this.title = playlist.title;
		this.guid = playlist.guid;
		this.hashId = this.guid.hashCode();
		this.imageId = playlist.imageId;
		this.type = "PLAYLIST";
	}

	public String getTitle() {
		return this.title;
	}

	@Override
	public long getId() {
		return this.hashId;
	}

	public String getImageId() {
		return this.imageId;
	}

	public String getType() {
		return this.type;
	}

	public String getGuid() {
		return this.guid;
	}

	public void incrementPlayCount() {
		++this.playCount;
	}

	public int getPlayCount() {
		return this.playCount;
	}

	@Override
	public boolean equals(Object o) {
		if(this == o) {
			return true;
		} else if(!(o instanceof ContentReference)) {
			return false;
		} else {
			ContentReference that = (ContentReference)o;
			return this.hashId == that.hashId;
		}
	}

	@Override
	public int hashCode() {
		// Folds the id into an int: guid hash 5 gives 5, while hash -1 sign-extends to all ones
		// and folds to 0.
		return (int)(this.hashId ^ this.hashId >>> 32);
	}
}
