/*
 * Fetches content with a subclass's Retrofit call, saves it through the subclass's persist, and
 * only then emits it. load chains these steps and can follow them with a pass over stories flagged
 * 512. That pass links those stories to favorited shows, playlists and topics, may enqueue
 * downloads, and shows a count of added items. When loading ends, by completion or error, a local
 * broadcast tagged with the loader name is sent. The static pending-story helpers share no state
 * with instances and can also run alone through syncStoryNotifications.
 */
package app.loaders;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import app.data.PlaylistDao;
import app.data.PlaylistRepository;
import app.data.ShowDao;
import app.data.ShowRepository;
import app.data.DownloadDao;
import app.data.StoryListDao;
import app.data.StoryRelationRepository;
import app.data.StoryRepository;
import app.data.StoryWriter;
import app.data.TopicRepository;
import app.data.TopicReader;
import app.db.CallbackSubject;
import app.db.CallbackTransactionListener;
import app.image.AppPreferences;
import app.loader.LoaderType;
import app.media.MessageDispatcher;

import com.bratetix.player.api.model.CpmSettings;
import com.bratetix.player.database.model.CpmPlaylist;
import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.CpmTopic;
import com.bratetix.player.database.model.RelationModel;
import com.raizlabs.android.dbflow.annotation.NotNull;
import com.wbez.app.R;

import java.util.List;
import java.util.concurrent.Callable;

import remote.DownloadHelper;
import retrofit2.Retrofit;
import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * Defines common lifecycle methods for loaders which load network content and persist it.
 */
public abstract class NetworkLoader<T, R> {

    /**
     * Application context, set in the constructor. Subclasses use it to build DAOs, and this class
     * uses it for settings, broadcasts and messages.
     */
    protected Context context;
    /**
     * Supplies the loader name used in request keys and as the broadcast category.
     */
    protected LoaderType config;
    /**
     * When true, load runs the pending-story pass after each save.
     */
    private boolean notifyNewItems;

    public NetworkLoader(@NotNull Context context, @NonNull LoaderType config) {
        this(context, config, false);
    }

    public NetworkLoader(@NotNull Context context, @NonNull LoaderType config, boolean notifyNewItems) {
        // Keeping the application context avoids holding a shorter-lived context, such as an
        // activity, for as long as the loader lives.
        this.context = context.getApplicationContext();
        this.config = config;
        this.notifyNewItems = notifyNewItems;
    }

    public long getRefreshIntervalMillis() {
        // The stored setting is in seconds; 900 becomes 900000 milliseconds.
        return CpmSettings.getStoredInt(context, "subscriptionRefreshIntervalSeconds") * 1000;
    }

