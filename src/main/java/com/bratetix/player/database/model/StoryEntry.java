package com.bratetix.player.database.model;

import android.os.Parcel;

import app.model.Playable;

import java.util.List;

/**
 * A story listed under a show, playlist or topic: it holds that source's type, guid and title, its
 * position there and the story's unplayed and unfinished flags, and hands the remaining playback
 * properties to the wrapped story.
 */
public class StoryEntry implements ContentItem {
	private final CpmStory story;
	private final String type;
	private final String sourceGuid;
	private final String sourceTitle;
	private final int position;
	private final boolean unplayed;
	private final boolean unfinished;

	public StoryEntry(CpmStory story, String type, String sourceGuid, String sourceTitle, int position, boolean unplayed, boolean unfinished) {
		this.story = story;
		this.type = type;
		this.sourceGuid = sourceGuid;
		this.sourceTitle = sourceTitle;
		this.position = position;
		this.unplayed = unplayed;
		this.unfinished = unfinished;
	}

	@Override
	public CpmStory getStory() {
		return this.story;
	}

	@Override
	public String getPlayableId() {
		// The playable id is the parent story's guid, not anything belonging to this entry.
		return this.story.storyGuid;
	}

	@Override
	public String getSourceGuid() {
		return this.sourceGuid;
	}

	@Override
	public String getType() {
		return this.type;
	}

	public String getSourceTitle() {
		return this.sourceTitle;
	}

	@Override
	public int getPosition() {
		return this.position;
	}

	public boolean isUnfinished() {
		return this.unfinished;
	}

	public boolean isUnplayed() {
		return this.unplayed;
	}

	@Override
	public String getGuid() {
		return this.story.storyGuid;
	}

	@Override
	public String getShowGuid() {
		return this.story.getShowGuidOrNull();
	}

	@Override
	public long getId() {
		// The id is the parent story's playable id hash, so every entry of the same story shares one
		// id.
		return this.story.getPlayableId().hashCode();
	}

	@Override
	public String getDisplayTitle() {
		return this.story.getDisplayTitle();
	}

	@Override
	public long getPlayPosition() {
		return this.story.getPlayPosition();
	}

	@Override
	public void setPlayPosition(long playPosition) {
		// This writes the play position to the shared story, which changes it for every entry of
		// that story. The final field `position` is left unchanged.
		this.story.playPosition = playPosition;
	}

	@Override
	public boolean isStreamed() {
		return this.story.isStreamed();
	}

	@Override
	public void setPlaybackUri(String title) {
		this.story.setPlaybackUri(title);
	}

	@Override
	public boolean isOnAir() {
		return this.story.isOnAir();
	}

	@Override
	public boolean isBumper() {
		return this.story.isBumper();
	}

	@Override
	public int getPlayableType() {
		return this.story.getPlayableType();
	}

	@Override
	public String getShowTitle() {
		return this.story.getShowTitle();
	}

	@Override
	public long getStartTime() {
		return this.story.getStartTime();
	}

	@Override
	public int getAvailabilityState() {
		return this.story.getAvailabilityState();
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
		// The timestamp is ignored; for example, show title "a" with display title "b" gives
		// "OnDemand_a_b".
		return "OnDemand_" + this.getShowTitle() + "_" + this.getDisplayTitle();
	}

	@Override
	public String getPlaybackUri() {
		return this.story.getPlaybackUri();
	}

	@Override
	public String getShowGuidOrNull() {
		return this.story.getShowGuidOrNull();
	}

	@Override
	public String getShowImageId() {
		return this.story.getShowImageId();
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
		dest.writeString(this.type);
		dest.writeString(this.sourceGuid);
		dest.writeString(this.sourceTitle);
		dest.writeInt(this.position);
		// Booleans are written as single bytes; the reader treats any nonzero byte as true.
		dest.writeByte((byte) (this.unplayed ? 1 : 0));
		dest.writeByte((byte) (this.unfinished ? 1 : 0));
	}

	protected StoryEntry(Parcel in) {
		this.story = in.readParcelable(CpmStory.class.getClassLoader());
		this.type = in.readString();
		this.sourceGuid = in.readString();
		this.sourceTitle = in.readString();
		this.position = in.readInt();
		this.unplayed = in.readByte() != 0;
		this.unfinished = in.readByte() != 0;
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
