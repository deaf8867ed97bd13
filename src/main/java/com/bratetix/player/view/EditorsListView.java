/*
 * Grid cell that shows an item's image, title, editors list and optional teaser in the layout
 * inflated by the base class. The constructor picks which controls are visible from viewMode, and
 * that choice steers later calls. setSavedIcon acts only when the saved star is visible, and
 * getCellHeight adds teaser space only when the teaser is shown.
 */
package com.bratetix.player.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wbez.app.R;

import android.text.Html;

public class EditorsListView extends BaseCellView
{
    private TextView editorsList;
    private TextView teaserView;
    private TextView titleView;
    private CpmImageView iconView;
    private ImageView savedIcon;
    private View redShading;

    public EditorsListView(Context context, int cellSize, boolean showTeaser, int viewMode)
    {
        super(context, cellSize);

        teaserView.setVisibility(showTeaser ? View.VISIBLE : View.GONE);

        // Mode 0 hides play-all, mode 1 keeps the layout as inflated, and mode 2 hides play-all
        // and shows the saved star. Any other value changes nothing.
        switch (viewMode)
        {
            case 0:
            {
                findViewById(R.id.playAllButton).setVisibility(GONE);
                break;
            }
            case 1:
            {
                break;
            }
            case 2:
            {
                findViewById(R.id.playAllButton).setVisibility(GONE);
                savedIcon.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    public void setSavedIcon(boolean saved)
    {
        // A hidden star ignores the saved flag. redShading turns INVISIBLE rather than GONE, so it
        // keeps its place in the layout.
        if (savedIcon.getVisibility() == View.VISIBLE)
        {
            if (saved)
            {
                savedIcon.setImageResource(R.drawable.add_star_selected);
                redShading.setVisibility(View.VISIBLE);
            }
            else
            {
                savedIcon.setImageResource(R.drawable.add_star);
                redShading.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void setTitle(String title)
    {
        titleView.setText(title);

        boolean tablet = getResources().getBoolean(R.bool.is_tablet);
        // getDimension returns pixels, hence the COMPLEX_UNIT_PX unit. The is_tablet resource
        // picks the larger size.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(tablet
            ? R.dimen.overlayTitleSizeLarge
            : R.dimen.overlayTitleSize));
        titleView.setMaxLines(3);
    }

    @Override
    public void setTeaser(String teaser)
    {
        teaserView.setText(Html.fromHtml(teaser));
    }

    @Override
    public void setImageGuid(String imageGuid)
    {
        iconView.setImageGuid(imageGuid);
    }

    @Override
    public void setBackgroundColors(@ColorInt int bgColor, @ColorInt int primaryBgColor)
    {
        teaserView.setBackgroundColor(bgColor);
        editorsList.setBackgroundColor(bgColor);
        iconView.setColorFilter(primaryBgColor, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    protected int getCellHeight()
    {
        if (teaserView.getVisibility() == VISIBLE)
        {
            // Example: cellSize 300 and a teaserheight of 80 px give 380.
            return cellSize + getResources().getDimensionPixelSize(R.dimen.teaserheight);
        }
        else
        {
            return cellSize;
        }
    }

    @Override
    protected void initViews()
    {
        super.initViews();

        // The right margin becomes padding, which getCellWidth adds to the measured width.
        setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.smallerMargin), 0);

        // These lookups run from the base constructor, before the rest of this class's
        // constructor, so teaserView and savedIcon are ready when the constructor uses them.
        iconView = (CpmImageView) findViewById(R.id.icon);
        editorsList = (TextView) findViewById(R.id.editorsList);
        titleView = (TextView) findViewById(R.id.title);
        teaserView = (TextView) findViewById(R.id.teaser);
        savedIcon = (ImageView) findViewById(R.id.saved);
        redShading = findViewById(R.id.redShading);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.explore_editors_list_view;
    }

    @Override
    public CardActions getPlayAllButton()
    {
        return (CardActions) findViewById(R.id.playAllButton);
    }
}
