/*
 * Loads a CMS image into itself through Glide, with a URL built from the guid and a pixel size.
 * setImageGuid stores the guid and loads at once only if the view already has a size. Otherwise
 * onSizeChanged loads the image when layout gives the view a size, and it loads again on every
 * later size change. Any request listener set beforehand is attached to each load.
 */
package com.bratetix.player.view;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import app.image.ImageUrls;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;

/**
 * Image view that loads a CMS image by guid, sized in pixels. setImageGuid uses the view's own
 * size and waits for layout when the view has none yet.
 */
public class CpmImageView extends AppCompatImageView {

    private String imageGuid;
    private RequestListener<Uri, GlideDrawable> requestListener;

    public CpmImageView(Context context) {
        super(context);
    }

    public CpmImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CpmImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRequestListener(RequestListener<Uri, GlideDrawable> requestListener) {
        this.requestListener = requestListener;
    }

    public void setImageGuid(String imageGuid) {
        this.imageGuid = imageGuid;
        // A view not yet laid out has width or height 0, so the stored guid waits for
        // onSizeChanged.
        if (getWidth() > 0 && getHeight() > 0) {
            loadImage(imageGuid, getWidth(), getHeight());
        }
    }

    /**
     * Callers may pass a size of their own, and the URL asks for exactly that size.
     */
    public void loadImage(String imageGuid, int width, int height) {
        Glide.with(getContext())
                .load(ImageUrls.buildImageUri(width, height, imageGuid))
                .listener(requestListener)
                .into(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (imageGuid != null && w > 0 && h > 0) {
            loadImage(imageGuid, w, h);
        }
    }
}
