/*
 * Inflates end_card and sets its three text views from string resource ids given to the
 * constructor, so the texts are fixed once the view exists. Like DonateCardView, it ignores the
 * parent's measure specs and forces both mainLayout and itself to the show card width and height.
 * Layout then stretches mainLayout over the full bounds.
 */
package com.bratetix.player.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wbez.app.R;

/**
 * Card-sized view showing a title and two messages taken from string resources
 */
@SuppressLint("ViewConstructor")
public class EmptyStateView extends ViewGroup {
    private ViewGroup mainLayout;

    private int cardWidth;
    private int cardHeight;

    public EmptyStateView(Context context, @StringRes int endTitle, @StringRes int upperMsg, @StringRes int lowerMsg) {
        super(context);
        // onMeasure depends on mainLayout and the card sizes; they stay null and zero until
        // initViews has run here.
        initViews(context, endTitle, upperMsg, lowerMsg);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int childWidth = MeasureSpec.makeMeasureSpec(cardWidth, MeasureSpec.EXACTLY);
        final int childHeight = MeasureSpec.makeMeasureSpec(cardHeight, MeasureSpec.EXACTLY);

        mainLayout.measure(childWidth, childHeight);
        setMeasuredDimension(cardWidth, cardHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        mainLayout.layout(0, 0, right - left, bottom - top);
    }

    /**
     * Each id is resolved with getString, which throws Resources.NotFoundException for an id that
     * does not exist.
     */
    private void initViews(Context context, @StringRes int stringEndTitle, @StringRes int stringUpperMsg, @StringRes int stringLowerMsg) {
        // create the layout
        LayoutInflater.from(context).inflate(R.layout.end_card, this, true);

        Resources resources = getResources();

        cardWidth = resources.getDimensionPixelSize(R.dimen.show_card_width);
        cardHeight = resources.getDimensionPixelSize(R.dimen.show_card_height);

        mainLayout = (ViewGroup)findViewById(R.id.mainLayout);

        ((TextView)findViewById(R.id.endTitle)).setText(getContext().getString(stringEndTitle));
        ((TextView)findViewById(R.id.upperMsg)).setText(getContext().getString(stringUpperMsg));
        ((TextView)findViewById(R.id.lowerMsg)).setText(getContext().getString(stringLowerMsg));
    }
}
