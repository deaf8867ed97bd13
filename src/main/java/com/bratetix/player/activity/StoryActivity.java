/*
 * Shows and plays one item: a story, a pledge-free stream or a broadcast, optionally starting at
 * one of the broadcast's segments. The static starters put the item's guid in the intent and leave
 * a story queue in a static field. onCreate wires the large player's buttons to
 * PlaybackController, chooses the content type from which guid is present and starts a loader,
 * whose result onContentLoaded binds to the story fragment and the ReplayerPresenter. A
 * player-state subscription then watches what is playing and, once the requested item has been
 * seen, reloads the screen for whatever plays next.
 */
package com.bratetix.player.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import app.loader.BaseLoader;
import app.loader.BroadcastLoader;
import app.loader.LoaderType;
import app.loader.PledgeFreeStreamLoader;
import app.loader.StoryLoader;
import app.media.ReplayerPresenter;
import app.model.PlaybackController;
import app.model.Playable;
import app.model.Queue;
import app.model.QueueItem;
import rx.android.schedulers.AndroidSchedulers;

import com.bratetix.player.database.model.CpmBroadcast;
import com.bratetix.player.database.model.CpmBroadcastSegment;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.fragment.StoryFragment;
import com.bratetix.player.view.player.LargePlayerView;
import com.wbez.app.R;

import rx.functions.Action1;

public class StoryActivity extends SlideInActivity implements LoaderManager.LoaderCallbacks<Playable>, View.OnClickListener, BasePlayerActivity.NavigationListener {
	private String storyGuid;
	private ReplayerPresenter replayerPresenter;
	private StoryFragment storyFragment;
	private Playable currentItem;
	private boolean initialized;
	private LoaderType contentType;
	private String broadcastGuid;
	private String pfsGuid;
	private String broadcastSegmentGuid;
	/**
	 * False for broadcasts and pledge-free streams; for stories it is the starter's flag, and it
	 * decides whether the show name is bound as a link.
	 */
	private boolean allowJump;

	// handed from the static starters to the started activity
	private static Queue storyQueue;

