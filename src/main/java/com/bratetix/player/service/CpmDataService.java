/*
 * Runs a periodic sync loop and a keyed gate for one-off network requests. Starting 120 seconds
 * after creation, and then every newItemDurationSeconds, it fetches stories for shows and topics,
 * re-saves playlists, and after those syncs story notifications. Bound clients submit
 * NetworkLoader requests through ServiceBinder; each request runs against the API Retrofit and is
 * tracked by key in activeRequests while it runs and in lastRequestTimes until its refresh
 * interval has passed. onDestroy stops the loop and unsubscribes every active request.
 */
package com.bratetix.player.service;

import remote.StoryService;
import remote.StringConverterFactory;

import app.data.PlaylistDao;
import app.data.PlaylistRepository;
import app.data.ShowDao;
import app.data.ShowRepository;
import app.data.StoryRepository;
import app.data.StoryWriter;
import app.data.TopicRepository;
import app.data.TopicReader;

import app.loaders.NetworkLoader;

import app.db.CallbackSubject;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.github.aurae.retrofit2.LoganSquareConverterFactory;
import okhttp3.OkHttpClient;
import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import com.bratetix.player.api.model.CpmResponse;
import com.bratetix.player.api.model.CpmSettings;
import com.bratetix.player.database.model.CpmPlaylist;
import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.CpmTopic;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * Periodically syncs shows, topics and playlists against the API and runs
 * network requests submitted through its binder.
 */
public class CpmDataService extends Service {

    /**
     * Both Retrofit instances share this one client, so they share its connection pool.
     */
    private static OkHttpClient httpClient = new OkHttpClient();

    /**
     * The Retrofit instance for API calls.
     */
    private static final Retrofit apiRetrofit    = new Retrofit.Builder()
                                                    .baseUrl(System.getProperty("api.url", "https://api.station.example"))
                                                    .client(httpClient)
                                                    .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                                                    .addConverterFactory(new StringConverterFactory())
                                                    .addConverterFactory(LoganSquareConverterFactory.create())
                                                    .build();

    /**
     * The Retrofit instance for site endpoints.
     */
    private static final Retrofit siteRetrofit    = new Retrofit.Builder()
                                                    .baseUrl(System.getProperty("site.url", "https://www.publisher.example"))
                                                    .client(httpClient)
                                                    .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                                                    .addConverterFactory(new StringConverterFactory())
                                                    .build();

    /**
     * @return the API-based retrofit
     */
    public static Retrofit getApiRetrofit() {
        // Calls from this instance run on the io scheduler; StringConverterFactory is added first,
        // so Retrofit consults it before the LoganSquare JSON converter.
        return apiRetrofit;
    }

    /**
     * @return the site-based retrofit
     */
    public static Retrofit getSiteRetrofit() {
        // Unlike the API instance, this one has only StringConverterFactory and no JSON converter.
        return siteRetrofit;
    }

    /**
     * Forwards binder calls to the enclosing service instance, so its maps and Retrofit instance
     * are shared with the periodic loop.
     */
    public class ServiceBinder extends Binder {

        /**
         * Cancels an active request.
         * @param requestKey A string unique to the API call
         */
        public void cancelRequest(String requestKey) {
            CpmDataService.this.cancelRequest(requestKey);
        }

        /**
         * Submits a request unless it is already running or not yet due again.
         *
         * @param loader A particular endpoint lookup.
         * @return A false value indicates the request is already underway or is on delay.
         */
        public boolean submitRequest(NetworkLoader<?, ?> loader) {
            return CpmDataService.this.submitRequest(loader);
        }
    }

    /**
     * The stores are assigned in onCreate and are null before it runs.
     */
    private PlaylistRepository playlistStore;
    private ShowRepository showStore;
    private TopicReader topicStore;
    private StoryWriter storyStore;

    private final IBinder binder = new ServiceBinder();
    /**
     * Request callbacks remove entries while new submissions add them, so both maps are
     * concurrent; 20 is only the initial capacity.
     */
    private final ConcurrentHashMap<String, Subscription> activeRequests   = new ConcurrentHashMap<>(20);
    /**
     * Holds the earliest time in milliseconds at which each key may be sent again, not the time it
     * was last sent.
     */
    private final ConcurrentHashMap<String, Long>         lastRequestTimes = new ConcurrentHashMap<>(20);

    private Subscription processor;

    @Override
    public void onCreate(){
        super.onCreate();

        playlistStore = new PlaylistDao(this);
        showStore = new ShowDao(this);
        topicStore = new TopicRepository(this);
        storyStore = new StoryRepository(this);

        // -1 means the setting is absent, giving 60*60*2 = 7200 seconds, or two hours, between
        // rounds.
        int seconds = CpmSettings.getStoredInt(this, "newItemDurationSeconds");
        if (seconds == -1) seconds = 60 * 60 * 2;

        // The first tick comes after 120 seconds and later ticks every `seconds` seconds; work is
        // moved to io so the timer thread does no database or network work.
        processor = Observable.interval(120L, seconds, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Long, Observable<Object>>() {
                    @Override
                    public Observable<Object> call(Long aLong) {
                        // A failed round ends only that round, so the next interval syncs again.
                        return Observable.merge(fetchStories(), fetchTopicStories(), fetchPlaylists())
                                .concatWith(NetworkLoader.syncStoryNotifications(CpmDataService.this))
                                .onErrorReturn(new Func1<Throwable, Boolean>() {
                                    @Override
                                    public Boolean call(Throwable throwable) {
                                        Log.e("CpmDataService", "Story Processing Failed", throwable);

                                        return false;
                                    }
                                });
                    }
                })
                .subscribe();
    }

