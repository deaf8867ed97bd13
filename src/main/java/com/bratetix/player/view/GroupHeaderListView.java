/*
 * A list row built on ExpandablePlayerCard that adds an optional group header, a date line, a show
 * title, a selection checkbox and a swipe-undo layer. The constructor stores both flags before
 * calling setupContent, which picks the action mask from expandable and sets the initial
 * visibility of the status line and checkbox. In onLayout the superclass places its content first;
 * the swipe-undo view is then stretched over the whole row, and getSwipeToDelete hands that same
 * view to the superclass. setShowHeader changes only the flag, which setGroupHeader reads on its
 * next call.
 */
package com.bratetix.player.view;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bratetix.player.common.DateUtils;
import com.wbez.app.R;

public class GroupHeaderListView extends ExpandablePlayerCard {

    private TextView groupHeaderView;
    private TextView dateTimeView;
    private TextView showTitleView;
    private View swipeUndoView;
    private CheckBox checkBox;

    private boolean headerEnabled;
    private boolean expandable;


    public GroupHeaderListView(Context context, boolean headerEnabled, boolean expandable) {
        super(context);

        // Assigned before setupContent below, which reads expandable.
        this.headerEnabled = headerEnabled;
        this.expandable = expandable;

        // The row spans the parent's width and is as tall as its content.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setupContent();
    }

    public void setMainBackgroundColor(@ColorRes int background) {
        mainLayout.setBackgroundResource(background);
    }

    @Override
    public void setSelected(boolean selected) {
        // Selection goes to the superclass's setItemSelected; super.setSelected is not called, so
        // the View's own selected state is left as it was.
        setItemSelected(selected);
    }

    @Override
    protected void setupContent() {
        // action bit mask; the light variant adds one more action
        setActions(expandable ? 95 : 31);
        // setCheckboxVisible(false) on the next line sets the status line to VISIBLE, so the row
        // ends with the status line shown and the checkbox gone.
        setViewVisibility(statusLine, View.INVISIBLE);
        setCheckboxVisible(false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int viewRight = right - left;
        int viewBottom = bottom - top;

        // The undo view is sized in onLayout with EXACTLY specs equal to the row, so a 1080x200
        // row gives a 1080x200 undo view covering everything.
        swipeUndoView.measure(MeasureSpec.makeMeasureSpec(viewRight, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(viewBottom, MeasureSpec.EXACTLY));
        swipeUndoView.layout(0, 0, viewRight, viewBottom);
    }

    @Override
    protected void inflateLayout(Context context) {
        inflate(context, R.layout.checked_listitem_view, this);
        // The row's own background shows the swipeUndoBackground color.
        setBackgroundColor(ContextCompat.getColor(context, R.color.swipeUndoBackground));
    }

    @Override
    protected void initButton(Context context, AttributeSet attrs) {
        super.initButton(context, attrs);
        swipeUndoView = findViewById(R.id.swipe_undo);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        groupHeaderView = (TextView) findViewById(R.id.groupHeader);
        dateTimeView = (TextView) findViewById(R.id.dateTime);
        showTitleView = (TextView) findViewById(R.id.showTitle);
    }

    @Override
    protected View getSwipeToDelete() {
        return swipeUndoView;
    }

    public void setCheckboxVisible(boolean visible) {
        // The checkbox and status line swap places: true shows the checkbox and removes the status
        // line, and false does the reverse.
        setViewVisibility(statusLine, visible ? GONE : View.VISIBLE);
        checkBox.setVisibility(visible ? View.VISIBLE : GONE);
    }

    public void setCheckedSilently(boolean checked, CompoundButton.OnCheckedChangeListener onCheckChangeListener) {
        // side effect free firing of listener
        checkBox.setOnCheckedChangeListener(null);
        // The listener is detached while setChecked runs, so this programmatic change does not
        // trigger it. Passing null leaves the checkbox with no listener.
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(onCheckChangeListener);
    }

    public void setGroupHeader(String groupHeader) {
        // A header appears only when headerEnabled is set and the text is non-empty. In that case
        // the separator line is hidden; otherwise the header text is cleared and the line is
        // shown.
        if (headerEnabled && !TextUtils.isEmpty(groupHeader)) {
            groupHeaderView.setText(groupHeader);
            groupHeaderView.setVisibility(View.VISIBLE);
            setViewVisibility(line, GONE);
        } else {
            groupHeaderView.setText("");
            groupHeaderView.setVisibility(GONE);
            setViewVisibility(line, View.VISIBLE);
        }
    }

    /**
     * Sets the up and down arrows visible/invisible
     */
    @Override
    public void setUpDownVisible(boolean upDownVisible) {
        super.setUpDownVisible(upDownVisible);
        // GONE, not INVISIBLE, so the hidden button takes no space.
        setViewVisibility(upDownButton, upDownVisible ? View.VISIBLE : View.GONE);
    }

    public void setDateDuration(String text) {
        dateTimeView.setText(text);
    }

    public void setDateRange(long first, long last) {
        setDateDuration(DateUtils.formatDateRange(first, last));
    }

    public void setShowTitle(String showTitle) {
        showTitleView.setText(showTitle);
        // A null or empty title removes the view from the layout.
        showTitleView.setVisibility(TextUtils.isEmpty(showTitle) ? View.GONE : View.VISIBLE);
    }

    public void setShowHeader(boolean showHeader) {
        // Header text that is already shown stays until setGroupHeader is called again.
        this.headerEnabled = showHeader;
    }

    @Override
    public String toString() {
        // Debug text with the current size, the title and the show title.
        return "CheckableListItemView{ " + getWidth() + "x" + getHeight() + " " + title.getText() + " " + showTitleView.getText() + "}";
    }
}
