/*
 * Lists a show's stories under a header that always describes the show of the first story. A busy
 * indicator is the footer while the list is null or empty. The header's play-all binding is a
 * subscription kept in the adapter's bag, replaced on each header bind and released by
 * clearDisposables. Parent guid and type hooks tie each story to its show, and hasPlayer follows
 * the compact flag.
 */
package app.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import app.media.ItemActionListener;
import app.media.LibraryButtons;
import app.media.PlaybackHelper;
import app.media.PlayButtonController;
import app.model.Playable;
import app.model.Queue;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;
import com.bratetix.player.common.ShareUtils;
import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.database.model.CpmStory;
import com.bratetix.player.view.BusyView;
import com.bratetix.player.view.ShowTitleView;

import java.util.List;

public class StoryBusyAdapter extends BaseStoryListAdapter {

    private final boolean compact;
    private CompositeSubscription disposables;
    private Subscription playAllSubscription;

    public StoryBusyAdapter(List<CpmStory> stories, ItemActionListener itemActionListener, PlayButtonController playButtonController, @NonNull Queue queue,
                         boolean compact, ItemClickListener<CpmStory> moreListener, ItemClickListener<CpmStory> itemSelectedListener) {
        super(stories, itemActionListener, playButtonController, queue, moreListener, itemSelectedListener);
        this.compact = compact;
        disposables = new CompositeSubscription();
    }

    public void clearDisposables() {
        disposables.clear();
    }

    @Nullable
    public CpmShow getFirstShow() {
        // Null when the first data item or its show is null.
        CpmStory story = getDataItem(0);
        return story != null ? story.show : null;
    }

    @Override
    protected boolean hasFooter() {
        // The busy footer shows only while there are no stories and goes away once items arrive.
        return items == null || items.isEmpty();
    }

    @Override
    public boolean hasPlayer() {
        return compact;
    }

    @Override
    public void onBindHeader(View headerView) {
        final CpmShow show = getFirstShow();
        ShowTitleView view = (ShowTitleView) headerView;
        if (show != null) {
            view.setDescription(show.description);
            view.setIconImage(show.imageId);
            // Each header bind replaces the header's subscription in the bag, which clearDisposables
            // releases.
            if (playAllSubscription != null) {
                disposables.remove(playAllSubscription);
            }
            playAllSubscription = PlaybackHelper.bindPlayAllButton(view.getPlayAllButton(), show).subscribe();
            disposables.add(playAllSubscription);
            view.setShareButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the show by title and guid using the tapped view's context.
                    ShareUtils.share(show.title, null, show.guid, ShareUtils.ShareType.SHOW, v.getContext());
                }
            });
            LibraryButtons.bindShowToggle(view.getAddButton(), show);
        } else {
            // Without a show the recycled header is reset instead of keeping the last show's
            // details.
            view.reset();
        }
    }

    @Override
    protected View createHeaderView(ViewGroup parent) {
        return new ShowTitleView(parent.getContext());
    }

    @Override
    protected View createFooterView(ViewGroup parent) {
        View view = new BusyView(parent.getContext());
        // A view created in code has no layout params, so it is given full width and content
        // height here.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    public String parentGuidOf(CpmStory item) {
        // The parent guid is the story's show guid.
        return item.getShowGuidOrNull();
    }

    public String parentTypeOf(CpmStory item) {
        // Stories are always parented to a show here, so the type is constant.
        return "SHOW";
    }

    @Override
    public String getParentGuid(Playable item) {
        // The cast requires each Playable passed in to be a CpmStory.
        return parentGuidOf((CpmStory) item);
    }

    @Override
    public String getParentType(Playable item) {
        return parentTypeOf((CpmStory) item);
    }

    @Override
    protected boolean hasHeader() {
        // The header row is always present, even before any story loads; onBindHeader then resets
        // it.
        return true;
    }

}
