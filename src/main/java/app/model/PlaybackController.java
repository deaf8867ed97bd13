/*
 * Acts as the app-wide point of control for the media player service. It binds to the service on
 * demand, sends play, pause, seek and skip commands as actions run against the bound service, and
 * exposes the service's state through two replaying relays. The service reports item and segment
 * changes through two callback stubs that are registered on binding; these post messages to a
 * Handler, which calls onItemChanged and onSegmentChanged and so updates the relays. isPlaying,
 * isPaused and isBuffering read only the last value in the item relay, while getCurrentPlayable
 * and getCurrentPlayableAsync ask the service directly. A DeadObjectException from a command drops
 * the binding, so the next call binds afresh.
 */
package app.model;

import android.app.ActivityManager;
import android.content.Context;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.bratetix.player.CPMApplication;
import com.bratetix.player.PlayerService;
import com.bratetix.player.PlayerStateCallback;
import com.bratetix.player.QueueStateCallback;
import com.bratetix.player.service.mediaPlayerService.MediaPlayerService;
import com.bratetix.player.service.mediaPlayerService.ServiceAction;
import com.bratetix.player.service.mediaPlayerService.ServiceBinding;
import com.bratetix.player.view.player.PlayerState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import com.jakewharton.rxrelay.BehaviorRelay;
import rx.Observable;
import rx.subjects.AsyncSubject;

public class PlaybackController implements QueueItemListener, SegmentListener {
    /**
     * BehaviorRelay keeps the latest QueueItem and hands it to each new subscriber; getPlayerState
     * reads it synchronously.
     */
    private BehaviorRelay<QueueItem> playerStateSubject = BehaviorRelay.create();
    private BehaviorRelay<PlayableSegment> queueStateSubject = BehaviorRelay.create();
    private ServiceBinding serviceConnection;
    /**
     * A Handler built without a Looper argument uses the looper of the thread that creates the
     * controller, so the relays are updated on that thread.
     */
    private final Handler handler = new ControllerHandler(this);

    /**
     * The holder class makes the JVM create the single instance lazily, and only once, on the
     * first getInstance call.
     */
    private static class InstanceHolder {
        public static final PlaybackController INSTANCE = new PlaybackController();
    }

    @NonNull
    public static PlaybackController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private PlaybackController() {
        // If the service is not running, nothing is bound, so the relay is seeded with a default
        // item for early readers.
        if (isServiceRunning()) {
            ensureService();
        } else {
            playerStateSubject.call(
                    new QueueItem(null, 0, null, PlayerState.getDefault())
            );
        }
    }

