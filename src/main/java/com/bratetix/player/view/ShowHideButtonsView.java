/*
 * An ExpandableView whose content comes from view_show_hide_buttons. Each constructor inflates
 * that layout into the view and then calls findContentLayout, so the inflated children exist when
 * that call runs. setAnimateValue only forwards to the superclass.
 */
package com.bratetix.player.view;

import android.content.Context;
import android.util.AttributeSet;

import com.wbez.app.R;

public class ShowHideButtonsView extends ExpandableView {
    public ShowHideButtonsView(Context context) {
        super(context);
        initLayout(context);
    }

    public ShowHideButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public ShowHideButtonsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    private void initLayout(Context context) {
        inflate(context, R.layout.view_show_hide_buttons, this);
        super.findContentLayout();
    }

    @Override
    public void setAnimateValue(int y) {
        super.setAnimateValue(y);
    }

}