    @Override
    public void onDestroy() {
        // The loop is stopped first so that it cannot start new work while the active requests are
        // being cancelled.
        processor.unsubscribe();
        cancelAll();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Only the running entry is dropped; the refresh time stays, so a finished request still waits
     * out its interval.
     */
    private void removeRequest(String requestKey) {

        Subscription subscription = activeRequests.remove(requestKey);
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * Clearing both maps lets the same key be submitted again straight away.
     */
    public void cancelRequest(String requestKey) {
        removeRequest(requestKey);
        lastRequestTimes.remove(requestKey);
    }

    /**
     * Requests are keyed by their request key: duplicates while running, or before the refresh time, return
     * false. E.g. a 60000 ms interval sent at time T is refused until T+60000.
     */
    public boolean submitRequest(final NetworkLoader<?, ?> loader) {

        final String key = loader.getRequestKey();
        if (!activeRequests.containsKey(key)) {

            Long lastRequest = lastRequestTimes.get(key);
            long now = System.currentTimeMillis();
            // A time equal to now already counts as due.
            if (lastRequest == null || lastRequest <= now) {

                // The next allowed time is recorded before the request starts, so repeat
                // submissions are refused from this point.
                lastRequestTimes.put(key, now + loader.getRefreshIntervalMillis());

                // The subscription is stored under the key so that cancelRequest and cancelAll can
                // unsubscribe it.
                activeRequests.put(loader.getRequestKey(), loader.load(apiRetrofit)
                        .subscribe(new Observer<Object>() {

                            @Override
                            public void onNext(Object result) {
                                // Results are ignored.
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                Log.e("CpmDataService", "Network Request Failed!", throwable);

                                // On failure the refresh time is kept, so a failed request is also
                                // delayed until its interval has passed.
                                removeRequest(key);
                            }

                            @Override
                            public void onCompleted() {
                                removeRequest(key);
                            }
                        }));

                return true;
            }
        }

        return false;
    }

    private Observable<List<CpmStory>> fetchStories() {

        // Deferring reads the shows at each round's subscription, so shows added between rounds
        // are picked up; each show with argument 2 gets its own story request.
        return Observable.defer(new Func0<Observable<CpmShow>>() {
            @Override
            public Observable<CpmShow> call() {

                return Observable.from(showStore.getShows(2));
            }

        }).flatMap(new Func1<CpmShow, Observable<List<CpmStory>>>() {
            @Override
            public Observable<List<CpmStory>> call(CpmShow cpmShow) {

                return fetchStoriesBy("show", cpmShow.guid);
            }
        });
    }

    private Observable<CpmPlaylist> fetchPlaylists() {

        return Observable.defer(new Func0<Observable<CpmPlaylist>>() {
            @Override
            public Observable<CpmPlaylist> call() {

                // Each playlist returned for argument 1 is saved with true, and the callback's
                // observable becomes that playlist's stream in the merged round.
                return Observable.from(playlistStore.getPlaylists(1));
            }

        }).flatMap(new Func1<CpmPlaylist, Observable<CpmPlaylist>>() {
            @Override
            public Observable<CpmPlaylist> call(CpmPlaylist playlist) {

                final CallbackSubject<CpmPlaylist> callback = new CallbackSubject<>();

                playlistStore.savePlaylist(playlist, true, callback);

                return callback.toObservable();
            }

        });
    }

    private Observable<List<CpmStory>> fetchTopicStories() {

        return Observable.defer(new Func0<Observable<CpmTopic>>() {
            @Override
            public Observable<CpmTopic> call() {

                return Observable.from(topicStore.getTopics(1));
            }

        }).flatMap(new Func1<CpmTopic, Observable<List<CpmStory>>>() {
            @Override
            public Observable<List<CpmStory>> call(CpmTopic topic) {

                return fetchStoriesBy("topic", topic.topicGuid);
            }
        });
    }

    /**
     * Builds a single-field query map, such as {"topic": guid}, sends it with the fixed arguments
     * 512 and 0, and saves the returned items; the round waits on the save callback.
     */
    private Observable<List<CpmStory>> fetchStoriesBy(final String key, final String value) {

        StoryService requestService = apiRetrofit.create(StoryService.class);

        Map<String, String> fields = new ArrayMap<>();
        fields.put(key, value);

        return requestService.getStories(fields, 512, 0)
                .flatMap(new Func1<CpmResponse<CpmStory>, Observable<List<CpmStory>>>() {
                    @Override
                    public Observable<List<CpmStory>> call(CpmResponse<CpmStory> storyCpmResponse) {

                        final CallbackSubject<List<CpmStory>> callback = new CallbackSubject<>();

                        // The topic guid is passed only for topic fetches; show fetches pass null.
                        storyStore.saveStories(storyCpmResponse.items, true, key.equals("topic") ? value : null, callback);

                        return callback.toObservable();
                    }
                });
    }

    /**
     * Only activeRequests is cleared; it is called from onDestroy, after which the refresh times
     * are no longer read.
     */
    private void cancelAll() {

        if (activeRequests.size() > 0) {

            for (Subscription subscription : activeRequests.values()) {
                subscription.unsubscribe();
            }

            activeRequests.clear();
        }
    }

}
