/*
 * Lists shows as selectable, expandable ShowView rows with a letter header at each new initial and
 * section titles for a fast scroller. A row click moves the selection, redraws the old and new
 * rows and forwards the show, while the more button goes to its own listener. Expanding a row
 * binds its play-all button through PlaybackHelper. Only the most recently expanded row keeps that
 * subscription in the adapter's bag, until clearDisposables releases it. Stable ids are taken from
 * each show's guid.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import binding.HtmlUtils;
import app.media.LibraryButtons;
import app.media.PlaybackHelper;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;
import com.bratetix.player.common.ShareUtils;
import com.bratetix.player.database.model.CpmShow;
import com.bratetix.player.view.FastScroller;
import com.bratetix.player.view.RoundButton;
import com.bratetix.player.view.ShowView;

import java.util.List;

public class ShowAdapter extends SelectableListAdapter<CpmShow, ShowAdapter.ShowViewHolder> implements FastScroller.SectionTitleProvider {

    private ItemClickListener<CpmShow> moreListener;
    private ItemClickListener<CpmShow> selectionListener;
    private int selectedPosition;
    private boolean narrow;
    private boolean compact;
    /**
     * The play-all subscription of the row expanded last, kept so the next expansion can drop it.
     */
    private Subscription currentSubscription;
    private CompositeSubscription disposables;

    public ShowAdapter(List<CpmShow> items, boolean compact, ItemClickListener<CpmShow> moreListener, ItemClickListener<CpmShow> itemSelectedListener) {
        super(items);
        setHasStableIds(true);
        setSelectedPosition(0);
        disposables = new CompositeSubscription();
        this.compact = compact;
        this.moreListener = moreListener;
        // The wrapper calls itemSelectedListener on every click without a switch, so that listener
        // has to be supplied.
        selectionListener = new ItemClickListener<CpmShow>() {
            @Override
            public void onItemClick(CpmShow item) {
                notifyItemChanged(selectedPosition);
                selectedPosition = indexOf(item);
                notifyItemChanged(selectedPosition);
                itemSelectedListener.onItemClick(item);
            }
        };
    }

    /**
     * CompositeSubscription.clear unsubscribes all held subscriptions and keeps the bag usable.
     */
    public void clearDisposables() {
        disposables.clear();
    }

    /**
     * Only stores the index; rows are not redrawn.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setNarrow(boolean narrow) {
        this.narrow = narrow;
    }

    @Override
    protected ShowViewHolder createItemHolder(ViewGroup parent, int viewType) {
        ShowView rowView = new ShowView(parent.getContext(), compact, false);
        return new ShowViewHolder(rowView, selectionListener);
    }

    @Override
    public void bindItem(ShowViewHolder holder, int position, boolean expanded) {
        holder.bind(getItemAt(position), getItemAt(position - 1), selectedPosition == position, narrow, expanded, moreListener);
    }

    @Override
    protected void bindExpandedItem(ShowViewHolder holder, CpmShow show, boolean isExpanding) {
        // Collapsing does nothing, so a play-all subscription stays until another row expands or
        // clearDisposables runs.
        if (isExpanding) {
            if (currentSubscription != null) {
                // CompositeSubscription.remove also unsubscribes the removed subscription, so the
                // earlier row's play-all button stops being updated.
                disposables.remove(currentSubscription);
            }
            currentSubscription = PlaybackHelper.bindPlayAllButton(holder.view.getPlayAllButton(), show).subscribe();
            disposables.add(currentSubscription);
        }
    }

    @Override
    public String getSectionTitle(int position) {
        // Gives the fast scroller the same letter used for the row headers.
        return getItemAt(position).titleLetter;
    }

    /**
     * Returns the position of the first show whose id equals showGuid, or -1 for an empty or null
     * id or no match.
     */
    public int findPositionById(String showGuid) {
        if (!TextUtils.isEmpty(showGuid)) {
            int itemCount = getItemCount();
            for (int i = 0; i < itemCount; i++) {
                CpmShow item = getItemAt(i);
                if (item != null && item.guid.equals(showGuid)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public long getItemId(int position) {
        // Derived from the guid so a show keeps its id across reloads; every row needs a non-null
        // guid.
        return getItemAt(position).guid.hashCode();
    }

    static class ShowViewHolder extends ItemHolder<CpmShow> {

        private ShowView view;

        public ShowViewHolder(ShowView rowView, ItemClickListener<CpmShow> itemSelectedListener) {
            super(rowView, itemSelectedListener);
            this.view = rowView;
        }

        public void bind(final CpmShow item, CpmShow prevItem, boolean selected, boolean narrow, boolean expanded, final ItemClickListener<CpmShow> moreListener) {
            super.setItem(item);
            view.setSelected(selected);
            view.setIsNarrow(narrow);
            view.setTitle(item.title);
            // Markup is stripped before the teaser is parsed as HTML.
            view.setTeaser(HtmlUtils.fromHtml(HtmlUtils.stripMarkup(item.teaser)));
            view.setShowHide(expanded);
            final Context context = view.getContext();
            RoundButton addButton = view.getAddButton();
            // The add button may be absent from the view, so it is bound only when present.
            if (addButton != null) {
                LibraryButtons.bindShowToggle(addButton, item);
            }
            view.setShareButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shares the show by title and guid as a SHOW share.
                    ShareUtils.share(item.title, null, item.guid, ShareUtils.ShareType.SHOW, context);
                }
            });
            // Without a more listener, no listener is set on the more button.
            if (moreListener != null) {
                view.setMoreButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        moreListener.onItemClick(item);
                    }
                });
            }
            view.setImageGuid(item.imageId);
            // Example: letters A, A, B print a header on the first and third rows only.
            if (prevItem != null && prevItem.titleLetter.equals(item.titleLetter)) {
                view.setHeader(null);
            } else {
                view.setHeader(item.titleLetter);
            }
        }

    }
}
