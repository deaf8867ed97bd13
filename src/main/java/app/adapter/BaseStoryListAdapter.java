/*
 * Lists stories in expandable player rows, keeps track of one selected row and can draw a month
 * header above the first story of each month. The base adapter creates and binds holders through
 * createItemHolder and bindItem, which hand off to createStoryViewHolder and bindStoryViewHolder;
 * subclasses override those, hasPlayer and the header and footer hooks. Selection is held in
 * selectedPosition. Both the wrapped click listener and setSelectedPosition update it, and each
 * notifies the old row and the new row so both rebind with the right selected flag. Item ids come
 * from the stories, with fixed ids for the header and footer rows.
 */
package app.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import app.image.PlaybackUtils;
import app.image.PlayerBinder;
import app.media.ItemActionListener;
import app.media.PlayButtonController;
import app.model.Queue;
import com.bratetix.player.common.DateUtils;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.view.DateHeaderView;
import com.bratetix.player.view.ExpandablePlayerCard;
import com.wbez.app.R;

import java.util.Calendar;
import java.util.List;

public abstract class BaseStoryListAdapter extends ExpandableListAdapter<CpmStory, HeaderFooterAdapter.ItemHolder<CpmStory>>
{
    /**
     * Passed to every bound row's button bar as the "more" action, without wrapping.
     */
    private HeaderFooterAdapter.ItemClickListener<CpmStory>      moreListener;
    /**
     * Wraps the caller's selection listener so the selection state is updated before the caller is
     * told of the click.
     */
    private HeaderFooterAdapter.ItemClickListener<CpmStory>      selectionListener;
    /**
     * Adapter position of the highlighted row; bindStoryViewHolder compares each bound position
     * against it.
     */
    private int                              selectedPosition;
    /**
     * Read only when a holder is created, so a change affects only rows whose holders are made
     * afterwards.
     */
    private boolean                          showDateHeaders = true;
    
    public BaseStoryListAdapter(List<CpmStory> list,
                             ItemActionListener downloadBinder,
                             PlayButtonController expandBinder,
                             @Nullable Queue queue,
                             HeaderFooterAdapter.ItemClickListener<CpmStory> moreListener,
                             final HeaderFooterAdapter.ItemClickListener<CpmStory> itemSelectedListener)
    {
        super(list, downloadBinder, expandBinder, queue);
        // Stable ids let the list match rows across data changes; getItemId supplies them.
        setHasStableIds(true);
        // selectedPosition already defaults to 0, so this call finds no change and sends no
        // notifications.
        setSelectedPosition(0);
        this.moreListener = moreListener;
        this.selectionListener = new HeaderFooterAdapter.ItemClickListener<CpmStory>(){
            @Override public void onItemClick(CpmStory item)
            {
                // The old row is notified before selectedPosition moves, so it rebinds as
                // unselected; the new row is notified after the move, so it rebinds as selected.
                notifyItemChanged(selectedPosition);
                selectedPosition = indexOf(item);
                notifyItemChanged(selectedPosition);
                itemSelectedListener.onItemClick(item);
            }};
    }
    
        /**
         * The type argument is passed through, and every type gets the same story holder unless
         * createStoryViewHolder is overridden.
         */
        @Override protected HeaderFooterAdapter.ItemHolder createItemHolder(ViewGroup parent, int type)
        {
            return createStoryViewHolder(parent, type);
        }

        @Override
        public void bindItem(HeaderFooterAdapter.ItemHolder holder, int position, boolean expanded)
        {
            // The cast holds only while holders come from createStoryViewHolder.
            bindStoryViewHolder((StoryViewHolder)holder, position, expanded);
        }
    
    /**
     * Setting the current position again does nothing, which avoids needless rebinds.
     */
    public void setSelectedPosition(int position)
    {
        if(position != selectedPosition)
        {
            notifyItemChanged(selectedPosition);
            selectedPosition = position;
            notifyItemChanged(selectedPosition);
        }
    }
    /**
     * Returns whatever getItemAt gives for the current position.
     */
    public CpmStory getSelectedStory()
    {
        return getItemAt(selectedPosition);
    }

    public int getSelectedPosition()
    {
        return selectedPosition;
    }

    /**
     * Takes effect only for holders created after the call, because each StoryViewHolder copies
     * the flag in its constructor.
     */
    public void setShowDateHeaders(boolean showDateHeaders)
    {
        this.showDateHeaders = showDateHeaders;
    }

    protected StoryViewHolder createStoryViewHolder(ViewGroup parent,
                                                    int viewType)
    {
        // The second argument is always true here, and the third follows hasPlayer, so a subclass
        // can build rows without the player part.
        return new StoryViewHolder(new DateHeaderView(parent.getContext(),
                                                      true,
                                                      hasPlayer()),
                selectionListener,
                true,
                showDateHeaders);
    }
    

    public void bindStoryViewHolder(StoryViewHolder holder,
                                    int position,
                                    boolean expanded)
    {
        // The item one position earlier is passed so the holder can decide whether a month header
        // is due. The row counts as selected when its position equals selectedPosition.
        holder.bindStory(getItemAt(position),
                         getItemAt(position - 1),
                         selectedPosition == position,
                         expanded,
                         moreListener);
    }


    
    /**
     * Scans the items in order and returns the first position whose story guid equals storyId. It
     * returns -1 when storyId is null or empty or when nothing matches. Null items are skipped,
     * but each non-null story must have a guid, since equals is called on it.
     */
    public int indexOfStoryId(String storyId)
    {
        int storyIndex = -1;
        if(!TextUtils.isEmpty(storyId))
        {
            final int count = getItemCount();
            for(int i = 0; i < count; ++i)
            {
                CpmStory story = getItemAt(i);
                if(story != null && story.storyGuid.equals(storyId))
                {
                    storyIndex = i;
                    break;
                }
            }
        }
        return storyIndex;
    }
    
