/*
 * Shared base for the player screens: it gates startup on a stored setting, draws a custom title
 * bar, and runs a persistent media bar plus short-lived notifications and alert dialogs fed by Rx
 * streams. onCreate either redirects to SplashActivity and finishes, or creates the message and
 * player-event sources and starts showing offline dialogs, so subclasses check isFinishing() after
 * calling it. Long-lived subscriptions go into one CompositeSubscription that is released in
 * onDestroy. The notification and alert subscriptions are opened in onResume and closed in
 * onPause, so those messages are handled only while the screen is resumed. The media bar is bound
 * from onStart.
 */
package com.bratetix.player.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.image.ViewAnimations;
import app.data.SettingDao;
import app.media.MessageDispatcher;
import media.PlayerCallback;
import app.model.Playable;
import app.model.PlayableSegment;
import app.model.PlaybackController;
import app.model.QueueItem;
import app.db.UnsubscribeSubscriber;

import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import com.bratetix.player.CPMApplication;
import com.bratetix.player.common.BaseDialog;
import com.bratetix.player.common.PresenterContext;
import com.bratetix.player.database.model.CpmBroadcast;
import com.bratetix.player.database.model.PledgeFreeStream;
import com.bratetix.player.receiver.NetworkChangeReceiver;
import com.bratetix.player.view.FontTextView;
import com.bratetix.player.view.player.MarqueePlayerView;
import com.bratetix.player.view.player.PlayerState;
import com.wbez.app.R;

/**
 * Base Activity with navigation
 */
public abstract class BasePlayerActivity extends Activity implements PresenterContext {

    /**
     * Callback by which a fragment asks its host to move to another screen, passing one of the
     * NavigationAction values and an untyped payload.
     */
    public interface NavigationListener {
        void onNavigate(Fragment sender, NavigationAction action, Object userData);
    }

    public enum NavigationAction {
        UNKNOWN,
        SHOW_SHOWS,
        SHOW_DONATE,
        RETURN_TO_HOME,
        SHOW_LIVE_ON_AIR,
        HIDE_LIVE_ON_AIR,
        PLAY_LIVE_ON_AIR,
        SHOW_SHOW,
        SHOW_STORY,
        SHOW_STORY_START_PLAYING,
        SHOW_DOWNLOAD,
        REMOVE_DETAIL,
        REMOVE_SCHEDULE,
        SHOW_EXPLORE,
        SHOW_YOU,
        SHOW_SHOWS_AZ,
        SHOW_TOPIC,
        GO_TO_PLAYLIST,
        SHOW_LOGIN,
        HIDE_LOGIN
    }

    /**
     * True only between onResume and onPause; read through isInForeground() and handed to the
     * media bar when it is hidden.
     */
    private boolean resumed;
    private View notificationView;
    private FontTextView notificationText;
    /**
     * Holds subscriptions that live for the whole activity; all of them are unsubscribed at once
     * in onDestroy.
     */
    private CompositeSubscription subscriptions;
    private MarqueePlayerView mediaBarView;
    private MessageDispatcher notificationSource;
    private PlayerCallback alertSource;
    /**
     * Kept apart from the composite so onPause can drop them on their own; null while the screen
     * is paused.
     */
    private Subscription alertSubscription;
    private Subscription notificationSubscription;
    // Keep track of how many instances are being shown for onResume and onPause
    private static int resumeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscriptions = new CompositeSubscription();

