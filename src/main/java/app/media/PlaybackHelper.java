package app.media;

import app.loaders.StoryListLoader;

import app.data.StoryRepository;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.bratetix.player.CPMApplication;
import com.bratetix.player.api.model.CpmResponse;
import com.bratetix.player.database.model.CpmDataModel;
import com.bratetix.player.database.model.CpmExplore;
import com.bratetix.player.database.model.CpmPlaylist;
import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.CpmTopic;
import com.bratetix.player.service.CpmDataService;
import com.bratetix.player.view.CardActions;
import com.wbez.app.R;

import app.data.StoryListDao;
import app.db.UnsubscribeSubscriber;
import app.image.NetworkUtils;
import app.loader.LoaderType;
import app.model.PlayableQueue;
import app.model.Playable;
import app.model.PlaybackController;
import app.model.Queue;
import app.model.QueueItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import com.jakewharton.rxrelay.BehaviorRelay;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * Provides UI bindings for playback controls.
 */
public class PlaybackHelper {

    public interface StoriesLoader {
        void load(Context context, StoriesListener listener);
    }

    public interface StoriesListener {
        void onStories(List<? extends Playable> result);
    }

    /**
     * Binds the card actions to play a show.
     *
     * @param view The card actions to bind to.
     * @param show The show to play.
     */
    public static Observable<QueueItem> bindPlayAllButton(final CardActions view, final CpmShow show) {
        bindShow(view, show, null);
        return prepareGuid(view, show.guid);
    }

    /**
     * Binds the card actions to play a topic
     *
     * @param view  The card actions to bind to.
     * @param topic The topic to play.
     */
    public static Observable<QueueItem> prepareTopic(final CardActions view, final CpmTopic topic) {
        bindTopic(view, topic, null);
        return prepareGuid(view, topic.topicGuid);
    }

    /**
     * Binds the card actions to play a playlist.
     *
     * @param view     The card actions to bind to.
     * @param playlist The playlist to play.
     */
    public static Observable<QueueItem> preparePlaylist(final CardActions view, final CpmPlaylist playlist) {
        bindPlaylist(view, playlist, null);
        return prepareGuid(view, playlist.guid);
    }

    /**
     * Keeps the card's button in step with every player state emission, observed on the scheduler
     * from AndroidSchedulers.mainThread(); the caller must unsubscribe the returned observable.
     */
    public static Observable<QueueItem> prepareGuid(final CardActions view, final String guid) {
        return PlaybackController.getInstance().getPlayerStateObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(new Action1<QueueItem>() {
                @Override
                public void call(QueueItem queueItem) {
                    updateButtonState(view, queueItem, guid);
                }
            });
    }

    /**
     * A single story needs no lookup, so the listener is called at once on the caller's thread.
     */
    private static void loadStory(CpmStory item, StoriesListener listener) {
        final List<CpmStory> result = new ArrayList<>(1);
        result.add(item);
        listener.onStories(result);
    }

