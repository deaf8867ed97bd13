/*
 * Lists content items as expandable explore rows, optionally grouped under upper-cased show-title
 * headers and followed by a see-full-list footer. Creation and binding pass from the base adapter
 * into createExploreViewHolder and bindExploreViewHolder. The latter passes each item together
 * with the one before it, so ExploreViewHolder can decide where a new show group begins. Each
 * row's play controls are bound with the item's type and show guid, the same values getParentType
 * and getParentGuid report for a Playable. The footer exists only when a see-all listener was
 * given, and its id comes from that listener.
 */
package app.adapter;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.media.ItemActionListener;
import app.media.PlayButtonController;
import app.model.Playable;
import app.model.Queue;
import app.image.PlaybackUtils;
import app.image.PlayerBinder;
import com.bratetix.player.database.model.ContentItem;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.view.GroupHeaderListView;
import com.wbez.app.R;

import java.util.List;
import java.util.Locale;

public class ExploreAdapter extends BaseExploreAdapter<ContentItem>
{
    /**
     * Turns on the show-group headers and is also passed to each row view when it is created.
     */
    private boolean showFullList;
    /**
     * Passed only to each row view when it is created.
     */
    private boolean showDuration;
    /**
     * Handed to each row's button bar as the "more" action.
     */
    private HeaderFooterAdapter.ItemClickListener<ContentItem> moreClickListener;
    /**
     * When non-null, the footer row is shown and a click on it calls this listener.
     */
    private View.OnClickListener seeAllListener;

    @Override
    protected void bindExploreHolder(BaseExploreAdapter.BaseExploreViewHolder holder,
                                     int position,
                                     boolean expanded,
                                     boolean selected,
                                     boolean editing,
                                     boolean checked,
                                     boolean swiped,
                                     View.OnClickListener checkListener,
                                     View.OnClickListener swipeListener)
    {
        // The cast holds because every holder comes from createExploreViewHolder.
        bindExploreViewHolder((ExploreViewHolder)holder,
                              position,
                              expanded,
                              selected,
                              editing,
                              checked,
                              swiped,
                              checkListener,
                              swipeListener);
    }

    @Override public HeaderFooterAdapter.ItemHolder createItemHolder(ViewGroup parent, int type)
    {
        return createExploreViewHolder(parent, type);
    }

    /**
     * The playable must be a ContentItem, and the result is that item's show guid.
     */
    @Override public String getParentGuid(Playable playable)
    {
        return getShowGuid((ContentItem)playable);
    }

    /**
     * The playable must be a ContentItem, and the result is its type string, the same value used
     * when binding the row's buttons.
     */
    @Override public String getParentType(Playable playable)
    {
        return getStoryParent((ContentItem)playable);
    }

    public ExploreAdapter(List<ContentItem> list,
                          boolean showFullList,
                          boolean showDuration,
                          ItemActionListener downloadBinder,
                          PlayButtonController expandBinder,
                          @NonNull Queue queue,
                          BaseExploreAdapter.BaseExploreBinder<ContentItem> binder,
                          HeaderFooterAdapter.ItemClickListener<ContentItem> listener,
                          HeaderFooterAdapter.ItemClickListener<ContentItem> moreClickListener,
                          View.OnClickListener seeAllListener)
    {
        super(list, downloadBinder, expandBinder, queue, binder, listener);
        // Ids come from getItemId, which uses the content item ids plus an id for the footer.
        setHasStableIds(true);
        this.showFullList = showFullList;
        this.showDuration = showDuration;
        this.moreClickListener = moreClickListener;
        this.seeAllListener = seeAllListener;
    }
    