        // Until the LOAD_CMS_SHOWS setting is true, every screen built on this class forwards to
        // SplashActivity and finishes itself at once, so nothing else here is set up and
        // subclasses must check isFinishing() before touching their views.
        if (!new SettingDao(this).getBoolean("LOAD_CMS_SHOWS")){
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        } else {
            if (getResources().getBoolean(R.bool.lock_portrait)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            notificationSource = new MessageDispatcher(this);
            alertSource = new PlayerCallback(this);
            // Offline dialogs emitted by NetworkChangeReceiver are shown on the main thread
            // against this activity; the subscription lasts until onDestroy.
            addSubscription(NetworkChangeReceiver.getOfflineDialogs().observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<BaseDialog>() {
                        @Override
                        public void call(BaseDialog dialog) {
                            dialog.show(BasePlayerActivity.this, null);
                        }
                    }));
        }
    }

    @Override
    protected void onDestroy() {
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, but bindMediaBar returns early once the bar has been found, so its
        // listeners and subscriptions are added only once per instance.
        bindMediaBar();
    }

    @Override
    protected void onResume() {
        // The counter and both subscriptions are set up before super.onResume, while resumed is
        // flipped only after it, so isInForeground() is still false during the superclass call.
        resumeCount++;
        PlaybackController.getInstance().ensureBound();
        subscribeNotifications();
        subscribeAlerts();
        super.onResume();
        resumed = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Gaining window focus always clears the soft keyboard.
        if (hasFocus) {
            hideKeyboard();
        }
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    protected void onPause() {
        // Mirrors onResume: the counter and flag are reset first, then both per-resume
        // subscriptions are released and nulled so the next onResume opens fresh ones.
        resumeCount--;
        resumed = false;

        if (notificationSubscription != null) {
            notificationSubscription.unsubscribe();
            notificationSubscription = null;
        }

        if (alertSubscription != null) {
            alertSubscription.unsubscribe();
            alertSubscription = null;
        }

        super.onPause();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResId) {
        super.setContentView(layoutResId);
        View backIcon = findViewById(R.id.titleBarBackIcon);

        if (backIcon != null) {
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes into the custom title bar when the layout has one and otherwise falls back to the
        // window title, so it only reaches the bar when called after setContentView.
        TextView textView = (TextView) findViewById(R.id.titleBarTitle);

        if (textView != null) {
            textView.setText(title);
        } else {
            super.setTitle(title);
        }
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        setTitle(getString(titleId));
    }

    /**
     * Does nothing for layouts without a back icon; takes a View visibility such as View.VISIBLE
     * or View.GONE.
     */
    protected void setBackIconVisibility(int visibility) {
        View view = findViewById(R.id.titleBarBackIcon);

        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    protected void subscribeNotifications() {
        // Reuses a notification container already in the layout; otherwise inflates one, hidden,
        // and inserts it into the top bar's parent right below topBarFragment, or below
        // titleBarContainer when that is absent.
        notificationView = findViewById(R.id.notification_container);

        if (notificationView == null) {
            notificationView = getLayoutInflater().inflate(R.layout.notification_view, null);
            notificationView.setVisibility(View.GONE);
            // anchor is reassigned inside the fallback lookup so the BELOW rule always names
            // whichever view was actually found.
            int anchor = R.id.topBarFragment;
            View topBarFragment = findViewById(R.id.topBarFragment);

            if (topBarFragment == null) {
                topBarFragment = findViewById(anchor = R.id.titleBarContainer);
            }

            if (topBarFragment != null) {
                // The parent gets RelativeLayout params with a BELOW rule, so it is expected to be
                // a RelativeLayout; if neither anchor exists the inflated view is never added to
                // the hierarchy.
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, anchor);
                ((ViewGroup) topBarFragment.getParent()).addView(notificationView, params);
            }
        }

        notificationText = (FontTextView) notificationView.findViewById(R.id.notification_text);

        // Each message from the dispatcher becomes a banner whose tap runs the message's own click
        // handler, then cancels the pending auto-hide and hides the banner at once instead of
        // collapsing it.
        notificationSubscription = notificationSource
                .getMessages()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MessageDispatcher.Message>() {
                    @Override
                    public void call(final MessageDispatcher.Message message) {
                        showNotification(message.getText(), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                message.getClickListener(BasePlayerActivity.this).onClick(view);
                                notificationView.removeCallbacks(hideNotificationTask);
                                notificationView.setVisibility(View.GONE);
                            }
                        });
                    }
                });
    }
    private void subscribeAlerts() {
        // Every player event both shows a dialog and pauses playback, handled on the main thread.
        alertSubscription = alertSource
                .getEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PlayerCallback.PlayerEvent>() {
                    @Override
                    public void call(PlayerCallback.PlayerEvent event) {
                        showAlertDialog(event);
                        PlaybackController.getInstance().pause();
                    }
                });
    }

    private void showNotification(String text, View.OnClickListener listener) {
        if (notificationView != null) {
            // Cancelling the previous hide first gives each new message a full 5000 ms: a message
            // at 0 s followed by one at 3 s stays up until 8 s, not 5 s.
            notificationView.removeCallbacks(hideNotificationTask);
            notificationView.setOnClickListener(listener);
            // String.valueOf turns a null text into the literal string "null" rather than failing.
            notificationText.setText(String.valueOf(text));
            ViewAnimations.expandHeight(notificationView);
            notificationView.postDelayed(hideNotificationTask, 5000);
        }
    }

    /**
     * Collapses the banner with an animation; it is posted on the banner view itself so
     * removeCallbacks on that view can cancel it.
     */
    private Runnable hideNotificationTask = new Runnable() {
        @Override
        public void run() {
            if (notificationView != null) {
                ViewAnimations.collapseHeight(notificationView, null);
            }
        }
    };

    private void bindMediaBar() {
        // mediaBarView is set only once a layout with mediaBarPlayerView is found; a layout
        // without one leaves it null, and the lookup is repeated on every start.
        if (mediaBarView != null) {
            // Already bound
            return;
        }

        mediaBarView = (MarqueePlayerView) findViewById(R.id.mediaBarPlayerView);

        if (mediaBarView != null) {
            mediaBarView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The current playable is fetched on the io scheduler and the story screen is
                    // opened on the main thread, with the playable id passed as the guid.
                    addSubscription(PlaybackController.getInstance().getCurrentPlayableAsync()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new UnsubscribeSubscriber<Playable>() {
                                @Override
                                public void onNext(Playable playable) {
                                    if (playable != null) {
                                        // PledgeFreeStream and CpmBroadcast are tested before the
                                        // general case, so only other playables open as a story
                                        // with the final argument true; a null playable opens
                                        // nothing.
                                        if (playable instanceof PledgeFreeStream) {
                                            StoryActivity.startPledgeFreeStream(BasePlayerActivity.this, playable.getPlayableId());
                                        } else if (playable instanceof CpmBroadcast) {
                                            StoryActivity.startBroadcast(BasePlayerActivity.this, playable.getPlayableId(), null);
                                        } else {
                                            StoryActivity.startStory(BasePlayerActivity.this, playable.getPlayableId(), null, true);
                                        }
                                    }
                                }
                            }));
                }
            });

            final boolean isTablet = getResources().getBoolean(R.bool.is_tablet);

            // The jump buttons are wired here, and later enabled or disabled, only on tablets.
            if (isTablet) {
                mediaBarView.setJumpBackListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PlaybackController.getInstance().seekTo(-15000);
                    }
                });

                mediaBarView.setJumpForwardListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PlaybackController.getInstance().seekTo(15000);
                    }
                });
            }

            mediaBarView.setNextShowListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlaybackController.getInstance().skipToNext();
                }
            });

            mediaBarView.setPreviousShowListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlaybackController.getInstance().skipToPrevious();

                }
            });

            mediaBarView.setPlayListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Analytics
                    CPMApplication.getInstance().trackPlayButton("Persistent Player");
                    // Replays whatever the controller reports as current through playItem; with
                    // nothing current the tap is only tracked.
                    Playable playable = PlaybackController.getInstance().getCurrentPlayable();

                    if (playable != null) {
                        PlaybackController.getInstance().playItem(playable);
                    }
                }
            });

            // Each QueueItem redraws the bar: with a playable it sets title, play state, equalizer
            // and previous/next availability and makes the bar visible; without one it turns all
            // play indicators off.
            addSubscription(PlaybackController.getInstance().getPlayerStateObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<QueueItem>() {
                        @Override
                        public void call(QueueItem queueItem) {
                            final Playable currentPlayable = queueItem.getPlayable();

                            if (currentPlayable != null) {
                                final boolean playing = queueItem.isPlaying();
                                mediaBarView.setTitle(currentPlayable.getDisplayTitle());
                                mediaBarView.setPositionPlaying(playing);
                                mediaBarView.setEqualizerActive(playing);

                                if (!mediaBarView.isBarVisible()) {
                                    mediaBarView.setVisible(true);
                                }

                                final PlayerState playerState = queueItem.getPlayerState();
                                mediaBarView.setPreviousShowEnabled(playerState.isPreviousEnabled());
                                mediaBarView.setNextShowEnabled(playerState.isNextEnabled());
                                mediaBarView.setPlayButtonState(playing);

                                if (isTablet) {
                                    mediaBarView.setJumpBackEnabled(playerState.isJumpBackEnabled());
                                    mediaBarView.setJumpForwardEnabled(playerState.isNextEnabled());
                                }
                            } else {
                                // The bar is hidden only when getPlaybackState() returns 0 while
                                // it is showing; the foreground flag goes along with the hide
                                // request.
                                if (queueItem.getPlaybackState() == 0 && mediaBarView.isBarVisible()) {
                                    mediaBarView.setVisibleWithAnimation(false, isInForeground());
                                }

                                mediaBarView.setPositionPlaying(false);
                                mediaBarView.setEqualizerActive(false);
                                mediaBarView.setPlayButtonState(false);

                                if (isTablet) {
                                    mediaBarView.setJumpBackEnabled(false);
                                    mediaBarView.setJumpForwardEnabled(false);
                                }
                            }
                        }
                    }));

            // Each PlayableSegment updates duration and position and turns on the duration,
            // position and separator views; nothing in this class hides them again.
            addSubscription(PlaybackController.getInstance().getQueueStateObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<PlayableSegment>() {
                        @Override
                        public void call(PlayableSegment segment) {
                            mediaBarView.setDuration(segment.getDurationMs());
                            mediaBarView.setDurationVisible(true);
                            mediaBarView.setPosition(segment.getPositionMs());
                            mediaBarView.setPositionVisible(true);
                            mediaBarView.setSlashVisible(true);
                        }
                    }));
        }
    }

    private void showAlertDialog(PlayerCallback.PlayerEvent event) {
        // The neutral OK button has no listener, so tapping it just dismisses the dialog; a new
        // dialog is built for every event, so several events show several dialogs.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(event.title)
                .setMessage(event.message)
                .setNeutralButton(R.string.ok, null)
                .create();

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    /**
     * RxJava's CompositeSubscription.remove also unsubscribes the removed subscription.
     */
    public void removeSubscription(Subscription subscription) {
        subscriptions.remove(subscription);
    }

    public boolean isInForeground() {
        return resumed;
    }

    @SuppressWarnings("unchecked")
    public <T extends Fragment> T findFragment(int resource) {
        return (T) getFragmentManager().findFragmentById(resource);
    }
}
