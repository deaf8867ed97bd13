/*
 * Static binders for the library toggle buttons. Each binder shows the current state and then
 * flips it on click. A click writes the in-memory model and the database in the click handler
 * itself, with no scheduler, and sets the button from the new value instead of reading it back.
 * bindByType looks a show, topic or playlist up by its reference and binds the matching toggle.
 * bindStory keeps a story's membership either as a flag on the story or as a relation row,
 * depending on the parent type.
 */
package app.media;

import android.content.Context;
import android.view.View;

import app.data.PlaylistDao;
import app.data.ShowDao;
import app.data.StoryListDao;
import app.data.StoryRepository;
import app.data.TopicRepository;
import com.bratetix.player.database.model.ContentReference;
import com.bratetix.player.database.model.CpmPlaylist;
import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.CpmTopic;
import com.bratetix.player.database.model.RelationModel;
import com.bratetix.player.view.RoundButton;
import com.wbez.app.R;

/**
 * The "add to your library" toggles: a followed show has flag 2, a followed topic or playlist flag
 * 1; a story is in your playlist through flag 16 (shows) or its selected relation (playlists, topics).
 */
public class LibraryButtons {

    /**
     * Following sets flag 2 and stamps favoritedTime with the current time; unfollowing clears the
     * flag and resets the time to 0.
     */
    public static void bindShowToggle(final RoundButton button, final CpmShow show) {
        showState(button, show.isFavorite());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean follow = !show.isFavorite();
                show.updateFlag(follow, 2);
                show.favoritedTime = follow ? System.currentTimeMillis() : 0;
                new ShowDao(v.getContext()).saveShow(show, false, null);
                showState(button, follow);
            }
        });
    }

    /**
     * Works like the show toggle, except that the topic is marked with flag 1 through setFlagBit.
     */
    public static void bindTopicToggle(final RoundButton button, final CpmTopic topic) {
        showState(button, topic.isFavorite());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean follow = !topic.isFavorite();
                topic.setFlagBit(follow, 1);
                topic.favoritedTime = follow ? System.currentTimeMillis() : 0;
                new TopicRepository(v.getContext()).saveTopic(topic, false, null);
                showState(button, follow);
            }
        });
    }

    /**
     * Unlike shows and topics, a playlist gets no favoritedTime; only flag 1 is flipped before
     * saving.
     */
    public static void bindPlaylistToggle(final RoundButton button, final CpmPlaylist playlist) {
        showState(button, playlist.isFavorite());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean follow = !playlist.isFavorite();
                playlist.updateFlag(follow, 1);
                new PlaylistDao(v.getContext()).savePlaylist(playlist, null);
                showState(button, follow);
            }
        });
    }

    /**
     * The lookup runs on the calling thread. A type other than the three cases, or a guid with no
     * stored record, leaves the button unbound and unchanged.
     */
    public static void bindByType(RoundButton button, ContentReference reference) {
        Context context = button.getContext();
        switch (reference.getType()) {
            case "SHOW":
                CpmShow show = new ShowDao(context).findShow(reference.getGuid());
                if (show != null) {
                    bindShowToggle(button, show);
                }
                break;
            case "TOPIC":
                CpmTopic topic = new TopicRepository(context).findTopic(reference.getGuid());
                if (topic != null) {
                    bindTopicToggle(button, topic);
                }
                break;
            case "PLAYLIST":
                CpmPlaylist playlist = new PlaylistDao(context).findPlaylist(reference.getGuid());
                if (playlist != null) {
                    bindPlaylistToggle(button, playlist);
                }
                break;
        }
    }

    /**
     * A null story returns before any listener is attached, so the button keeps whatever state and
     * listener it had.
     */
    public static void bindStory(final RoundButton button, final CpmStory story, final String parentType, final String parentGuid) {
        if (story == null) {
            return;
        }
        final boolean show = "SHOW".equals(parentType);
        // PLAYLIST looks up relation type 1, and any other non-show parent, such as a topic, uses
        // 2. The type is only used for this initial lookup.
        final int relationType = "PLAYLIST".equals(parentType) ? 1 : 2;
        if (show) {
            showState(button, story.isFlagSet(16));
        } else {
            RelationModel relation = new StoryListDao(button.getContext()).findRelation(relationType, parentGuid, story.storyGuid);
            showState(button, relation != null && relation.hasRelationFlag(1));
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is taken from the button's selected state, which showState keeps
                // in step. For example, a selected button gives add false and removes the story.
                boolean add = !v.isSelected();
                if (show) {
                    // The flag is set both on the in-memory story and in the stored row, so later
                    // reads of this same object agree with the database.
                    story.updateFlag(add, 16);
                    new StoryRepository(v.getContext()).setStoryFlag(story.storyGuid, 16, add);
                } else {
                    new StoryListDao(v.getContext()).setRelation(parentGuid, story.storyGuid, add);
                }
                // Removing never clears flag 32; it is only set when adding.
                if (add) {
                    // unplayed in your playlist until it is finished, as a followed show's new story is
                    story.updateFlag(true, 32);
                    new StoryRepository(v.getContext()).setStoryFlag(story.storyGuid, 32, true);
                }
                showState(button, add);
            }
        });
    }

    private static void showState(RoundButton button, boolean added) {
        button.setSelected(added);
        button.setImageResource(added ? R.drawable.add_star_selected : R.drawable.add);
    }
}
