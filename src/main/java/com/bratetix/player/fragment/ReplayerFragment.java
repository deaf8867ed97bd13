/*
 * Shows a day picker above a snapping list of broadcasts and keeps the two in step. onCreateView
 * reads the intent extras and wires listeners, onActivityCreated builds the day picker and starts
 * the loader, and onLoadFinished creates the BroadcastAdapter on the first result and picks a
 * starting row. On later results it swaps the data in instead. A day change on the picker scrolls
 * the show list through scrollToTime, and a user drag on the show list moves the picker;
 * isDragging checks decide which side leads. A signal subscription refreshes visible rows and
 * rebuilds the picker once the day rolls over, and a player-state subscription scrolls to whatever
 * starts playing.
 */
package com.bratetix.player.fragment;

import app.adapter.BroadcastAdapter;
import app.adapter.DatePickerAdapter;
import app.db.UnsubscribeSubscriber;
import app.loader.BroadcastsLoader;
import app.loader.LoaderType;
import app.loaders.SubscriptionManager;
import app.media.AccountActivityLauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.image.NetworkUtils;
import app.model.Playable;
import app.model.PlayableQueue;
import app.model.PlaybackController;
import app.model.Queue;
import app.model.QueueItem;

import com.bratetix.player.CPMApplication;
import com.bratetix.player.activity.BasePlayerActivity;
import com.bratetix.player.activity.StoryActivity;
import com.bratetix.player.common.DateUtils;
import com.bratetix.player.common.ShareUtils;
import com.bratetix.player.database.model.CpmBroadcast;
import com.bratetix.player.database.model.CpmBroadcastSegment;
import com.bratetix.player.receiver.SignalReceiver;
import com.bratetix.player.view.DatePickerDateView;
import com.bratetix.player.view.DatePickerListView;
import com.bratetix.player.view.DualDatePickerDate;
import com.bratetix.player.view.ShowPickerListView;
import com.bratetix.player.view.SnapRecyclerView;
import com.wbez.app.R;

