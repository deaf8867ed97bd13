package com.bratetix.player.database.model;

import android.os.Parcel;

import app.model.Playable;

import java.util.List;

/**
 * An entry inside a story: it holds its own guid, title, description, position and flags, and
 * hands the remaining playback properties to the wrapped story.
 */
public class StoryEntry implements ContentItem {
	private final CpmStory story;
	private final String guid;
	private final String title;
	private final String description;
	private final int position;
	private final boolean free;
	private final boolean live;

	public StoryEntry(CpmStory story, String guid, String title, String description, int position, boolean free, boolean live) {
		this.story = story;
		this.guid = guid;
		this.title = title;
		this.description = description;
		this.position = position;
		this.free = free;
		this.live = live;
	}

	@Override
	public CpmStory getStory() {
		return this.story;
	}

	@Override
	public String getSubtitle() {
		// The subtitle shows the parent story's guid, not anything belonging to this entry.
		return this.story.storyGuid;
	}

	@Override
	public String getSourceGuid() {
		return this.title;
	}

	@Override
	public String getType() {
		return this.guid;
	}

	public String getDisplayTitle() {
		return this.story.displayTitle;
	}

	public String getEntryDescription() {
		return this.description;
	}

	@Override
	public int getPosition() {
		return this.position;
	}

	public boolean isLiveFlag() {
		return this.live;
	}

	public boolean isFree() {
		return this.free;
	}

	@Override
	public String getGuid() {
		return this.story.storyGuid;
	}

	@Override
	public String getShowGuid() {
		return this.story.getImageUrl();
	}

	@Override
	public long getId() {
		// The id is the parent story's subtitle hash, so every entry of the same story shares one
		// id.
		return this.story.getSubtitle().hashCode();
	}

	@Override
	public String getSlug() {
		return this.story.getSlug();
	}

	@Override
	public long getReleaseTime() {
		return this.story.getReleaseTime();
	}

	@Override
	public void setPosition(long playPosition) {
		// This writes the play position to the shared story, which changes it for every entry of
		// that story. The final field `position` is left unchanged.
		this.story.playPosition = playPosition;
	}

	@Override
	public boolean isDownloaded() {
		return this.story.isDownloaded();
	}

	@Override
	public void setTitle(String title) {
		this.story.setTitle(title);
	}

	@Override
	public boolean isPlayable() {
		return this.story.isPlayable();
	}

	@Override
	public boolean isLive() {
		return this.story.isLive();
	}

	@Override
	public int getIndex() {
		return this.story.getIndex();
	}

	@Override
	public String getId2() {
		return this.story.getId2();
	}

	@Override
	public long getDuration() {
		return this.story.getDuration();
	}

	@Override
	public int getCount() {
		return this.story.getCount();
	}

	@Override
	public long getLength() {
		return this.story.getLength();
	}

	@Override
	public List<? extends Playable.Chapter> getChapters() {
		return this.story.getChapters();
	}

	@Override
	public String getLabelAt(long timestamp) {
		// The timestamp is ignored; for example, id2 "a" with slug "b" gives "OnDemand_a_b".
		return "OnDemand_" + this.getId2() + "_" + this.getSlug();
	}

	@Override
	public String getTitle() {
		return this.story.getTitle();
	}

	@Override
	public String getImageUrl() {
		return this.story.getImageUrl();
	}

	@Override
	public String getDescription() {
		return this.story.getDescription();
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here must match the Parcel constructor exactly, since the Parcel stores
		// no field names.
		dest.writeParcelable(this.story, flags);
		dest.writeString(this.guid);
		dest.writeString(this.title);
		dest.writeString(this.description);
		dest.writeInt(this.position);
		// Booleans are written as single bytes; the reader treats any nonzero byte as true.
		dest.writeByte((byte) (this.free ? 1 : 0));
		dest.writeByte((byte) (this.live ? 1 : 0));
	}

	protected StoryEntry(Parcel in) {
		this.story = in.readParcelable(CpmStory.class.getClassLoader());
		this.guid = in.readString();
		this.title = in.readString();
		this.description = in.readString();
		this.position = in.readInt();
		this.free = in.readByte() != 0;
		this.live = in.readByte() != 0;
	}

	public static final Creator<StoryEntry> CREATOR = new Creator<StoryEntry>() {
		@Override
		public StoryEntry createFromParcel(Parcel source) {
			return new StoryEntry(source);
		}

		@Override
		public StoryEntry[] newArray(int size) {
			return new StoryEntry[size];
		}
	};
}
