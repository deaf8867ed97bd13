package com.bratetix.player.database.model;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.structure.QueryModelAdapter;

import java.util.Date;

/**
 * Maps a query cursor onto OnDemandItem. Columns absent from the projection are skipped, so the
 * model keeps whatever value it already held.
 */
public final class OnDemandItemAdapter extends QueryModelAdapter {
  public OnDemandItemAdapter() {
  }

  @Override
  public void loadFromCursor(Cursor cursor, Model model) {
    loadFields(cursor, (OnDemandItem) model);
  }

  @Override
  public Model newInstance() {
    return createModel();
  }

  /**
   * Reads every column that is present in the cursor into the model.
   */
  public void loadFields(Cursor cursor, OnDemandItem model) {
    // getColumnIndex returns -1 for a column the cursor lacks, and every field below is guarded on
    // that.
    int index_rowId = cursor.getColumnIndex("_id");
    if(index_rowId != -1) {
      model.rowId = cursor.getLong(index_rowId);
    }

    int index_guid = cursor.getColumnIndex("topicGuid");
    if(index_guid != -1) {
      if(cursor.isNull(index_guid)) {
        model.guid = null;
      } else {
        model.guid = cursor.getString(index_guid);
      }
    }

    int index_title = cursor.getColumnIndex("topicTitle");
    if(index_title != -1) {
      if(cursor.isNull(index_title)) {
        model.title = null;
      } else {
        model.title = cursor.getString(index_title);
      }
    }

    // The "topicFlags" column fills sortOrder. Being an int, a null column does not become null
    // here and follows Cursor.getInt instead.
    int index_sortOrder = cursor.getColumnIndex("topicFlags");
    if(index_sortOrder != -1) {
      model.sortOrder = cursor.getInt(index_sortOrder);
    }

    // The "storyGuid" column is stored in showTitle, not in a guid field.
    int index_showGuid = cursor.getColumnIndex("storyGuid");
    if(index_showGuid != -1) {
      if(cursor.isNull(index_showGuid)) {
        model.showTitle = null;
      } else {
        model.showTitle = cursor.getString(index_showGuid);
      }
    }

    // The "showTitle" column is stored in subtitle.
    int index_showTitle = cursor.getColumnIndex("showTitle");
    if(index_showTitle != -1) {
      if(cursor.isNull(index_showTitle)) {
        model.subtitle = null;
      } else {
        model.subtitle = cursor.getString(index_showTitle);
      }
    }

    // The "storyTitle" column is stored in description.
    int index_storyTitle = cursor.getColumnIndex("storyTitle");
    if(index_storyTitle != -1) {
      if(cursor.isNull(index_storyTitle)) {
        model.description = null;
      } else {
        model.description = cursor.getString(index_storyTitle);
      }
    }

    // The "displayTitle" column is stored in imageId.
    int index_imageId = cursor.getColumnIndex("displayTitle");
    if(index_imageId != -1) {
      if(cursor.isNull(index_imageId)) {
        model.imageId = null;
      } else {
        model.imageId = cursor.getString(index_imageId);
      }
    }

    int index_publishDate = cursor.getColumnIndex("publishDate");
    if(index_publishDate != -1) {
      if(cursor.isNull(index_publishDate)) {
        model.publishDate = null;
      } else {
        // The date is stored as a long and turned back into a Date by the converter registered for
        // Date in FlowManager.
        model.publishDate = (Date) FlowManager.getTypeConverterForClass(Date.class).getModelValue(cursor.getLong(index_publishDate));
      }
    }

    // Primitive long columns have no null check, so a null value is read through Cursor.getLong.
    int index_startTime = cursor.getColumnIndex("startTime");
    if(index_startTime != -1) {
      model.startTime = cursor.getLong(index_startTime);
    }

    int index_endTime = cursor.getColumnIndex("endTime");
    if(index_endTime != -1) {
      model.endTime = cursor.getLong(index_endTime);
    }

    int index_playPosition = cursor.getColumnIndex("playPosition");
    if(index_playPosition != -1) {
      model.playPosition = cursor.getLong(index_playPosition);
    }

    // The "relationFlags" column fills flags.
    int index_flags = cursor.getColumnIndex("relationFlags");
    if(index_flags != -1) {
      model.flags = cursor.getInt(index_flags);
    }
  }

  /**
   * Creates an empty instance of {@link OnDemandItem}.
   */
  public final OnDemandItem createModel() {
    return new OnDemandItem();
  }
}
