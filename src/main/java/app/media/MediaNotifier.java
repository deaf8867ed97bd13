/*
 * Keeps the system media session and the playback notification in step with the player's current
 * queue item and segment. Queue and segment callbacks store the latest values, mark a change, and
 * call updateMetadata or updatePlaybackState. updatePlaybackState is the only caller of
 * updateNotification. Metadata is rebuilt when the playable changes, and show art is fetched in
 * the background and applied only if that playable is still current. The media session, the
 * sessionActive flag and defaultArt are static, so all instances share them. Each notification
 * rebuild also moves the service into or out of the foreground depending on whether the item is
 * playing.
 */
package app.media;

import app.db.UnsubscribeSubscriber;
import app.image.ImageUrls;
import app.model.ChapterNavigator;
import app.model.CpmPlayable;
import app.model.Playable;
import app.model.PlayableSegment;
import app.model.QueueItem;
import app.model.QueueItemListener;
import app.model.SegmentListener;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.bratetix.player.activity.MainActivity;
import com.bratetix.player.receiver.RemoteControlReceiver;
import com.bratetix.player.service.mediaPlayerService.MediaPlayerService;
import com.bratetix.player.view.player.PlayerState;
import com.wbez.app.R;
import com.bumptech.glide.Glide;
import rx.Observable;
import rx.schedulers.Schedulers;

public class MediaNotifier implements QueueItemListener, SegmentListener {
    /**
     * Created lazily by updateNotification and reused; its action list is cleared before each
     * rebuild.
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Created by the first instance and reused by every later one.
     */
    private static MediaSessionCompat mediaSession;

    private Context context;
    private MediaPlayerService service;

    private PlayableSegment segment;
    private QueueItem queueItem;
    /**
     * Set when the queue item changes, the chapter changes or art arrives. updatePlaybackState
     * does nothing while it is false and clears it after a rebuild.
     */
    private boolean stateChanged;

    private Playable currentItem;
    /**
     * -1 means no chapter. It is recomputed on each notification rebuild and compared in
     * onSegmentChanged to detect a chapter change.
     */
    private int currentChapterIndex = -1;

    /**
     * Starts as the default art for each new item; artLoaded then stops repeated fetches for the
     * same item.
     */
    private Bitmap art;
    private boolean artLoaded;

    /**
     * Becomes true once the queue reports playback state 1 or 2, and nothing here resets it. Until
     * then, segment callbacks and repeated item callbacks leave the playback state alone.
     */
    private static boolean sessionActive;
    private static Bitmap defaultArt;