    /**
     * Notifies local receivers registered for this loader's category that loading has finished.
     */
    private void sendUpdateBroadcast() {
        // If either field is missing, no broadcast is sent.
        if (context != null && config != null) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent("ACTION_UPDATE_LOADER");
            intent.addCategory(config.getLoaderName());
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Initiates network request and database persistence.
     */
    public final Observable<T> load(Retrofit retrofit) {
        // Each item from the network call is saved before it moves on. persist reports through
        // callbackSubject, and zip pairs that report with the original data. The data is therefore
        // emitted only after the callback emits, and the persisted value R itself is dropped.
        return createCall(retrofit).flatMap(new Func1<T, Observable<T>>() {
            @Override
            public Observable<T> call(T data) {
                CallbackSubject<R> callbackSubject = new CallbackSubject<>();
                persist(data, callbackSubject);
                return Observable.zip(callbackSubject.toObservable(), Observable.just(data),
                        new Func2<R, T, T>() {
                            @Override
                            public T call(R r, T t) {
                                return t;
                            }
                        });
            }
        })
                .flatMap(new Func1<T, Observable<T>>() {
                    @Override
                    public Observable<T> call(final T data) {
                        // Runs only for loaders built with notifyNewItems true. The pass's count
                        // is shown through showItemsAdded, and the loaded data passes through
                        // unchanged.
                        if (notifyNewItems) {
                            return Observable.zip(processPendingStories(context),
                                    Observable.just(data),
                                    new Func2<Integer, T, T>() {
                                        @Override
                                        public T call(Integer integer, T t) {
                                            showItemsAdded(context, integer);
                                            return t;
                                        }
                                    });
                        }
                        return Observable.just(data);
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        // Sending on both completion and error lets listeners stop waiting
                        // whichever way the load ends.
                        sendUpdateBroadcast();
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        sendUpdateBroadcast();
                    }
                });
    }

    private static void showItemsAdded(Context context, int added) {
        // A zero count has nothing to report, so no message is shown.
        if (added > 0) {
            // The count is passed both to select the plural form and as the format argument.
            String message = context.getResources().getQuantityString(com.wbez.app.R.plurals.itemsAddedToPlaylist,
                    added, added);
            MessageDispatcher.dispatch(new MessageDispatcher.Message(message, null, null, 0));
        }
    }

    /**
     * Assigns stories still flagged as pending (flag 512) to matching shows, playlists and topics.
     */
    private static Observable<Integer> processPendingStories(final Context context) {
        final StoryRepository repository = new StoryRepository(context);

        return Observable.fromCallable(new Callable<List<CpmStory>>() {
            @Override
            public List<CpmStory> call() throws Exception {
                // Runs when subscribed and reads the stories that carry flag 512; the map then
                // processes them and emits how many were added.
                return repository.getStoriesByFlags(512);
            }
        })
                .map(new Func1<List<CpmStory>, Integer>() {
                    @Override
                    public Integer call(List<CpmStory> unsortedStories) {
                        return processStories(context, repository, unsortedStories);
                    }
                });
    }

    /**
     * Runs the same pending-story pass without a network load and shows the added count. Nothing
     * happens until the returned observable is subscribed.
     */
    public static Observable<Integer> syncStoryNotifications(final Context context) {
        return processPendingStories(context)
                .doOnNext(new Action1<Integer>() {
                    @Override
                    public void call(Integer added) {
                        showItemsAdded(context, added);
                    }
                });
    }

    private static int processStories(Context context, StoryWriter storyRepository,
                                      List<CpmStory> unsortedStories) {
        ShowDao showRepository = new ShowDao(context);
        PlaylistDao playlistRepository = new PlaylistDao(context);
        TopicRepository topicRepository = new TopicRepository(context);
        StoryListDao relationRepository = new StoryListDao(context);
        // Read once for the whole batch.
        boolean autoDownload = AppPreferences.isLoadNewStories(context);
        int added = 0;
        for (int i = 0, len = unsortedStories.size(); i < len; i++) {
            CpmStory story = unsortedStories.get(i);
            // A download is queued only when automatic loading is on and the story has no download
            // file yet.
            boolean queueDownload = autoDownload && story.downloadFile == null;
            // Each story adds 0 or 1, so the total counts stories, not matches.
            added += updateStoryMembership(context, story, storyRepository, showRepository,
                    playlistRepository, topicRepository, relationRepository, queueDownload);
        }
        return added;
    }

    private static int updateStoryMembership(Context context, CpmStory story,
                                             StoryWriter storyRepository,
                                             ShowRepository showRepository,
                                             PlaylistRepository playlistRepository,
                                             TopicReader topicRepository,
                                             StoryRelationRepository relationRepository,
                                             boolean queueDownload) {
        int added = 0;
        // The checks run in a fixed order: show, then playlists, then topics. Once a match may
        // have queued a download, queueDownload is turned off so later matches do not queue the
        // same story again. For example, a story from a favorited show that is also in a favorited
        // playlist gets one download, enqueued with the show, and still gets its playlist relation
        // set.
        if (matchesShow(context, story, showRepository, queueDownload)) {
            // A show match sets flag 48; playlist and topic matches set flag 32.
            story.updateFlag(true, 48);
            queueDownload = false;
            added = 1;
        }

        if (matchesPlaylists(context, story, playlistRepository, relationRepository, queueDownload)) {
            story.updateFlag(true, 32);
            queueDownload = false;
            added = 1;
        }

        if (matchesTopics(context, story, topicRepository, relationRepository, queueDownload)) {
            story.updateFlag(true, 32);
            // Topics are checked last, so queueDownload is not reset here.
            added = 1;
        }

        // Clear the pending flag.
        story.updateFlag(false, 512);
        // Every story is saved with the cleared flag, whether it matched or not.
        storyRepository.saveStory(story, false, null);
        return added;
    }

    private static boolean matchesShow(Context context, CpmStory story,
                                       ShowRepository showRepository, boolean startDownload) {
        // Only stories published at or after the moment the show was favorited count, so older
        // episodes of a newly favorited show are not added.
        CpmShow show = showRepository.findShow(story.getShowGuidOrNull());
        if (show != null) {
            if (show.isFavorite() && story.publishDate.getTime() >= show.favoritedTime) {
                if (startDownload) {
                    DownloadDao.enqueueDownload(context, DownloadHelper.enqueueStory(context, story, "SHOW", show.guid));
                }
                return true;
            }
        }
        return false;
    }

    private static boolean matchesPlaylists(Context context, CpmStory story,
                                            PlaylistRepository playlistRepository,
                                            StoryRelationRepository relationRepository,
                                            boolean startDownload) {
        // Relations of kind 1 are looked up by the story's playable id and checked against
        // playlists. Unlike shows and topics, no publish-date check applies here.
        List<RelationModel> playlistRelations = relationRepository
                .getRelations(1, story.getPlayableId());
        boolean flagged = false;
        for (int j = 0, relLen = playlistRelations.size(); j < relLen; j++) {
            RelationModel playlistRelation = playlistRelations.get(j);
            String playlistId = playlistRelation.relationGuid;
            CpmPlaylist playlist = playlistRepository.findPlaylist(playlistId);
            if (playlist != null && playlist.isFavorite()) {
                // Every favorited playlist has its relation marked, and with startDownload set
                // each one enqueues its own download.
                relationRepository.setRelation(playlistId, playlistRelation.storyGuidId, true);
                if (startDownload) {
                    DownloadDao.enqueueDownload(context, DownloadHelper.enqueuePlaylist(context, story, playlist));
                }
                flagged = true;
            }
        }
        return flagged;
    }

    private static boolean matchesTopics(Context context, CpmStory story,
                                         TopicReader topicRepository,
                                         StoryRelationRepository relationRepository, boolean startDownload) {
        // Same walk as for playlists, using relation kind 2 and topic lookups. A topic also needs
        // the story to be published at or after its favoritedTime.
        List<RelationModel> topicRelations = relationRepository
                .getRelations(2, story.getPlayableId());
        boolean flagged = false;
        for (int j = 0, relLen = topicRelations.size(); j < relLen; j++) {
            RelationModel topicRelation = topicRelations.get(j);
            String topicId = topicRelation.relationGuid;
            CpmTopic topic = topicRepository.findTopic(topicId);
            if (topic != null && topic.isFavorite() && story.publishDate.getTime() >= topic.favoritedTime) {
                relationRepository.setRelation(topicId, topicRelation.storyGuidId, true);
                if (startDownload) {
                    DownloadDao.enqueueDownload(context, DownloadHelper.enqueueStory(context, story, "TOPIC", topic.topicGuid));
                }
                flagged = true;
            }
        }
        return flagged;
    }

    /**
     * Defines the network call to be made.
     */
    protected abstract Observable<T> createCall(Retrofit retrofit);

    /**
     * Builds the loader's key from its configured name and parameters.
     */
    public abstract String getRequestKey();

    /**
     * Inserts or updates items from the network into the database.
     */
    protected abstract void persist(T data, CallbackTransactionListener.ResultCallback<R> resultCallback);
}
