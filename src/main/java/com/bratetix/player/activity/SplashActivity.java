/*
 * Runs the launch screen, where a logo fade animation plays while a data sync runs, unless the
 * media player service is already running. The screen moves on only once both have finished.
 * tryFinishSplash is the meeting point, called from the sync callback and from the end of the
 * animation chain, and it acts only when dataPending is false and animationDone is true. A VIEW
 * intent is then routed by handleDeepLink to the show, story, playlist or topic it names;
 * otherwise an interstitial ad is requested and its callbacks lead to goToMain. The animation
 * steps are WeakRunnables posted on the container, each starting the next.
 */
package com.bratetix.player.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.data.StoryRepository;
import app.db.CallbackSubject;
import app.db.UnsubscribeSubscriber;
import app.image.AppPreferences;
import app.image.UrlUtils;
import app.image.ViewAnimations;
import rx.subscriptions.CompositeSubscription;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

import com.bratetix.player.CPMApplication;
import com.bratetix.player.common.WeakRunnable;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.service.CpmDataService;
import com.bratetix.player.service.mediaPlayerService.MediaPlayerService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.wbez.app.R;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import remote.DataSyncTask;
import remote.StoryService;

import retrofit2.Retrofit;

import rx.Observable;
import rx.functions.Func1;

import playback.tracking.AnalyticsTracker;

public class SplashActivity extends Activity {

	private ViewGroup firstContainer;
	private ImageView splashImage;
	private boolean animationDone = false;
	private PublisherInterstitialAd interstitialAd;
	/**
	 * Set when an ad click leaves the app; onAdClosed then skips navigation and onResume does it
	 * on return.
	 */
	private boolean leftForAd = false;
	/**
	 * Holds the deep-link story pipeline so onDestroy can cancel it.
	 */
	private CompositeSubscription disposables;
	private Intent intent;
	private boolean launchedFromLink = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disposables = new CompositeSubscription();

		intent = getIntent();
		// Only ACTION_VIEW intents count as deep links; any other launch takes the main flow.
		if(intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
			launchedFromLink = true;
		}

