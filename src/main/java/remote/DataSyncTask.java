/*
 * Refreshes locally stored content from the remote API, at most once every three days. The
 * last-update time is checked first and four load flags are reset. Then the remote settings are
 * fetched and stored. Loaders for shows, broadcasts, topics, explore entries and the donate card
 * run in parallel, and each saves its data through a DAO. The result reaches a SyncListener on the
 * main thread: completion on success, or the first error, after clearing the stored update time so
 * the next call retries.
 */
package remote;

import android.content.Context;
import android.text.TextUtils;

import app.data.BroadcastDao;
import app.data.ExploreDao;
import app.data.SettingDao;
import app.data.ShowDao;
import app.data.TopicRepository;
import app.db.CallbackSubject;
import app.image.AppPreferences;
import com.bratetix.player.api.model.CpmDonateCard;
import com.bratetix.player.api.model.CpmResponse;
import com.bratetix.player.api.model.CpmSettings;
import com.bratetix.player.database.model.CpmBroadcast;
import com.bratetix.player.database.model.CpmExplore;
import com.bratetix.player.database.model.CpmKeyValue;
import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.database.model.CpmTopic;
import com.wbez.app.R;

import java.util.LinkedList;
import java.util.List;

import retrofit2.Retrofit;
import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.FuncN;
import rx.schedulers.Schedulers;

public class DataSyncTask {
    private final Context context;
    /**
     * Set to false when a sync completes successfully.
     */
    private boolean loadPending = true;
    /**
     * Replaced on each sync call, so only the most recent caller's listener is notified.
     */
    private SyncListener callback;

    public DataSyncTask(Context context) {
        this.context = context;
    }


