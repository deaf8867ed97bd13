/*
 * Builds a list of content references from local storage and shows it in a PlaylistsAdapter,
 * rebuilding it on every onStart. loadReferences gathers the followed playlists, shows and topics,
 * then adds the parents of stories saved on their own. It then counts, for each reference, the
 * story entries that name it as parent. The narrow flag, the interactive flag and the selected
 * guid survive rebuilds because they are reapplied to each new adapter. A close listener is told
 * once whether the list is empty. Selection by tap or by selectGuid goes to the selection listener
 * with isClosing set to true.
 */
package com.bratetix.player.fragment;

import app.adapter.HeaderFooterAdapter;
import app.adapter.PlaylistsAdapter;

import app.data.PlaylistDao;
import app.data.ShowDao;
import app.data.StoryListDao;
import app.data.StoryRepository;
import app.data.TopicRepository;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratetix.player.database.model.ContentItem;
import com.bratetix.player.database.model.ContentReference;
import com.bratetix.player.database.model.CpmPlaylist;
import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.CpmTopic;
import com.wbez.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the playlists, shows and topics saved to your playlist, each with its number of unplayed
 * stories. A tap, or selectGuid, picks one and tells the selection listener.
 */
public class PlaylistsShowsTopicsFragment extends BaseListFragment<ContentReference, HeaderFooterAdapter.ItemHolder<ContentReference>>
        implements HeaderFooterAdapter.ItemClickListener<ContentReference> {

    public interface SelectionListener {
        void onSelected(ContentReference reference, boolean isClosing);
    }

    public interface CloseListener {
        /**
         * Tells, once the list is known, whether it is empty so the screen should close.
         */
        void onClosed(boolean shouldClose);
    }

    private RecyclerView recyclerView;
    private PlaylistsAdapter adapter;
    private SelectionListener selectionListener;
    private CloseListener closeListener;
    /**
     * Kept so each rebuilt adapter gets the same layout mode.
     */
    private boolean narrow;
    /**
     * Passed to setNotifyOnChange of every adapter built.
     */
    private boolean interactive = true;

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
        // If the list is already built, the listener is told at once; otherwise it waits for the
        // next showReferences.
        if (adapter != null) {
            notifyClosed();
        }
    }

    public void setNarrow(boolean narrow) {
        this.narrow = narrow;
        if (adapter != null) {
            adapter.setNarrow(narrow);
            // notifyDataSetChanged redraws all rows in the new mode.
            adapter.notifyDataSetChanged();
        }
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
        if (adapter != null) {
            adapter.setNotifyOnChange(interactive);
        }
    }

    /**
     * Selects the row of the given playlist, show or topic; false when it is not in the list.
     */
    public boolean selectGuid(String guid) {
        // If called before the first onStart, this builds the list so the guid can be looked up.
        if (adapter == null) {
            showReferences();
        }
        int position = adapter.findPositionById(guid);
        // findPositionById gives -1 for a guid that is not in the list, and then nothing changes.
        if (position == -1) {
            return false;
        }
        // The old selected row is redrawn before the selection moves, so both rows update their
        // highlight.
        adapter.notifyItemChanged(adapter.getSelectedPosition());
        adapter.setSelectedPosition(position);
        adapter.notifyItemChanged(position);
        recyclerView.scrollToPosition(position);
        if (selectionListener != null) {
            selectionListener.onSelected(adapter.getItemAt(position), true);
        }
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stories_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.storiesList);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        showReferences();
    }

    private void showReferences() {
        // The selected guid, not the position, is carried over, since a reloaded list can move the
        // row or drop it.
        String selectedGuid = null;
        if (adapter != null && adapter.getItemAt(adapter.getSelectedPosition()) != null) {
            selectedGuid = adapter.getItemAt(adapter.getSelectedPosition()).getGuid();
        }
        // A new adapter is built on each call, so the rows reflect what was saved since the last
        // start.
        adapter = new PlaylistsAdapter(loadReferences(getActivity()), true, this, null);
        adapter.setSelectedPosition(adapter.findPositionById(selectedGuid));
        adapter.setNarrow(narrow);
        adapter.setNotifyOnChange(interactive);
        recyclerView.setAdapter(adapter);
        if (closeListener != null) {
            notifyClosed();
        }
    }

    private void notifyClosed() {
        CloseListener listener = closeListener;
        // The listener is cleared before it is called, so each listener set hears only once. For
        // example, it gets true when dataCount is 0.
        closeListener = null;
        listener.onClosed(adapter.dataCount() == 0);
    }

    private static List<ContentReference> loadReferences(Context context) {
        List<ContentReference> references = new ArrayList<>();
        // Followed playlists, shows and topics come first, in that order.
        for (CpmPlaylist playlist : new PlaylistDao(context).getPlaylists(1)) {
            references.add(new ContentReference(playlist));
        }
        for (CpmShow show : new ShowDao(context).getShows(2)) {
            references.add(new ContentReference(show));
        }
        for (CpmTopic topic : new TopicRepository(context).getTopics(1)) {
            references.add(new ContentReference(topic));
        }
        // and the parents of stories added on their own, though not followed themselves
        StoryListDao relations = new StoryListDao(context);
        // A parent found for a story item is added only when it exists and is not yet in the list,
        // so a playlist with three such stories appears once.
        for (ContentItem item : relations.getStoryItems(1, false, false, null)) {
            CpmPlaylist playlist = new PlaylistDao(context).findPlaylist(item.getSourceGuid());
            addParent(references, playlist != null ? new ContentReference(playlist) : null);
        }
        for (ContentItem item : relations.getStoryItems(2, false, false, null)) {
            CpmTopic topic = new TopicRepository(context).findTopic(item.getSourceGuid());
            addParent(references, topic != null ? new ContentReference(topic) : null);
        }
        for (CpmStory story : new StoryRepository(context).getStoriesByFlags(16)) {
            CpmShow show = new ShowDao(context).findShow(story.getShowGuidOrNull());
            addParent(references, show != null ? new ContentReference(show) : null);
        }

        // Collects one parent guid per matching story entry, so the same guid can appear many
        // times.
        List<String> unplayedParents = new ArrayList<>();
        for (int relationType = 1; relationType <= 2; relationType++) {
            for (ContentItem item : relations.getStoryItems(relationType, false, true, null)) {
                unplayedParents.add(item.getSourceGuid());
            }
        }
        for (CpmStory story : new StoryRepository(context).getStoriesByFlags(48)) {
            unplayedParents.add(story.getShowGuidOrNull());
        }
        // Each match adds one. A show named by three entries gets three increments, and a null
        // parent guid never equals a reference guid.
        for (ContentReference reference : references) {
            for (String parentGuid : unplayedParents) {
                if (reference.getGuid().equals(parentGuid)) {
                    reference.incrementPlayCount();
                }
            }
        }
        return references;
    }

    private static void addParent(List<ContentReference> references, @Nullable ContentReference parent) {
        // contains relies on ContentReference's equals, so that method decides what counts as a
        // duplicate.
        if (parent != null && !references.contains(parent)) {
            references.add(parent);
        }
    }

    @Override
    public void onItemClick(ContentReference reference) {
        if (selectionListener != null) {
            selectionListener.onSelected(reference, true);
        }
    }

    @Override
    protected HeaderFooterAdapter getAdapterBase() {
        return adapter;
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
