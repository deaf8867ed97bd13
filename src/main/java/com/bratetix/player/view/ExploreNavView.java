/*
 * Navigation cell that reveals up to three buttons, which open the shows, topics and schedule
 * screens. The variant chooses both the set of buttons and the cell height. Variant 0 shows all
 * three at cellSize plus the teaser height; variant 1 shows only shows A-Z and variant 2 only the
 * schedule, both at a third of cellSize. The item-binding setters do nothing and getPlayAllButton
 * returns null, so callers must allow for that.
 */
package com.bratetix.player.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.bratetix.player.activity.ScheduleActivity;
import com.bratetix.player.activity.ShowsActivity;
import com.bratetix.player.activity.TopicsActivity;
import com.wbez.app.R;

public class ExploreNavView extends BaseCellView
{
    private int variant;

    public ExploreNavView(Context context, int cellSize, int variant)
    {
        super(context, cellSize);

        // variant is set after the base constructor's initViews, so setupButtons, which reads it,
        // can only run here.
        this.variant = variant;

        setupButtons();
    }

    @Override
    protected int getCellHeight()
    {
        if (variant == 0)
        {
            return cellSize + getResources().getDimensionPixelSize(R.dimen.teaserheight);
        }
        else
        {
            // Integer division: a cellSize of 300 or 301 both give 100.
            return cellSize / 3;
        }
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        // The right margin becomes padding, which getCellWidth counts.
        setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.smallerMargin), 0);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.explore_nav_view;
    }

    private void setupButtons()
    {
        // Any variant other than 0 clears the padding of the inner layout.
        if (variant != 0)
        {
            LinearLayout view = (LinearLayout) findViewById(R.id.layoutPadding);
            view.setPadding(0, 0, 0, 0);
        }

        if (variant == 0 || variant == 1)
        {
            View showsAtoZButton = findViewById(R.id.showsAZ_btn);

            if (variant == 1)
            {
                // Shows A-Z is the only button in variant 1, so its bottom margin is removed.
                MarginLayoutParams layoutParams = (MarginLayoutParams) showsAtoZButton.getLayoutParams();
                layoutParams.bottomMargin = 0;
                showsAtoZButton.setLayoutParams(layoutParams);
            }

            showsAtoZButton.setVisibility(VISIBLE);
            showsAtoZButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The context must be an Activity, or this cast throws when the button is
                    // tapped.
                    ShowsActivity.startShows((Activity) getContext(), null, null, false);
                }
            });
        }

        if (variant == 0)
        {
            findViewById(R.id.topics_btn).setVisibility(VISIBLE);
            findViewById(R.id.topics_btn).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    TopicsActivity.start((Activity) getContext(), null);
                }
            });
        }

        if (variant == 0 || variant == 2)
        {
            findViewById(R.id.prog_sched_btn).setVisibility(VISIBLE);
            findViewById(R.id.prog_sched_btn).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ScheduleActivity.start((Activity) getContext());
                }
            });
        }
    }

    /**
     * There is nothing to bind in a navigation cell.
     */
    @Override
    public void setImageGuid(String imageGuid)
    {

    }

    @Override
    public void setSavedIcon(boolean saved)
    {

    }

    @Override
    public void setTitle(String title)
    {

    }

    @Override
    public void setTeaser(String teaser)
    {

    }

    @Override
    public CardActions getPlayAllButton()
    {
        return null;
    }
}