    /**
     * Every flag read and write goes through one SettingDao. The chain runs on the io scheduler
     * and delivers results on the main thread.
     */
    public void sync(final Retrofit retrofit, final SyncListener callback) {
        this.callback = callback;

        final SettingDao settingDao = new SettingDao(context);

        // Check if data was updated
        Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                // Skip the sync if the last update is less than three days old
                final String value = settingDao.getValue("LAST_UPDATE");

                if (!TextUtils.isEmpty(value)) {
                    final long time = Long.parseLong(value);
                    // 259200000 ms = 3 × 24 × 3600 × 1000. An empty observable completes without
                    // emitting, which skips every later flatMap and goes straight to onCompleted
                    // and the listener's onComplete.
                    if (System.currentTimeMillis() - time < 259200000L) {
                        return Observable.empty();
                    }
                }

                // Each saveBoolean call reports through its own CallbackSubject. This list gathers
                // their observables so the zip below waits for all four writes.
                final List<Observable<?>> methods = new LinkedList<>();

                final CallbackSubject<CpmKeyValue> shows = new CallbackSubject<>();
                settingDao.saveBoolean("LOAD_CMS_SHOWS", false, shows);
                methods.add(shows.toObservable());

                final CallbackSubject<CpmKeyValue> schedule = new CallbackSubject<>();
                settingDao.saveBoolean("LOAD_SCHED", false, schedule);
                methods.add(schedule.toObservable());

                final CallbackSubject<CpmKeyValue> topics = new CallbackSubject<>();
                settingDao.saveBoolean("LOAD_TOPICS", false, topics);
                methods.add(topics.toObservable());


                final CallbackSubject<CpmKeyValue> explore = new CallbackSubject<>();
                settingDao.saveBoolean("LOAD_EXPLORE", false, explore);
                methods.add(explore.toObservable());

                // Wait until all load flags are reset
                return Observable.zip(methods, new FuncN<Boolean>() {
                    @Override
                    public Boolean call(Object... objects) {
                        return true;
                    }
                });
            }
        })
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Boolean, Observable<CpmSettings>>() {
                    @Override
                    public Observable<CpmSettings> call(Boolean success) {
                        // Load the remote settings
                        return retrofit.create(SettingsService.class).getSettings();
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends CpmSettings>>() {
                    @Override
                    public Observable<? extends CpmSettings> call(Throwable throwable) {
                        final String streamUrl = CpmSettings.getStoredValue(context, "urlLivestreamV2");
                        if (streamUrl != null) {
                            return Observable.empty();
                        } else {
                            return Observable.error(new Exception(getString(R.string.noRadioList)));
                        }
                    }
                })
                .flatMap(new Func1<CpmSettings, Observable<?>>() {
                    @Override
                    public Observable<?> call(CpmSettings settings) {
                        // Settings are written to preferences before any loader runs.
                        settings.saveToPreferences(context);

                        final List<Observable<?>> loaders = new LinkedList<>();
                        // A flag turns true only in its loader's doOnCompleted, that is, only
                        // after the loader finished without error. A category whose loader failed
                        // keeps false and is loaded again on the next sync.
                        if (!settingDao.getBoolean("LOAD_CMS_SHOWS")) {
                            loaders.add(loadShows(retrofit)
                                    .doOnCompleted(new Action0() {
                                        @Override
                                        public void call() {
                                            settingDao.putBoolean("LOAD_CMS_SHOWS", true);
                                        }
                                    }));

                        }

                        if (!settingDao.getBoolean("LOAD_SCHED")) {
                            loaders.add(loadBroadcasts(retrofit)
                                    .doOnCompleted(new Action0() {
                                        @Override
                                        public void call() {
                                            settingDao.putBoolean("LOAD_SCHED", true);
                                        }
                                    }));
                        }

                        if (!settingDao.getBoolean("LOAD_TOPICS")) {
                            loaders.add(loadTopics(retrofit)
                                    .doOnCompleted(new Action0() {
                                        @Override
                                        public void call() {
                                            settingDao.putBoolean("LOAD_TOPICS", true);
                                        }
                                    }));
                        }

                        if (!settingDao.getBoolean("LOAD_EXPLORE")) {
                            loaders.add(loadExplore(retrofit)
                                    .doOnCompleted(new Action0() {
                                        @Override
                                        public void call() {
                                            settingDao.putBoolean("LOAD_EXPLORE", true);
                                        }
                                    }));
                        }

                        // The donate card is always added and has no error mapping, so its failure
                        // errors the merged stream like any other loader.
                        loaders.add(loadDonateCard(retrofit)
                                .doOnNext(new Action1<CpmDonateCard>() {
                                    @Override
                                    public void call(CpmDonateCard card) {
                                        saveDonateCard(card);
                                    }

                                    // Each card field is stored separately in app preferences
                                    // under the application context.
                                    void saveDonateCard(CpmDonateCard card) {
                                        AppPreferences.setDonateTitle(context.getApplicationContext(), card.title);
                                        AppPreferences.setDonateButtonText(context.getApplicationContext(), card.buttonText);
                                        AppPreferences.setDonateDescription(context.getApplicationContext(), card.description);
                                        AppPreferences.setDonatePrimaryImage(context.getApplicationContext(), card.primaryImage);
                                        AppPreferences.setDonateSecondaryImage(context.getApplicationContext(), card.secondaryImage);
                                    }
                                })
                        );

                        // The update time is written while the loaders are being assembled, before
                        // any of them finish. onError below clears it if any loader fails.
                        settingDao.putValue("LAST_UPDATE", String.valueOf(System.currentTimeMillis()));

                        if (loaders.isEmpty()) {
                            return Observable.empty();
                        } else {
                            // merge subscribes to all loaders at once. It completes only when
                            // every loader completes, and fails on the first error.
                            return Observable.merge(loaders);
                        }
                    }
                })

                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {
                        loadPending = false;
                        DataSyncTask.this.callback.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Storing null removes the timestamp, so the three-day check in the next
                        // sync falls through and a full reload happens.
                        settingDao.putValue("LAST_UPDATE", null);
                        DataSyncTask.this.callback.onError(e);
                    }

                    @Override
                    public void onNext(Object o) {
                        // empty
                    }
                });
    }



    /**
     * Fetches the show list and replaces the stored shows. The observable emits the saved list
     * once the DAO reports back.
     */
    private Observable<List<CpmShow>> loadShows(Retrofit retrofit) {
        return retrofit.create(ShowService.class)
                .getShows()
                .flatMap(
                        new Func1<CpmResponse<CpmShow>, Observable<List<CpmShow>>>() {
                            @Override
                            public Observable<List<CpmShow>> call(
                                    CpmResponse<CpmShow> response) {
                                // An empty or missing list is treated as a failure, so stored
                                // shows are not replaced with nothing.
                                if (response.items == null || response.items.isEmpty()) {
                                    return Observable.error(new Exception());
                                } else {
                                    final ShowDao dao = new ShowDao(context);
                                    final CallbackSubject<List<CpmShow>> callback = new CallbackSubject<>();
                                    dao.saveShows(response.items, true, callback);
                                    return callback.toObservable();
                                }
                            }
                        })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends List<CpmShow>>>() {
                    @Override
                    public Observable<? extends List<CpmShow>> call(
                            Throwable throwable) {
                        return Observable.error(new Exception(getString(R.string.noShowList)));
                    }
                });
    }

    /**
     * Same pattern as loadShows, for broadcasts. Failures become an error carrying the noRadioList
     * string.
     */
    private Observable<List<CpmBroadcast>> loadBroadcasts(Retrofit retrofit) {
        return retrofit.create(BroadcastService.class)
                .getBroadcasts()
                .flatMap(new Func1<CpmResponse<CpmBroadcast>, Observable<List<CpmBroadcast>>>() {
                    @Override
                    public Observable<List<CpmBroadcast>> call(CpmResponse<CpmBroadcast> response) {
                        if (response.items == null || response.items.isEmpty()) {
                            return Observable.error(new Exception());
                        } else {
                            final BroadcastDao dao = new BroadcastDao(context);
                            final CallbackSubject<List<CpmBroadcast>> callback = new CallbackSubject<>();
                            dao.saveBroadcasts(response.items, true, callback);
                            return callback.toObservable();
                        }
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends List<CpmBroadcast>>>() {
                    @Override
                    public Observable<? extends List<CpmBroadcast>> call(Throwable throwable) {
                        return Observable.error(new Exception(getString(R.string.noRadioList)));
                    }
                });
    }

    /**
     * Unlike the other loaders, an empty or missing topic list is not an error. The save is
     * skipped and the subject's observable is returned without a save having been started.
     */
    private Observable<List<CpmTopic>> loadTopics(Retrofit retrofit) {
        return retrofit.create(TopicService.class)
                .getTopics()
                .flatMap(new Func1<CpmResponse<CpmTopic>, Observable<List<CpmTopic>>>() {
                    @Override
                    public Observable<List<CpmTopic>> call(CpmResponse<CpmTopic> response) {
                        final TopicRepository dao = new TopicRepository(context);
                        final CallbackSubject<List<CpmTopic>> callback = new CallbackSubject<>();
                        if (response.items != null && !response.items.isEmpty()) {
                            // The extra false argument is passed through to saveTopics as given.
                            dao.saveTopics(response.items, true, false, callback);
                        }

                        return callback.toObservable();
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends List<CpmTopic>>>() {
                    @Override
                    public Observable<? extends List<CpmTopic>> call(Throwable throwable) {
                        return Observable.error(new Exception(getString(R.string.noTopics)));
                    }
                });
    }

    /**
     * The explore endpoint returns a bare list rather than a CpmResponse wrapper, so the null and
     * empty check is made on the list itself.
     */
    private Observable<List<CpmExplore>> loadExplore(Retrofit retrofit) {
        return retrofit.create(ExploreService.class)
                .getExplore()
                .flatMap(new Func1<List<CpmExplore>, Observable<List<CpmExplore>>>() {
                    @Override
                    public Observable<List<CpmExplore>> call(List<CpmExplore> response) {
                        if (response == null || response.isEmpty()) {
                            return Observable.error(new Exception());
                        } else {
                            final ExploreDao dao = new ExploreDao(context);
                            final CallbackSubject<List<CpmExplore>> callback = new CallbackSubject<>();
                            dao.saveExplores(response, true, callback);
                            return callback.toObservable();
                        }
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends List<CpmExplore>>>() {
                    @Override
                    public Observable<? extends List<CpmExplore>> call(Throwable throwable) {
                        // Any failure becomes an error carrying the noExplorer string.
                        return Observable.error(new Exception(getString(R.string.noExplorer)));
                    }
                });
    }

    /**
     * Returns the raw request with no error mapping; sync attaches the save step.
     */
    private Observable<CpmDonateCard> loadDonateCard(Retrofit retrofit) {
        return retrofit.create(DonateCardService.class).getDonateCard();
    }

    /**
     * Resolves a string resource through the context given to the constructor.
     */
    private String getString(int resourceId) {
        return context.getResources().getString(resourceId);
    }

    /**
     * Receives the outcome of sync on the main thread: onComplete after success or after a skipped
     * sync, and onError with the first failure.
     */
    public interface SyncListener {
        void onComplete();

        void onError(Throwable throwable);
    }

}