    public MediaNotifier(final Context context, final MediaPlayerService service) {
        this.context = context;
        this.service = service;

        // Decoded only if no earlier instance has set it.
        if (defaultArt == null) {
            defaultArt = BitmapFactory.decodeResource(this.context.getResources(), R.mipmap.ic_launcher);
        }

        // Notification channels exist only from API 26, and createBuilder posts to this channel
        // id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        if (mediaSession == null) {
            initMediaSession();
        }
    }

    public NotificationCompat.Builder createBuilder(Context context) {
        // Swiping the notification away sends a media STOP key to the receiver.
        final PendingIntent deleteIntent = createMediaButtonIntent(context, KeyEvent.KEYCODE_MEDIA_STOP);
        Intent appIntent = new Intent(context, MainActivity.class);
        appIntent.setAction(Intent.ACTION_MAIN);
        appIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Tapping the notification opens the main activity as a launcher start.
        PendingIntent intent = PendingIntent.getActivity(context, 0, appIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "media_playback_channel");
        builder
                .setDefaults(0)
                .setSmallIcon(R.mipmap.wbez_notification_icon)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(intent)
                .setDeleteIntent(deleteIntent)
                .setWhen(0);
        return builder;
    }

    private void initMediaSession() {
        final ComponentName compName = new ComponentName(context.getPackageName(), RemoteControlReceiver.class.getName());
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(compName);
        // Media button broadcasts reach RemoteControlReceiver through this PendingIntent.
        PendingIntent mbrIntent = PendingIntent.getBroadcast(context, 0, mediaButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mediaSession = new MediaSessionCompat(context, context.getString(R.string.app_name), compName, mbrIntent);

        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
    }

    /**
     * Items count as the same when their getPlayableId values are equal. For the same item, metadata
     * is rebuilt only when stateChanged is set. A new item always rebuilds it. A null playable
     * only refreshes the playback state.
     */
    private void updateMetadata(final Playable playable) {
        boolean calculateMetadata;
        if (playable != null
                && currentItem != null
                && currentItem.getPlayableId().equals(playable.getPlayableId())) {
            calculateMetadata = stateChanged;
            // For the same item, the playback state is refreshed only after the session has become
            // active.
            if (sessionActive) {
                updatePlaybackState();
            }
        } else {
            calculateMetadata = true;
        }

        // A null playable never changes the metadata.
        if (calculateMetadata && playable != null) {
            if (currentItem == null || !currentItem.getPlayableId().equals(playable.getPlayableId())) {
                // For a new item, art is reset to the launcher icon and marked not loaded, so a
                // fresh fetch starts and the previous item's art is not shown.
                defaultArt = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                art = defaultArt;
                artLoaded = false;
            }

            currentItem = playable;

            final MediaMetadataCompat.Builder metadata = new MediaMetadataCompat.Builder();

            final String parentTitle = playable.getShowTitle();
            final String title = playable.getDisplayTitle();
            // When the two titles differ, the show title becomes the display title and artist, and
            // the display title becomes the track title and subtitle. When they are equal, only the
            // title keys are set.
            if (!parentTitle.equals(title)) {
                metadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, parentTitle);
                metadata.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, parentTitle);
                metadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
                metadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, title);
            } else {
                metadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, parentTitle);
                metadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, parentTitle);
            }
            // The current art is used at once, and loaded art replaces it later.
            metadata.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, art);
            metadata.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, playable.getLength());

            int mediaSize = context.getResources().getInteger(R.integer.notificationSize);

            // Art is fetched at most once per item and only when a show image id exists; otherwise
            // the metadata is published at once.
            if (!artLoaded && playable.getShowImageId() != null) {
                // Glide's into(width, height) returns a Future, which Observable.from turns into a
                // stream that blocks on the io scheduler until the bitmap is ready.
                Observable.from(Glide
                        .with(context).load(ImageUrls.buildImageUri(mediaSize, mediaSize, playable.getShowImageId()))
                        .asBitmap().into(mediaSize, mediaSize))
                        .subscribeOn(Schedulers.io())
                        .subscribe(new UnsubscribeSubscriber<Bitmap>() {
                            @Override
                            public void onNext(Bitmap o) {
                                applyBitmap(o);
                            }

                            public void applyBitmap(Bitmap bitmap) {
                                // only use the loaded art if the item it was requested for is still current
                                if (currentItem == null || !playable.getPlayableId().equals(currentItem.getPlayableId())) {
                                    return;
                                }
                                art = bitmap;
                                defaultArt = bitmap;
                                artLoaded = true;
                                // Marks a change, so the next playback update redraws the
                                // notification's large icon with the new art.
                                stateChanged = true;

                                // Reuses the metadata builder from the enclosing call and runs on
                                // the io thread, since there is no observeOn.
                                metadata.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, art);
                                mediaSession.setMetadata(metadata.build());
                            }
                        });
            } else {
                // With no fetch to wait for, the current art counts as final for this item.
                artLoaded = true;
                mediaSession.setMetadata(metadata.build());
            }
        }
    }

    private void updatePlaybackState() {
        // Runs only when the queue item matches the current playable.
        if (currentItem != null && queueItem != null && queueItem.matchesPlayableId(currentItem.getPlayableId())) {
            if (!stateChanged) {
                return;
            }

            stateChanged = false;

            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
            final boolean isPaused = queueItem.isPaused();
            // The notification uses the same mapping to choose its pause or play button. Change the
            // two together.
            if (queueItem.isPlaying()) {
                // -1 is the unknown-position value. The speed is 1.0 while playing and 0 when
                // paused or idle.
                stateBuilder.setState(PlaybackStateCompat.STATE_PLAYING, -1, 1.0f);
            } else if (isPaused) {
                stateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, -1, 0);
            } else {
                stateBuilder.setState(PlaybackStateCompat.STATE_NONE, -1, 0);
            }

            // CpmPlayable items get no transport actions.
            if (!(currentItem instanceof CpmPlayable)) {
                final PlayerState activeState = queueItem.getPlayerState();

                // Builds a bit mask: for example, next and rewind enabled give PLAY_PAUSE |
                // SKIP_TO_NEXT | REWIND.
                long actions = PlaybackStateCompat.ACTION_PLAY_PAUSE;
                if (activeState.isNextEnabled()) {
                    actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
                }
                if (activeState.isPreviousEnabled()) {
                    actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
                }
                if (activeState.isJumpBackEnabled()) {
                    actions |= PlaybackStateCompat.ACTION_REWIND;
                }
                if (activeState.isJumpForwardEnabled()) {
                    actions |= PlaybackStateCompat.ACTION_FAST_FORWARD;
                }
                stateBuilder.setActions(actions);
            }

            mediaSession.setPlaybackState(stateBuilder.build());
            // Publishing any state also marks the session active.
            mediaSession.setActive(true);

            // For a new playable, updateMetadata publishes only metadata, so the notification for
            // it follows on the next item or segment callback.
            updateNotification();
        }
    }

    private PendingIntent createMediaButtonIntent(Context context, int keyCode) {
        final Intent mediaButtonIntent = new Intent();
        mediaButtonIntent.setAction(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        mediaButtonIntent.setComponent(new ComponentName(this.context.getPackageName(), RemoteControlReceiver.class.getName()));
        // The key code doubles as the request code, so each key gets its own PendingIntent;
        // otherwise FLAG_UPDATE_CURRENT would overwrite the key extra of one shared intent.
        return PendingIntent.getBroadcast(context, keyCode, mediaButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void updateNotification() {
        // currentItem is non-null here because the only caller checks it first.
        if (segment == null || queueItem == null) {
            return;
        }

        if (notificationBuilder == null) {
            notificationBuilder = createBuilder(context);
        }

        // Progress is in whole seconds: a duration of 125500 ms and a position of 61000 ms give a
        // max of 125 and progress of 61.
        notificationBuilder.setLargeIcon(art)
                .setProgress((int) (segment.getDurationMs() / 1000L),
                        (int) (segment.getPositionMs() / 1000L), false);

        final boolean paused = queueItem.isPaused();

        // Ongoing notifications cannot be swiped away, so dismissal is possible only while paused.
        notificationBuilder.setOngoing(!paused);

        // Stays empty for CpmPlayable items, so they show no compact actions.
        int[] actionIndices = new int[]{};

        // The builder is reused, so without clearing, addAction would pile up actions across
        // rebuilds.
        notificationBuilder.mActions.clear();

        // Stored so onSegmentChanged can tell when playback moves into another chapter.
        currentChapterIndex = ChapterNavigator.chapterIndexAt(currentItem, segment.getPositionMs());

        if (!(currentItem instanceof CpmPlayable)) {
            final String parentTitle = currentItem.getShowTitle();
            final String chapterTitle = getChapterTitle(currentChapterIndex);
            // With no show title, or one equal to the display title, the chapter goes under the
            // title. Otherwise the display title goes over the chapter, or the show title goes
            // over the display title when there is no chapter.
            if (!TextUtils.isEmpty(parentTitle)) {
                if (parentTitle.equals(currentItem.getDisplayTitle())) {
                    notificationBuilder.setContentTitle(parentTitle);
                    notificationBuilder.setContentText(chapterTitle);
                } else {
                    if (!TextUtils.isEmpty(chapterTitle)) {
                        notificationBuilder.setContentTitle(currentItem.getDisplayTitle());
                        notificationBuilder.setContentText(chapterTitle);
                    } else {
                        notificationBuilder.setContentTitle(parentTitle);
                        notificationBuilder.setContentText(currentItem.getDisplayTitle());
                    }
                }
            } else {
                notificationBuilder.setContentTitle(currentItem.getDisplayTitle());
                notificationBuilder.setContentText(chapterTitle);
            }

            PlayerState activeState = queueItem.getPlayerState();

            // Actions are added in the fixed order previous, rewind, play/pause, forward, next, so
            // their indices depend on which ones are enabled.
            if (activeState.isPreviousEnabled()) {
                notificationBuilder.addAction(R.drawable.skip_back_lockscreen, context.getString(R.string.back), createMediaButtonIntent(context, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
            }
            if (activeState.isJumpBackEnabled()) {
                notificationBuilder.addAction(R.drawable.jump_back_lockscreen, context.getString(R.string.rewind), createMediaButtonIntent(context, KeyEvent.KEYCODE_MEDIA_REWIND));
            }
            if (queueItem.isPlaying()) {
                notificationBuilder.addAction(R.drawable.pause_lockscreen, context.getString(R.string.pause), createMediaButtonIntent(context, KeyEvent.KEYCODE_MEDIA_PAUSE));
            } else {
                notificationBuilder.addAction(R.drawable.play_lockscreen, context.getString(R.string.play), createMediaButtonIntent(context, KeyEvent.KEYCODE_MEDIA_PLAY));
            }
            if (activeState.isJumpForwardEnabled()) {
                notificationBuilder.addAction(R.drawable.jump_forward_lockscreen, context.getString(R.string.ffwd), createMediaButtonIntent(context, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD));
            }
            if (activeState.isNextEnabled()) {
                notificationBuilder.addAction(R.drawable.skip_forward_lockscreen, context.getString(R.string.forward), createMediaButtonIntent(context, KeyEvent.KEYCODE_MEDIA_NEXT));
            }

            // Before Lollipop, a close button is added whenever the item is not playing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !queueItem.isPlaying()) {
                notificationBuilder.addAction(R.drawable.icon_close, context.getString(R.string.cancel), createMediaButtonIntent(context, KeyEvent.KEYCODE_MEDIA_CLOSE));
            }

            // positions of the actions shown in the compact view shift when the jump back action is missing
            final int padIndex = !(activeState.isJumpBackEnabled()) ? 1 : 0;
            actionIndices = new int[]{0};
            actionIndices[0] = 1 - padIndex;
            // For example, with all four enabled, pad 0 gives [0, 2, 4], that is previous,
            // play/pause and next. With only next, rewind and forward enabled, it gives [1, 3],
            // that is play/pause and next.
            if (activeState.isNextEnabled() && activeState.isPreviousEnabled()) {
                actionIndices = new int[]{0, 2 - padIndex, (4 - padIndex * 2)};
            } else if (activeState.isNextEnabled()) {
                actionIndices = new int[]{actionIndices[0], (3 - padIndex * 2)};
            } else if (activeState.isPreviousEnabled()) {
                actionIndices = new int[]{0, (2 - padIndex)};
            }
        } else {
            notificationBuilder.setContentTitle(currentItem.getDisplayTitle());
            notificationBuilder.setContentText("");
        }

        // The session token links the notification's controls to the media session.
        notificationBuilder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken())
                        .setShowActionsInCompactView(actionIndices));

        Notification notification = notificationBuilder.build();
        // The same id is used for notify and startForeground, so both refer to one notification
        // entry.
        NotificationManagerCompat.from(context).notify(4345082, notification);

        if (queueItem.isPlaying()) {
            // Playing keeps the service in the foreground.
            service.startForeground(4345082, notification);
        } else {
            int playbackState = service.getPlaybackState();
            // Leaving the foreground removes the notification only when the service reports state
            // 0 or 4; otherwise it stays posted.
            service.stopForeground(service.getPlaybackState() == 0 || playbackState == 4);
        }
    }

    private String getChapterTitle(int index) {
        String title = "";
        // Index -1, meaning no chapter, yields an empty title.
        if (index >= 0) {
            Playable.Chapter current = currentItem.getChapters().get(index);
            title = current.getTitle();
        }
        return title;
    }

    private void updateSessionFlag() {
        if (queueItem != null) {
            final int playbackState = queueItem.getPlaybackState();
            // Only playback states 1 and 2 turn the session on.
            if (playbackState == 2 || playbackState == 1) {
                sessionActive = true;
            }
        }
    }

    @Override
    public void onItemChanged(QueueItem queueItem) {
        this.queueItem = queueItem;
        updateSessionFlag();
        // Every item callback counts as a change, so the state is rebuilt even for the same item.
        stateChanged = true;

        // For a new playable, only the metadata is rebuilt here; for the same playable, only the
        // playback state is refreshed, and only once the session is active.
        if (currentItem == null || !this.queueItem.matchesPlayableId(currentItem.getPlayableId())) {
            updateMetadata(this.queueItem.getPlayable());
        } else {
            if (sessionActive) {
                updatePlaybackState();
            }
        }
    }

    @Override
    public void onSegmentChanged(PlayableSegment segment) {
        this.segment = segment;
        updateSessionFlag();

        if (sessionActive && segment != null) {
            // A move into another chapter counts as a change so the chapter text refreshes, while
            // position-only moves within a chapter skip the rebuild.
            stateChanged = stateChanged || (currentChapterIndex != ChapterNavigator.chapterIndexAt(currentItem, segment.getPositionMs()));
            updatePlaybackState();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // IMPORTANCE_LOW posts without sound, and this id must match the one used in
        // createBuilder.
        NotificationChannel mChannel = new NotificationChannel("media_playback_channel", "Media playback", NotificationManager.IMPORTANCE_LOW);
        mChannel.setDescription("Media playback controls");
        mChannel.setShowBadge(false);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(mChannel);
    }
}
