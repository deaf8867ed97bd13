/*
 * Every constructor runs FontTextView's shared font helper after the superclass has set up the
 * view, and with no attributes that helper applies the regular style.
 */
package com.bratetix.player.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * Edit text whose typeface is the FontStyle given by the CpmFont attribute.
 */
public class FontEditText extends AppCompatEditText {

    public FontEditText(Context context) {
        super(context);
        FontTextView.applyFont(this, context, null);
    }

    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontTextView.applyFont(this, context, attrs);
    }

    public FontEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontTextView.applyFont(this, context, attrs);
    }
}