    /**
     * Does nothing when MediaPlayerService is not among the running services.
     */
    public void ensureBound() {
        if (isServiceRunning()) {
            ensureService();
        }
    }

    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) CPMApplication.getInstance().getSystemService(Context
                .ACTIVITY_SERVICE);
        // Scans every running service for a class name equal to that of MediaPlayerService.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer
                .MAX_VALUE)) {
            if (MediaPlayerService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemChanged(QueueItem state) {
        playerStateSubject.call(state);
    }

    @NonNull
    public Observable<QueueItem> getPlayerStateObservable() {
        return playerStateSubject;
    }

    @Override
    public void onSegmentChanged(PlayableSegment segment) {
        queueStateSubject.call(segment);
    }

    @NonNull
    public Observable<PlayableSegment> getQueueStateObservable() {
        return queueStateSubject;
    }

    @NonNull
    public Observable<PlayableSegment> getPlayingObservable() {
        return getQueueStateObservable();
    }

    QueueStateCallback queueStateCallback = new QueueStateCallback.Stub() {
        @Override
        public void onSegmentChanged(PlayableSegment segment) throws RemoteException {
            // Posts the segment as message 1, so the relay is updated on the handler's thread
            // rather than on the caller's.
            handler.sendMessage(handler.obtainMessage(1, segment));
        }
    };

    PlayerStateCallback playerStateCallback = new PlayerStateCallback.Stub() {
        @Override
        public void onItemChanged(QueueItem state) throws RemoteException {
            // Posts the item as message 2; ControllerHandler routes it to onItemChanged.
            handler.sendMessage(handler.obtainMessage(2, state));
        }
    };

    /**
     * Tapping the item that is playing stops it, while a paused item resumes. Any
     * other item starts a new one-item queue keyed by its playable id.
     */
    public void playItem(Playable playable) {
        if (isPlaying(playable.getPlayableId())) {
            stop();
        } else if (isBuffering(playable.getPlayableId())) {
            // already loading this item, nothing to do
        } else if (isPaused(playable.getPlayableId())) {
            resume();
        } else {
            List<Playable> cpmPlayables = new ArrayList<>(1);
            cpmPlayables.add(playable);
            playQueueFromStart(new PlayableQueue(cpmPlayables, playable.getPlayableId()));
        }
    }

    public void playQueue(final Queue queue) {
        // The queue is copied at once, so later changes by the caller do not reach the service; a
        // PlayableQueue copy is also trimmed to its 20-entry window.
        final Queue copy = queue.copy();
        ensureService().perform(new ServiceAction() {
            @Override
            public void execute(PlayerService service) {
                QueueHolder queueHolder = new QueueHolder(copy);
                try {
                    service.playQueue(queueHolder);
                } catch (RemoteException e) {
                    handleRemoteError(e);
                }
            }
        });
    }

    public void playQueueFromStart(final Queue queue) {
        playQueueAt(queue, 0);
    }

    public void playQueueAt(final Queue queue, final long position) {
        ServiceBinding binding = ensureService();
        final Queue copy = queue.copy();
        binding.perform(new ServiceAction() {
            @Override
            public void execute(PlayerService service) {
                QueueHolder queueHolder = new QueueHolder(copy);
                try {
                    service.playQueueAt(queueHolder, position);
                } catch (RemoteException e) {
                    handleRemoteError(e);
                }
            }
        });
    }

    public void resume() {
        ensureService().perform(new ServiceAction() {
            @Override
            public void execute(PlayerService service) {
                try {
                    service.resume();
                } catch (RemoteException e) {
                    handleRemoteError(e);
                }
            }
        });
    }

    public void stopServiceIfIdle() {
        if (serviceConnection != null) {
            boolean active = false;
            PlayerService service = serviceConnection.getService();
            if (service != null) {
                try {
                    int playbackState = service.getPlaybackState();
                    // Only playback states 1 and 2 count as active; any other state, or no bound
                    // service, leads to the binding being released.
                    active = playbackState == 2 ||
                            playbackState == 1;
                } catch (RemoteException e) {
                    handleRemoteError(e);
                }
            }

            // a dead binder has already been released by handleRemoteError
            if (!active && serviceConnection != null) {
                releaseService();
            }
        }
    }

    public void pause() {
        ensureService().perform(new ServiceAction() {
            @Override
            public void execute(PlayerService service) {
                try {
                    service.pause();
                } catch (RemoteException e) {
                    handleRemoteError(e);
                }
            }
        });
    }

    public void stop() {
        ensureService().perform(new ServiceAction() {
            @Override
            public void execute(PlayerService service) {
                try {
                    service.stop();
                } catch (RemoteException e) {
                    handleRemoteError(e);
                }
            }
        });

    }

    /**
     * Stops playback and lets go of the service, which then ends.
     */
    public void closePlayer() {
        stop();
        stopServiceIfIdle();
    }

    /**
     * Jumps by position milliseconds from the current position (negative jumps back); an absolute
     * position goes through seekToPosition.
     */
    public void seekTo(final int position) {
        ensureService().perform(new ServiceAction() {
            @Override
            public void execute(PlayerService service) {
                try {
                    service.seekTo(position);
                } catch (RemoteException e) {
                    handleRemoteError(e);
                }
            }
        });
    }

    public void seekToPosition(final int position) {
        ensureService().perform(new ServiceAction() {
            @Override
            public void execute(PlayerService service) {
                try {
                    service.seekToPosition(position);
                } catch (RemoteException e) {
                    handleRemoteError(e);
                }
            }
        });
    }

    public void setRepeatMode(final int repeatMode) {
        ensureService().perform(new ServiceAction() {
            @Override
            public void execute(PlayerService service) {
                try {
                    service.setRepeatMode(repeatMode);
                } catch (RemoteException e) {
                    handleRemoteError(e);
                }
            }
        });
    }

    public void skipToNext() {
        ensureService().perform(new ServiceAction() {
            @Override
            public void execute(PlayerService service) {
                try {
                    service.skipToNext();
                } catch (RemoteException e) {
                    handleRemoteError(e);
                }
            }
        });
    }

    public void skipToPrevious() {
        ensureService().perform(new ServiceAction() {
            @Override
            public void execute(PlayerService service) {
                try {
                    service.skipToPrevious();
                } catch (RemoteException e) {
                    handleRemoteError(e);
                }
            }
        });
    }

    private void handleRemoteError(RemoteException e) {
        // Only a dead binder releases the binding; other remote errors are dropped and the binding
        // is kept.
        if (e instanceof DeadObjectException) {
            releaseService();
        }
    }

    private void releaseService() {
        // Clearing the field makes the next ensureService create a new binding.
        serviceConnection.unbind();
        serviceConnection = null;
    }

    public boolean isPlaying(String id) {
        // Answers from the last QueueItem held by the relay, not from the service.
        QueueItem uiState = getPlayerState();
        return uiState.matchesPlayableId(id) && uiState.isPlaying();
    }

    public boolean isPaused(String id) {
        QueueItem uiState = getPlayerState();
        return uiState.matchesPlayableId(id) && uiState.isPaused();
    }

    public boolean isBuffering(String id) {
        QueueItem uiState = getPlayerState();
        return uiState.matchesPlayableId(id) && uiState.isBuffering();
    }

    public QueueItem getPlayerState() {
        return playerStateSubject.getValue();
    }

    public PlayableSegment getQueueState() {
        return queueStateSubject.getValue();
    }

    public Playable getCurrentPlayable() {
        PlayableHolder playableHolder = null;
        // Synchronous: if the binding has no service yet, this returns null instead of waiting; a
        // remote error is printed and also gives null.
        PlayerService service = ensureService().service;
        if (service != null) {
            try {
                playableHolder = service.getCurrentPlayableHolder();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return playableHolder != null ? playableHolder.getPlayable() : null;
    }

    public Observable<Playable> getCurrentPlayableAsync() {
        // AsyncSubject emits only its last value, and only after completion, so subscribers get
        // one playable, or null after a remote error, once the action has run.
        final AsyncSubject subject = AsyncSubject.create();
        ServiceBinding serviceBinding = ensureService();
        serviceBinding.perform(new ServiceAction() {
            @Override
            public void execute(PlayerService service) {
                Playable playable = null;
                try {
                    playable = service.getCurrentPlayableHolder().getPlayable();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                subject.onNext(playable);
                subject.onCompleted();
            }
        });
        return subject.asObservable();
    }

    private ServiceBinding ensureService() {
        // A new binding is made when none exists or the current one has no service; its onBound
        // action registers both callbacks on the newly bound service.
        if (serviceConnection == null || serviceConnection.getService() == null) {
            ServiceAction onBound = new ServiceAction() {
                @Override
                public void execute(PlayerService service) {
                    try {
                        service.registerQueueStateCallback(queueStateCallback);
                        service.unregisterPlayerStateCallback(playerStateCallback);
                        service.registerPlayerStateCallback(playerStateCallback);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            };
            serviceConnection = new ServiceBinding(onBound);
        }
        return serviceConnection;
    }

    private static class ControllerHandler extends Handler {
        /**
         * Holding the controller through a weak reference means the handler by itself does not
         * keep the controller reachable.
         */
        private final WeakReference<PlaybackController> controllerRef;

        public ControllerHandler(PlaybackController controller) {
            this.controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 2 carries a QueueItem and message 1 a PlayableSegment, matching the callback
            // stubs; an object of any other type is ignored.
            switch (msg.what) {
                case 2:
                    if (msg.obj instanceof QueueItem) {
                        QueueItem state = (QueueItem) msg.obj;
                        controllerRef.get().onItemChanged(state);
                    }
                    break;
                case 1:
                    if (msg.obj instanceof PlayableSegment) {
                        PlayableSegment state = (PlayableSegment) msg.obj;
                        controllerRef.get().onSegmentChanged(state);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
