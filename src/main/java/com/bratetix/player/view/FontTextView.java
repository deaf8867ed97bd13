/*
 * Sets the typeface once, at construction, through the static applyFont that FontEditText shares.
 * applyFont reads the cpmFont value from the attributes and maps it to a FontStyle by ordinal.
 */
package com.bratetix.player.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bratetix.player.resources.StyleableAttributes;
import com.wbez.app.R;

/**
 * Text view whose typeface is the FontStyle given by the CpmFont attribute.
 */
public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context) {
        super(context);
        applyFont(this, context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(this, context, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(this, context, attrs);
    }

    static void applyFont(TextView view, Context context, AttributeSet attrs) {
        // Used when there are no attributes, as with the one-argument constructor.
        FontStyle fontStyle = FontStyle.REGULAR;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttributes.CpmFont);
            // When attributes exist but lack cpmFont, the default is SANS_REGULAR. The stored
            // value is an ordinal, so attribute values must follow FontStyle's declaration order.
            int styleIndex = typedArray.getInt(R.styleable.CpmFont_cpmFont, FontStyle.SANS_REGULAR.ordinal());
            typedArray.recycle();
            fontStyle = FontStyle.values()[styleIndex];
        }
        fontStyle.applyTo(view);
    }
}
