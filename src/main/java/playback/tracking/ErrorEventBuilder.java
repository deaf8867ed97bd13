/*
 * Builds the Bundle for a player error event. It holds fixed category and action strings, a title
 * key for the playable, error details drawn from the throwable and a network description. Each
 * helper turns a null input into an empty string or adds no keys, so any of the three arguments
 * may be null.
 */
package playback.tracking;

import app.model.Playable;

import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;

public class ErrorEventBuilder {
	public static Bundle buildPlayerError(@Nullable Playable playable,
										  @Nullable Throwable throwable,
										  @Nullable NetworkInfo networkInfo) {
		Bundle bundle = new Bundle();

		bundle.putString("category", AnalyticsTracker.CategoryType.Audio.toString());
		bundle.putString("action", "streaming error");
		bundle.putString("playable_details", describePlayable(playable));
		// putAll merges the error keys in. They are absent when no details were found, so
		// consumers cannot rely on their presence.
		bundle.putAll(buildThrowableBundle(throwable));
		bundle.putString("network_info", describeNetwork(networkInfo));

		return bundle;
	}

	private static String describePlayable(@Nullable Playable playable) {
		return playable == null ? "" : playable.getShowTitle() + "_" + playable.getDisplayTitle();
	}

	private static Bundle buildThrowableBundle(@Nullable Throwable throwable) {
		Bundle bundle = new Bundle();

		if(throwable == null) return bundle;

		// Only Exception subclasses get details; an Error or any other non-Exception Throwable
		// leaves the bundle empty.
		if (throwable instanceof ExoPlaybackException) {
			bundle = buildPlaybackExceptionBundle((ExoPlaybackException) throwable);
		}
		else if (throwable instanceof Exception) {
			bundle = buildErrorBundle("Not ExoError", throwable.getMessage(), throwable.getClass().getSimpleName());
		}

		return bundle;
	}

	private static Bundle buildPlaybackExceptionBundle(ExoPlaybackException throwable) {
		Exception exception = null;
		String exoErrorType = "";

		// The label is fixed per failure type. A type matching none of the three cases leaves the
		// exception null and yields an empty bundle.
		switch (throwable.type) {
		case ExoPlaybackException.TYPE_SOURCE: {
			exception = throwable.getSourceException();
			exoErrorType += "IOException";
			break;
		}
		case ExoPlaybackException.TYPE_RENDERER: {
			exception = throwable.getRendererException();
			exoErrorType += "RendererException";
			break;
		}
		case ExoPlaybackException.TYPE_UNEXPECTED: {
			exception = throwable.getUnexpectedException();
			exoErrorType += "RuntimeException";
			break;
		}
		}

		Bundle bundle = new Bundle();

		if(exception != null) {
			// exo_error_type holds the label chosen above, such as "IOException" for a source
			// error. error_class holds the cause's actual simple class name, which may be a
			// subclass.
			bundle = buildErrorBundle(exoErrorType, exception.getMessage(), exception.getClass().getSimpleName());
		}

		return bundle;
	}

	private static Bundle buildErrorBundle(String type, String error, String className) {
		Bundle bundle = new Bundle();

		bundle.putString("exo_error_type", type);
		bundle.putString("error_message", error);
		bundle.putString("error_class", className);

		return bundle;
	}

	private static String describeNetwork(@Nullable NetworkInfo networkInfo) {
		// Yields a string such as "Type: WIFI State: CONNECTED".
		return networkInfo == null ? "" :
			   "Type: " + networkInfo.getTypeName() + " State: " + networkInfo.getState().toString();
	}
}
