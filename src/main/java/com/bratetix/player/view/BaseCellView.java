/*
 * Base for fixed-size grid cells. The constructor stores cellSize and inflates the subclass layout
 * through initViews. bind pushes one item's colors, text, image and saved state through the
 * abstract setters. onMeasure forces an exact size built from cellSize, padding, cellSpan and the
 * subclass height.
 */
package com.bratetix.player.view;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.widget.RelativeLayout;

public abstract class BaseCellView extends RelativeLayout
{
    protected int cellSize;
    protected float cellSpan = 1;

    public BaseCellView(Context context, int cellSize)
    {
        super(context);

        this.cellSize = cellSize;

        // This runs inside the superclass chain of a subclass constructor. Subclass fields set in
        // an overridden initViews must therefore have no field initializers, because those run
        // afterwards and would overwrite them. cellSize is already set at this point.
        initViews();
    }

    protected int getCellWidth()
    {
        return cellSize + getPaddingLeft() + getPaddingRight();
    }

    protected abstract int getCellHeight();

    public abstract void setTitle(String title);

    public abstract void setTeaser(String teaser);

    public abstract CardActions getPlayAllButton();

    public abstract void setImageGuid(String imageGuid);

    public abstract void setSavedIcon(boolean savedIcon);

    public void setBackgroundColors(@ColorInt int bgColor, @ColorInt int primaryBgColor)
    {
        // override this if necessary.
    }

    public void bind(@ColorInt int bgColor, @ColorInt int primaryBgColor, String title, String teaser,
                     String imageGuid, boolean isSaved)
    {

        setBackgroundColors(bgColor, primaryBgColor);
        setTitle(title);
        setTeaser(teaser);
        setImageGuid(imageGuid);
        setSavedIcon(isSaved);
    }

    public void setCellSpan(float cellSpan)
    {
        this.cellSpan = cellSpan;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The incoming specs are ignored. Example: cellSize 300 and right padding 16 with span 1.5
        // give a width of (int)(316 * 1.5) = 474.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec((int) (getCellWidth() * cellSpan), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(getCellHeight(), MeasureSpec.EXACTLY));
    }

    protected void initViews()
    {
        inflate(getContext(), getLayoutId(), this);
    }

    @LayoutRes
    protected abstract int getLayoutId();

}
