/*
 * Shows broadcasts in a vertical, top-snapping list under a day picker and keeps the two in step.
 * Scrolling the list by hand moves the picker to the top visible show. Picking or scrolling the
 * picker scrolls the list to the same time of day on the chosen day, and scrollingProgrammatically
 * mutes the list's feedback until it goes idle. The loader delivers broadcasts to onLoadFinished,
 * which builds the adapter and jumps near the live show on the first result, and later swaps in
 * the items and queue.
 */
package com.bratetix.player.fragment;

import app.adapter.BroadcastListAdapter;
import app.adapter.DatePickerAdapter;
import app.adapter.HeaderFooterAdapter;
import app.loader.BroadcastsLoader;
import app.loader.LoaderType;
import app.media.PlayButtonController;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.model.PlayableQueue;

import com.bratetix.player.activity.StoryActivity;
import com.bratetix.player.common.DateUtils;
import com.bratetix.player.common.TopSnapLinearLayoutManager;
import com.bratetix.player.database.model.CpmBroadcast;
import com.bratetix.player.view.DatePickerDateView;
import com.bratetix.player.view.DatePickerListView;
import com.bratetix.player.view.DualDatePickerDate;
import com.bratetix.player.view.SnapRecyclerView;
import com.wbez.app.R;

import java.util.List;

