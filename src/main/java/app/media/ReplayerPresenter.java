/*
 * Play controls for the replayer. The presenter binds to one of three targets: a story on the
 * large player, a past broadcast on the large player, or a broadcast card of the show picker. Each
 * bind resets the tracked segment, so the next playback update selects the segment again.
 * onPlayingChanged follows playback only while the playing item is the bound broadcast. It looks
 * up the segment under the position and pushes any change to the card and the story details when
 * they are set.
 */
package app.media;

import android.view.View;

import app.model.PlayableSegment;
import app.model.Queue;
import com.bratetix.player.CPMApplication;
import com.bratetix.player.common.PresenterContext;
import com.bratetix.player.database.model.CpmBroadcast;
import com.bratetix.player.database.model.CpmBroadcastSegment;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.fragment.StoryFragment;
import com.bratetix.player.view.ShowPickerCard;
import com.bratetix.player.view.player.LargePlayerView;
import com.wbez.app.R;

import java.util.List;

/**
 * Play controls of the replayer: a story or a past broadcast on a large player, or a broadcast
 * card of the show picker. While a broadcast plays, the segment under the play position is shown
 * on the card and selected in the story details.
 */
public class ReplayerPresenter extends PlayButtonController {

    public interface ReplayerListener {
        void onMoreClick(ReplayerPresenter presenter, View button);

        void onShareClick(ReplayerPresenter presenter, View button);
    }

    private LargePlayerView playerView;
    private ShowPickerCard card;
    /**
     * Set only through bindStory. When present, it is told of each segment change while the
     * broadcast plays.
     */
    private StoryFragment storyFragment;
    private CpmBroadcast broadcast;
    /**
     * The segment last found under the play position, or null after a bind or before the first
     * match.
     */
    private CpmBroadcastSegment segment;

    public ReplayerPresenter(PresenterContext presenter) {
        super(presenter);
    }

    public ReplayerPresenter setPlayerView(LargePlayerView playerView) {
        this.playerView = playerView;
        setLargePlayer(playerView);
        return this;
    }

    /**
     * Clearing the broadcast turns segment tracking off while a story plays.
     */
    public ReplayerPresenter bind(CpmStory story, int state, Queue queue) {
        broadcast = null;
        segment = null;
        setPlayableWithPlaylist(story, state, queue);
        return this;
    }

    /**
     * Only records the targets and binds no playable, so it works alongside one of the bind
     * methods for the same broadcast.
     */
    public ReplayerPresenter bindStory(StoryFragment storyFragment, CpmBroadcast broadcast) {
        this.storyFragment = storyFragment;
        this.broadcast = broadcast;
        return this;
    }

    /**
     * The seek bar is toggled only if a player view was set earlier through setPlayerView.
     */
    public ReplayerPresenter bind(CpmBroadcast broadcast, int state, boolean showSeekbar) {
        this.broadcast = broadcast;
        segment = null;
        if (playerView != null) {
            playerView.findViewById(R.id.seekBar).setVisibility(showSeekbar ? View.VISIBLE : View.GONE);
        }
        setPlayable(broadcast, state, false);
        return this;
    }

    /**
     * The card is filled from the broadcast and its player view is registered before the playable
     * is set, so the base controller drives the card's own player. Clicks on More and Share are
     * passed to the listener together with this presenter.
     */
    public ReplayerPresenter bind(ShowPickerCard card, CpmBroadcast broadcast, final ReplayerListener listener) {
        this.card = card;
        this.broadcast = broadcast;
        segment = null;
        int state = broadcast.getAvailabilityState();
        card.setTitle(broadcast.title);
        card.setTime(broadcast.startTime);
        card.resetSegment();
        card.setDescriptions(null, null, broadcast.description);
        card.setShareVisible(true);
        // Live (8) is where the pledge-free stream is offered.
        if (state == 8 && CPMApplication.getInstance().isPledgeFreeEnabled()) {
            card.showPledgeCard(presenter);
        } else {
            card.hidePledgeCard();
        }
        card.setPlaybackState(state, broadcast.startTime, broadcast.title);
        card.setMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMoreClick(ReplayerPresenter.this, v);
            }
        });
        card.setShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShareClick(ReplayerPresenter.this, v);
            }
        });
        setPlayerView(card.getPlayerView());
        setPlayable(broadcast, state, false);
        return this;
    }

    public CpmBroadcast getBroadcast() {
        return broadcast;
    }

    public CpmBroadcastSegment getSegment() {
        return segment;
    }

    @Override
    protected void onPlayingChanged(PlayableSegment playing) {
        super.onPlayingChanged(playing);
        // Updates for another item, no update, or no bound broadcast leave the segment unchanged.
        if (broadcast == null || playing == null || !broadcast.guid.equals(playing.getPlayableId())) {
            return;
        }
        List<CpmBroadcastSegment> segments = broadcast.getSegments();
        for (int i = 0; i < segments.size(); i++) {
            CpmBroadcastSegment current = segments.get(i);
            long position = playing.getPositionMs();
            // Each segment covers the interval from its start up to, but not including, start plus
            // duration. For example, with start 60000 and duration 30000, positions 60000 to 89999
            // fall in it and 90000 does not.
            if (position >= current.getStart() && position < current.getStart() + current.getDuration()) {
                // The identity check keeps repeated updates within the same segment from redrawing
                // the card or reselecting the segment in the story.
                if (current != segment) {
                    segment = current;
                    if (card != null) {
                        // The indicator is 1-based: the third of five segments shows 3 and 5.
                        card.setSegmentIndicator(i + 1, segments.size());
                        card.setDescriptions(current.title, current.description, broadcast.description);
                    }
                    if (storyFragment != null) {
                        storyFragment.selectSegment(current);
                    }
                }
                // The first matching segment ends the search. A position that falls in no segment
                // keeps the previous segment.
                return;
            }
        }
    }
}