	@Override
	public Loader<Playable> onCreateLoader(int id, Bundle args) {
		// contentType is read when the loader is created and the guid fields when it loads, so
		// restartLoader after they change fetches the new item. STORIES and PLEDGE_FREE_STREAM get
		// their own loaders; any other type, BROADCASTS included, is loaded as a broadcast.
		return new BaseLoader<Playable>(StoryActivity.this, contentType) {
			@Override
			public Playable loadInBackground() {
				return loadContent();
			}

			public Playable loadContent() {
				if(this.type == LoaderType.STORIES) {
					StoryLoader loader = new StoryLoader(StoryActivity.this, this.type, storyGuid);
					return loader.loadStory();
				} else if(this.type == LoaderType.PLEDGE_FREE_STREAM) {
					PledgeFreeStreamLoader loader = new PledgeFreeStreamLoader(StoryActivity.this, this.type, pfsGuid);
					return loader.loadStream();
				} else {
					BroadcastLoader loader = new BroadcastLoader(StoryActivity.this, this.type, broadcastGuid);
					return loader.loadBroadcast();
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(isFinishing()) return;

		setContentView(R.layout.story_activity);

		final LargePlayerView playerOverlay = (LargePlayerView)findViewById(R.id.largePlayer);
		playerOverlay.setSingleSegmentMode(true);
		playerOverlay.setNextShowListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaybackController.getInstance().skipToNext();
			}
		});
		playerOverlay.setPreviousShowListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaybackController.getInstance().skipToPrevious();
			}
		});
		playerOverlay.setJumpForwardListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The jump buttons pass 15000 and -15000 to seekTo on the shared controller.
				PlaybackController.getInstance().seekTo(15000);
			}
		});
		playerOverlay.setJumpBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaybackController.getInstance().seekTo(-15000);
			}
		});

		Intent intent = getIntent();

		// Defaults to true when the extra is absent.
		allowJump = intent.getBooleanExtra("allowJump", true);
		storyGuid = intent.getStringExtra("storyGuid");
		broadcastGuid = intent.getStringExtra("broadcastGuid");
		broadcastSegmentGuid = intent.getStringExtra("broadcastSegmentGuid");
		pfsGuid = intent.getStringExtra("pfsGuid");

		storyFragment = findFragment(R.id.StoryFragment);
		storyFragment.setPlayButtonEnabled(false);

		replayerPresenter = new ReplayerPresenter(this);
		replayerPresenter.setPlayerView(playerOverlay);
		subscribeNotifications();

		// storyGuid wins over pfsGuid, and broadcasts are the fallback; e.g. an intent from
		// startBroadcast carries only broadcastGuid and selects BROADCASTS.
		if(storyGuid != null) {
			contentType = LoaderType.STORIES;
		} else if(pfsGuid != null) {
			contentType = LoaderType.PLEDGE_FREE_STREAM;
		} else {
			contentType = LoaderType.BROADCASTS;
		}

		subscribePlayerState();

		// The loader id is the content type's index.
		getLoaderManager().initLoader(contentType.getIndex(), null, this);
		slideIn();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the screen recreated after a configuration change binds the story with it again
		if(!isChangingConfigurations()) storyQueue = null;
	}

	public static void startStory(Activity parent, @NonNull String storyGuid, @Nullable Queue queue, boolean allowJump) {
		Intent intent = new Intent(parent, StoryActivity.class);
		intent.putExtra("storyGuid", storyGuid);
		intent.putExtra("allowJump", allowJump);
		// Set before startActivity so the new screen finds it when its story loads. It is one
		// value shared by every instance, and each starter overwrites it, the broadcast and stream
		// starters with null.
		storyQueue = queue;
		parent.startActivity(intent);
	}

	public static void startBroadcast(Activity parent, @NonNull String broadcastGuid, @Nullable String segmentGuid) {
		Intent intent = new Intent(parent, StoryActivity.class);
		intent.putExtra("broadcastGuid", broadcastGuid);
		if(segmentGuid != null) intent.putExtra("broadcastSegmentGuid", segmentGuid);
		intent.putExtra("allowJump", false);
		storyQueue = null;
		parent.startActivity(intent);
	}

	public static void startPledgeFreeStream(Activity parent, @NonNull String pfsGuid) {
		Intent intent = new Intent(parent, StoryActivity.class);
		intent.putExtra("allowJump", false);
		intent.putExtra("pfsGuid", pfsGuid);
		storyQueue = null;
		parent.startActivity(intent);
	}

	@Override
	public void onNavigate(Fragment fragment, BasePlayerActivity.NavigationAction action, Object data) {
		// Only REMOVE_DETAIL is handled; it closes this screen.
		if(action == BasePlayerActivity.NavigationAction.REMOVE_DETAIL) {
			finish();
		}
	}

	@Override
	public void onLoadFinished(Loader<Playable> loader, Playable data) {
		onContentLoaded(loader, data);
	}

	/**
	 * With allowJump false the show name is shown without a click listener. A story then gets its
	 * show guid and the static queue, and a broadcast gets an optional segment; an item of any
	 * other type, or null, is only stored as currentItem.
	 */
	public void onContentLoaded(Loader<Playable> loader, Playable item) {
		currentItem = item;
		if(!allowJump) storyFragment.setShowNameVisible(true, null);
		if(item instanceof CpmStory) {
			CpmStory story = (CpmStory)item;
			if(allowJump) {
				storyFragment.bindShowName(this, story);
			}

			storyFragment.setStoryWithQueue(story, "SHOW", story.getShowGuidOrNull(), storyQueue, false);

			int availabilityState = story.getAvailabilityState();
			replayerPresenter.bind(story, availabilityState, storyQueue);
		} else if(item instanceof CpmBroadcast) {
			CpmBroadcast broadcast = (CpmBroadcast)item;
			boolean autoplay = false;
			// The show name opens the show only when the broadcast has a show with flag 1 set and
			// at least one segment; this activity's onClick is then the listener.
			boolean canJump = broadcast.show == null ? false : broadcast.show.isFlagSet(1);
			canJump = canJump && !broadcast.getSegments().isEmpty();
			storyFragment.setShowNameVisible(canJump, canJump ? this : null);
			CpmBroadcastSegment segment = null;
			// Segments are matched by guid; with no match segment stays null and the play position
			// is left as is.
			if(!TextUtils.isEmpty(broadcastSegmentGuid)) {
				for (CpmBroadcastSegment s : broadcast.getSegments()) {
					if(s.getGuid().equals(broadcastSegmentGuid)) {
						segment = s;
						break;
					}
				}
			}
			storyFragment.setBroadcast(broadcast, segment, autoplay);
			int availabilityState = broadcast.getAvailabilityState();
			if(broadcastSegmentGuid != null && segment != null) {
				// jump to that position
				broadcast.setPlayPosition(segment.getStart());
			}
			// Only the broadcast whose guid is CpmPledgeFreeStreamGUID gets no seekbar.
			boolean showSeekbar = !broadcast.guid.contentEquals("CpmPledgeFreeStreamGUID");
			replayerPresenter.bindStory(storyFragment, broadcast).bind(broadcast, availabilityState, showSeekbar);
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Clears the fragment when the loader's data goes away.
		storyFragment.setStory(null, null, null, false);
	}

	@Override
	public void onClick(View v) {
		// Ignored until content has loaded; otherwise opens the current item's show with the item
		// selected.
		if(currentItem != null) {
			ShowActivity.start(this, currentItem.getShowGuidOrNull(), currentItem.getPlayableId(), false);
		}
	}

	private void subscribePlayerState() {
		addSubscription(PlaybackController.getInstance().getPlayerStateObservable()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<QueueItem>() {
					@Override
					public void call(QueueItem playableQueueItem) {
						handleQueueItem(playableQueueItem);
					}

					// Compares the playing id with storyGuid, or broadcastGuid when there is no
					// story guid. The first match sets initialized, and mismatches before that are
					// ignored, so something still playing from before does not replace the
					// requested item. Afterwards a new id switches fields and loader. For example,
					// opened on story A, A plays, then broadcast B starts: broadcastGuid becomes
					// B, storyGuid null, and a BROADCASTS loader restarts.
					public void handleQueueItem(QueueItem item) {
						if (item != null) {
							Playable playable = item.getPlayable();
							if(playable != null) {
								String currentStoryGuid = storyGuid != null ? storyGuid : broadcastGuid;
								String playingGuid = playable.getPlayableId();
								if (!playingGuid.equals(currentStoryGuid)) {
									if (initialized) {
										// new show
										if(playable instanceof CpmBroadcast) {
											storyGuid = null;
											broadcastGuid = playingGuid;
											contentType = LoaderType.BROADCASTS;
										} else {
											broadcastGuid = null;
											storyGuid = playingGuid;
											contentType = LoaderType.STORIES;
										}
										// Uses the type's index as the loader id, as onCreate
										// does.
										getLoaderManager().restartLoader(contentType.getIndex(), null, StoryActivity.this);
									}
								} else {
									initialized = true;
								}
							}
						}
					}
				})
		);
	}
}
