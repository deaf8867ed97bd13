package com.bratetix.player.service;

import remote.StoryService;
import remote.StringConverterFactory;

import app.data.PlaylistDao;
import app.data.PlaylistRepository;
import app.data.ShowDao;
import app.data.ShowRepository;
import app.data.StoryRepository;
import data.StoryStore;
import app.data.TopicRepository;
import data.TopicStore;

import app.loaders.NetworkLoader;

import app.db.CallbackSubject;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import bf.w_2;

import bm.c_2;
import bm.d_2;
import bm.j_2;

import bq.e_2;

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

    private static w_2 httpClient = new w_2();

    /**
     * The Retrofit instance for API calls.
     */
    private static final Retrofit apiRetrofit    = new Retrofit.Builder()
                                                    .baseUrl("https://api.station.example")
                                                    .client(httpClient)
                                                    .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(ca.a_2.b()))
                                                    .addConverterFactory(new StringConverterFactory())
                                                    .addConverterFactory(bd.a_2.a())
                                                    .build();

    /**
     * The Retrofit instance for site endpoints.
     */
    private static final Retrofit siteRetrofit    = new Retrofit.Builder()
                                                    .baseUrl("https://www.publisher.example")
                                                    .client(httpClient)
                                                    .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(ca.a_2.b()))
                                                    .addConverterFactory(new StringConverterFactory())
                                                    .build();

    /**
     * @return the API-based retrofit
     */
    public static Retrofit getApiRetrofit() {
        return apiRetrofit;
    }

    /**
     * @return the site-based retrofit
     */
    public static Retrofit getSiteRetrofit() {
        return siteRetrofit;
    }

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

    private PlaylistRepository playlistStore;
    private ShowRepository showStore;
    private TopicStore topicStore;
    private StoryStore storyStore;

    private final IBinder binder = new ServiceBinder();
    private final ConcurrentHashMap<String, j_2> activeRequests   = new ConcurrentHashMap<>(20);
    private final ConcurrentHashMap<String, Long>         lastRequestTimes = new ConcurrentHashMap<>(20);

    private j_2 processor;

    @Override
    public void onCreate(){
        super.onCreate();

        playlistStore = new PlaylistDao(this);
        showStore = new ShowDao(this);
        topicStore = new TopicRepository(this);
        storyStore = new StoryRepository(this);

        // A stored -1 means unset; the default is 2 hours (7200 seconds).
        int seconds = CpmSettings.getStoredInt(this, "newItemDurationSeconds");
        if (seconds == -1) seconds = 60 * 60 * 2;

        // First sync 120 seconds after creation, then every interval; network work runs on the
        // scheduler below.
        processor = c_2.a(120L, seconds, TimeUnit.SECONDS)
                .a(ca.a_2.b())
                .c(new e_2<Long, c_2<Object>>() {
                    @Override
                    public c_2<Object> call(Long aLong) {
                        return c_2.a(fetchStories(), fetchTopicStories(), fetchPlaylists())
                                .c(NetworkLoader.syncStoryNotifications(CpmDataService.this));
                    }
                })
                .f(new e_2<Throwable, Boolean>() {
                    @Override
                    public Boolean call(Throwable throwable) {
                        Log.e("CpmDataService", "Story Processing Failed", throwable);

                        return false;
                    }
                })
                .i();
    }

    @Override
    public void onDestroy() {
        // The timer is stopped before per-request subscriptions are cancelled, so the timer can
        // start no new work after teardown.
        processor.c_();
        cancelAll();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void removeRequest(String requestKey) {

        j_2 subscription = activeRequests.remove(requestKey);
        if (subscription != null) {
            subscription.c_();
        }
    }

    public void cancelRequest(String requestKey) {
        removeRequest(requestKey);
        // Clearing the last time as well lets the same request be sent again right away.
        lastRequestTimes.remove(requestKey);
    }

    /**
     * Requests are keyed by URL: duplicates while running, or before the refresh time, return
     * false. E.g. a 60000 ms interval sent at time T is refused until T+60000.
     */
    public boolean submitRequest(final NetworkLoader<?, ?> loader) {

        final String key = loader.buildUrl();
        if (!activeRequests.containsKey(key)) {

            Long lastRequest = lastRequestTimes.get(key);
            long now = System.currentTimeMillis();
            if (lastRequest == null || lastRequest <= now) {

                // The next-allowed time is set before loading, so it holds even if the request
                // fails.
                lastRequestTimes.put(key, now + loader.getRefreshIntervalMillis());

                activeRequests.put(loader.buildUrl(), loader.load(apiRetrofit)
                        .a(new d_2<Object>() {

                            @Override
                            public void a_(Object result) {
                                // Results are ignored.
                            }

                            @Override
                            public void a(Throwable throwable) {
                                Log.e("CpmDataService", "Network Request Failed!", throwable);

                                // Both failure and completion free the key; the delay still holds.
                                removeRequest(key);
                            }

                            @Override
                            public void a() {
                                removeRequest(key);
                            }
                        }));

                return true;
            }
        }

        return false;
    }

    private c_2<List<CpmStory>> fetchStories() {

        return c_2.a(new bq.d_2<c_2<CpmShow>>() {
            @Override
            public c_2<CpmShow> call() {

                // Story sync covers only shows matching 2; playlists and topics use 1.
                return c_2.a(showStore.getShows(2));
            }

        }).c(new e_2<CpmShow, c_2<List<CpmStory>>>() {
            @Override
            public c_2<List<CpmStory>> call(CpmShow cpmShow) {

                return fetchStoriesBy("show", cpmShow.id);
            }
        });
    }

    private c_2<CpmPlaylist> fetchPlaylists() {

        return c_2.a(new bq.d_2<c_2<CpmPlaylist>>() {
            @Override
            public c_2<CpmPlaylist> call() {

                return c_2.a(playlistStore.getPlaylists(1));
            }

        }).c(new e_2<CpmPlaylist, c_2<CpmPlaylist>>() {
            @Override
            public c_2<CpmPlaylist> call(CpmPlaylist playlist) {

                final CallbackSubject<CpmPlaylist> callback = new CallbackSubject<>();

                playlistStore.savePlaylist(playlist, true, callback);

                return callback.toObservable();
            }

        });
    }

    private c_2<List<CpmStory>> fetchTopicStories() {

        return c_2.a(new bq.d_2<c_2<CpmTopic>>() {
            @Override
            public c_2<CpmTopic> call() {

                return c_2.a(topicStore.getTopics(1));
            }

        }).c(new e_2<CpmTopic, c_2<List<CpmStory>>>() {
            @Override
            public c_2<List<CpmStory>> call(CpmTopic topic) {

                return fetchStoriesBy("topic", topic.topicGuid);
            }
        });
    }

    private c_2<List<CpmStory>> fetchStoriesBy(final String key, final String value) {

        StoryService requestService = apiRetrofit.create(StoryService.class);

        Map<String, String> fields = new ArrayMap<>();
        fields.put(key, value);

        // Up to 512 stories per show or topic from offset 0; anything past that is not fetched.
        return requestService.getStories(fields, 512, 0)
                .c(new e_2<CpmResponse<CpmStory>, c_2<List<CpmStory>>>() {
                    @Override
                    public c_2<List<CpmStory>> call(CpmResponse<CpmStory> storyCpmResponse) {

                        final CallbackSubject<List<CpmStory>> callback = new CallbackSubject<>();

                        // The topic guid goes with the stories only for topic fetches; show
                        // fetches pass null.
                        storyStore.saveStories(storyCpmResponse.items, true, key.equals("topic") ? value : null, callback);

                        return callback.toObservable();
                    }
                });
    }

    private void cancelAll() {

        if (activeRequests.size() > 0) {

            // Done after stopping, so no callback adds a new entry during the clear.
            for (j_2 subscription : activeRequests.values()) {
                subscription.c_();
            }

            activeRequests.clear();
        }
    }

}
