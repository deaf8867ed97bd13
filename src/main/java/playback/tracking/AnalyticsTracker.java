/*
 * Sends app analytics to Firebase Analytics. Most tracking methods go through logTrack, which
 * writes a debug log line and sends a generic "event" with category, action, label and value keys.
 * trackViewItem and trackPlayerError send their own event names instead, the latter with a bundle
 * built by ErrorEventBuilder. The three enums supply fixed strings through toString. The only
 * state is the Firebase instance and the time of the last heartbeat.
 */
package playback.tracking;

import app.model.Playable;

import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.database.model.CpmStory;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {

	private FirebaseAnalytics analytics;
	/**
	 * Starts at 0, so the first heartbeat after construction is sent.
	 */
	private long lastHeartbeatMillis;

	/**
	 * toString returns the label, which trackFeature sends as the action. For example, PlaylistAdd
	 * is reported as "playlist add".
	 */
	public enum ActionType {
		Add("Add"),
		Remove("Remove"),
		Share("Share"),
		Download("Download"),
		More("More"),
		Submit("Submit"),
		PlaylistAdd("playlist add"),
		SegmentDownload("segment download"),
		AUTO_INIT("Auto Initialized");

		private final String label;
		ActionType(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	/**
	 * Labels sent as item_name by trackViewItem.
	 */
	public enum ScreenItem {
		Donate("Donate"),
		Schedule("Schedule"),
		Downloads("Downloads"),
		Shows("Shows"),
		Topics("Topics"),
		Welcome("Welcome"),
		Radio("Radio"),
		Explore("Explore"),
		You("You"),
		YourPlaylist("YourPlaylist"),
		Recent("Recent"),
		Replayer("Replayer"),
		Live("Live"),
		Unknown("Unknown");

		private final String label;
		ScreenItem(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	/**
	 * Labels sent under the category key by logTrack and by ErrorEventBuilder.
	 */
	public enum CategoryType {
		Membership("Membership"),
		Audio("Audio"),
		Features("Features"),
		Unknown("Unknown");

		private final String label;
		CategoryType(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	public AnalyticsTracker(FirebaseAnalytics analytics) {
		this.analytics = analytics;
		// The constructor turns collection on for the passed instance, so events are collected
		// once a tracker exists.
		analytics.setAnalyticsCollectionEnabled(true);

	}

	/**
	 * Direct method for tracking events
	 */
	public void logTrack(CategoryType category, String action, String label, long value) {
		Log.d("TRACKING", "TRACKING category = " + category.toString()
				+ " action = " + action + " label = " + label + " value = " + value);

		Bundle bundle = new Bundle();
		bundle.putString("category", category.toString());
		bundle.putString("action", action);
		bundle.putString("label", label);
		bundle.putLong("value", value);

		analytics.logEvent("event", bundle);
	}

	/**
	 * Methods for tracking within Audio Category
	 */
	public void trackPlayAll(String label) {
		logTrack(CategoryType.Audio, "play all", label, 0);
	}

	public void trackPlayableAction(Playable playable, String action, long playablePosition) {
		// A null playable sends nothing. Otherwise the label is the playable's label at that
		// position, and the position is also sent as the value.
		if(playable != null) logTrack(CategoryType.Audio, action, playable.getLabelAt(playablePosition), playablePosition);
	}

	public void trackEvent(String action, String label, long labelPosition) {
		logTrack(CategoryType.Audio, action, label, labelPosition);
	}

	public void trackPlayButton(String eventLabel) {
		logTrack(CategoryType.Audio, "play button", eventLabel, 0);
	}

	public void trackHeartbeat() {
		// Sends at most one heartbeat per 300000 ms. A call 4 minutes after the last send is
		// dropped and leaves the timestamp unchanged, so a call at 5 minutes 1 second sends. The
		// timestamp is read again after logging.
		if(System.currentTimeMillis() - lastHeartbeatMillis > 300000) { // only log heartbeat every five minutes
			logTrack(CategoryType.Audio, "heartbeat", "", 0);
			lastHeartbeatMillis = System.currentTimeMillis();
		}
	}

	public void trackNewsletterSubmit() {
		logTrack(CategoryType.Membership, "submit", "newsletter", 0);
	}

	public void trackQueueAddStory(CpmStory story) {
		logTrack(CategoryType.Audio, "queue add", playableKey(story), 0);
	}

	public void trackQueueAddShow(CpmShow show) {
		logTrack(CategoryType.Audio, "queue add", show.title, 0);
	}

	public void trackQueuePlay(Playable playable) {
		logTrack(CategoryType.Audio, "queue play", playableKey(playable), 0);
	}

	private String playableKey(Playable playable) {
		// Joins the show and display titles with an underscore, so show "News" and title "Morning"
		// give "News_Morning". ErrorEventBuilder builds the same form for playable_details.
		return playable.getShowTitle() + "_" + playable.getDisplayTitle();
	}

	/**
	 * Methods for view_item event
	 */
	public void trackViewItem(ScreenItem item) {
		Bundle bundle = new Bundle();
		bundle.putString("item_name", item.toString());

		analytics.logEvent("view_item", bundle);
	}

	/**
	 * Outlet for tracking features
	 */
	public void trackFeature(String name, ActionType action) {
		logTrack(CategoryType.Features, action.toString(), name, 0);
	}

	/**
	 * Outlet for tracking errors
	 */
	public void trackPlayerError(Playable playable, Throwable throwable, NetworkInfo networkInfo) {
		Bundle eventBundle = ErrorEventBuilder.buildPlayerError(playable, throwable, networkInfo);

		analytics.logEvent("player_error_event", eventBundle);
	}
}