import java.util.List;
import java.util.concurrent.TimeUnit;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ReplayerFragment extends BaseFragment
  implements BroadcastAdapter.SegmentPlayListener,
  BroadcastAdapter.SegmentShareListener,
  LoaderManager.LoaderCallbacks<List<CpmBroadcast>> {

  private View loadingIndicator;
  private DatePickerListView datePickerList;
  private BroadcastAdapter showAdapter;
  private ShowPickerListView showPickerList;

  /**
   * Broadcast that was selected when the day rolled over, kept so the reload in onLoadFinished can
   * scroll back to it; cleared once used.
   */
  private CpmBroadcast pendingBroadcast;
  private LoaderType loaderType = LoaderType.SCHEDULE;
  /**
   * Show position restored from saved state, -1 when none; findDefaultPosition prefers it, and
   * onSaveInstanceState writes it back when the list has no selection.
   */
  private int savedPosition = -1;
  /**
   * Start of the day on which the picker was last built; stays 0 until setupDatePicker runs, and
   * the signal handler skips its day-change check while it is 0.
   */
  private long today;
  private String selectedBroadcastId = null;
  private String selectedSegmentId = null;
  private String pledgeFreeStreamId = null;
  /**
   * Row to smooth-scroll to 300 ms after the show list settles; -1 means nothing is pending.
   */
  private int pendingScrollPosition = -1;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_replayer, container, false);
    // The three extras come from the host activity's intent and are null when absent.
    Intent i = getActivity().getIntent();
    selectedBroadcastId = i.getStringExtra("selectedBroadcast");
    selectedSegmentId = i.getStringExtra("selectedBroadcastSegment");
    pledgeFreeStreamId = i.getStringExtra("selectedPledgeFreeStream");

    loadingIndicator = view.findViewById(R.id.replayerLoadingIndicator);
    datePickerList = (DatePickerListView)view.findViewById(R.id.datePickerList);
    showPickerList = (ShowPickerListView)view.findViewById(R.id.showPickerList);
    showPickerList.setSmoothScrollDuration(300);
    // Turning off change animations makes the notifyItemChanged calls from refreshVisibleItems and
    // the live-state observer rebind rows in place instead of cross-fading them.
    RecyclerView.ItemAnimator itemAnimator = showPickerList.getItemAnimator();
    if (itemAnimator instanceof SimpleItemAnimator) {
      ((SimpleItemAnimator)itemAnimator).setSupportsChangeAnimations(false);
    }
    addSubscription(SignalReceiver.getSignal()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Boolean>() {
              @Override public void call(Boolean aBoolean) {
                refreshVisibleItems();
                // A new start of day means the day rolled over: keep the selected broadcast,
                // rebuild the picker on its start time (0 when none, which falls back to the
                // default picker row), and restart the loader so the reload can restore it.
                if (today > 0 && today != DateUtils.startOfDay(System.currentTimeMillis())) {
                  pendingBroadcast = showAdapter == null ? null : showAdapter.getBroadcast(showPickerList.getSelectedPosition());
                  setupDatePicker(pendingBroadcast != null ? pendingBroadcast.startTime : 0);
                  getLoaderManager().restartLoader(loaderType.getIndex(), null, ReplayerFragment.this);
                }
              }
            }));
    datePickerList.setDualDatePicker((DualDatePickerDate)view.findViewById(R.id.dualDatePicker));
    datePickerList.setSnapRecyclerEventListener(new SnapRecyclerView.SnapListener() {
      @Override
      public void onItemChanged(SnapRecyclerView snapRecyclerView, View view) {
        // A picker change is ignored while the show list is being dragged, because the drag itself
        // is moving the picker and scrolling the list back would fight the user.
        if (showPickerList.isDragging()) {
          // It's user scroll interaction, so do nothing
        } else {
          scrollToTime(((DatePickerDateView)view).getDayTime());
        }
      }
      @Override
      public void onItemSnapped(SnapRecyclerView snapRecyclerView, View view) {
        // A snap is handled the same as any other day change.
        onItemChanged(snapRecyclerView, view);
      }

      @Override public void onScrollSettled(SnapRecyclerView snapRecyclerView) { }
    });

    showPickerList.setSnapRecyclerEventListener(new SnapRecyclerView.SnapListener() {
      @Override
      public void onItemChanged(SnapRecyclerView snapRecyclerView, View view) {
        // Only a user drag of the show list with the picker idle is pushed to the picker;
        // programmatic scrolls already set the picker themselves.
        if (datePickerList.isDragging() || !showPickerList.isDragging()) {
          // It's user scroll interaction or we're programmatically animating,
          // below is not needed
          return;
        }
        CpmBroadcast broadcast = showAdapter.getBroadcast(showPickerList.getChildAdapterPosition(view));
        if (broadcast != null) {
          // Make sure date picker is set to same date
          datePickerList.setSelectedTime(broadcast.startTime);
        }
      }

      @Override
      public void onItemSnapped(SnapRecyclerView snapRecyclerView, View view) {
        // When the snapped row is on air the host hides its live-on-air control, otherwise it
        // shows it; a row with no broadcast counts as not live, and nothing is sent unless the
        // host implements NavigationListener.
        CpmBroadcast broadcast = showAdapter.getBroadcast(showPickerList.getChildAdapterPosition(view));
        boolean live = false;
        if (broadcast != null) {
          live = broadcast.isOnAir();
          datePickerList.setSelectedTime(broadcast.startTime);
        }
        Activity hostActivity = getActivity();
        if (hostActivity instanceof BasePlayerActivity.NavigationListener) {
          BasePlayerActivity.NavigationListener listener = (BasePlayerActivity.NavigationListener) hostActivity;
          if (live) {
            listener.onNavigate(ReplayerFragment.this, BasePlayerActivity.NavigationAction.HIDE_LIVE_ON_AIR, null);
          } else {
            listener.onNavigate(ReplayerFragment.this, BasePlayerActivity.NavigationAction.SHOW_LIVE_ON_AIR, null);
          }
        }
      }

      @Override
      public void onScrollSettled(SnapRecyclerView snapRecyclerView) {
        // onLoadFinished hides the list before its first jump, so it only appears here once that
        // jump has settled.
        showPickerList.setVisibility(View.VISIBLE);

        if (pendingScrollPosition != -1) {
          // Need to update when scroll settles
          Observable<Long> timerObservable =
                  Observable.timer(300, TimeUnit.MILLISECONDS);
          addSubscription(timerObservable.observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Action1<Long>() {

                    @Override public void call(Long aLong) {
                      if (pendingScrollPosition != -1) {
                        showPickerList.smoothScrollToPosition(pendingScrollPosition);
                        pendingScrollPosition = -1;
                      }
                    }
                  }));

        }
      }
    });

    return view;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (showAdapter != null) {
      int position = showPickerList.getSelectedPosition();
      // With no current selection (-1) the previously restored position is saved again, so it
      // survives more than one recreation.
      outState.putInt("showsPosition", position == -1 ? savedPosition : position);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    if (savedInstanceState != null) {
      // Restored before the loader starts so findDefaultPosition can use it on the first result.
      savedPosition = savedInstanceState.getInt("showsPosition", -1);
    }
    setupDatePicker(0);
    getLoaderManager().initLoader(loaderType.getIndex(), null,  this);
  }

  @Override public void onResume() {
    super.onResume();
    // Each resume reloads the broadcasts; once the adapter exists the result goes through the
    // data-swap branch of onLoadFinished.
    getLoaderManager().restartLoader(loaderType.getIndex(), null, this);
  }

  @Override
  public void onDestroy() {
    if (showAdapter != null) {
      // Releases the adapter's own subscriptions before the fragment is gone.
      showAdapter.clearDisposables();
      showAdapter = null;
    }
    super.onDestroy();
  }

  /**
   * Keeps the time of day of the selected broadcast while moving to the day of timeMillis; e.g. a
   * 9:00 show selected on Tuesday and Thursday picked looks up the row covering Thursday 9:00. A
   * selection with no guid passes 0 as the time, a negative lookup leaves the list where it is,
   * and with no adapter nothing happens.
   */
  private void scrollToTime(long timeMillis) {
    int lastSelectedPosition = 0;
    if (showAdapter != null) {
      lastSelectedPosition = showPickerList.getSelectedPosition();
      CpmBroadcast selectedBroadcast = showAdapter.getBroadcast(lastSelectedPosition);
      long selectedTime =
              selectedBroadcast == null || selectedBroadcast.guid == null
                      ? 0 : selectedBroadcast.startTime;
      long scrollTime = DateUtils.combineDayTime(timeMillis, selectedTime);
      long midnight = DateUtils.startOfDay(scrollTime);
      int nextPosition = showAdapter.findPositionAtTime(midnight, scrollTime);
      if (nextPosition >= 0) {
        showPickerList.smoothScrollToPosition(nextPosition);
      }
    }
  }

  /**
   * Builds a fresh DatePickerAdapter each call, then positions the picker on timeMillis and
   * records today.
   */
  private void setupDatePicker(long timeMillis) {
    DatePickerAdapter adapter = new DatePickerAdapter(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        long dayTime = ((DatePickerDateView)view).getDayTime();
        long millis = System.currentTimeMillis();

        // Picking today jumps to the current moment; any other day keeps the selected broadcast's
        // time of day, or the current time when there is no selection with a guid.
        if (dayTime == DateUtils.startOfDay(millis)) {
          // Stopping the list's scroll first keeps an ongoing fling from overriding the new
          // target.
          showPickerList.stopScroll();
          // If are setting to now, just go to now
          datePickerList.setSelectedTime(millis);
          scrollToTime(millis);
        } else {
          CpmBroadcast broadcast = showAdapter == null ? null : showAdapter.getBroadcast(showPickerList.getSelectedPosition());
          long fallbackTime = broadcast != null && broadcast.guid != null
                  ? broadcast.startTime : System.currentTimeMillis();
          millis = DateUtils.combineDayTime(dayTime, fallbackTime);
          showPickerList.stopScroll();
          datePickerList.setSelectedTime(millis);
          scrollToTime(millis);
        }
      }
    });
    datePickerList.setAdapter(adapter);

    // timeMillis of 0 skips the lookup, and a lookup outside the adapter's range is treated the
    // same way.
    int initialPosition = timeMillis > 0 ? adapter.findPositionForTime(timeMillis) : -1;
    if (initialPosition < 0 || initialPosition >= adapter.getItemCount()) {
      // Fall back to the default day position
      initialPosition = 7;
    }
    datePickerList.scrollToPosition(initialPosition);
    // Recorded after the picker is built so the signal handler compares against the day the picker
    // was built for.
    today = DateUtils.startOfDay(System.currentTimeMillis());
  }

  /**
   * When offline, shows a dialog whose message depends on airplane mode; otherwise finds the
   * broadcast covering now within today, moves both lists to it, hides the live control and plays
   * it. If no broadcast covers now it returns without doing anything; the lookup uses showAdapter,
   * which is created by the first onLoadFinished.
   */
  public void playLive() {
    Activity hostActivity = getActivity();
    if (!NetworkUtils.isNetworkConnected(hostActivity)) {
      int errorMsg = NetworkUtils.isAirplaneModeOn(hostActivity) ? R.string.turnOffAirplaneMode : R.string.intertnetOffline;
      new AlertDialog.Builder(hostActivity)
              .setMessage(errorMsg).setPositiveButton(R.string.ok, null).show();
    } else {
      long currentTime = System.currentTimeMillis();
      long midnight = DateUtils.startOfDay(currentTime);
      int position = showAdapter.findPositionAtTime(midnight, currentTime);
      if (position < 0) {
        return;
      }
      datePickerList.setSelectedTime(currentTime);
      showPickerList.smoothScrollToPosition(position);
      ((BasePlayerActivity.NavigationListener)getActivity()).onNavigate(this, BasePlayerActivity.NavigationAction.HIDE_LIVE_ON_AIR, null);
      // The queue for the live broadcast loads asynchronously, and a null queue is ignored instead
      // of played.
      addSubscription(PlayableQueue.loadQueue(getActivity(), showAdapter.getBroadcast(position))
              .subscribe(new Action1<Queue>() {
                @Override public void call(Queue queue) {
                  if (queue != null) {
                    PlaybackController.getInstance().playQueueFromStart(queue);
                  }
                }
              }));
    }
  }

  @Override
  public Loader<List<CpmBroadcast>> onCreateLoader(int id, Bundle args) {
    return new BroadcastsLoader(getActivity(), loaderType, true);
  }

  @Override
  public void onLoadFinished(Loader<List<CpmBroadcast>> listLoader, List<CpmBroadcast> broadcasts) {
    loadingIndicator.setVisibility(View.GONE);
    if (showAdapter == null) {
      // The first result builds the adapter; the list stays invisible until the first
      // onScrollSettled.
      showAdapter = new BroadcastAdapter(broadcasts, this, this);
      showPickerList.setVisibility(View.INVISIBLE);
      showPickerList.setAdapter(showAdapter);

      // Subscribed only now because the observer looks rows up in showAdapter.
      subscribeToLiveState();

      boolean selectedBroadcastFound = false;
      // Starting row, in order: the broadcast named by the intent, then the CpmBroadcast currently
      // playing, then findDefaultPosition.
      int initialPosition = findSelectedPosition();

      if (initialPosition == -1) {
        Playable currentPlayable = PlaybackController.getInstance().getCurrentPlayable();
        if (currentPlayable instanceof CpmBroadcast) {
          initialPosition = showAdapter.findPositionById(currentPlayable.getPlayableId());
        }
        if (initialPosition == -1 ) {
          initialPosition = findDefaultPosition();
        }
      } else {
        selectedBroadcastFound = true;
      }

      // With pledge-free enabled and no intent selection, the list jumps five rows above the
      // target and smooth-scrolls the rest once settled; e.g. target 12 jumps to 7 then scrolls to
      // 12, and target 3 jumps to 0.
      if (!selectedBroadcastFound && CPMApplication.getInstance().isPledgeFreeEnabled()) {
        if (initialPosition != -1) {
          pendingScrollPosition = initialPosition;
          // Start a few items above and smooth-scroll to the item once scrolling settles
          initialPosition = Math.max(initialPosition - 5, 0);
        }
      }

      showPickerList.scrollToPosition(initialPosition);
      // A broadcast opened from the intent shows the live control and moves the picker to that
      // broadcast's start.
      if (selectedBroadcastFound) {
        ((BasePlayerActivity.NavigationListener) getActivity()).onNavigate(this, BasePlayerActivity.NavigationAction.SHOW_LIVE_ON_AIR, null);
          datePickerList.setSelectedTime(showAdapter.getBroadcast(initialPosition).getStartTime());
      }

      // For a pledge-free stream extra, the subscription is checked on the io scheduler and
      // handled on the main thread: subscribed saves the account and starts the stream, while not
      // subscribed or any error opens the account activity.
      if (!TextUtils.isEmpty(pledgeFreeStreamId) && pledgeFreeStreamId != null) {
        final SubscriptionManager subscriptionManager = new SubscriptionManager(getActivity());
        final AccountActivityLauncher launcher = new AccountActivityLauncher(getActivity());
        subscriptionManager.fetchSubscription(pledgeFreeStreamId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new UnsubscribeSubscriber<Boolean>() {
                  @Override
                  public void onNext(Boolean isSubbed) {
                    if (isSubbed) {
                      subscriptionManager.saveAccount(pledgeFreeStreamId);
                      StoryActivity.startPledgeFreeStream(getActivity(), "CpmPledgeFreeStreamGUID");
                    } else {
                      launcher.launch();
                    }
                  }

                  @Override
                  public void onError(Throwable e) {
                    launcher.launch();
                    super.onError(e);
                  }
                });

      }
      // A broadcast named by the intent is opened when it is in the list, otherwise an
      // expired-item dialog is shown.
      if (!TextUtils.isEmpty(selectedBroadcastId)) {
        // Item was selected, navigate to it
        if (selectedBroadcastFound) {
          StoryActivity.startBroadcast(getActivity(), selectedBroadcastId, selectedSegmentId);
        } else {
          new AlertDialog.Builder(getActivity()).setTitle(R.string.mediaError)
                  .setMessage(getResources().getString(R.string.expiredItem))
                  .setNeutralButton(R.string.ok, null).show();
        }
      }
    } else {
      // Later loads replace the data in place and, after a day change, scroll back to the
      // remembered broadcast by its guid.
      showAdapter.setBroadcasts(broadcasts);
      showAdapter.notifyDataSetChanged();
      // Restore the broadcast that was selected before the day changed
      if (pendingBroadcast != null && pendingBroadcast.guid != null) {
        int position = showAdapter.findPositionById(pendingBroadcast.guid);
        showPickerList.scrollToPosition(position);
        pendingBroadcast = null;
      }
    }
  }

  /**
   * Looks up the broadcast named by the intent; -1 when the intent named none.
   */
  private int findSelectedPosition() {
    if (!TextUtils.isEmpty(selectedBroadcastId)) {
      return showAdapter.findPositionById(selectedBroadcastId);
    }
    return -1;
  }

  @Override
  public void onLoaderReset(Loader<List<CpmBroadcast>> listLoader) {
    // Dropping the adapter sends the next result through the first-load branch, which rebuilds it.
    if (showAdapter != null) {
      showAdapter.clearDisposables();
    }
    showAdapter = null;
  }

  @Override
  public void onPlay(CpmBroadcast broadcast, CpmBroadcastSegment segment) {
    // A null segment passes a null segment id.
    StoryActivity.startBroadcast(getActivity(), broadcast.guid,
        segment == null ? null : segment.guid);
  }

  @Override
  public void onShare(CpmBroadcast broadcast, CpmBroadcastSegment segment) {
    ShareUtils.share(broadcast.title, null, broadcast.guid,
        segment == null ? null : segment.guid, ShareUtils.ShareType.BROADCAST, getActivity());
  }

  /**
   * Rebinds only the rows on screen; e.g. first visible 4 and last 7 notify four rows starting at
   * 4. Nothing happens when either bound is -1, which is the case for an empty list.
   */
  public void refreshVisibleItems() {
    if (showAdapter != null) {
      LinearLayoutManager layoutManager = (LinearLayoutManager)showPickerList.getLayoutManager();
      if (layoutManager != null) {
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        if (firstVisibleItemPosition != -1 && lastVisibleItemPosition != -1)
          showAdapter.notifyItemRangeChanged(firstVisibleItemPosition, lastVisibleItemPosition - firstVisibleItemPosition + 1);
      }
    }
  }

  /**
   * Prefers the saved position; otherwise the broadcast covering now within today, then a second
   * lookup with Long.MAX_VALUE in place of midnight. Can still return -1.
   */
  private int findDefaultPosition() {
    int defaultPosition = savedPosition;
    if (defaultPosition == -1) {
      long currentTime = System.currentTimeMillis();
      long midnight = DateUtils.startOfDay(currentTime);
      defaultPosition = showAdapter.findPositionAtTime(midnight, currentTime);
      if (defaultPosition == -1) {
        defaultPosition = showAdapter.findPositionAtTime(Long.MAX_VALUE, currentTime);
      }
    }
    return defaultPosition;
  }

  /**
   * lastPlayable lives in the observer and carries state between emissions. An emission is ignored
   * when it has no playable, a type other than 1 or 4, or the same id as the last one; otherwise
   * the previous row is rebound and the list scrolls to and rebinds the row found by the new
   * playable's start time.
   */
  private void subscribeToLiveState() {
    Observable<QueueItem> queueObservable = PlaybackController.getInstance().getPlayerStateObservable();
    Action1<QueueItem> stateObserver = new Action1<QueueItem>() {
      private Playable lastPlayable = null;
      @Override public void call(QueueItem queueItem) {
        Playable toPlay = queueItem.getPlayable();
        if (toPlay == null) {
          return;
        }
        int state = toPlay.getPlayableType();
        if (state != 1 && state != 4) {
          // Only care if a playing event occurs
          return;
        }
        if (lastPlayable != null && toPlay.getPlayableId().equals(lastPlayable.getPlayableId())) {
          return;
        }
        int lastPlayingPosition = -1;
        if (lastPlayable != null) {
          lastPlayingPosition = showAdapter.findPositionById(lastPlayable.getPlayableId());
        }
        if (lastPlayingPosition >= 0) {
          showAdapter.notifyItemChanged(lastPlayingPosition);
        }
        lastPlayable = toPlay;
        long startTime = toPlay.getStartTime();
        long midnight = DateUtils.startOfDay(startTime);
        int position = showAdapter.findPositionAtTime(midnight, startTime);
        if (position >= 0) {
          showPickerList.smoothScrollToPosition(position);
          showAdapter.notifyItemChanged(position);
        }
      }
    };
    // skip(1) drops the first item the observable emits, so only later state changes move the
    // list.
    addSubscription(queueObservable.observeOn(AndroidSchedulers.mainThread()).skip(1).subscribe(stateObserver));
  }
}
