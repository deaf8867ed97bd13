/*
 * Fills explore cells and player buttons from the database models. Each cell bind passes a main
 * color, a second color, title, subtitle, image id and a boolean. Shows, playlists and topics
 * supply isFavorite for the boolean, and stories supply their flag 16. The button binders attach
 * the add button through LibraryButtons, build a share listener from values captured at bind time,
 * and finish in bindMoreButton.
 */
package app.image;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import app.adapter.HeaderFooterAdapter;
import app.media.LibraryButtons;
import app.model.Playable;
import com.bratetix.player.common.ShareUtils;
import com.bratetix.player.database.model.CpmPlaylist;
import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.CpmTopic;
import com.bratetix.player.database.model.RelationModel;
import com.bratetix.player.view.BaseCellView;
import com.bratetix.player.view.player.PlayerControls;

/**
 * Fills explore cells from shows, stories, playlists and topics (the star shows a followed or
 * saved item), and wires the add, share and more buttons of a player.
 */
public class PlayerBinder {

    public static void bindShow(BaseCellView cell, CpmShow show, String teaser) {
        // The second color is the show color at half alpha, so 0xFF336699 becomes 0x7F336699
        // because 255 / 2 is 127.
        cell.bind(show.color, PlaybackUtils.dimColor(show.color), show.title, teaser, show.imageId, show.isFavorite());
    }

    public static void bindStoryWithTitle(BaseCellView cell, CpmStory story, String title) {
        // A story without a show gets transparent colors, and dimColor leaves 0 as 0.
        int color = story.show != null ? story.show.color : Color.TRANSPARENT;
        // A story with a null or empty image id falls back to its show's image.
        String imageId = !TextUtils.isEmpty(story.getImageIds()) ? story.getImageIds() : story.getShowImageId();
        cell.bind(color, PlaybackUtils.dimColor(color), title, story.getShowTitle(), imageId, story.isFlagSet(16));
    }

    public static void bindStory(BaseCellView cell, CpmStory story) {
        bindStoryWithTitle(cell, story, story.displayTitle);
    }

    public static void bindPlaylist(BaseCellView cell, CpmPlaylist playlist) {
        cell.bind(playlist.primaryColor, playlist.secondaryColor, playlist.title, playlist.teaser, playlist.imageId, playlist.isFavorite());
    }

    public static void bindTopic(BaseCellView cell, CpmTopic topic) {
        cell.bind(Color.TRANSPARENT, Color.TRANSPARENT, topic.title, null, topic.imageId, topic.isFavorite());
    }

    public static <T> void bindStoryButtons(PlayerControls controls, final T item, final CpmStory story, String parentType, String parentGuid,
                                            final HeaderFooterAdapter.ItemClickListener<T> moreListener) {
        // The add button is tied to the caller's parent type and guid rather than anything read
        // from item.
        LibraryButtons.bindStory(controls.getAddButton(), story, parentType, parentGuid);
        controls.setShareButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share always sends the story guid as a STORY share, whatever the item type
                // is.
                ShareUtils.share(story.displayTitle, story.getShowTitle(), story.storyGuid, ShareUtils.ShareType.STORY, v.getContext());
            }
        });
        bindMoreButton(controls, item, moreListener);
    }

    public static <T> void bindItemButtons(PlayerControls controls, final T item, final RelationModel relation, final String title,
                                           final String parentTitle, final ShareUtils.ShareType shareType,
                                           final HeaderFooterAdapter.ItemClickListener<T> moreListener) {
        // Only Playable items get an add-button binding, so for any other item this method leaves
        // the add button alone.
        if (item instanceof Playable) {
            // The share type's enum name serves as the parent type and the relation guid as the
            // parent guid.
            LibraryButtons.bindStory(controls.getAddButton(), ((Playable) item).getStory(), shareType.name(), relation.relationGuid);
        }
        controls.setShareButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // title, parentTitle and relation are captured when the button is bound, so later
                // changes to those variables do not reach the click.
                ShareUtils.share(title, parentTitle, relation.relationGuid, shareType, v.getContext());
            }
        });
        bindMoreButton(controls, item, moreListener);
    }

    private static <T> void bindMoreButton(PlayerControls controls, final T item, final HeaderFooterAdapter.ItemClickListener<T> moreListener) {
        // A null moreListener is passed on as a null click listener, so no handler is installed
        // for the more button.
        controls.setMoreButtonListener(moreListener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreListener.onItemClick(item);
            }
        });
    }
}
