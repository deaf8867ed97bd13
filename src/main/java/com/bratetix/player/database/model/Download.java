/*
 * Represents a downloaded story both as a database row and as a playable item, with many
 * player-facing values read from the linked CpmStory. Saving fills in downloadGuid first, and the
 * database row is located by the story's guid. The object also travels as a Parcelable whose write
 * order and read order mirror each other. The getters that read story dereference it directly, so
 * it must be set before they are called.
 */
package com.bratetix.player.database.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import app.model.Playable;

import com.raizlabs.android.dbflow.annotation.NotNull;
import com.raizlabs.android.dbflow.sql.builder.Condition;

import java.util.List;
import java.util.UUID;

public class Download extends CpmDataModel implements Playable, ContentItem {

  /**
   * Parcelable requires this; it builds instances through the protected Parcel constructor.
   */
  public static final Parcelable.Creator<Download> CREATOR = new Parcelable.Creator<Download>() {
    @Override
    public Download createFromParcel(Parcel in) {
      return new Download(in);
    }

    @Override
    public Download[] newArray(int size) {
      return new Download[size];
    }
  };

  public String downloadGuid;
  /**
   * Stored only as its storyGuid, which the Downloads table requires and keeps unique, so each
   * story has at most one download row.
   */
  @NotNull public CpmStory story;
  public String storyParent;
  public String storyParentGuid;
  public String url;
  public String showFile;
  public long systemId;

  @NotNull public int attempts;
  @NotNull public int flags;

  /**
   * DownloadAdapter.newInstance uses this constructor before loadFromCursor fills the fields.
   */
  public Download() {

  }

  @Override public void save() {
    // Fills only an unset guid, using the story's guid when a story is attached and a random UUID
    // otherwise; with story guid "s1" the download gets downloadGuid "s1".
    if (downloadGuid == null) {
      downloadGuid = story != null ? story.storyGuid : UUID.randomUUID().toString();
    }
    super.save();
  }

  @Override protected boolean isEqual(@NonNull CpmDataModel that) {
    // Two downloads are equal only when both have a story and their story guids match; the cast
    // assumes the argument is a Download.
    return story != null && ((Download) that).story != null && story.storyGuid.equals(
        ((Download) that).story.storyGuid);
  }

  /**
   * Lists the non-key columns with their current values; storyGuid is left out because
   * getWhereConditions uses it to pick the row.
   */
  @Override protected Condition[] getUpdateConditions(boolean preserveLocalChanges) {
    return new Condition[] {
        Condition.column("storyParent").eq(valueOf(storyParent)),
        Condition.column("storyParentGuid").eq(valueOf(storyParentGuid)),
        Condition.column("url").eq(valueOf(url)), Condition.column("showFile").eq(valueOf(showFile)),
        Condition.column("systemId").eq(systemId), Condition.column("attempts").eq(attempts),
        Condition.column("flags").eq(flags)
    };
  }

  @Override protected Condition[] getWhereConditions() {
    return new Condition[] { Condition.column("storyGuid").is(story.storyGuid) };
  }

  @Override public boolean isStreamed() {
    return false;
  }

  @Override public boolean isOnAir() {
    return false;
  }

  @Override public boolean isBumper() {
    return false;
  }

  @Override public int getPlayableType() {
    return 2;
  }

  @Override public String getPlaybackUri() {
    return showFile;
  }

  @Override public String getPlayableId() {
    return downloadGuid;
  }

  @Override public CpmStory getStory() {
    return story;
  }

  @Override public String getDisplayTitle() {
    return story.displayTitle;
  }

  @Override public String getShowGuid() {
    return story != null && story.show != null ? story.show.guid : "";
  }

  @Override public String getGuid() {
    return downloadGuid;
  }

  @Override public String getShowTitle() {
    return story.getShowTitle();
  }

  @Override public String getType() {
    return storyParent;
  }

  /**
   * Downloads keep no order within their source.
   */
  @Override public int getPosition() {
    return 0;
  }

  @Override public long getStartTime() {
    return story.startTime;
  }

  public boolean isDownloadComplete() {
    // getAvailabilityState uses the same flag test.
    return hasFlag(flags, 2);
  }

  @Override public int getAvailabilityState() {
    return hasFlag(flags, 2) ? 1 : 16;
  }

  @Override public long getPlayPosition() {
    return story.playPosition;
  }

  @Override public void setPlayPosition(long position) {
    // The position is stored on the shared CpmStory, so every holder of that story sees the
    // change.
    story.playPosition = position;
  }

  @Override public void setPlaybackUri(String value) {
    showFile = value;
  }

  @Override public long getId() {
    return story.getId();
  }

  @Override public String getShowImageId() {
    return story.getShowImageId();
  }

  @Override public String getSourceGuid() {
    return storyParentGuid;
  }

  public String getStoryFileName() {
    return story.displayTitle;
  }

  @Override public List<? extends Playable.Chapter> getChapters() {
    return story.getChapters();
  }

  @Override public String getShowGuidOrNull() {
    return story.getShowGuidOrNull();
  }

  @Override public long getLength() {
    return story.getLength();
  }

  @Override public String getLabelAt(long time) {
    // The time argument is unused; show guid "abc" and title "Ep 1" give "OnDemand_abc_Ep 1".
    return "OnDemand_" + getShowGuid() + "_" + getDisplayTitle();
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(downloadGuid);
    dest.writeParcelable(story, flags);
    dest.writeString(storyParent);
    dest.writeString(storyParentGuid);
    dest.writeString(url);
    dest.writeString(showFile);
    dest.writeLong(systemId);
    dest.writeInt(attempts);
    // The parameter flags hides the field, hence this.flags; the writes must stay in the same
    // order as the reads in the Parcel constructor.
    dest.writeInt(this.flags);
    dest.writeLong(id);
  }

  protected Download(Parcel in) {
    downloadGuid = in.readString();
    story = in.readParcelable(CpmStory.class.getClassLoader());
    storyParent = in.readString();
    storyParentGuid = in.readString();
    url = in.readString();
    showFile = in.readString();
    systemId = in.readLong();
    attempts = in.readInt();
    flags = in.readInt();
    id = in.readLong();
  }
}
