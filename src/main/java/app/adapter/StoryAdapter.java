/*
 * Shows stories as fixed-width ExploreItemView tiles in a HeaderFooterAdapter, binding each
 * through PlayerBinder.bindStory and reporting taps to the click listener. Row ids come from each
 * story's id, and every position reports view type 4.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import app.image.PlayerBinder;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.view.BaseCellView;
import com.bratetix.player.view.ExploreItemView;

import java.util.List;

public class StoryAdapter extends HeaderFooterAdapter<CpmStory, StoryAdapter.StoryViewHolder> {

    private int tileWidth;
    private ItemClickListener<CpmStory> storyClickListener;

    public StoryAdapter(List<CpmStory> stories, int tileWidth, ItemClickListener<CpmStory> storyClickListener) {
        super(stories);
        this.storyClickListener = storyClickListener;
        setHasStableIds(true);
        this.tileWidth = tileWidth;
    }

    @Override
    public long getItemId(int position) {
        // Stable ids use the story's id, so every position passed here must hold a story.
        return getItemAt(position).id;
    }

    @Override
    public StoryViewHolder createItemHolder(ViewGroup parent, int viewType) {
        ExploreItemView rowView = new ExploreItemView(parent.getContext(), tileWidth, false, true, true, 0);
        return new StoryViewHolder(rowView, storyClickListener);
    }

    @Override
    protected void bindItem(StoryViewHolder holder, int position) {
        holder.setItem(getItemAt(position));
    }

    @Override
    public int getItemViewType(int position) {
        return 4;
    }

    static class StoryViewHolder extends ItemHolder<CpmStory> {

        public StoryViewHolder(View rowView, ItemClickListener<CpmStory> itemSelectedListener) {
            super(rowView, itemSelectedListener);
        }

        @Override
        public void setItem(CpmStory item) {
            super.setItem(item);
            // The row view built in createItemHolder is an ExploreItemView; the cast needs it to
            // be a BaseCellView.
            PlayerBinder.bindStory((BaseCellView) itemView, item);
        }

    }
}