    /**
     * Matches the guid of each item's story; items and their stories must be non-null. Returns the
     * first match or -1.
     */
    public int indexOfStoryGuid(String storyGuid)
    {
        int index = -1;
        if(!TextUtils.isEmpty(storyGuid))
        {
            int size = items != null ? items.size() : 0;
            for(int i = 0; i < size; ++i)
            {
                if(items.get(i).getStory().getPlayableId().equals(storyGuid))
                {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Ties the footer to the see-all listener, so passing null hides the footer.
     */
    @Override  protected boolean hasFooter()
    {
        return seeAllListener != null;
    }

    @Override protected View createFooterView(ViewGroup parent)
    {
        // Inflated without attaching to the parent, leaving the list to add the view itself.
        View footerView = LayoutInflater.from(parent.getContext())
                                        .inflate(R.layout.see_full_list, parent, false);
        footerView.setOnClickListener(seeAllListener);
        return footerView;
    }


    @Override public long getItemId(int position)
    {
        ContentItem contentItem = getItemAt(position);
        // A row with no content item gets the see-all listener's hash code as its id, so that row
        // keeps one id for as long as the listener is the same object.
        return contentItem != null ? contentItem.getId() : seeAllListener.hashCode();
    }

    /**
     * The type is ignored: every row uses a GroupHeaderListView built with the adapter's full-list
     * and duration flags.
     */
    public ExploreViewHolder createExploreViewHolder(ViewGroup parent,
                                                     int type)
    {
        return new ExploreViewHolder(new GroupHeaderListView(parent.getContext(),
                                                          showFullList,
                                                          showDuration),
                                     binder,
                                     itemListener);
    }

    protected void bindExploreViewHolder(ExploreViewHolder holder,
                                         int position,
                                         boolean expanded,
                                         boolean selected,
                                         boolean editing,
                                         boolean checked,
                                         boolean swiped,
                                         View.OnClickListener checkListener,
                                         View.OnClickListener swipeListener)
    {
        // The item at position - 1 is passed so the holder can compare show guids and start a new
        // header only where the show changes.
        holder.bindHolder(getItemAt(position),
                          getItemAt(position - 1),
                          showFullList,
                          selected,
                          editing,
                          expanded,
                          checked,
                          swiped,
                          checkListener,
                          swipeListener,
                          moreClickListener);
    }

    /**
     * Returns the item's type string unchanged.
     */
    public String getStoryParent(ContentItem contentItem)
    {
        return contentItem.getType();
    }

    public String getShowGuid(ContentItem contentItem)
    {
        return contentItem.getShowGuid();
    }

    /**
     * The cast to GroupHeaderListView in bindHolder holds because createExploreViewHolder builds
     * only that view.
     */
    static class ExploreViewHolder extends BaseExploreAdapter.BaseExploreViewHolder<ContentItem>
    {
        public ExploreViewHolder(GroupHeaderListView itemView,
                                 BaseExploreAdapter.BaseExploreBinder<ContentItem> binder,
                                 HeaderFooterAdapter.ItemClickListener<ContentItem> listener)
        {
            super(itemView, listener, binder);
        }

        protected void bindHolder(ContentItem contentItem,
                                  ContentItem previousItem,
                                  boolean showFullList,
                                  boolean selected,
                                  boolean editing,
                                  boolean expanded,
                                  boolean checked,
                                  boolean swiped,
                                  View.OnClickListener checkListener,
                                  View.OnClickListener swipeListener,
                                  HeaderFooterAdapter.ItemClickListener<ContentItem> moreClickListener)
        {
            CpmStory story = contentItem.getStory();
            String header = null;
            // A header goes on the first item and wherever the show guid differs from the previous
            // item's. For example, items from shows X, X and Y get headers on the first and third
            // rows. The previous item must have a non-null show guid.
            if(showFullList && (previousItem == null || !previousItem.getShowGuid().equals(contentItem.getShowGuid())))
            {
                // Upper-casing uses the device's default locale.
                header = contentItem.getShowTitle().toUpperCase(Locale.getDefault());
            }

            // The play position and length are cast to int.
            int completionLevel = PlaybackUtils.getCompletionLevel((int)contentItem.getPlayPosition(),
                                                                   (int)contentItem.getLength());

            // The row's buttons get the content item as the playable, its story, and the item's
            // type and show guid as the parent type and parent id.
            PlayerBinder.bindStoryButtons(((GroupHeaderListView)itemView).getExpandingButtonView(),
                                   contentItem,
                                   story,
                                   contentItem.getType(),
                                   contentItem.getShowGuid(),
                                   moreClickListener);

            // The computed completion level and the header, which may be null, go to the base
            // holder along with the row's state flags and listeners.
            super.bindStoryView(contentItem,
                                story,
                                completionLevel,
                                header,
                                selected,
                                editing,
                                expanded,
                                checked,
                                swiped,
                                checkListener,
                                swipeListener);
        }
    }


}
