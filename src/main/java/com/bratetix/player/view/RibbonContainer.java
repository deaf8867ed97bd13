/*
 * Horizontal content ribbon that inflates ribbon_container into itself, then measures and lays out
 * only mainLayout, taking exactly that view's size. Every setter looks its child up by id and
 * returns this, so calls can be chained, e.g. setTitle(...).setButtonText(...).showChevron(). The
 * RecyclerView gets a SpacingItemDecoration once at construction and a horizontal
 * LinearLayoutManager each time setAdapter is called.
 */
package com.bratetix.player.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratetix.player.common.EmptyTextHelper;
import com.bratetix.player.resources.StyleableAttributes;
import com.wbez.app.R;

import decoration.SpacingItemDecoration;

public class RibbonContainer extends ViewGroup {
    private ViewGroup mainLayout;
    private RecyclerView recyclerView;

    public RibbonContainer(Context context) {
        super(context);
        // Without attributes the item spacing falls back to the smallerMargin dimension.
        initViews(context, getResources().getDimensionPixelSize(R.dimen.smallerMargin));
    }

    public RibbonContainer(Context context, AttributeSet attrs) {
        // Delegates with defStyleAttr 0, so no default style attribute is consulted.
        this(context, attrs, 0);
    }

    public RibbonContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttributes.RibbonContainer, defStyleAttr, 0);
        try {
            // The spacing is read before recycle; the finally block frees the TypedArray even if
            // inflation throws.
            initViews(context, ta.getDimensionPixelSize(R.styleable.RibbonContainer_ribbonItemSpacing, getResources().getDimensionPixelSize(R.dimen.smallerMargin)));
        }
        finally {
            ta.recycle();
        }
    }

    private void initViews(Context context, int itemSpacing) {
        LayoutInflater.from(context).inflate(R.layout.ribbon_container, this, true);
        mainLayout = (ViewGroup) findViewById(R.id.mainLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerlistView);
        recyclerView.addItemDecoration(new SpacingItemDecoration(0, itemSpacing));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only mainLayout is measured, with this view's own specs passed through unchanged, and
        // its result becomes this view's size.
        mainLayout.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(mainLayout.getMeasuredWidth(), mainLayout.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // r - l and b - t turn the parent-relative bounds into this view's own width and height,
        // e.g. l=16, r=336 gives a 320 px wide mainLayout at x 0.
        mainLayout.layout(0, 0, r - l, b - t);
    }

    public RibbonContainer setLabel(@StringRes int label) {
        TextView labelView = (TextView) findViewById(R.id.label);
        labelView.setText(label);
        return this;
    }

    public RibbonContainer setTitle(@StringRes int title) {
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
        return this;
    }

    public RibbonContainer setDescription(@StringRes int description, EmptyTextHelper emptyTextHelper) {
        TextView descriptionView = (TextView) findViewById(R.id.description);
        // The string resource is parsed as HTML with emptyTextHelper as the image getter, so any
        // img tags in it are resolved through that helper.
        descriptionView.setText(Html.fromHtml(getContext().getString(description), emptyTextHelper, null));
        return this;
    }

    public RibbonContainer hideDescription() {
        findViewById(R.id.description).setVisibility(GONE);
        return this;
    }

    public RibbonContainer setButtonText(@StringRes int buttonText) {
        TextView buttonView = (TextView) findViewById(R.id.button);
        buttonView.setText(buttonText);
        // Setting text also reveals the button; setButtonVisible can hide it again.
        buttonView.setVisibility(VISIBLE);

        return this;
    }

    public RibbonContainer setButtonVisible(boolean visible) {
        findViewById(R.id.button).setVisibility(visible ? VISIBLE : GONE);

        return this;
    }

    public RibbonContainer setLabelClickListener(OnClickListener listener) {
        // The listener goes on labelContainer, so the whole label area reacts to clicks, not just
        // the label text.
        findViewById(R.id.labelContainer).setOnClickListener(listener);
        return this;
    }

    public RibbonContainer setButtonClickListener(OnClickListener listener) {
        findViewById(R.id.button).setOnClickListener(listener);
        return this;
    }

    public PlayAllButtonTextView getPlayAllButton() {
        // The cast requires the view under ribbonPlayAllButton to be a PlayAllButtonTextView.
        return (PlayAllButtonTextView) findViewById(R.id.ribbonPlayAllButton);
    }

    public RibbonContainer showPlayAllButton() {
        findViewById(R.id.ribbonPlayAllButton).setVisibility(VISIBLE);
        return this;
    }

    public RibbonContainer hidePlayAllButton() {
        findViewById(R.id.ribbonPlayAllButton).setVisibility(GONE);
        return this;
    }

    public RibbonContainer showChevron() {
        findViewById(R.id.chevron).setVisibility(VISIBLE);
        return this;
    }

    public RibbonContainer hideChevron() {
        findViewById(R.id.chevron).setVisibility(GONE);
        return this;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public RibbonContainer setTextVisible(boolean visible) {
        findViewById(R.id.textContainer).setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public RibbonContainer setNewCount(int newCount) {
        TextView newCountView = (TextView) findViewById(R.id.newIcon);

        // Counts of 0 or below hide the badge; a count of 3 shows the newCount string formatted
        // with 3.
        if (newCount > 0) {
            newCountView.setText(getContext().getString(R.string.newCount, newCount));
            newCountView.setVisibility(VISIBLE);
        } else {
            newCountView.setVisibility(GONE);
        }

        return this;
    }

    public RibbonContainer setUnplayedCount(int count) {
        TextView unplayedCountView = (TextView) findViewById(R.id.status);
        // Same rule as setNewCount: only positive counts are shown, through the unplayedCount
        // format.
        if(count > 0) {
            unplayedCountView.setText(getContext().getString(R.string.unplayedCount, count));
            unplayedCountView.setVisibility(VISIBLE);
        }
        else {
            unplayedCountView.setVisibility(GONE);
        }

        return this;
    }

    public RibbonContainer setAdapter(RecyclerView.Adapter adapter, int recyclerViewHeight) {
        // Each call installs a fresh horizontal LinearLayoutManager; setHasFixedSize tells the
        // RecyclerView that adapter changes don't alter its own size.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // The height is applied only when the list is not already visible, so a second setAdapter
        // while shown keeps the first height; after hideRecyclerView the next call sets it again.
        if (recyclerView.getVisibility() != VISIBLE) {
            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            params.height = recyclerViewHeight;
            recyclerView.setLayoutParams(params);
            recyclerView.setVisibility(VISIBLE);
        }

        return this;
    }

    public RibbonContainer hideRecyclerView() {
        recyclerView.setVisibility(GONE);
        return this;
    }
}
