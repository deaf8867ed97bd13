/*
 * Lists topics, each followed by its on-demand stories, as one flat list of ExploreItems, with
 * topic rows of type 8 and story rows of type 5. buildItems merges the two input lists once, in
 * the constructor. The view type, id and fast-scroll section title at a position all come from the
 * ExploreItem there. Topic clicks go through a wrapper that moves the selected position and
 * refreshes both affected rows before the caller's listener runs, and the selected topic shows a
 * status line. Story rows are built as TopicStoryView cards, and bindExpandedItem wires the shared
 * play and download controllers into an expanded card.
 */
package app.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.image.PlaybackUtils;
import app.image.PlayerBinder;
import app.media.ItemActionListener;
import app.media.PlayButtonController;
import com.bratetix.player.common.DateUtils;
import com.bratetix.player.common.ShareUtils;
import com.bratetix.player.database.model.Identifiable;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.CpmTopic;
import com.bratetix.player.database.model.OnDemandItem;
import com.bratetix.player.view.CpmImageView;
import com.bratetix.player.view.ExpandablePlayerCard;
import com.bratetix.player.view.FastScroller;
import com.bratetix.player.view.TopicStoryView;
import com.bratetix.player.view.player.PlayerControls;
import com.wbez.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TopicAdapter
        extends SelectableListAdapter
        implements FastScroller.SectionTitleProvider
{
    /**
     * Optional; when null, expanded story cards get no download wiring.
     */
    private ItemActionListener                          downloadBinder;
    /**
     * Optional; when null, expanded story cards get no play wiring.
     */
    private PlayButtonController                     expandBinder;
    /**
     * Receives the actions from the buttons on story rows.
     */
    private HeaderFooterAdapter.ItemClickListener<ExploreItem> storyClickListener;
    /**
     * Wraps the caller's topic listener and is given to every bound topic row.
     */
    private OnTopicClickListener                        selectionListener;
    /**
     * Adapter position of the selected topic row; it starts at 0.
     */
    private int                                         selectedPosition;

    /**
     * Chooses the narrow title layout when topic rows are bound. It is read at bind time, so
     * existing rows change only when they rebind.
     */
    private boolean narrow;
    /**
     * Passed to each TopicStoryView when it is created.
     */
    private boolean      compactMode;

    public TopicAdapter(@NonNull List<CpmTopic> topics,
                        @Nullable List<OnDemandItem> items,
                        boolean compactMode,
                        ItemActionListener downloadBinder,
                        PlayButtonController expandBinder,
                        HeaderFooterAdapter.ItemClickListener<ExploreItem> storyClickListener,
                        @NonNull final OnTopicClickListener listener)
    {
        // The item list is built once here, so later changes to the topic or on-demand lists do
        // not show up in the adapter.
        super(buildItems(topics, items));
        setHasStableIds(true);
        this.compactMode = compactMode;
        this.downloadBinder = downloadBinder;
        this.expandBinder = expandBinder;
        this.storyClickListener = storyClickListener;
        this.selectionListener = new OnTopicClickListener(){
            @Override public void onTopicClick(CpmTopic topic, int position)
            {
                // The old row rebinds as unselected and the new row as selected; the position
                // comes from the clicked holder.
                notifyItemChanged(selectedPosition);
                selectedPosition = position;
                notifyItemChanged(selectedPosition);
                listener.onTopicClick(topic, position);
            }};
    }

    /**
     * A single-pass merge that expects onDemands to be grouped by topic in the same order as
     * topics. After each topic it takes the consecutive on-demand items whose topicGuid matches
     * and stops at the first that does not. Example: topics A and B with on-demands a1, a2, b1
     * give A, a1, a2, B, b1. With on-demands b1, a1 instead, A takes nothing and B takes only b1,
     * so a1 is left out.
     */
    private static List<ExploreItem> buildItems(@NonNull List<CpmTopic> topics, @Nullable List<OnDemandItem> onDemands)
    {
        List<ExploreItem> items = new ArrayList<>();
        int onDemandIndex = 0;
        for(CpmTopic topic : topics)
        {
            items.add(new ExploreItem(topic));
            // add the onDemands that follow this topic in the onDemands list
            if(onDemands != null && !onDemands.isEmpty())
            {
                while(onDemandIndex < onDemands.size())
                {
                    OnDemandItem item = onDemands.get(onDemandIndex);
                    if(item.topicGuid.equals(topic.topicGuid))
                    {
                        // don't include episodes with null/empty story guids
                        if(!TextUtils.isEmpty(item.storyGuid))
                        {
                            items.add(new ExploreItem(item));
                        }
                        // The index advances even for skipped items, so an item with an empty
                        // guid is dropped and never matched again.
                        ++onDemandIndex;
                    }
                    else
                    {
                        break;
                    }
                }
            }
        }
        return items;
    }

    public void setNarrow(boolean narrow)
    {
        this.narrow = narrow;
    }


    /**
     * Goes around the base class's creation path so each type gets its own kind of view.
     */
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type)
    {
        return createViewHolderForType(parent, type);
    }


    /**
     * Uses the same creation path as onCreateViewHolder, for callers that go through createHolder.
     */
    @Override public HeaderFooterAdapter.ItemHolder createHolder(ViewGroup parent, int type)
    {
        return createViewHolderForType(parent, type);
    }

    @Override protected HeaderFooterAdapter.ItemHolder createItemHolder(ViewGroup parent, int type)
    {
        return createTopicView(parent, type);
    }

    public HeaderFooterAdapter.ItemHolder createViewHolderForType(ViewGroup parent,
                                                      int type)
    {
        // Type 8 inflates the topic layout; every other type builds a TopicStoryView using
        // compactMode.
        View view = type == 8
                ? LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.topic_item_view, parent, false)
                : new TopicStoryView(parent.getContext(), compactMode);
        return new TopicViewHolder(view, type);
    }

    /**
     * Returns null; onCreateViewHolder and createHolder go through createViewHolderForType
     * instead.
     */
    protected TopicViewHolder createTopicView(ViewGroup parent, int viewType)
    {
        return null;
    }

    @Override public void bindItem(HeaderFooterAdapter.ItemHolder holder, int position, boolean expanded)
    {
        // The cast holds because holders come from createViewHolderForType.
        bindTopicItem((TopicViewHolder)holder, position, expanded);
    }

    public void bindTopicItem(TopicViewHolder holder, int position, boolean expanded)
    {
        // Dispatches on the item's own view type; rows of types other than 5 and 8 are left
        // unbound.
        ExploreItem item = (ExploreItem)getItemAt(position);
        switch(item.viewType)
        {
            case 5:
                holder.bindStory(item, expanded, storyClickListener);
                break;
            case 8:
                holder.bindTopic(item, narrow, selectionListener);
                // Only the row at selectedPosition shows its status line; the other rows hide it
                // but keep its space.
                holder.setStatusVisible(position == selectedPosition);
                break;
        }
    }

    @Override protected void bindExpandedItem(HeaderFooterAdapter.ItemHolder holder, Identifiable model, boolean expanded)
    {
        // The model is expected to be a story entry, because bindTopicButtons reads its on-demand
        // story.
        bindTopicButtons((TopicViewHolder)holder, ((ExploreItem)model), expanded);
    }

    protected void bindTopicButtons(TopicViewHolder holder, final ExploreItem item, boolean expanded)
    {
        // Views that are not expandable cards are left alone.
        if(holder.itemView instanceof ExpandablePlayerCard)
        {
            ExpandablePlayerCard card = ((ExpandablePlayerCard)holder.itemView);
            PlayerControls buttons = card.getExpandingButtonView();

            CpmStory story = item.onDemand.story;
            if(expandBinder != null)
            {
                expandBinder.setSmallPlayer(buttons);
                expandBinder.setPlayable(story, story.getAvailabilityState(), false);
            }
            if(downloadBinder != null)
            {
                downloadBinder.setDownloadButton(buttons.getDownloadButton());
                // The download is tagged with TOPIC as the parent type and the on-demand item's
                // topic guid as the parent id.
                downloadBinder.setDownloadItem(story, "TOPIC", item.onDemand.topicGuid);
            }
        }
    }

    /**
     * Returns the position of the first topic row whose guid equals topicId, or -1 for a null or
     * empty id or when nothing matches. Story rows are skipped because their topic is null. The
     * index == -1 test in the loop condition ends the scan at the first match.
     */
    public int indexOfTopicId(String topicId)
    {
        int index = -1;
        if(!TextUtils.isEmpty(topicId))
        {
            final int count = getItemCount();
            for(int i = 0; i < count && index == -1; ++i)
            {
                ExploreItem item = (ExploreItem)getItemAt(i);
                if(item.topic != null && item.topic.topicGuid.equals(topicId))
                {
                    index = i;
                }
            }
        }
        return index;
    }

    @Override public int getItemViewType(int position)
    {
        // Types come straight from ExploreItem, so they match the checks in
        // createViewHolderForType and TopicViewHolder.
        return ((ExploreItem)getItemAt(position)).viewType;
    }

    @Override public long getItemId(int position)
    {
        // Returns the hashed guid id, which setHasStableIds relies on.
        return ((ExploreItem)getItemAt(position)).getId();
    }

    @Override
    public String getSectionTitle(int position)
    {
        // Story rows return their topic's letter, so fast scrolling shows the same title across a
        // topic and its stories.
        return ((ExploreItem)getItemAt(position)).headerLetter;
    }

    public int getSelectedPosition()
    {
        return selectedPosition;
    }

    /**
     * Unlike the click wrapper, this only stores the value and sends no change notifications, so
     * callers must refresh the rows themselves.
     */
    public void setSelectedPosition(int selectedPosition)
    {
        this.selectedPosition = selectedPosition;
    }


    public interface OnTopicClickListener
    {
        void onTopicClick(CpmTopic topic, int position);
    }

    /**
     * Holds either a topic row or a story row, fixed by the type given at creation; each bind
     * method throws if it is called for the other type.
     */
    static public class TopicViewHolder
        extends HeaderFooterAdapter.ItemHolder<ExploreItem>
    {
        private View     rootView;
        private CpmImageView imageView;
        private TextView titleView;
        private TextView narrowTitleView;
        private View     statusLine;
        /**
         * Fixed at creation and checked by bindTopic and bindStory.
         */
        private int      viewType;

        public TopicViewHolder(View itemView, int viewType)
        {
            super(itemView);
            this.rootView = itemView;
            this.viewType = viewType;
            // Only topic rows look up their subviews. For story rows these fields stay null, and
            // rootView is used as a TopicStoryView.
            switch(viewType)
            {
                case 8:
                    imageView = (CpmImageView)itemView.findViewById(R.id.topicImage);
                    titleView = (TextView)itemView.findViewById(R.id.topicTitle);
                    narrowTitleView = (TextView)itemView.findViewById(R.id.topicTitleNarrow);
                    statusLine = itemView.findViewById(R.id.statusLine);
                    break;
            }
        }

        public void setStatusVisible(boolean visible)
        {
            // For story rows statusLine is null, and this does nothing.
            if(statusLine != null)
            {
                statusLine.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        }

        public void bindTopic(ExploreItem item,
                                     boolean narrowFormat,
                                     @NonNull final OnTopicClickListener listener)
        {
            // The item is recorded before the type check, so a mismatched call stores it and then
            // throws.
            super.setItem(item);
            if(viewType != 8)
            {
                throw new IllegalStateException("Binding topic to a non-topic view");
            }
            final CpmTopic topic = item.topic;
            rootView.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    // getLayoutPosition is read at click time, so the reported position follows
                    // the row's current place rather than where it was bound.
                    listener.onTopicClick(topic, getLayoutPosition());
                }
            });
            imageView.setImageGuid(topic.imageId);
            if(narrowFormat)
            {
                narrowTitleView.setText(topic.title.toUpperCase(Locale.getDefault()));
                narrowTitleView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
            }
            else
            {
                titleView.setText(topic.title.toUpperCase(Locale.getDefault()));
                titleView.setVisibility(View.VISIBLE);
                // In wide mode the narrow title is hidden only when the layout has one.
                if(narrowTitleView != null)
                {
                    narrowTitleView.setVisibility(View.GONE);
                }
            }
        }

        public void bindStory(ExploreItem item,
                                     boolean expanded,
                                     HeaderFooterAdapter.ItemClickListener<ExploreItem> listener)
        {
            super.setItem(item);
            if(viewType != 5)
            {
                throw new IllegalStateException("Binding story to a non-story view");
            }
            OnDemandItem onDemand = item.onDemand;
            TopicStoryView itemView = (TopicStoryView)rootView;
            itemView.setTitles(onDemand.displayTitle, onDemand.showTitle);
            // The duration is shown in minutes next to the date, and the publish date is used
            // instead of startTime when present.
            long duration = onDemand.getDuration(TimeUnit.MINUTES);
            itemView.setDateDuration(DateUtils.formatDateAndDuration(onDemand.publishDate != null ? onDemand.publishDate.getTime() : onDemand.startTime, duration));
            // Completion uses the play position and the duration in milliseconds, both cast to
            // int.
            int completionLevel = PlaybackUtils.getCompletionLevel((int) onDemand.playPosition, (int) onDemand.getDurationMillis());
            itemView.setIconState(completionLevel);
            itemView.applyPlayerVisible(expanded, false);
            PlayerControls downloadButtons = itemView.getExpandingButtonView();
            // The buttons get the entry itself as the playable, along with the item's relation,
            // story title and guid, TOPIC as the share type and the story click listener.
            PlayerBinder.bindItemButtons(downloadButtons,
                                         item,
                                         onDemand.relation,
                                         onDemand.storyTitle,
                                         onDemand.storyGuid,
                                         ShareUtils.ShareType.TOPIC,
                                         listener);
        }
    }
}