public class ScheduleFragment extends BaseFragment
  implements LoaderManager.LoaderCallbacks<List<CpmBroadcast>>,
    HeaderFooterAdapter.ItemClickListener<CpmBroadcast> {

  private RecyclerView recyclerView;
  private BroadcastListAdapter adapter;
  private TopSnapLinearLayoutManager layoutManager;
  private PlayButtonController playButtonController;
  private DatePickerListView datePickerList;
  /**
   * Set by smoothScrollTo and cleared when the list goes idle; while set, onScrolled leaves the
   * picker alone.
   */
  private boolean scrollingProgrammatically;
  /**
   * Start time of the top show, cached by getCurrentDayTime; 0 means not cached. A picker snap
   * resets it so the next read follows the list again.
   */
  private long cachedDayTime;
  private LoaderType loaderType = LoaderType.SCHEDULE;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_schedule, container, false);

    recyclerView = (RecyclerView)v.findViewById(R.id.recyclerlistView);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (scrollingProgrammatically || adapter == null) {
          return;
        }
        // A hand scroll moves the picker to the day of the top visible show.
        int topPosition = layoutManager.findFirstVisibleItemPosition();
        CpmBroadcast broadcast = adapter.getItemAt(topPosition);
        if (broadcast != null) {
          datePickerList.setSelectedTime(broadcast.startTime);
        }
      }

      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          scrollingProgrammatically = false;
        }
      }
    });
    datePickerList = (DatePickerListView)v.findViewById(R.id.datePickerList);
    datePickerList.setDualDatePicker((DualDatePickerDate)v.findViewById(R.id.dualDatePicker));
    datePickerList.scrollToPosition(7);
    setupDatePicker();
    datePickerList.setSnapRecyclerEventListener(new SnapRecyclerView.SnapListener() {
      @Override
      public void onItemChanged(SnapRecyclerView snapRecyclerView, View view) {
        // While the picker scrolls, each day it passes scrolls the list to that day at the cached
        // time of day; the cache keeps that time steady even as the list's top row changes
        // underneath.
        long dayTime = ((DatePickerDateView)view).getDayTime();
        scrollToDay(DateUtils.combineDayTime(dayTime, getCurrentDayTime()));
      }

      @Override
      public void onItemSnapped(SnapRecyclerView snapRecyclerView, View view) {
        cachedDayTime = 0;
      }

      @Override public void onScrollSettled(SnapRecyclerView snapRecyclerView) { }
    });
    // The controller is handed to the adapter on the first load.
    playButtonController = new PlayButtonController(this, "Schedule");
    return v;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The layout manager exists only from here on, and onScrolled and getCurrentDayTime both read
    // it; the loader starts after it is attached.
    layoutManager = new TopSnapLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setHasFixedSize(false);

    recyclerView.setVisibility(View.VISIBLE);
    getLoaderManager().initLoader(loaderType.getIndex(), null,  this);
  }

  private void setupDatePicker() {
    DatePickerAdapter datePickerAdapter = new DatePickerAdapter(new View.OnClickListener() {
      @Override public void onClick(View view) {
        long dayTime = ((DatePickerDateView)view).getDayTime();
        long millis = System.currentTimeMillis();

        // Picking today goes to the live show; another day keeps the current time of day, or uses
        // now when getCurrentDayTime returns 0.
        if (dayTime == DateUtils.startOfDay(millis)) {
          // If are setting to now, just go to now
          datePickerList.setSelectedTime(millis);
          scrollToToday(true);
        } else {
          long currentDayTime = getCurrentDayTime();
          millis = DateUtils.combineDayTime(dayTime, currentDayTime == 0 ? System.currentTimeMillis() : currentDayTime);
          datePickerList.setSelectedTime(millis);
          scrollToDay(millis);
        }
      }
    });
    datePickerList.setAdapter(datePickerAdapter);
  }

  private void smoothScrollTo(int position) {
    recyclerView.smoothScrollToPosition(position);
    // Marks the coming scroll events as programmatic so they do not drive the picker.
    scrollingProgrammatically = true;
  }

  private void scrollToDay(long timeMillis) {
    // Before the first load there is no list to scroll.
    if (adapter == null) {
      return;
    }
    long midnight = DateUtils.startOfDay(timeMillis);
    int nextDayPos = adapter.findPositionAtTime(midnight, timeMillis);
    // A negative position means no show is listed for the day; the list then stays put.
    if (nextDayPos >= 0) {
      smoothScrollTo(nextDayPos);
    }
  }

  private void scrollToToday(boolean smooth) {
    if (adapter == null) {
      return;
    }
    // Targets the row above the live show so it is not pinned at the very top; e.g. live at 10
    // scrolls to 9, and live at 0 or a negative result scrolls to 0.
    int position = Math.max(0, adapter.findLivePosition() - 1);
    if (smooth) {
      smoothScrollTo(position);
    } else {
      recyclerView.scrollToPosition(position);
    }
  }

  /**
   * Returns the start time of the top visible show, cached until the date picker snaps; 0 while no
   * show is listed.
   */
  public long getCurrentDayTime() {
    if (cachedDayTime != 0) {
      return cachedDayTime;
    }
    if (adapter != null) {
      int topPosition = layoutManager.findFirstVisibleItemPosition();
      CpmBroadcast broadcast = adapter.getItemAt(topPosition);
      if (broadcast != null) {
        cachedDayTime = broadcast.startTime;
      }
    }
    return cachedDayTime;
  }

  @Override
  public Loader<List<CpmBroadcast>> onCreateLoader(int id, Bundle args) {
    return new BroadcastsLoader(getActivity(), loaderType, true);
  }

  @Override
  public void onLoadFinished(Loader<List<CpmBroadcast>> listLoader, List<CpmBroadcast> broadcasts) {
    // A new queue is built from the full list on every load, so play buttons follow the latest
    // data.
    final PlayableQueue queue = new PlayableQueue(broadcasts, "ScheduleQueue");
    if (adapter == null) {
      adapter = new BroadcastListAdapter(broadcasts, playButtonController, this, queue);
      recyclerView.setAdapter(adapter);
      // The first load jumps without animation.
      scrollToToday(false);
    } else {
      adapter.setItems(broadcasts);
      adapter.setQueue(queue);
    }
  }

  @Override
  public void onLoaderReset(Loader<List<CpmBroadcast>> listLoader) {
    // Detaching the adapter sends the next result through the first-load branch.
    recyclerView.setAdapter(null);
    adapter = null;
  }

  @Override
  public void onItemClick(CpmBroadcast broadcast) {
    // Opens the broadcast with no segment selected.
    StoryActivity.startBroadcast(getActivity(), broadcast.guid, null);
  }
}
