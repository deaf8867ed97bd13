/*
 * Acts as an Html.ImageGetter: it turns the src name of each img tag into the app drawable of that
 * name, sized to the drawable's own dimensions.
 */
package com.bratetix.player.common;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Html;

import com.wbez.app.R;

/**
 * Image getter for the empty-list texts: an &lt;img src="name"&gt; shows the app's drawable of that
 * name.
 */
public class EmptyTextHelper implements Html.ImageGetter {

    private final Resources resources;

    public EmptyTextHelper(Resources resources) {
        this.resources = resources;
    }

    @Override
    public Drawable getDrawable(String source) {
        // Searches the drawables of the package that owns R.string.app_name. getIdentifier returns
        // 0 when no drawable has that name, and then null is returned.
        int id = resources.getIdentifier(source, "drawable", resources.getResourcePackageName(R.string.app_name));
        if (id == 0) {
            return null;
        }
        Drawable drawable = ResourcesCompat.getDrawable(resources, id, null);
        // Html places the image by its bounds, so they are set to the drawable's intrinsic size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }
}
