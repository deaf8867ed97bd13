/*
 * Shows the stories of a single topic under a header that carries the topic's title, image,
 * play-all, share and library buttons. Selection, month headers and ids come from
 * BaseStoryListAdapter. This class supplies the header, a busy footer shown only while the list is
 * null or empty, and the parent values: TOPIC as the type and the current topic's guid as the id.
 * Play-all subscriptions made while binding the header are collected and released together by
 * disposeSubscriptions.
 */
package app.adapter;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import app.media.ItemActionListener;
import app.media.LibraryButtons;
import app.media.PlayButtonController;
import app.media.PlaybackHelper;
import app.model.Playable;
import app.model.Queue;
import rx.subscriptions.CompositeSubscription;
import com.bratetix.player.common.ShareUtils;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.database.model.CpmTopic;
import com.bratetix.player.view.BusyView;
import com.bratetix.player.view.TopicTitleView;

import java.util.List;
import java.util.Locale;

public class TopicStoryAdapter extends BaseStoryListAdapter
{
    private CpmTopic topic;
    /**
     * Collects the play-all subscriptions. After unsubscribe, RxJava's CompositeSubscription
     * unsubscribes anything added later right away.
     */
    private CompositeSubscription disposables;
    /**
     * Returned by hasPlayer, so it decides whether rows are built with the player part.
     */
    private boolean      playerEnabled;

    public TopicStoryAdapter(List<CpmStory> list,
                             ItemActionListener downloadBinder,
                             PlayButtonController expandBinder,
                             CpmTopic topic,
                             @NonNull Queue queue,
                             HeaderFooterAdapter.ItemClickListener<CpmStory> moreListener,
                             HeaderFooterAdapter.ItemClickListener<CpmStory> storySelectionListener,
                             boolean playerEnabled)
    {
        super(list, downloadBinder, expandBinder, queue,  moreListener, storySelectionListener);
        this.topic = topic;
        disposables = new CompositeSubscription();
        this.playerEnabled = playerEnabled;
    }
    
    public void disposeSubscriptions()
    {
        disposables.unsubscribe();
    }

    /**
     * getTopicGuid reflects the new topic at once, but the header shows it only when onBindHeader
     * runs again.
     */
    public void setTopic(CpmTopic topic)
    {
        this.topic = topic;
    }

    /**
     * Ignores the story and returns the current topic's guid, so the topic must be set before any
     * parent id is asked for.
     */
    public String getTopicGuid(CpmStory story)
    {
        return topic.topicGuid;
    }

    @Override protected boolean hasFooter()
    {
        // The footer exists only while there are no stories and goes away once items arrive.
        return items == null || items.isEmpty();
    }

    @Override public boolean hasPlayer()
    {
        return playerEnabled;
    }

    @Override public String getParentGuid(Playable playable)
    {
        return getTopicGuid((CpmStory)playable);
    }

    @Override public String getParentType(Playable playable)
    {
        return getTypeLabel((CpmStory)playable);
    }

    @Override protected View createHeaderView(ViewGroup parent)
    {
        return new TopicTitleView(parent.getContext());
    }

    @Override protected View createFooterView(ViewGroup parent)
    {
        BusyView footerView = new BusyView(parent.getContext());
        footerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return footerView;
    }

    @Override protected void onBindHeader(View view)
    {
        if(topic != null)
        {
            TopicTitleView topicTitleView = (TopicTitleView)view;
            // Upper-casing uses the device's default locale.
            topicTitleView.setTitle(topic.title.toUpperCase(Locale.getDefault()));
            topicTitleView.setImageGuid(topic.imageId);
            // Each header bind adds a disposable; they are released only through disposeSubscriptions.
            disposables.add(PlaybackHelper.prepareTopic(topicTitleView.getPlayAllButton(), topic).subscribe());
            // The listener reads the topic field when it is clicked, so a later setTopic changes
            // what gets shared.
            topicTitleView.setShareOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    ShareUtils.share(topic.title,
                                     null,
                                     topic.topicGuid,
                                     ShareUtils.ShareType.TOPIC,
                                     v.getContext());                }
            });
            LibraryButtons.bindTopicToggle(topicTitleView.getAddButton(), topic);

            // add to library disabled while the list is empty
            if(items == null || items.isEmpty())
            {
                // Runs after bindTopicToggle, so this null listener replaces any click listener
                // that call set.
                topicTitleView.getAddButton().setOnClickListener(null);
            }
        }
    }

    public String getTypeLabel(CpmStory playable)
    {
        return "TOPIC";
    }

    /**
     * Always true, so position 0 is the header row and gets id -1 from the base getItemId.
     */
    @Override protected boolean hasHeader()
    {
        return true;
    }
}
