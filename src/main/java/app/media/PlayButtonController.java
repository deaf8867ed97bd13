/*
 * Ties one bound playable to a set of play controls: a large player view, a small control bar, or
 * a play button with a busy view, checked in that order so only the first one set is driven. The
 * constructor subscribes to two player streams on the main thread: one refreshes play and busy
 * state, the other feeds progress to the large player. setPlayable chooses the playable, whether
 * clicks are allowed, and which queue playback should follow. A click fetches the current player
 * item in the background, then on the main thread shows an offline dialog or starts the playable
 * alone or within a queue.
 */
package app.media;

import app.model.Playable;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bratetix.player.CPMApplication;
import com.bratetix.player.common.PresenterContext;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.Download;
import com.bratetix.player.view.RoundButton;
import com.bratetix.player.view.player.LargePlayerView;
import com.bratetix.player.view.player.PlayerControls;
import com.wbez.app.R;

import app.data.DownloadDao;
import app.db.UnsubscribeSubscriber;
import app.image.NetworkUtils;
import app.model.PlaybackController;
import app.model.PlayableQueue;
import app.model.PlayableSegment;
import app.model.Queue;
import app.model.QueueItem;

import java.lang.ref.WeakReference;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Keeps play buttons in sync with the player and starts playback when they are clicked.
 */
public class PlayButtonController {

    /**
     * Sent to the app's play-button tracking on each click when non-null; only the two-argument
     * constructor sets it.
     */
    private String trackingLabel;
    private LargePlayerView largePlayer;
    private PlayerControls smallPlayer;
    private ViewGroup container;
    private RoundButton playButton;
    private View busyView;

    /**
     * The item these controls stand for; every state update compares incoming player items against
     * its id.
     */
    private Playable playable;
    /**
     * Queue to play through on click; setPlayable clears it and only setPlaylist fills it, and
     * only once a playable is bound.
     */
    private Queue playlist;
    /**
     * When true and the player holds some other item, a click with no playlist loads a queue for
     * the playable instead of playing it alone.
     */
    private boolean replaceExisting;

    protected PresenterContext presenter;

    public PlayButtonController(PresenterContext presenter, String trackingLabel) {
        this(presenter);
        this.trackingLabel = trackingLabel;
    }

