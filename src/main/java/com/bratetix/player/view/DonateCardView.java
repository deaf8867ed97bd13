/*
 * A card-sized donation prompt. initViews inflates donate_card, fills the title, button text and
 * description from AppPreferences, and sets the primary and background images by guid only when
 * the stored guid is non-empty. Tapping the donate button builds an https URL from the CpmSettings
 * value "matchDonateButtonUrl" plus a fixed path and query, then opens it with an ACTION_VIEW
 * intent. Measuring and layout give the single mainLayout child the show card width and height,
 * the same sizes EmptyStateView uses.
 */
package com.bratetix.player.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.image.AppPreferences;

import com.bratetix.player.api.model.CpmSettings;
import com.wbez.app.R;

public class DonateCardView extends ViewGroup {

    private ViewGroup mainLayout;

    private int cardWidth;
    private int cardHeight;

    public DonateCardView(Context context) {
        super(context);

        initViews(context);
    }

    private void initViews(Context context) {
        // create the layout
        LayoutInflater.from(context).inflate(R.layout.donate_card, this, true);

        Resources resources = getResources();

        cardWidth = resources.getDimensionPixelSize(R.dimen.show_card_width);
        cardHeight = resources.getDimensionPixelSize(R.dimen.show_card_height);

        mainLayout = (ViewGroup)findViewById(R.id.mainLayout);

        View donateButton = findViewById(R.id.donateButton);
        donateButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "https://" + CpmSettings.getStoredValue(v.getContext(), "matchDonateButtonUrl")
                        + "/station/?utm_medium=mobile&utm_source=house-referer&utm_campaign=station-android-app";
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            });

        // fill in the donate texts and images
        ((FontTextView)findViewById(R.id.titleView)).setText(AppPreferences.getDonateTitle(getContext()));
        ((FontTextView)findViewById(R.id.donateButton)).setText(AppPreferences.getDonateButtonText(getContext()));
        ((FontTextView)findViewById(R.id.pleaseDonate)).setText(AppPreferences.getDonateDescription(getContext()));

        // With an empty guid, the image view is left as inflated.
        if (!AppPreferences.getDonatePrimaryImage(getContext()).isEmpty()) {
            CpmImageView donateImage = (CpmImageView)findViewById(R.id.donateImage);
            donateImage.setImageGuid(AppPreferences.getDonatePrimaryImage(getContext()));
        }

        CpmImageView donateBackground = (CpmImageView)findViewById(R.id.donateBackground);
        // The background image is set only when the layout contains a donateBackground view and a
        // secondary guid is stored.
        if (donateBackground != null && !AppPreferences.getDonateSecondaryImage(getContext()).isEmpty()) {
            donateBackground.setImageGuid(AppPreferences.getDonateSecondaryImage(getContext()));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs are EXACTLY, so mainLayout is forced to the card size whatever its own layout
        // params or the parent's specs say.
        final int childWidth = MeasureSpec.makeMeasureSpec(cardWidth, MeasureSpec.EXACTLY);
        final int childHeight = MeasureSpec.makeMeasureSpec(cardHeight, MeasureSpec.EXACTLY);

        mainLayout.measure(childWidth, childHeight);
        setMeasuredDimension(cardWidth, cardHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // mainLayout fills the whole card, starting at the view's own origin.
        mainLayout.layout(0, 0, right - left, bottom - top);
    }
}