    /**
     * Stored stories are used first; the network is queried only when none are stored, and the
     * listener then gets whatever was saved, which may still be empty.
     */
    private static void loadShowStories(final Context context, final CpmShow show, final StoriesListener listener) {
        final Observable<List<CpmStory>> storyObservable = Observable.defer(new Func0<Observable<List<CpmStory>>>() {
            @Override
            public Observable<List<CpmStory>> call() {
                final StoryRepository repository = new StoryRepository(context);
                final BehaviorRelay<List<CpmStory>> cache = BehaviorRelay.create();
                List<CpmStory> localStories = repository.getShowStories(show.guid);
                if (localStories.size() > 0) {
                    cache.call(localStories);
                } else {
                    // nothing stored locally, load the show's stories from the network
                    StoryListLoader loader = new StoryListLoader(context, LoaderType.STORIES, "show", show.guid, 512, 0, "-published");
                    loader.load(CpmDataService.getApiRetrofit())
                        .observeOn(Schedulers.io())
                        .subscribe(new UnsubscribeSubscriber<CpmResponse<CpmStory>>() {
                            @Override
                            public void onNext(CpmResponse<CpmStory> response) {
                                // The list is read back from the repository rather than from the
                                // response, so the listener sees what the loader stored.
                                List<CpmStory> loadStories = repository.getShowStories(show.guid);
                                cache.call(loadStories);
                            }
                        });
                }
                return cache;
            }
        });
        storyObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new UnsubscribeSubscriber<List<CpmStory>>() {
                @Override
                public void onNext(List<CpmStory> stories) {
                    listener.onStories(stories);
                }
            });
    }

    private static void loadTopicStories(final Context context, final CpmTopic topic, final StoriesListener listener) {
        Observable<List<CpmStory>> topicObservable = Observable.defer(new Func0<Observable<List<CpmStory>>>() {
            @Override
            public Observable<List<CpmStory>> call() {
                StoryListDao storyDao = new StoryListDao(context);
                // Stories are read by list kind 2 for a topic; playlists use kind 1.
                return Observable.just(storyDao.getStories(2, topic.topicGuid));
            }
        });
        topicObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new UnsubscribeSubscriber<List<CpmStory>>() {
                @Override
                public void onNext(List<CpmStory> stories) {
                    listener.onStories(stories);
                }
            });
    }

    private static void loadPlaylistStories(final Context context, final CpmPlaylist playlist, final StoriesListener listener) {
        Observable<List<CpmStory>> playlistObservable = Observable.defer(new Func0<Observable<List<CpmStory>>>() {
            @Override
            public Observable<List<CpmStory>> call() {
                StoryListDao storyDao = new StoryListDao(context);
                return Observable.just(storyDao.getStories(1, playlist.guid));
            }
        });
        playlistObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new UnsubscribeSubscriber<List<CpmStory>>() {
                @Override
                public void onNext(List<CpmStory> stories) {
                    listener.onStories(stories);
                }
            });
    }

    private static void loadExploreStories(final Context context, final CpmExplore explore, final StoriesListener listener) {
        // The explore item is queried off the main thread, and the story list is then loaded by
        // its type on the main thread.
        Observable.defer(new Func0<Observable<CpmDataModel>>() {
            @Override
            public Observable<CpmDataModel> call() {
                CpmDataModel item = explore.queryItem();
                return Observable.just(item);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new UnsubscribeSubscriber<CpmDataModel>() {
            @Override
            public void onNext(CpmDataModel model) {
                // An unknown type matches no case, so the listener is never called and nothing
                // plays.
                switch (explore.type) {
                    case "story":
                        loadStory((CpmStory) model, listener);
                        break;
                    case "show":
                        loadShowStories(context, (CpmShow) model, listener);
                        break;
                    case "topic":
                        loadTopicStories(context, (CpmTopic) model, listener);
                        break;
                    case "playlist":
                        loadPlaylistStories(context, (CpmPlaylist) model, listener);
                        break;
                }
            }
        });
    }

    private static StoriesLoader showStoriesLoader(final CpmShow show) {
        return new StoriesLoader() {
            @Override
            public void load(Context context, StoriesListener listener) {
                loadShowStories(context, show, listener);
            }
        };
    }

    private static StoriesLoader topicStoriesLoader(final CpmTopic topic) {
        return new StoriesLoader() {
            @Override
            public void load(Context context, StoriesListener listener) {
                loadTopicStories(context, topic, listener);
            }
        };
    }

    private static StoriesLoader playlistStoriesLoader(final CpmPlaylist playlist) {
        return new StoriesLoader() {
            @Override
            public void load(Context context, StoriesListener listener) {
                loadPlaylistStories(context, playlist, listener);
            }
        };
    }

    private static StoriesLoader exploreStoriesLoader(final CpmExplore explore) {
        return new StoriesLoader() {
            @Override
            public void load(Context context, StoriesListener listener) {
                loadExploreStories(context, explore, listener);
            }
        };
    }

    /**
     * Binds the card actions to play all stories of a show.
     *
     * @param view     The card actions to bind to.
     * @param listener An additional listener in the play button click callback.
     */
    public static void bindShow(CardActions view, final CpmShow show, @Nullable View.OnClickListener listener) {
        PlaybackHelper.bindPlayAll(view, show.guid, showStoriesLoader(show), listener);
    }

    /**
     * Binds the card actions to play all stories of a playlist.
     *
     * @param view     The card actions to bind to.
     * @param listener An additional listener in the play button click callback.
     */
    public static void bindPlaylist(CardActions view, final CpmPlaylist playlist, @Nullable View.OnClickListener listener) {
        PlaybackHelper.bindPlayAll(view, playlist.guid, playlistStoriesLoader(playlist), listener);
    }

    /**
     * Binds the card actions to play all stories of an explore item.
     *
     * @param view     The card actions to bind to.
     * @param listener An additional listener in the play button click callback.
     */
    public static void bindExplore(CardActions view, final CpmExplore explore, @Nullable View.OnClickListener listener) {
        PlaybackHelper.bindPlayAll(view, explore.guid, exploreStoriesLoader(explore), listener);
    }

    /**
     * Binds the card actions to play a topic.
     *
     * @param view     The card actions to bind to.
     * @param listener An additional listener in the play button click callback.
     */
    public static void bindTopic(CardActions view, final CpmTopic topic, @Nullable View.OnClickListener listener) {
        PlaybackHelper.bindPlayAll(view, topic.topicGuid, topicStoriesLoader(topic), listener);
    }

    /**
     * Binds a view to the currently playing content.
     *
     * @param view     The container view.
     * @param guid     The guid of the content to play.
     * @param loader   A loader that will load the stories.
     * @param listener An additional listener in the play button click callback.
     */
    public static void bindPlayAll(final CardActions view, @NonNull final String guid, final StoriesLoader loader, @Nullable final View.OnClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                CPMApplication.getInstance().trackPlayButton("Play All");
                QueueItem latestPlayerState = PlaybackController.getInstance().getPlayerState();

                // The mode is the current playable's state when the queue named guid is active,
                // else 2; modes 0 and 1 stop the player and 2 starts or resumes playback.
                switch (computeButtonMode(latestPlayerState, guid)) {
                    case 0:
                    case 1:
                        PlaybackController.getInstance().stop();
                        break;
                    case 2:
                        final Queue queue = latestPlayerState.getQueue();
                        // A new queue is built unless the active queue already has this guid as
                        // its name and the player state index is 3; only in that case is the
                        // existing queue resumed.
                        if (queue == null
                            || !guid.equals(queue.getName())
                            || latestPlayerState.getPlaybackState() != 3) {
                            // the loader fetches the stories in the background
                            final WeakReference<Context> contextRef = new WeakReference<>(v.getContext());
                            loader.load(v.getContext(), new StoriesListener() {
                                @Override
                                public void onStories(List<? extends Playable> result) {
                                    // A null result drops the click silently; an empty list still
                                    // builds a queue.
                                    if (result != null) {
                                        PlayableQueue playlist = new PlayableQueue(result, guid);
                                        final Context context = contextRef.get();
                                        if (context != null) {
                                            // Offline with an auto-play start, a dialog asks to
                                            // turn off airplane mode or reconnect instead of
                                            // starting the queue.
                                            if (playlist.startsWithStream() && !NetworkUtils.isNetworkConnected(context)) {
                                                int message = NetworkUtils.isAirplaneModeOn(context)
                                                    ? R.string.turnOffAirplaneMode
                                                    : R.string.intertnetOffline;
                                                new AlertDialog.Builder(context)
                                                    .setMessage(message)
                                                    .setPositiveButton(R.string.ok, null)
                                                    .show();
                                            } else {
                                                PlaybackController.getInstance().playQueueFromStart(playlist);
                                            }
                                        }
                                    }
                                }
                            });
                        } else {
                            PlaybackController.getInstance().resume();
                        }
                        // The extra listener runs for mode 2 only, and right after the load is
                        // started, not after the stories arrive.
                        if (listener != null) {
                            listener.onClick(v);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Mode 0 shows playing, 1 shows buffering, and 2 resets the card.
     */
    public static void updateButtonState(CardActions view, QueueItem state, String guid) {
        int mode = computeButtonMode(state, guid);
        switch (mode) {
            case 0:
                view.showPlaying();
                break;
            case 1:
                view.showBuffering();
                break;
            case 2:
                view.reset();
        }
    }

    /**
     * Returns the player state of the current playable when the queue named {@code guid} is
     * active, otherwise 2.
     */
    private static int computeButtonMode(QueueItem latestPlayerState, String guid) {
        // With no active queue, or one with an empty name, the result is always 2.
        Queue queue = latestPlayerState.getQueue();
        String playlistName = queue != null ? queue.getName() : null;
        if (!TextUtils.isEmpty(playlistName) && playlistName.equals(guid)) {
            Playable playable = latestPlayerState.getPlayable();
            if (playable != null) {
                // The player state is looked up by the playable's id.
                return latestPlayerState.getPlayerStateFor(playable.getPlayableId()).getState();
            }
        }
        return 2;
    }

}