    public PlayButtonController(PresenterContext presenter) {
        this.presenter = presenter;
        // Both subscriptions belong to the presenter, which decides when they end; observeOn keeps
        // the view updates on the main thread.
        presenter.addSubscription(PlaybackController.getInstance().getPlayerStateObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueueItem>() {
                    @Override
                    public void call(QueueItem queueItem) {
                        onPlayableChanged(queueItem);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e("PlayButtonController", "onError PlayableEvent " + throwable.getMessage());
                    }
                }));
        presenter.addSubscription(PlaybackController.getInstance().getPlayingObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PlayableSegment>() {
                    @Override
                    public void call(PlayableSegment segment) {
                        onPlayingChanged(segment);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e("PlayButtonController", "onError PlayingEvent " + throwable.getMessage());
                    }
                }));
    }

    /**
     * Bind to a layout's optional buttons.
     */
    public PlayButtonController bindViews(ViewGroup container,
                                          int playButton,
                                          int busyView) {
        this.container = container;
        this.playButton = (RoundButton) this.container.findViewById(playButton);
        this.busyView = this.container.findViewById(busyView);
        return this;
    }

    /**
     * Bind to a PlayerControls container.
     */
    public PlayButtonController setSmallPlayer(PlayerControls controls) {
        smallPlayer = controls;
        return this;
    }

    /**
     * Bind to a LargePlayerView container.
     */
    public PlayButtonController setLargePlayer(LargePlayerView largePlayer) {
        this.largePlayer = largePlayer;
        return this;
    }

    private void onPlayableChanged(QueueItem item) {
        // Any mismatch, including no bound playable or no player item, puts the chosen control
        // back to its idle look.
        if (playable == null || item == null || !item.matchesPlayableId(playable.getPlayableId())) {
            if (largePlayer != null) {
                largePlayer.updateState(null);
            } else if (smallPlayer != null) {
                smallPlayer.setPlayButtonState(false);
            } else if (playButton != null && busyView != null) {
                playButton.setImageResource(R.drawable.play_medium);
                busyView.setVisibility(View.GONE);
            }
            return;
        }

        // From here the player item belongs to this playable, so its state drives the same single
        // control picked above.
        if (largePlayer != null) {
            largePlayer.updateState(item);
        } else if (smallPlayer != null) {
            smallPlayer.setPlayButtonState(item.isPlaying());
            smallPlayer.setBusy(item.isBuffering());
        } else if (playButton != null && busyView != null) {
            // State 0 shows the pause icon, 1 only reveals the busy view and keeps the current
            // icon, 2 shows the play icon; any other value changes nothing.
            switch (item.getPlayerStateFor(playable.getPlayableId()).getState()) {
                case 0:
                    playButton.setImageResource(R.drawable.pause_medium);
                    busyView.setVisibility(View.GONE);
                    break;
                case 1:
                    busyView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    playButton.setImageResource(R.drawable.play_medium);
                    busyView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    protected void onPlayingChanged(PlayableSegment segment) {
        if (largePlayer != null) {
            // Progress is shown only while the segment's playable equals the bound id; otherwise
            // the large player gets null.
            if (playable != null
                    && segment != null
                    && playable.getPlayableId().equals(segment.getPlayable())) {
                largePlayer.updateProgress(segment);
            } else {
                largePlayer.updateProgress(null);
            }
        }
    }

    public PlayButtonController setPlayable(@NonNull Playable playable, int downloadState, boolean replace) {
        // The playable is assigned first because setPlaylist ignores its argument while
        // this.playable is null.
        this.playable = playable;
        playlist = null;
        replaceExisting = replace;

        // Only download states 1 and 8 enable the controls, refresh them from the player's current
        // state, and adopt the player's queue if it holds this playable; every other value
        // disables clicks.
        switch (downloadState) {
            case 1:
            case 8:
                setControlsEnabled(true);
                onPlayableChanged(PlaybackController.getInstance().getPlayerState());
                setPlaylist(playerQueueHolding(playable));
                break;
            default:
                setControlsEnabled(false);
                break;
        }

        return this;
    }

    public PlayButtonController setPlayableWithPlaylist(@NonNull Playable playable, int downloadState, @NonNull Queue playlist) {
        // setPlayable may already have adopted the player's queue; the given playlist then
        // replaces it, even when the download state left the controls disabled.
        setPlayable(playable, downloadState, false);
        return setPlaylist(playlist);
    }

    public PlayButtonController setPlaylist(Queue playlist) {
        if (playlist != null && this.playable != null) {
            this.playlist = playlist;
            // Points the queue at the bound playable so playback starts from that entry.
            this.playlist.setPlayable(this.playable);
        }

        return this;
    }

    /**
     * The player's queue when it holds the playable, so that play goes on through that queue; null
     * otherwise, and the playable is played on its own.
     */
    private static Queue playerQueueHolding(Playable playable) {
        // The player's own queue is pointed at the playable before the check, so that change stays
        // on it even when null is returned.
        Queue queue = PlaybackController.getInstance().getPlayerState().getQueue();
        if (queue != null) {
            queue.setPlayable(playable);
            Playable current = queue.loadPlayable(CPMApplication.getInstance());
            // Example: the queue loads the playable whose id is equal to the bound one, so the
            // queue is returned; a different id or nothing loaded gives null. A null queue falls
            // through and null is returned.
            if (current == null || !playable.getPlayableId().equals(current.getPlayableId())) {
                return null;
            }
        }
        return queue;
    }

    /**
     * Clicks are wired here alone, so the listener is null whenever the controls are disabled; the
     * last branch relies on bindViews having set the container, button and busy view.
     */
    private void setControlsEnabled(boolean enabled) {
        if (largePlayer != null) {
            largePlayer.setEnabled(enabled);
            largePlayer.setPlayListener(enabled ? clickListener : null);
        } else if (smallPlayer != null) {
            smallPlayer.setButtonsVisible(enabled ? View.VISIBLE : View.GONE);
            smallPlayer.setMoreButtonVisibility(0, false);
            smallPlayer.setPlayListener(enabled ? clickListener : null);
        } else {
            container.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
            playButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
            playButton.setOnClickListener(enabled ? clickListener : null);
            busyView.setVisibility(View.GONE);
        }
    }

    /**
     * Field initializers run before any constructor body, so this listener exists before
     * setControlsEnabled can hand it out.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onPlayClicked(v.getContext());
        }
    };

    protected void onPlayClicked(Context context) {
        if (trackingLabel != null) {
            CPMApplication.getInstance().trackPlayButton(trackingLabel);
        }

        // Held weakly so the background work does not keep the screen's context alive; if the
        // context is collected, nothing plays.
        final WeakReference<Context> contextRef = new WeakReference<>(context);
        presenter.addSubscription(PlaybackController.getInstance().getCurrentPlayableAsync()
                .subscribeOn(Schedulers.io())
                .map(new Func1<Playable, Playable>() {
                    @Override
                    public Playable call(Playable item) {
                        // Copy the stored download file onto the bound story.
                        Context context = contextRef.get();
                        // This runs on an IO thread, so the database lookup stays off the main
                        // thread; it changes the bound story and passes the player item on as it
                        // is.
                        if (context != null
                                && playable != null
                                && playable.isStreamed()) {
                            DownloadDao downloadDao = new DownloadDao(context);
                            Download download = downloadDao.findItem(playable.getPlayableId());
                            if (download != null) {
                                CpmStory story = playable.getStory();
                                if (story != null) {
                                    story.downloadFile = download.showFile;
                                }
                            }
                        }
                        return item;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new UnsubscribeSubscriber<Playable>() {
                    @Override
                    public void onNext(Playable item) {
                        Context context = contextRef.get();
                        if (context != null) {
                            startPlayback(context, item);
                        }
                    }
                }));
    }

    private void startPlayback(Context context, Playable item) {
        // A streamed playable with no connection shows a dialog instead of playing; the message
        // depends on whether airplane mode is on.
        if (playable.isStreamed() && !NetworkUtils.isNetworkConnected(context)) {
            int message = NetworkUtils.isAirplaneModeOn(context)
                    ? R.string.turnOffAirplaneMode
                    : R.string.intertnetOffline;
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        } else {
            // Example: with a playlist set and the player already on this playable, the condition
            // is false and playItem is used; with neither a playlist nor replaceExisting, playItem
            // is always used.
            if ((replaceExisting || playlist != null)
                    && (item == null || !playable.getPlayableId().equals(item.getPlayableId()))) {
                if (playlist != null) {
                    playlist.setPlayable(playable);
                    PlaybackController.getInstance().playQueueFromStart(playlist);
                } else {
                    // With no playlist, a queue is loaded for the playable and played from its
                    // start; a null queue plays nothing.
                    presenter.addSubscription(PlayableQueue.loadQueue(context, playable)
                            .subscribe(new Action1<Queue>() {
                                @Override
                                public void call(Queue queue) {
                                    if (queue != null) {
                                        PlaybackController.getInstance().playQueueFromStart(queue);
                                    }
                                }
                            }));
                }
            } else {
                PlaybackController.getInstance().playItem(playable);
            }
        }
    }
}
