/*
 * Robolectric test of the LibraryButtons toggle bindings for a show, a topic and a playlist. It
 * saves one record of each kind, binds a RoundButton to each one as read back from its DAO, and
 * clicks all three. It then polls the list queries until each returns one row, and checks the
 * selection state, favoritedTime and playlist guid. A second click on the show button must empty
 * the show list again and clear its selection.
 */
package app.media;

import android.content.Context;

import app.data.PlaylistDao;
import app.data.Saved;
import app.data.ShowDao;
import app.data.TopicRepository;

import com.bratetix.player.database.model.CpmPlaylist;
import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.database.model.CpmTopic;
import com.bratetix.player.view.RoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static apiserver.ApiServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LibraryButtonsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void followedShowTopicAndPlaylistAreTheOnesYourPlaylistSyncs() throws Exception {
        CpmShow show = new CpmShow("show-1");
        show.title = "Morning";
        show.titleLetter = "M";
        new ShowDao(context).saveShow(show, new Saved<CpmShow>());
        CpmTopic topic = new CpmTopic();
        topic.topicGuid = "topic-1";
        topic.title = "Politics";
        new TopicRepository(context).saveTopic(topic, false, new Saved<CpmTopic>());
        CpmPlaylist playlist = new CpmPlaylist();
        playlist.guid = "playlist-1";
        playlist.title = "Picks";
        Saved<CpmPlaylist> saved = new Saved<>();
        new PlaylistDao(context).savePlaylist(playlist, saved);
        saved.get();

        RoundButton showButton = new RoundButton(context);
        RoundButton topicButton = new RoundButton(context);
        RoundButton playlistButton = new RoundButton(context);
        // Each button is bound to the record as read back from the database, not to the in-memory
        // objects built above.
        LibraryButtons.bindShowToggle(showButton, new ShowDao(context).findShow("show-1"));
        LibraryButtons.bindTopicToggle(topicButton, new TopicRepository(context).findTopic("topic-1"));
        LibraryButtons.bindPlaylistToggle(playlistButton, new PlaylistDao(context).findPlaylist("playlist-1"));
        // The show starts out unfollowed, so its button is not selected before the first click.
        assertFalse(showButton.isSelected());
        showButton.performClick();
        topicButton.performClick();
        playlistButton.performClick();

        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The three writes land asynchronously after the clicks, so the test waits until
                // each query returns exactly one row before it asserts anything.
                return new ShowDao(context).getShows(2).size() == 1 && new TopicRepository(context).getTopics(1).size() == 1
                        && new PlaylistDao(context).getPlaylists(1).size() == 1;
            }
        });
        assertTrue(showButton.isSelected());
        // A favoritedTime above zero shows that the click stamped the follow time on the show, and
        // the next line checks the same for the topic.
        assertTrue(new ShowDao(context).getShows(2).get(0).favoritedTime > 0);
        assertTrue(new TopicRepository(context).getTopics(1).get(0).favoritedTime > 0);
        assertEquals("playlist-1", new PlaylistDao(context).getPlaylists(1).get(0).guid);

        // A second click on the same show button toggles it back, which must remove the show from
        // the getShows(2) result and deselect the button.
        showButton.performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new ShowDao(context).getShows(2).isEmpty();
            }
        });
        assertFalse(showButton.isSelected());
    }
}
