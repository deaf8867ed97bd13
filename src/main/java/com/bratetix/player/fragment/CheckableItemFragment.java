/*
 * Hosts a vertical RecyclerView of Playable items backed by a BaseExploreAdapter, with a loading
 * state, swipe menus and an edit bar. showLoading detaches the adapter and shows a progress bar.
 * showAdapter attaches a new adapter and replays the edit mode that setEditMode last stored in
 * pendingState. setEditMode turns the mode bits into the visibility of the download and remove
 * buttons and slides the edit bar in or out. While a row is swiped a red rectangle is drawn behind
 * it, and while the item animator runs a decoration paints red into the gap between rows moving
 * apart. Most methods fetch the adapter from the RecyclerView on each call, so onCreateView must
 * already have run.
 */
package com.bratetix.player.fragment;

import app.adapter.BaseExploreAdapter;
import app.adapter.HeaderFooterAdapter;
import app.image.ViewAnimations;
import app.model.Playable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bratetix.player.view.PlayAllButtonTextView;
import com.wbez.app.R;

/**
 * A list fragment with an "edit" mode, which shows a bar with download and remove buttons for the selected items.
 */
public class CheckableItemFragment extends BaseListFragment<Playable, BaseExploreAdapter.Holder<Playable>> {
    private RecyclerView recyclerView;
    private ViewGroup editBar;
    private View downloadButton, removeButton;
    private ProgressBar progressBar;
    /**
     * The mode is read as bits: bit 1 shows remove and bit 2 shows download. For example, mode 2
     * passes (2 & 2) != 0 and shows download, but (2 & 1) == 0 hides remove.
     */
    private int selectionMode = 0; // 0 - no selection, 1 - delete only, 2 - download only, 3 - both
    /**
     * The last state bundle given to setEditMode. A later showAdapter replays it with
     * selectionMode once a non-null adapter is attached, then sets it back to null.
     */
    private Bundle pendingState;
    private PlayAllButtonTextView playAllButton;
    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            final BaseExploreAdapter adapter = (BaseExploreAdapter) recyclerView.getAdapter();
            adapter.clearSelection();
        }
    };
    private View.OnClickListener removeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            final BaseExploreAdapter adapter = (BaseExploreAdapter) recyclerView.getAdapter();
            int selectedCount = adapter.getSelectedCount();
            // Exactly one selected item uses the singular title. Any other count is formatted into
            // the plural string, so 3 selected items gives removeSelectedItems with 3. The dialog
            // cannot be cancelled by back or an outside tap. Items are removed only on the
            // positive button, and the adapter is fetched again at that moment.
            new AlertDialog.Builder(getActivity())
                    .setTitle(selectedCount == 1 ? getString(R.string.removeOneItem) :
                            getString(R.string.removeSelectedItems, selectedCount))
                    .setCancelable(false)
                    .setPositiveButton(R.string.remove,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ((BaseExploreAdapter) recyclerView.getAdapter()).removeSelected();
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            null).show();
        }
    };

    @Override
    public HeaderFooterAdapter getAdapterBase() {
        // Returns the same object as getAdapter, which is null before showAdapter and after
        // showLoading.
        return getAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checkable_items, container, false);
        editBar = (ViewGroup) view.findViewById(R.id.editbar);
        downloadButton = editBar.findViewById(R.id.download);
        removeButton = editBar.findViewById(R.id.remove);
        playAllButton = (PlayAllButtonTextView) view.findViewById(R.id.playAllButton);
        progressBar = (ProgressBar) view.findViewById(R.id.listBusy);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerlistView);
        recyclerView.setHasFixedSize(false);
        recyclerView.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.white));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Both helpers attach to recyclerView, so they must run after it is found above.
        setupSwipe();
        setupDecoration();
        return view;
    }

    public PlayAllButtonTextView getPlayAllButton() {
        return playAllButton;
    }

    public BaseExploreAdapter getAdapter() {
        // Null while loading or before any adapter is shown. If a different adapter type has been
        // set, the cast throws.
        return (BaseExploreAdapter) recyclerView.getAdapter();
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Checks the selection, not the item count: a full list with nothing selected still reports
     * empty.
     */
    public boolean isEmpty() {
        final BaseExploreAdapter adapter = getAdapter();
        return adapter == null || adapter.getSelectedItems().size() == 0;
    }

    /**
     * Does nothing if no adapter is attached, so the bundle gets no selection entry.
     */
    public void saveSelection(Bundle outState) {
        final BaseExploreAdapter adapter = (BaseExploreAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.saveSelection(outState);
        }
    }

    /**
     * Clears the list by setting its adapter to null, hides it and shows a progress bar instead, until showAdapter
     * is called.
     */
    public void showLoading() {
        recyclerView.setAdapter(null);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Passing null only clears the adapter: the list stays hidden and the progress bar keeps
     * showing. notifyDataSetChanged makes the new adapter bind all rows at once. The pending edit
     * state is replayed only after the view is visible.
     */
    public void showAdapter(BaseExploreAdapter a) {
        recyclerView.setAdapter(a);
        if (a != null) {
            a.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            if (pendingState != null) {
                setEditMode(selectionMode, pendingState);
                pendingState = null;
            }
        }
    }

    /**
     * A swipe never removes a row. onSwiped asks the adapter to open its swipe menu at that
     * position, and a scroll drag closes that menu again.
     */
    private void setupSwipe() {
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            Paint swipePaint;
            Rect swipeRect;

            private Paint getSwipePaint() {
                if (swipePaint == null) {
                    swipePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    swipePaint.setStyle(Paint.Style.FILL);
                    swipePaint.setColor(ContextCompat.getColor(getActivity(), R.color.red));
                }
                return swipePaint;
            }

            private Rect getSwipeRect(int left, int top, int right, int bottom) {
                if (swipeRect == null) {
                    swipeRect = new Rect(left, top, right, bottom);
                } else {
                    swipeRect.set(left, top, right, bottom);
                }
                return swipeRect;
            }


            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            // Rows the adapter reports as swipe-locked get no directions at all. Every other row
            // can be swiped left or right. Dragging is off for all rows, and onMove also refuses
            // moves.
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                if (((BaseExploreAdapter) recyclerView.getAdapter()).isSwipeLocked(position)) {
                    return makeMovementFlags(0, 0);
                } else {
                    return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
                }
            }

            public void onSwiped(RecyclerView.ViewHolder viewholder, int i) {
                int position = viewholder.getAdapterPosition();
                final BaseExploreAdapter adapter = (BaseExploreAdapter) recyclerView.getAdapter();
                adapter.openSwipeMenu(position);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // A position of -1 (RecyclerView.NO_POSITION) means the holder is no longer bound
                // to an item, so neither the red area nor the translation is drawn for it.
                if (viewHolder.getAdapterPosition() == -1) {
                    return;
                }
                View itemView = viewHolder.itemView;
                Rect rect;
                // Swiping right by 120 px fills from the row's left edge to left + 120. Swiping
                // left with dX of -120 fills from right - 120 to the right edge. The same Rect is
                // reused for each frame rather than allocated during drawing.
                if (dX > 0) {
                    rect = getSwipeRect(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + ((int) dX),
                            itemView.getBottom());
                } else {
                    rect = getSwipeRect(itemView.getRight() + ((int) dX), itemView.getTop(), itemView.getRight(),
                            itemView.getBottom());
                }
                c.drawRect(rect, getSwipePaint());
                // super applies the dX translation to the row. The red rectangle drawn first fills
                // the strip the row has moved away from.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The parameter is replaced with the fragment's own list, the only list this
                // listener is added to. When the user starts dragging the list, any open swipe
                // menu is closed.
                recyclerView = CheckableItemFragment.this.recyclerView;
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    final BaseExploreAdapter adapter = (BaseExploreAdapter) recyclerView.getAdapter();
                    adapter.closeSwipeMenu();
                }
            }
        });
    }

    private void setupDecoration() {
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            Drawable background;
            boolean initialized;

            // The drawable is created on the first onDraw, with the activity's red colour, and
            // then kept.
            private void initBackground() {
                background = new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.red));
                initialized = true;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                if (!initialized) {
                    initBackground();
                }

                // Painting happens only during item animations, for example while rows shift after
                // a removal.
                if (parent.getItemAnimator().isRunning()) {
                    int left = 0;
                    int right = parent.getWidth();

                    // fill the gap between the views that move up and the views that move down
                    int top = 0;
                    int bottom = 0;

                    int childCount = parent.getLayoutManager().getChildCount();
                    View topView = null;
                    View bottomView = null;

                    // Children are scanned in layout order. topView ends as the last child with a
                    // negative translation, and bottomView is the first child with a positive one.
                    for (int i = 0; i < childCount; i++) {
                        View child = parent.getLayoutManager().getChildAt(i);

                        if (child.getTranslationY() < 0) {
                            // the last view that moves up
                            topView = child;

                        } else if (child.getTranslationY() > 0) {

                            // the first view that moves down
                            if (bottomView == null) {
                                bottomView = child;
                            }

                        }

                    }

                    // Say topView's bottom is 300, translated by -100, and bottomView's top is
                    // 500, translated by +50. The red fill then covers 200 to 550. If neither view
                    // exists, top and bottom stay 0 and the bounds have no height.
                    if (topView != null && bottomView != null) {
                        top = topView.getBottom() + (int) topView.getTranslationY();
                        bottom = bottomView.getTop() + (int) bottomView.getTranslationY();

                    } else if (topView != null) {
                        top = topView.getBottom() + (int) topView.getTranslationY();
                        bottom = topView.getBottom();

                    } else if (bottomView != null) {
                        top = bottomView.getTop();
                        bottom = bottomView.getTop() + (int) bottomView.getTranslationY();

                    }

                    background.setBounds(left, top, right, bottom);
                    background.draw(c);

                }
                super.onDraw(c, parent, state);
            }
        });
    }

    public void selectItem(int position) {
        ((BaseExploreAdapter) recyclerView.getAdapter()).selectPosition(position);
        recyclerView.scrollToPosition(position);
    }

    /**
     * Returns -1 when no adapter is attached; otherwise it returns the adapter's value.
     */
    public int getSelectedPosition() {
        final BaseExploreAdapter adapter = (BaseExploreAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            return adapter.getSelectedPosition();
        }
        return -1;
    }

    @Nullable
    public Object getSelectedItem() {
        int position = getSelectedPosition();
        if (position != -1) {
            final BaseExploreAdapter adapter = (BaseExploreAdapter) recyclerView.getAdapter();
            return adapter.getItem(position);
        }
        return null;
    }

    /**
     * Enables or disables the edit mode for the recycler view of this fragment. If edit mode is enabled, then a bar
     * is shown to allow the user to delete or download the selected items, depending on the mode parameter that is
     * passed here.
     *
     * @param mode  the mode: 0 - no selection, 1 - delete only, 2 - download only, 3 - both
     * @param state the selection state passed to the adapter
     */
    public void setEditMode(int mode, Bundle state) {
        // The mode and state are stored even without an adapter, so showAdapter can apply them
        // once one arrives.
        this.selectionMode = mode;
        this.pendingState = state;
        final BaseExploreAdapter adapter = (BaseExploreAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            if (mode > 0) {
                adapter.setEditMode(true, state);
                // A single canDownload result sets the enabled state of both the download and
                // remove buttons.
                boolean enabled = adapter.canDownload();
                if ((mode & 2) != 0) {
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setEnabled(enabled);
                    downloadButton.setOnClickListener(downloadClickListener);
                } else {
                    downloadButton.setVisibility(View.GONE);
                }

                if ((mode & 1) != 0) {
                    removeButton.setVisibility(View.VISIBLE);
                    removeButton.setEnabled(enabled);
                    removeButton.setOnClickListener(removeClickListener);
                } else {
                    removeButton.setVisibility(View.GONE);
                }
                ViewAnimations.slideDownIn(editBar, getResources().getDimensionPixelSize(R.dimen.editBarHeight), null);
            } else {
                // Any mode of 0 or below hides the bar and ends edit mode, and both button
                // listeners are removed.
                ViewAnimations.slideUpOut(editBar, getResources().getDimensionPixelSize(R.dimen.editBarHeight), null);
                adapter.setEditMode(false, null);
                removeButton.setOnClickListener(null);
                downloadButton.setOnClickListener(null);
            }
        }
    }

    /**
     * Re-reads canDownload to refresh both buttons. It needs an attached adapter, because the
     * result is dereferenced without a null check.
     */
    public void updateButtons() {
        final BaseExploreAdapter adapter = (BaseExploreAdapter) recyclerView.getAdapter();
        boolean enabled = adapter.canDownload();
        removeButton.setEnabled(enabled);
        downloadButton.setEnabled(enabled);
    }
}
