/*
 * Exposes the app's audio catalog to car media clients through a media browser service, and plays
 * the chosen item through one MediaSessionCompat. Browsing arrives in onLoadChildren, which
 * answers each node from a data sync or a loader and keeps the last list it answered in
 * mediaItems. SessionCallback later builds its playback queue from that same list, so what can be
 * played depends on what the client browsed last. SessionCallback moves queueIndex and
 * currentDescription, onPrepare turns the current queue entry into session metadata and skip
 * actions, and BasePlayback does the playing. Player state flows back through
 * PlayerCallbackAdapter into the session, and a finished item advances the queue.
 */
package com.bratetix.player.service.mediaBrowserService;

import remote.DataSyncTask;

import app.loader.BroadcastsLoader;
import app.loader.LoaderType;
import app.loader.ShowsLoader;
import app.loader.StoryPageLoader;

import playback.tracking.AnalyticsTracker;

import android.content.Intent;
import android.content.Loader;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.bratetix.player.CPMApplication;
import com.bratetix.player.database.model.CpmBroadcast;
import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.service.CpmDataService;
import com.wbez.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class MediaBrowserService extends MediaBrowserServiceCompat {

    public static final String TAG = MediaBrowserService.class.getSimpleName();

    /**
     * List most recently built for a client by onLoadChildren; branches replace or clear it, and
     * play requests read it to find items and build the queue.
     */
    private List<MediaBrowserCompat.MediaItem> mediaItems;

    /**
     * Playback queue published to the session; each entry's id is its description's hashCode, the
     * same id toQueueItems assigns.
     */
    private final List<MediaSessionCompat.QueueItem> queue;

    /**
     * Position of the current entry in queue, or -1 when there is none; onPrepare and onPlay do
     * nothing while it is negative.
     */
    private int queueIndex;

    /**
     * Entry being played; it is set to null whenever the index moves, so that onPlay calls
     * onPrepare to load the new entry.
     */
    private MediaDescriptionCompat currentDescription;

    private BasePlayback playerAdapter;

    private MediaSessionCompat mediaSession;
    private SessionCallback sessionCallback;

    /**
     * Last browsed node, read by the hourly refresh; only LIVE and REPLAYER trigger a reload.
     */
    private String currentCategory;

    /**
     * Becomes true after the first successful sync, so later root requests skip the sync; a failed
     * sync leaves it false and the next root request tries again.
     */
    private boolean rootLoaded = false;

    public MediaBrowserService() {
        mediaItems = new ArrayList<>();
        queue = new ArrayList<>();
        queueIndex = -1;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        CPMApplication.getAnalytics().trackFeature("Android Auto session started " + MediaBrowserUtils.currentTimestamp(),
                AnalyticsTracker.ActionType.AUTO_INIT);

        // The player is created before the session, so the session callbacks always have a player
        // to forward commands to.
        createPlayerAdapter();
        setupMediaSession();

        // Scheduled once per service instance; the timer then keeps firing every hour.
        scheduleLiveRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The player is stopped before the session is released, because player callbacks write
        // their state into the session.
        playerAdapter.stop();
        mediaSession.release();

        Log.d(TAG, "onDestroy: MediaPlayerAdapter stopped, and MediaSession released");
    }

    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        // Media button key events delivered by intent are passed to the session, which hands them
        // to SessionCallback.
        MediaButtonReceiver.handleIntent(mediaSession, startIntent);
        return super.onStartCommand(startIntent, flags, startId);
    }

    private void setupMediaSession() {

        mediaSession = new MediaSessionCompat(this, "MusicService");

        Bundle extras = new Bundle();
        // These extras ask car UIs to keep the skip-next and skip-previous slots reserved even
        // while those actions are off, so the buttons do not shift when onPrepare changes the
        // actions.
        extras.putBoolean("com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT", true);
        extras.putBoolean("com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS", true);

        mediaSession.setExtras(extras);
        sessionCallback = new SessionCallback();

        mediaSession.setCallback(sessionCallback);
        // With these flags the session accepts media buttons, transport controls and queue add and
        // remove commands, all of which reach SessionCallback.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
        // Publishing the token lets connected browsers control this session.
        setSessionToken(mediaSession.getSessionToken());
    }

    private void createPlayerAdapter() {

        playerAdapter = new MediaPlayerPlayback(this, new PlayerCallbackAdapter());

        Log.d(TAG, "onCreate: Mida creating MediaSession, and MediaNotificationManager");
    }

    private void scheduleLiveRefresh() {
        MediaBrowserUtils.scheduleHourly(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread; notifying these parents makes subscribed clients call
                // onLoadChildren again, so the broadcast-based lists and the on-air subtitle are
                // rebuilt.
                if ("LIVE".equals(currentCategory) || "REPLAYER".equals(currentCategory))
                    notifyChildrenChanged(currentCategory);
            }

        });
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client gets the same root id with no extras, and onLoadChildren answers that id
        // with the three category nodes.
        return new BrowserRoot("MEDIA_ROOT", null);
    }

    @Override
    public void onLoadChildren(String parentId, final Result<List<MediaBrowserCompat.MediaItem>> result) {

        Log.i(TAG, "onLoadChildren: " + parentId);

        // Detaching lets each branch answer later from a loader or sync callback. Every branch
        // must call sendResult exactly once. When the sync fails the result is null.
        result.detach();

        if ("MEDIA_ROOT".equals(parentId)) {
            mediaItems.clear();

            if (!rootLoaded) {
                // The first root request answers only after the data sync reports completion or an
                // error.
                new DataSyncTask(getBaseContext()).sync(CpmDataService.getApiRetrofit(), new DataSyncTask.SyncListener() {
                    @Override
                    public void onComplete() {
                        rootLoaded = true;

                        mediaItems = buildRootItems();
                        result.sendResult(mediaItems);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // An error state is published on the session and a null result tells the
                        // client the request failed, so the car UI can show the message.
                        mediaSession.setPlaybackState(MediaBrowserUtils.errorPlaybackState(getBaseContext(), R.string.contentCurrentlyUnavailable));
                        result.sendResult(null);
                    }
                });
            } else {
                mediaItems = buildRootItems();
                result.sendResult(mediaItems);
            }
        } else if ("LIVE".equals(parentId)) {
            CPMApplication.getAnalytics().trackViewItem(AnalyticsTracker.ScreenItem.Live);
            mediaItems.clear();

            currentCategory = "LIVE";
            loadBroadcasts(new Loader.OnLoadCompleteListener<List<CpmBroadcast>>() {
                @Override
                public void onLoadComplete(Loader<List<CpmBroadcast>> loader, List<CpmBroadcast> data) {

                    // Stopping the loader after its first delivery keeps later content changes
                    // from calling this listener again, since sendResult may be called only once
                    // per request.
                    loader.stopLoading();

                    Bundle extras = new Bundle();
                    extras.putBoolean("isLive", true);

                    // The subtitle is the display title of the last broadcast in the list that
                    // reports itself on air; the stream URL takes the stream.url system property
                    // as its base when that property is set.
                    MediaDescriptionCompat mediaDescription = new MediaDescriptionCompat.Builder()
                            .setMediaId("LIVE_WBEZ")
                            .setTitle("Lakefront Radio 91.5")
                            .setSubtitle(MediaBrowserUtils.findLiveBroadcast(data).getDisplayTitle())
                            .setIconBitmap(BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.auto_placeholder))
                            .setMediaUri(Uri.parse(System.getProperty("stream.url", "http://stream.radio.example") + "/lakefront128.mp3"))
                            .setExtras(extras)
                            .build();

                    MediaBrowserCompat.MediaItem mediaItem = new MediaBrowserCompat.MediaItem(mediaDescription, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
                    // Both live items share extras with isLive set to true, which makes onPrepare
                    // hide the custom actions.
                    mediaItems.add(mediaItem);

                    mediaDescription = new MediaDescriptionCompat.Builder()
                            .setMediaId("LIVE_VOCALO")
                            .setTitle("Northside 91.1 FM")
                            .setSubtitle("Chicago\u2019s Urban Alternative Music")
                            .setIconBitmap(BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.vocalo_placeholder))
                            .setMediaUri(Uri.parse(System.getProperty("stream.url", "https://stream.radio.example") + "/northside128"))
                            .setExtras(extras)
                            .build();

                    mediaItem = new MediaBrowserCompat.MediaItem(mediaDescription, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
                    mediaItems.add(mediaItem);

                    result.sendResult(mediaItems);
                }
            });

        } else if ("SHOWS".equals(parentId)) {
            CPMApplication.getAnalytics().trackViewItem(AnalyticsTracker.ScreenItem.Shows);
            mediaItems.clear();

            currentCategory = "SHOWS";
            loadShows(new Loader.OnLoadCompleteListener<List<CpmShow>>() {
                @Override
                public void onLoadComplete(Loader<List<CpmShow>> loader, List<CpmShow> data) {
                    loader.stopLoading();

                    ShowItemBuilder showItemBuilder = new ShowItemBuilder(getBaseContext());
                    mediaItems = showItemBuilder.buildShowItems(data);

                    result.sendResult(mediaItems);
                }
            });

        } else if (parentId.contains("SHOW")) {

            // Reached for any id containing SHOW other than SHOWS itself, which the branch above
            // catches first. mediaItems is not cleared here because the story builder below looks
            // up the show's own item in the shows list that is still held there.
            currentCategory = "SHOW";

            // Takes the text after the first ':', so 'SHOW:abc' gives 'abc'; the id must contain
            // ':'.
            String showName = MediaBrowserUtils.extractSuffix(parentId);
            loadStories(new Loader.OnLoadCompleteListener<List<CpmStory>>() {
                            // Counts the empty pages for this request only, since it belongs to
                            // this listener instance.
                            private int emptyPages;

                            @Override
                            public void onLoadComplete(Loader<List<CpmStory>> loader, List<CpmStory> data) {

                                // An empty first page, read before the show's sync answers, leaves
                                // the loader running; the page read after the sync is sent even
                                // when empty.
                                if (data.size() > 0 || ++emptyPages > 1) {
                                    loader.stopLoading();

                                    // The show item is looked up before mediaItems is replaced; if
                                    // no item matches, the builder is given null.
                                    StoryItemBuilder storyItemBuilder = new StoryItemBuilder(getBaseContext(),
                                            MediaBrowserUtils.findItemByMediaId(mediaItems, parentId));
                                    mediaItems = storyItemBuilder.buildStoryItems(data);

                                    result.sendResult(mediaItems);
                                }
                            }
                        }, showName
            );

        } else if ("REPLAYER".equals(parentId)) {

            CPMApplication.getAnalytics().trackViewItem(AnalyticsTracker.ScreenItem.Replayer);
            mediaItems.clear();

            currentCategory = "REPLAYER";
            loadBroadcasts(new Loader.OnLoadCompleteListener<List<CpmBroadcast>>() {
                @Override
                public void onLoadComplete(Loader<List<CpmBroadcast>> loader, List<CpmBroadcast> data) {

                    loader.stopLoading();

                    BroadcastItemBuilder broadcastItemBuilder = new BroadcastItemBuilder(getBaseContext());
                    mediaItems = broadcastItemBuilder.buildBroadcastItems(data);
                    result.sendResult(mediaItems);
                }
            });
        }

    }

    /**
     * Builds three browsable nodes whose ids are the same strings onLoadChildren branches on, so
     * choosing one leads back into that method; their icons are resource URIs, not bitmaps.
     */
    private List<MediaBrowserCompat.MediaItem> buildRootItems() {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

        MediaDescriptionCompat nodeMediaDescription = new MediaDescriptionCompat.Builder()
                .setMediaId("LIVE")
                .setTitle("LIVE")
                .setIconUri(MediaBrowserUtils.resourceUri(getBaseContext(), R.drawable.ic_live))
                .build();

        mediaItems.add(new MediaBrowserCompat.MediaItem(nodeMediaDescription, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

        nodeMediaDescription = new MediaDescriptionCompat.Builder()
                .setMediaId("REPLAYER")
                .setTitle("REPLAYER")
                .setIconUri(MediaBrowserUtils.resourceUri(getBaseContext(), R.drawable.ic_replayer))
                .build();

        mediaItems.add(new MediaBrowserCompat.MediaItem(nodeMediaDescription, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

        nodeMediaDescription = new MediaDescriptionCompat.Builder()
                .setMediaId("SHOWS")
                .setTitle("SHOWS")
                .setIconUri(MediaBrowserUtils.resourceUri(getBaseContext(), R.drawable.ic_shows))
                .build();

        mediaItems.add(new MediaBrowserCompat.MediaItem(nodeMediaDescription, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

        return mediaItems;
    }

    private void loadStories(Loader.OnLoadCompleteListener<List<CpmStory>> listener, String showId) {
        StoryPageLoader storiesLoader = new StoryPageLoader(getApplicationContext(), LoaderType.STORIES, "show",
                showId, 512, false);
        // Each request builds a fresh loader under listener id 0, and the listener stops that
        // loader once it has sent its result.
        storiesLoader.registerListener(0, listener);
        storiesLoader.startLoading();
    }

    private void loadShows(Loader.OnLoadCompleteListener<List<CpmShow>> listener) {
        ShowsLoader showsLoader = new ShowsLoader(getApplicationContext(), LoaderType.SHOWS);
        showsLoader.registerListener(0, listener);
        showsLoader.startLoading();
    }

    private void loadBroadcasts(Loader.OnLoadCompleteListener<List<CpmBroadcast>> listener) {
        BroadcastsLoader broadcastsLoader = new BroadcastsLoader(getApplicationContext(), LoaderType.SCHEDULE, false);
        broadcastsLoader.registerListener(0, listener);
        broadcastsLoader.startLoading();
    }

    /**
     * Handles transport and queue commands from the session. Every handler shares the service's
     * queue, queueIndex and currentDescription, and the handlers call one another, as when onPlay
     * calls onPrepare.
     */
    public class SessionCallback extends MediaSessionCompat.Callback {

        @Override
        public void onAddQueueItem(MediaDescriptionCompat description) {
            super.onAddQueueItem(description);
            // The description's hashCode serves as the queue id, matching toQueueItems, so
            // onSkipToQueueItem finds entries added either way.
            queue.add(new MediaSessionCompat.QueueItem(description, description.hashCode()));
            // Only the first added item sets the index; later additions keep the current position.
            queueIndex = (queueIndex == -1) ? 0 : queueIndex;
            mediaSession.setQueue(queue);
        }

        @Override
        public void onRemoveQueueItem(MediaDescriptionCompat description) {
            queue.remove(new MediaSessionCompat.QueueItem(description, description.hashCode()));
            // The index is reset only when the queue becomes empty.
            queueIndex = (queue.isEmpty()) ? -1 : queueIndex;
            mediaSession.setQueue(queue);
        }

        @Override
        public void onPrepare() {
            if (queueIndex < 0 || queue.isEmpty() || queue.get(queueIndex).getDescription() == null) {
                return;
            }

            currentDescription = queue.get(queueIndex).getDescription();

            Bundle extras = queue.get(queueIndex).getDescription().getExtras();
            if (extras != null) {
                String label = extras.getString("trackingLabel");
                if (label != null) {
                    CPMApplication.getAnalytics().logTrack(AnalyticsTracker.CategoryType.Audio, "play", label, 0L);
                }

                // Live items hide the custom actions, and all other items show them.
                if (extras.getBoolean("isLive")) {
                    playerAdapter.setCustomActionsHidden((queue.get(queueIndex).getDescription().getExtras().getBoolean("isLive")));
                } else {
                    playerAdapter.setCustomActionsHidden(false);
                }

                String mediaId = queue.get(queueIndex).getDescription().getMediaId();
                // Only this one live id sets the bumper flag on the player.
                if (mediaId.equals("LIVE_WBEZ")) {
                    playerAdapter.setPlayingBumper(true);
                }
            }

            // Skip actions depend on the position within the queue.
            long actions;
            // With 3 entries, index 2 gives previous only, index 0 gives next only and index 1
            // gives both; a single entry gives no skip actions.
            if (queueIndex == queue.size() - 1 && queue.size() > 1) {
                actions = PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
            } else if (queueIndex == 0 && queue.size() > 1) {
                actions = PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
            } else if (queue.size() > 1) {
                actions = PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
            } else {
                actions = 0;
            }

            playerAdapter.setExtraActions(actions);

            // Metadata comes from the same description the player will receive, so the car shows
            // the title, subtitle and icon of the entry about to play.
            mediaSession.setMetadata(MediaBrowserUtils.toMetadata(currentDescription));
            mediaSession.setQueue(queue);

            // The session is activated here, the first time an entry is prepared.
            if (!mediaSession.isActive()) {
                mediaSession.setActive(true);
            }
        }

        @Override
        public void onPlay() {
            // Nothing plays without a queue and a valid position, for example after
            // onPlayFromMediaId found no matching id.
            if (!hasQueue() || queueIndex < 0) {
                return;
            }

            if (currentDescription == null) {
                // Moving the index clears currentDescription, so this loads the entry, its
                // metadata and its actions before playing.
                onPrepare();
            }

            playerAdapter.playMedia(currentDescription);
            Log.d(TAG, "onPlayFromMediaId: MediaSession active");
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {

            // Every play request rebuilds the queue from scratch out of mediaItems, the list the
            // client browsed last.
            queue.clear();
            currentDescription = null;

            if ("LIVE_WBEZ".equals(mediaId) || "LIVE_VOCALO".equals(mediaId)) {
                // The index is set first, so onAddQueueItem keeps it at 0 for this one-item queue.
                queueIndex = 0;
                onAddQueueItem(MediaBrowserUtils.findItemByMediaId(mediaItems, mediaId).getDescription());
            } else if (mediaId.contains("REPLAYER")) {
                // The queue runs in reverse of the list sent to the client: for a list A, B, C the
                // queue is C, B, A, so skipping forward from B plays A.
                List<MediaBrowserCompat.MediaItem> reversedItems = MediaBrowserUtils.reversedCopy(mediaItems);
                queue.addAll(MediaBrowserUtils.toQueueItems(reversedItems));
                // indexOfMediaId returns -1 when the id is absent, which makes onPlay return
                // without playing.
                queueIndex = MediaBrowserUtils.indexOfMediaId(queue, mediaId);
            } else if (mediaId.contains("STORY")) {
                queue.addAll(MediaBrowserUtils.toQueueItems(mediaItems));
                queueIndex = MediaBrowserUtils.indexOfMediaId(queue, mediaId);
            }

            // Ids that match none of the branches leave the queue empty, so onPlay returns.
            onPlay();
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            super.onCustomAction(action, extras);
            // Action strings other than these two have no effect.
            switch (action) {
                case "CUSTOM_ACTION_REPLAY_15":
                    playerAdapter.rewind(15);
                    break;
                case "CUSTOM_ACTION_FORWARD_15":
                    playerAdapter.skipForward(15);
                    break;
            }
        }

        @Override
        public void onPause() {
            playerAdapter.pause();
        }

        @Override
        public void onStop() {
            playerAdapter.stop();
            mediaSession.setActive(false);
        }

        @Override
        public void onSkipToNext() {
            // Moves forward one entry and stops at the end: with 3 entries, index 2 becomes 3,
            // fails the check and goes back to 2, so the last entry plays again.
            queueIndex = (++queueIndex < queue.size()) ? queueIndex : queue.size() - 1;
            currentDescription = null;
            onPlay();
        }

        @Override
        public void onSkipToPrevious() {
            // Moves back one entry and wraps from the first to the last: with 3 entries, index 0
            // becomes 3 and then 2, while index 2 becomes 1.
            queueIndex = queueIndex > 0 ? queueIndex : queue.size();
            --queueIndex;
            currentDescription = null;
            onPlay();
        }

        @Override
        public void onSkipToQueueItem(long id) {
            if (queue == null || queue.isEmpty()) {
                return;
            }
            currentDescription = null;

            // Maps the session's queue id, a description hashCode, back to a position in the
            // queue.
            queueIndex = QueueUtils.findQueueIndex(queue, id);
            onPlay();
        }

        @Override
        public void onSeekTo(long position) {
            playerAdapter.seekTo(position);
        }

        private boolean hasQueue() {
            return !queue.isEmpty();
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            super.onPlayFromSearch(query, extras);
        }
    }

    /**
     * Receives player events and pushes each reported state into the session, so connected clients
     * see it.
     */
    public class PlayerCallbackAdapter extends PlaybackCallback {

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {

            Log.i(TAG, "CHANGE TO STATE: " + state.getState());

            mediaSession.setPlaybackState(state);

            switch (state.getState()) {
                case PlaybackStateCompat.STATE_PLAYING:
                    break;
                case PlaybackStateCompat.STATE_STOPPED:
                case PlaybackStateCompat.STATE_PAUSED:
                    break;
            }

        }

        @Override
        public void onPlaybackCompleted() {
            // A finished item advances the queue through the same path as the skip button.
            sessionCallback.onSkipToNext();
        }
    }

}
