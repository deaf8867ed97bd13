package com.bratetix.player.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.bratetix.player.resources.StyleableAttributes;

/**
 * Edit text whose typeface is the FontStyle given by the CpmFont attribute.
 */
public class FontEditText extends AppCompatEditText {

    public FontEditText(Context context) {
        super(context);
        init(context, null);
    }

    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FontEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        FontStyle fontStyle = FontStyle.REGULAR;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttributes.CpmFont);
            int styleIndex = typedArray.getInt(0, FontStyle.SANS_REGULAR.ordinal());
            typedArray.recycle();
            fontStyle = FontStyle.values()[styleIndex];
        }
        fontStyle.applyTo(this);
    }
}
