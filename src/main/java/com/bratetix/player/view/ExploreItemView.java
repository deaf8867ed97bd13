/*
 * Grid cell for an explore item with an image, a title and an optional teaser. The title is
 * written both to a plain title view and to an overlay title. When the request listener is
 * enabled, the image loader calls back here once the image is ready, and a posted task then hides
 * the plain title and shows the overlay. The constructor picks the visible controls from viewMode,
 * and that choice steers setSavedIcon and getCellHeight. Whether the image is tinted is fixed at
 * construction.
 */
package com.bratetix.player.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wbez.app.R;

import android.text.Html;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;

public class ExploreItemView extends BaseCellView implements RequestListener<Uri, GlideDrawable>
{
    private TextView titleView;
    private TextView teaserView;
    private CpmImageView iconView;
    private TextView overlayTitle;
    private ImageView savedIcon;
    private View redShading;
    private boolean requestListenerEnabled;
    private boolean tinted;

    public ExploreItemView(Context context, int cellSize, boolean requestListenerEnabled,
                           boolean showTeaser, boolean tint, int viewMode)
    {
        super(context, cellSize);

        // These are assigned after the base constructor has run initViews, so initViews cannot
        // read these flags.
        this.requestListenerEnabled = requestListenerEnabled;
        this.tinted = tint;

        teaserView.setVisibility(showTeaser ? View.VISIBLE : View.GONE);

        // Mode 0 hides play-all, mode 1 keeps the inflated layout, and mode 2 hides play-all and
        // shows the saved star. Other values change nothing.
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
        // This acts only when the star is visible. When the item is not saved, redShading goes
        // INVISIBLE and keeps its space.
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

        overlayTitle.setText(title);
        // The overlay always uses the large size. getDimension gives pixels, hence the px unit.
        overlayTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.overlayTitleSizeLarge));
        overlayTitle.setMaxLines(3);
    }

    @Override
    public void setTeaser(String teaser)
    {
        // A null teaser clears the text instead of reaching Html.fromHtml.
        if (teaser != null)
        {
            teaserView.setText(Html.fromHtml(teaser));
        }
        else
        {
            teaserView.setText("");
        }
    }

    /**
     * The listener is attached before loading starts, so a result already in the cache still
     * reaches onResourceReady.
     */
    @Override
    public void setImageGuid(String imageGuid)
    {
        if (requestListenerEnabled)
        {
            iconView.setRequestListener(this);
        }

        iconView.setImageGuid(imageGuid);
    }

    @Override
    public void setBackgroundColors(@ColorInt int bgColor, @ColorInt int primaryBgColor)
    {
        teaserView.setBackgroundColor(bgColor);
        findViewById(R.id.topBlock).setBackgroundColor(bgColor);

        // Only the image tint depends on the tint flag; the backgrounds are always set.
        if (tinted)
        {
            iconView.setColorFilter(primaryBgColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    protected int getCellHeight()
    {
        // Example: cellSize 300 and a teaserheight of 80 px give 380; with the teaser GONE the
        // height is 300.
        if (teaserView.getVisibility() == VISIBLE)
        {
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

        // The right margin becomes padding, which getCellWidth adds to the width.
        setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.smallerMargin), 0);

        iconView = (CpmImageView) findViewById(R.id.icon);
        overlayTitle = (TextView) findViewById(R.id.overlay_title);
        titleView = (TextView) findViewById(R.id.title);
        teaserView = (TextView) findViewById(R.id.teaser);
        savedIcon = (ImageView) findViewById(R.id.saved);
        redShading = findViewById(R.id.redShading);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.explore_item_view;
    }

    @Override
    public CardActions getPlayAllButton()
    {
        return (CardActions) findViewById(R.id.playAllButton);
    }

    @Override
    public boolean onException(Exception e, Uri uri, Target<GlideDrawable> target, boolean isFirstResource)
    {
        // Returning false leaves failure handling to Glide.
        return false;
    }

    /**
     * Kept in one field so that each load posts the same task instance.
     */
    private Runnable showOverlayTitleTask = new Runnable()
    {
        @Override
        public void run()
        {
            titleView.setVisibility(View.GONE);
            overlayTitle.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public boolean onResourceReady(GlideDrawable resource, Uri model,
                                 Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource)
    {
        // When loading is done, show the overlayTitle and hide the titleView.
        post(showOverlayTitleTask);
        // post queues the swap on the UI thread's message queue. Returning false lets Glide still
        // place the image into its target.
        return false;
    }
}
