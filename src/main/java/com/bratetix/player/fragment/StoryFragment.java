/*
 * Detail pane for a single playable item: either a CpmStory, or a CpmBroadcast with an optional
 * segment. setStoryWithQueue and setBroadcast replace the item only when it differs, clear the
 * other kind, and call updateContent. updateContent binds the matching views and can start
 * playback; it runs again in onActivityCreated, so an item set before the views exist is shown
 * once they do. bindStory and bindBroadcast set up the share, library and download buttons, then
 * pass shared fields to bindStoryDetails. bindStoryDetails fills in the play button, show name,
 * title, date, availability note and description. The setters keep at most one of story and
 * broadcast non-null, and playable points at whichever is set.
 */
package com.bratetix.player.fragment;

import app.media.ItemActionListener;
import app.media.LibraryButtons;
import app.media.PlayButtonController;

import binding.HtmlUtils;

import app.model.Playable;
import app.model.PlaybackController;
import app.model.Queue;
import app.model.QueueItem;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratetix.player.activity.ShowsActivity;
import com.bratetix.player.common.DateUtils;
import com.bratetix.player.common.ShareUtils;
import com.bratetix.player.database.model.CpmBroadcast;
import com.bratetix.player.database.model.CpmBroadcastSegment;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.PledgeFreeStream;
import com.bratetix.player.view.DownloadButton;
import com.bratetix.player.view.RoundButton;
import com.wbez.app.R;

import java.util.Date;
import java.util.List;

public class StoryFragment extends BaseFragment {
    private View rootView;
    private ScrollView scrollView;
    private CpmStory story;
    private Playable playable;
    private CpmBroadcast broadcast;
    private PlayButtonController playerHelper;
    private ItemActionListener downloadHelper;
    private RoundButton addButton;
    private View shareButton;
    private View.OnClickListener showNameClickListener;
    private boolean showNameVisible;
    private TextView showNameView;
    /**
     * parentType and parentGuid are passed on to the library and download bindings for stories.
     */
    private String parentType;
    private String parentGuid;
    /**
     * Non-null only for stories set with a queue. bindStoryDetails then uses the playlist form of
     * the play button.
     */
    private Queue queue;
    /**
     * Read at bind time. When false, the play button is hidden rather than bound.
     */
    private boolean playButtonEnabled = true;


    /**
     * Same as setStoryWithQueue with no queue, so playback uses the non-queue form of
     * setPlayable.
     */
    public synchronized void setStory(CpmStory newStory, String parentType, String parentGuid, boolean autoplay) {
        setStoryWithQueue(newStory, parentType, parentGuid, null, autoplay);
    }

    public synchronized void setStoryWithQueue(CpmStory newStory, String parentType, String parentGuid,
                                               @Nullable Queue queue, boolean autoplay) {

        // Setting an equal story again does nothing, so no rebind and no autoplay happens.
        if (story == null || !story.equals(newStory)) {
            broadcast = null;
            story = newStory;
            playable = story;
            this.parentType = parentType;
            this.parentGuid = parentGuid;
            this.queue = queue;

            updateContent(null, autoplay);
        }
    }

    public synchronized void setBroadcast(CpmBroadcast newBroadcast, @Nullable Playable.Chapter segment, boolean autoplay) {
        if (broadcast == null || !broadcast.equals(newBroadcast)) {
            story = null;
            broadcast = newBroadcast;
            playable = newBroadcast;
            // Broadcasts always bind without a queue.
            queue = null;

            updateContent(segment, autoplay);
        }
    }

    public void setPlayButtonEnabled(boolean enabled) {
        playButtonEnabled = enabled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_story, container, false);

