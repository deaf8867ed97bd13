/*
 * Maps rows of a DBFlow query result onto OnDemandItem objects. newInstance returns an empty model
 * from createModel, and loadFromCursor fills it through loadFields. loadFields looks up each
 * column by name and copies only the columns present in the cursor, so a query that selects a
 * subset of columns leaves the other fields as they were. String and date columns keep SQL NULL as
 * null, while numeric columns take whatever the Cursor getter returns.
 */
package com.bratetix.player.database.model;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.Model;
import com.raizlabs.android.dbflow.structure.QueryModelAdapter;

import java.util.Date;

public final class OnDemandItemAdapter extends QueryModelAdapter {
  public OnDemandItemAdapter() {
  }

  @Override
  public void loadFromCursor(Cursor cursor, Model model) {
    // The cast assumes the model passed in is an OnDemandItem; any other Model type throws
    // ClassCastException here.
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
    // getColumnIndex returns -1 for a column the query did not select. Every block below checks
    // for that, so absent columns are skipped instead of throwing. The row id comes from the "_id"
    // column.
    int index_rowId = cursor.getColumnIndex("_id");
    if(index_rowId != -1) {
      model.rowId = cursor.getLong(index_rowId);
    }

    int index_topicGuid = cursor.getColumnIndex("topicGuid");
    if(index_topicGuid != -1) {
      if(cursor.isNull(index_topicGuid)) {
        model.topicGuid = null;
      } else {
        model.topicGuid = cursor.getString(index_topicGuid);
      }
    }

    int index_topicTitle = cursor.getColumnIndex("topicTitle");
    if(index_topicTitle != -1) {
      if(cursor.isNull(index_topicTitle)) {
        model.topicTitle = null;
      } else {
        model.topicTitle = cursor.getString(index_topicTitle);
      }
    }

    // Being an int, a null column does not become null here and follows Cursor.getInt instead.
    int index_topicFlags = cursor.getColumnIndex("topicFlags");
    if(index_topicFlags != -1) {
      model.topicFlags = cursor.getInt(index_topicFlags);
    }

    int index_storyGuid = cursor.getColumnIndex("storyGuid");
    if(index_storyGuid != -1) {
      if(cursor.isNull(index_storyGuid)) {
        model.storyGuid = null;
      } else {
        model.storyGuid = cursor.getString(index_storyGuid);
      }
    }

    int index_showTitle = cursor.getColumnIndex("showTitle");
    if(index_showTitle != -1) {
      if(cursor.isNull(index_showTitle)) {
        model.showTitle = null;
      } else {
        model.showTitle = cursor.getString(index_showTitle);
      }
    }

    int index_storyTitle = cursor.getColumnIndex("storyTitle");
    if(index_storyTitle != -1) {
      if(cursor.isNull(index_storyTitle)) {
        model.storyTitle = null;
      } else {
        model.storyTitle = cursor.getString(index_storyTitle);
      }
    }

    int index_displayTitle = cursor.getColumnIndex("displayTitle");
    if(index_displayTitle != -1) {
      if(cursor.isNull(index_displayTitle)) {
        model.displayTitle = null;
      } else {
        model.displayTitle = cursor.getString(index_displayTitle);
      }
    }

    int index_publishDate = cursor.getColumnIndex("publishDate");
    if(index_publishDate != -1) {
      if(cursor.isNull(index_publishDate)) {
        model.publishDate = null;
      } else {
        // The column holds a long, which the type converter DBFlow has registered for Date turns
        // into the Date. The cast relies on that converter returning a Date.
        model.publishDate = (Date) FlowManager.getTypeConverterForClass(Date.class).getModelValue(cursor.getLong(index_publishDate));
      }
    }

    // startTime, endTime and playPosition are primitive longs, so a NULL in these columns is read
    // as whatever Cursor.getLong gives rather than null.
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

    int index_relationFlags = cursor.getColumnIndex("relationFlags");
    if(index_relationFlags != -1) {
      // Like topicFlags, this is an int read with no null check.
      model.relationFlags = cursor.getInt(index_relationFlags);
    }
  }

  /**
   * Creates an empty instance of {@link OnDemandItem}.
   */
  public final OnDemandItem createModel() {
    // Backs newInstance, so each cursor row DBFlow loads gets its own fresh object.
    return new OnDemandItem();
  }
}