    @Override
    public long getItemId(int position)
    {
        // -1L header, -2L footer, otherwise story id
        if(hasHeader() && position == 0)
        {
            return -1L;
        }
        else if(hasFooter() && position == getItemCount() -1)
        {
            return -2L;
        }
        else
        {
            return getItemAt(position).getId();
        }
    }



    /**
     * Defaults to true and decides whether new rows are built with the player part; subclasses
     * override it.
     */
    public boolean hasPlayer()
    {
        return true;
    }

    /**
     * Binds one story row. Only a DateHeaderView gets its texts and buttons filled in; any other
     * card just records its item.
     */
    public static class StoryViewHolder
        extends HeaderFooterAdapter.ItemHolder<CpmStory>
    {
        private DateHeaderView itemView;
        /**
         * Copied from the adapter's showDateHeaders when the holder is created.
         */
        private boolean      showDate;

        StoryViewHolder(ExpandablePlayerCard view,
                               HeaderFooterAdapter.ItemClickListener<CpmStory> listener,
                               boolean contentRow,
                               boolean showDate)
        {
            // The true flag marks this holder as a content row for the base holder.
            super(view, listener, contentRow);
            if(view instanceof DateHeaderView)
            {
                itemView = (DateHeaderView)view;
            }
            this.showDate = showDate;
        }


        public void bindStory(CpmStory story,
                              @Nullable CpmStory previous,
                              boolean selected,
                              boolean expanded,
                              HeaderFooterAdapter.ItemClickListener<CpmStory> moreListener)
        {
            // The item is set even when the view is not a DateHeaderView, so the base holder still
            // receives the story.
            super.setItem(story);
            if(itemView != null)
            {
                if(story != null) // story may be null
                {
                    itemView.setSelected(selected);
                    itemView.setUpDownVisible(true);
                    itemView.applyPlayerVisible(expanded, false);
                    itemView.setMainBackgroundColor(R.color.white);
                    itemView.setShowTitle(story.show != null ? story.show.title : null);
                    itemView.setTitleText(story.displayTitle);
                    // The publish date is used when it is set, otherwise startTime;
                    // isDifferentMonth uses the same fallback.
                    itemView.setDateDuration(DateUtils.formatDateAndDuration(story.publishDate != null ? story.publishDate.getTime() : story.startTime, 
                                     story.getDurationMinutes()));
                    // date header if needed
                    if(showDate && (previous == null || isDifferentMonth(story, previous)))
                    {
                        // A header is set on the first row, where there is no previous story, and
                        // wherever the previous story falls in another month or year. For example,
                        // two consecutive stories from the same month share one header, which sits
                        // on the first of them.
                        itemView.setDateHeader(story.publishDate);
                    }
                    else
                    {
                        itemView.setDateHeader(null);
                    }
                    // The play position and the length are cast to int before the icon's
                    // completion level is computed.
                    int completionLevel = PlaybackUtils.getCompletionLevel((int) story.playPosition, (int) story.getLength());
                    itemView.setIconState(completionLevel);
                    // The story is passed both as the playable and as its story, with SHOW as the
                    // parent type and the story's show guid, or null, as the parent id.
                    PlayerBinder.bindStoryButtons(itemView.getExpandingButtonView(),
                                           story,
                                           story,
                                           "SHOW",
                                           story.getShowGuidOrNull(),
                                           moreListener);
                }
                else
                {
                    // A null story becomes a placeholder row: never selected, light gray, with
                    // blank texts and no header, and its buttons are not rebound.
                    itemView.setSelected(false);
                    itemView.setMainBackgroundColor(R.color.veryltgray);
                    itemView.setUpDownVisible(true);
                    itemView.setShowTitle("");
                    itemView.setTitleText("");
                    itemView.setDateDuration("");
                    itemView.setDateHeader(null);
                }
            }
        }

        /**
         * Compares the calendar month and year of two stories. Each is taken from publishDate, or
         * from startTime as epoch milliseconds when publishDate is null. The year is checked as
         * well, so the same month in different years counts as different.
         */
        private boolean isDifferentMonth(CpmStory lhs, CpmStory rhs)
        {
            Calendar lhsCal = DateUtils.getCalendar();
            Calendar rhsCal = DateUtils.getCalendar();
            if(lhs.publishDate != null)
            {
                lhsCal.setTime(lhs.publishDate);
            }
            else
            {
                lhsCal.setTimeInMillis(lhs.startTime);
            }
            if(rhs.publishDate != null)
            {
                rhsCal.setTime(rhs.publishDate);
            }
            else
            {
                rhsCal.setTimeInMillis(rhs.startTime);
            }
            return lhsCal.get(Calendar.MONTH) != rhsCal.get(Calendar.MONTH) ||
                    lhsCal.get(Calendar.YEAR) != rhsCal.get(Calendar.YEAR);
        }
    }


}