        scrollView = (ScrollView) rootView.findViewById(R.id.showDetailScrollView);
        // This pane shows the button row without the call and more controls.
        rootView.findViewById(R.id.showDetailButtons).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.callButton).setVisibility(View.GONE);
        rootView.findViewById(R.id.moreButton).setVisibility(View.GONE);
        rootView.findViewById(R.id.moreLink).setVisibility(View.GONE);

        playerHelper = new PlayButtonController(this, "Story");
        playerHelper.bindViews((ViewGroup) rootView.findViewById(R.id.playerContainer),
                R.id.playButton, R.id.busy);

        downloadHelper = new ItemActionListener(this);

        addButton = (RoundButton) rootView.findViewById(R.id.addButton);
        shareButton = rootView.findViewById(R.id.shareButton);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Shows any item set before the views existed. Autoplay is always false on this pass.
        updateContent(null, false);
    }

    public void hide() {
        scrollView.setVisibility(View.GONE);
    }

    public void setShowNameVisible(boolean visible, @Nullable View.OnClickListener clickListener) {
        showNameVisible = visible;
        showNameClickListener = clickListener;

        // showNameView is assigned only in bindStoryDetails, so before the first bind this just
        // records the flag and listener. The listener itself is attached only on the next bind.
        if (showNameView != null) {
            showNameView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void selectSegment(Playable.Chapter segment) {
        // Only acts while a broadcast is shown and a segment is given.
        if (broadcast != null && segment != null) {
            boolean found = false;

            // Only a segment that belongs to the current broadcast is bound, matched by getGuid.
            // Unknown segments are ignored.
            for (Playable.Chapter existingSegment : broadcast.getSegments()) {
                if (existingSegment != null && existingSegment.getGuid().equals(segment.getGuid())) {
                    found = true;
                    break;
                }
            }

            if (found) {
                bindBroadcast(segment);
            }
        }
    }

    private void updateContent(@Nullable Playable.Chapter segment, boolean autoplay) {

        // With neither a story nor a broadcast, the pane is hidden, provided its views exist.
        if (rootView != null && (story != null || broadcast != null)) {
            if (story != null) {
                bindStory();
            } else {
                // With no segment given, the broadcast's first segment is used. An empty or null
                // list leaves it null, and bindBroadcast then falls back to the broadcast's own
                // title and text.
                if (segment == null) {
                    List<CpmBroadcastSegment> broadcastSegments = broadcast.getSegments();
                    segment = (broadcastSegments == null || broadcastSegments.isEmpty()) ?
                            null : broadcastSegments.get(0);
                }

                bindBroadcast(segment);
            }

            if (autoplay) {
                QueueItem queueItem = PlaybackController.getInstance().getPlayerState();

                // Playback starts only if the player holds a different item or is not playing, so
                // an item already playing is not restarted.
                if (!queueItem.matchesPlayableId(playable.getPlayableId()) || queueItem.isNotPlaying()) {
                    PlaybackController.getInstance().playItem(playable);
                }
            }
        } else if (scrollView != null) {
            scrollView.setVisibility(View.GONE);
        }
    }

    private void bindStoryDetails(String showName, String title, boolean plainText,
                                  String description, Date dateValue, int status) {

        // Both forms pass the availability status. Only the queued form also passes the queue.
        if (playButtonEnabled) {
            if (queue != null) {
                playerHelper.setPlayableWithPlaylist(this.playable, status, queue);
            } else {
                playerHelper.setPlayable(this.playable, status, false);
            }
        } else {
            rootView.findViewById(R.id.playButton).setVisibility(View.GONE);
        }

        scrollView.setVisibility(View.VISIBLE);
        // Each newly bound item starts scrolled to the top.
        scrollView.scrollTo(0, 0);
        showNameView = (TextView) rootView.findViewById(R.id.showName);

        // Hidden when the flag is off or the name is empty. When shown, the text is red if a click
        // listener is set and black otherwise.
        if (!showNameVisible || TextUtils.isEmpty(showName)) {
            showNameView.setVisibility(View.GONE);
        } else if (showNameVisible) {
            showNameView.setVisibility(View.VISIBLE);
            showNameView.setText(showName);
            showNameView.setOnClickListener(showNameClickListener);
            showNameView.setTextColor(ContextCompat.getColor(getActivity(), showNameClickListener != null ?
                    R.color.red : R.color.black));
        }

        ((TextView) this.rootView.findViewById(R.id.episodeTitle)).setText(title);
        ((TextView) this.rootView.findViewById(R.id.episodeDate)).setText(
                DateFormat.format("MMMM dd, yyyy", dateValue));

        // Any other status hides the note with INVISIBLE, so its space in the layout is kept.
        TextView cantPlayText = (TextView) rootView.findViewById(R.id.cantPlayText);

        // status 2 cannot be played, status 0 has expired
        if (status == 2) {
            cantPlayText.setText(getResources().getString(R.string.cantPlay, showName));
            cantPlayText.setVisibility(View.VISIBLE);
        } else if (status == 0) {
            cantPlayText.setText(getResources().getString(R.string.expiredItem));
            cantPlayText.setVisibility(View.VISIBLE);
        } else {
            cantPlayText.setVisibility(View.INVISIBLE);
        }

        // Broadcasts (plainText true) have their markup stripped, then the text is parsed as HTML
        // into a TextView. Stories get the redLinkStyle prefix and load into the WebView with a
        // null base URL and the configured font size. Only one of the two views is visible at a
        // time.
        if (plainText) {
            TextView descriptionView = (TextView) rootView.findViewById(R.id.showDescriptionTextView);
            descriptionView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.showDescriptionWebView).setVisibility(View.GONE);

            Spanned plainDescription = HtmlUtils.fromHtml(HtmlUtils.stripMarkup(description));
            descriptionView.setText(plainDescription);
        } else {
            String markupDescription = getResources().getString(R.string.redLinkStyle) + description;
            WebView webView = (WebView) rootView.findViewById(R.id.showDescriptionWebView);
            webView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.showDescriptionTextView).setVisibility(View.GONE);

            int fontSize = getResources().getInteger(R.integer.webViewTextSize);
            webView.getSettings().setDefaultFontSize(fontSize);
            webView.loadDataWithBaseURL(null, markupDescription, "text/html", "UTF-8", null);
        }
    }

    private void bindStory() {

        // The listener reads playable when clicked, so it shares whatever item is current at that
        // moment.
        shareButton.setVisibility(View.VISIBLE);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareUtils.share(playable.getDisplayTitle(), playable.getShowTitle(),
                        playable.getStory().getPlayableId(), ShareUtils.ShareType.STORY, view.getContext());
            }
        });

        // Also uses parentType and parentGuid to place the story in the library.
        LibraryButtons.bindStory(addButton, story, parentType, parentGuid);

        DownloadButton downloadButton = (DownloadButton) rootView.findViewById(R.id.downloadButton);
        downloadHelper.setDownloadButton(downloadButton);
        downloadHelper.setDownloadItem(story, parentType, parentGuid);

        bindStoryDetails(story.getShowTitle(), story.displayTitle, false,
                story.teaser, story.publishDate, story.getAvailabilityState());
    }

    private void bindBroadcast(@Nullable final Playable.Chapter segment) {

        // PledgeFreeStream broadcasts get no share button. For others, the segment guid is
        // included when a segment is bound.
        if (broadcast instanceof PledgeFreeStream) {
            shareButton.setVisibility(View.GONE);
        } else {
            shareButton.setVisibility(View.VISIBLE);

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtils.share(broadcast.title, null, broadcast.guid,
                            (segment == null) ? null : segment.getGuid(), ShareUtils.ShareType.BROADCAST,
                            getActivity());
                }
            });
        }

        // The library button is never shown for broadcasts.
        addButton.setVisibility(View.GONE);

        // The date shown is the broadcast's start time converted by toCentralTime.
        Date startTime = DateUtils.toCentralTime(broadcast.startTime).getTime();
        // A bound segment's title and description replace those of the broadcast.
        String title = (segment != null) ? segment.getTitle() : broadcast.title;
        String description = (segment != null) ? segment.getDescription() : broadcast.description;

        bindStoryDetails(broadcast.getShowTitle(), title, true, description, startTime, broadcast.getAvailabilityState());
    }

    /**
     * With no story or no show, the name is hidden. When flag 1 is set on the show, the name is
     * clickable and opens ShowsActivity for that show and story. Otherwise it is shown as plain
     * text.
     */
    public void bindShowName(final Activity activity, final CpmStory story) {

        if (story == null || story.show == null) {
            setShowNameVisible(false, null);
        } else {
            if (story.show.isFlagSet(1)) {
                setShowNameVisible(true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowsActivity.startShows(activity, story.getShowGuidOrNull(), story.getPlayableId(), false);
                    }
                });
            } else {
                setShowNameVisible(true, null);
            }
        }
    }
}