		boolean phoneLockPortrait = getResources().getBoolean(R.bool.lock_portrait);
		if (phoneLockPortrait) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.activity_splash);

		CPMApplication.getInstance().sendScreenItemTracking(AnalyticsTracker.ScreenItem.Welcome);

		splashImage = (ImageView)findViewById(R.id.splashImage);
		firstContainer = (ViewGroup)findViewById(R.id.firstContainer);
		// Container starts invisible; fadeInRunnable, posted 300 ms later, starts the animation
		// chain.
		firstContainer.setAlpha(0);
		firstContainer.postDelayed(fadeInRunnable, 300);

		// skip the data sync when the player service is already running
		if(isPlayerServiceRunning()) {
			// On this path dataPending stays true, so tryFinishSplash never acts and navigation
			// happens at once.
			if(launchedFromLink) {
				handleDeepLink();
			} else {
				goToMain();
			}
		} else {
			// sync data
			DataSyncTask syncTask = new DataSyncTask(this);
			syncTask.sync(CpmDataService.getApiRetrofit(), new DataSyncTask.SyncListener() {
				@Override
				public void onComplete() {
					// If the animation is still running, busyRunnable makes the same call when it
					// ends, so whichever finishes second moves the screen on.
					dataPending = false;
					tryFinishSplash();
				}

				@Override
				public void onError(Throwable throwable) {
					// Sync failures show the error text in a dialog that back and outside taps
					// cannot dismiss; its button closes the activity.
					new AlertDialog.Builder(SplashActivity.this)
							.setTitle(R.string.networkError)
							.setMessage(throwable.getMessage())
							.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).setCancelable(false).show();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// continue to the main screen after returning from an ad that left the app
		if(leftForAd) {
			// Cleared first so a later resume does not open the main screen again.
			leftForAd = false;
			goToMain();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a pending story lookup along with its callbacks when the screen is destroyed.
		disposables.unsubscribe();
	}

	private boolean isPlayerServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service; a match on MediaPlayerService's class
		// name counts as running.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (MediaPlayerService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	private void goToMain() {
		SharedPreferences prefs = AppPreferences.getPreferences(this);
		// The signedUpNewsletter preference, false when unset, picks MainActivity over
		// NewsletterActivity.
		boolean alreadySubscribed = prefs.getBoolean("signedUpNewsletter", false);
		Intent intent = new Intent(this, alreadySubscribed ? MainActivity.class : NewsletterActivity.class);
		startActivity(intent);
		// Splash is closed so back from the next screen does not return here.
		finish();
	}

	/**
	 * True until the sync reports completion; it never clears when the sync is skipped or fails.
	 */
	private boolean dataPending = true;

	/**
	 * Returns true once both flags are set, even when the activity is already finishing, so
	 * busyRunnable shows no busy indicator; false leaves the indicator to it.
	 */
	private boolean tryFinishSplash() {
		if(!dataPending && animationDone) {
			if(!isFinishing()) {
				if(launchedFromLink) {
					handleDeepLink();
				} else {
					showInterstitialAd();
				}
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
			return true;
		}
		return false;
	}

	/**
	 * A replayer_show_id query value wins, e.g. replayer_show_id=12 with segment_id=3 opens the
	 * main screen with show 12 and segment 3. Otherwise the first path segment names the asset
	 * type and the last one is its slug. Four segments under shows open a story, and other shows,
	 * playlists or topics paths open that screen; anything else takes the main flow.
	 */
	private void handleDeepLink() {
		Uri data = intent.getData();
		List<String> segments = data.getPathSegments();
		Map<String, List<String>> query = null;
		try {
			query = UrlUtils.parseQuery(data);
		} catch (UnsupportedEncodingException e) {
			Log.e("PlayerApp", "Error decoding Uri", e);
		}
		String legacyShowId = null;
		String segmentId = null;
		if(query != null) {
			List<String> showIds = query.get("replayer_show_id");
			// Only the first value of a repeated parameter is used.
			if(showIds != null && showIds.size() > 0) {
				legacyShowId = showIds.get(0);
			}
			List<String> segmentIds = query.get("segment_id");
			if(segmentIds != null && segmentIds.size() > 0) {
				segmentId = segmentIds.get(0);
			}
		}
		if(legacyShowId != null) {
			MainActivity.startMain(this, legacyShowId, segmentId);
			finish();
		} else if(segments.size() > 0)  {
			String assetType = segments.get(0);
			String assetSlug = segments.get(segments.size() - 1);
			// For example, a last segment of my-story&x=1 becomes my-story.
			int endSlug = assetSlug.indexOf("&");
			if(endSlug != -1) { // strip anything after '&' from the slug
				assetSlug = assetSlug.substring(0, endSlug);
			}
			if(assetType.equals("shows") && segments.size() == 4) { // open story
				final StoryRepository storyRepository = new StoryRepository(this);
				final String finalAssetSlug = assetSlug;
				// Looks the story up by slug on an io thread; resolveStory falls back to the
				// server, and the result is opened on the main thread.
				disposables.add(Observable.fromCallable(new Callable() {
					@Override
					public Object call() throws Exception {
						return loadStory();
					}

					public CpmStory loadStory() throws Exception {
						return storyRepository.findStory(finalAssetSlug);
					}
				})
				.subscribeOn(Schedulers.io())
				.flatMap(new Func1() {
					@Override
					public Object call(Object o) {
						return resolveStory((CpmStory)o);
					}

					public Observable<CpmStory> resolveStory(CpmStory story) {
						if(story == null) {
							// not stored locally, fetch it from the server and save it
							Retrofit retrofit = CpmDataService.getApiRetrofit();
							StoryService storyService = retrofit.create(StoryService.class);
							// Blocks until the first emission, on the same io thread as the
							// lookup.
							CpmStory remoteStory = storyService.getStory(finalAssetSlug).toBlocking().first();
							if(remoteStory == null) {
								return Observable.error((Throwable) null);
							}

							// The pipeline continues with what saveStory reports through this
							// subject, not with remoteStory directly.
							CallbackSubject<CpmStory> saveSubject = new CallbackSubject<CpmStory>();
							storyRepository.saveStory(remoteStory, saveSubject);

							return saveSubject.toObservable();
						}
						return Observable.just(story);
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new UnsubscribeSubscriber() {
					@Override
					public void onNext(Object o) {
						openStory((CpmStory)o);
					}

					public void openStory(CpmStory story) {
						// Tablets open the story inside the shows screen under its show; phones
						// open the story screen with allowJump true.
						boolean isTablet = getResources().getBoolean(R.bool.is_tablet);

						if(isTablet) {
							ShowsActivity.startShows(SplashActivity.this, story.getShowGuidOrNull(), story.storyGuid, false);
						} else {
							StoryActivity.startStory(SplashActivity.this, story.storyGuid, null, true);
						}

						finish();

					}

					@Override
					public void onError(Throwable e) {
						super.onError(e);
						// A failure in lookup, fetch or save ends here; the dialog's only button
						// continues to the main flow.
						new AlertDialog.Builder(SplashActivity.this)
								.setTitle(R.string.contentNotAvailable)
								.setMessage(R.string.contentCurrentlyUnavailable)
								.setCancelable(false)
								.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										goToMain();
									}
								}).show();
					}
				}));
			} else if(assetType.equals("shows")) {
				// On phones startShows passes the slug on to ShowActivity as the show guid.
				ShowsActivity.startShows(this, assetSlug, null, false);
				finish();
			} else if(assetType.equals("playlists")) {
				PlaylistActivity.start(this, assetSlug);
				finish();
			} else if(assetType.equals("topics")) {
				TopicActivity.start(this, assetSlug);
				finish();
			} else {
				// Unknown asset types fall back to the main flow.
				goToMain();
			}
		} else {
			goToMain();
		}
	}

	/**
	 * The ad is shown as soon as it loads. A failed load or a close leads to goToMain, except when
	 * the ad left the app, which onResume handles.
	 */
	private void showInterstitialAd() {
		interstitialAd = new PublisherInterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				interstitialAd.show();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// go on without the ad
				goToMain();
			}

			@Override
			public void onAdLeftApplication() {
				leftForAd = true;
			}

			@Override
			public void onAdClosed() {
				if(!leftForAd) {
					goToMain();
				}
			}
		});

		PublisherAdRequest request = new PublisherAdRequest.Builder().build();
		interstitialAd.loadAd(request);
	}

	/**
	 * Runs 300 ms after onCreate posts it, dims the logo from 1 to 0.7 and fades the container in
	 * over 300 ms, then posts fadeOutRunnable 1200 ms later. Each runnable holds the activity
	 * weakly and does nothing once it is gone.
	 */
	private WeakRunnable<SplashActivity> fadeInRunnable = new WeakRunnable<SplashActivity>(this) {
		@Override
		public void run() {
			SplashActivity activity = super.get();
			if (activity != null) {
				ViewAnimations.animateAlpha(splashImage, 1.0f, 0.7f, 300, null);
				ViewAnimations.animateAlpha(firstContainer, 0, 1, 300, null);
				firstContainer.postDelayed(fadeOutRunnable, 1200);
			}
		}
	};

	private WeakRunnable<SplashActivity> fadeOutRunnable = new WeakRunnable<SplashActivity>(this) {
		@Override
		public void run() {
			SplashActivity activity = super.get();
			if (activity != null) {
				// Fades the container out over 1200 ms and hands busyRunnable to the fade as its
				// last argument.
				ViewAnimations.animateAlpha(firstContainer, 1.0f, 0, 1200, busyRunnable);
			}
		}
	};

	private WeakRunnable<SplashActivity> busyRunnable = new WeakRunnable<SplashActivity>(this) {
		@Override
		public void run() {
			SplashActivity activity = super.get();
			if (activity != null) {
				// Marks the animation finished; if the sync is done too, tryFinishSplash moves on.
				animationDone = true;
				if(!tryFinishSplash()) {
					// if the data request is still pending, show the busy indicator
					findViewById(R.id.busy).setVisibility(View.VISIBLE);
				}
			}
		}
	};
}
