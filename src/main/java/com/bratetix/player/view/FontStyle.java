/*
 * Applies a named font to a TextView, using either a platform family with a style or a font file
 * from the app assets. One Typeface per constant is kept in a shared table, so each is created
 * once.
 */
package com.bratetix.player.view;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.Hashtable;

public enum FontStyle
{
    REGULAR("sans-serif", Typeface.NORMAL, null),
    REGULAR_BOLD("sans-serif", Typeface.BOLD, null),
    LIGHT("sans-serif-light", Typeface.NORMAL, null),
    LIGHT_BOLD("sans-serif-light", Typeface.BOLD, null),
    CONDENSED("sans-serif-condensed", Typeface.NORMAL, null),
    CONDENSED_BOLD("sans-serif-condensed", Typeface.BOLD, null),

    CHARTER(null, Typeface.BOLD, "Charter.ttc"),
    SANS_BOLD(null, Typeface.NORMAL, "SourceSansPro-Bold.otf"),
    SANS_REGULAR(null, Typeface.NORMAL, "SourceSansPro-Regular.otf"),
    SANS_ITALIC(null, Typeface.ITALIC, "SourceSansPro-It.otf"),;

    private static final Hashtable<FontStyle, Typeface> typefaceCache = new Hashtable<>();

    private final String family;
    private final int weight;
    private final String assetFile;

    FontStyle(String family, int weight, String assetFile)
    {
        this.family = family;
        this.weight = weight;
        this.assetFile = assetFile;
    }

    public void applyTo(TextView textView)
    {
        Typeface typeface = typefaceCache.get(this);

        // TextUtils.isEmpty treats null and empty alike, so a constant with no family loads its
        // asset file.
        if (TextUtils.isEmpty(family))
        {
            // assets
            if (typeface == null)
            {
                String path = "fonts/" + assetFile;
                // The first TextView's context loads the asset, and later calls share the result.
                typeface = Typeface.createFromAsset(textView.getContext().getAssets(), path);
                typefaceCache.put(this, typeface);
            }

            // The asset Typeface carries no style, so weight is passed as the style here and the
            // platform may synthesize bold or italic.
            textView.setTypeface(typeface, weight);
        }
        else
        {
            // platform
            if (typeface == null)
            {
                typeface = Typeface.create(family, weight);
                typefaceCache.put(this, typeface);
            }
            // Typeface.create has already embedded the style, so none is passed here.
            textView.setTypeface(typeface);
        }

    }
}
