/*
 * Shows a drop-down list anchored to a view, with one row per SortOrder constant in declaration
 * order. It passes the chosen constant to a listener and then dismisses itself. The adapter and
 * the click handler both map a row position to SortOrder.values() by the same index, which keeps
 * the rows and the selection aligned.
 */
package com.bratetix.player.view;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import app.image.SortOrder;

import com.wbez.app.R;

public class MenuPopup extends ListPopupWindow {

    private MenuListener listener;

    public MenuPopup(@NonNull View anchor, MenuListener listener) {
        super(anchor.getContext());
        this.listener = listener;
        setAnchorView(anchor);
        setAdapter(new MenuAdapter());
        // The width comes from a dimension resource rather than from the anchor's width.
        setContentWidth(anchor.getResources().getDimensionPixelSize(R.dimen.playListMenuWidth));

        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position equals the constant's ordinal, so the third row selects
                // values()[2].
                SortOrder selected = SortOrder.values()[(position)];
                // A null listener is allowed; the popup is still dismissed.
                if (MenuPopup.this.listener != null) {
                    MenuPopup.this.listener.onMenuItemSelected(selected);
                }
                dismiss();
            }
        });
    }

    private static class MenuAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getMenuItem(position);
        }

        @Override
        public int getCount() {
            return SortOrder.values().length;
        }

        public SortOrder getMenuItem(int position) {
            return SortOrder.values()[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when no recycled view is offered. The layout's root must
                // be a TextView for the cast below to work.
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.menu_item, parent, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(parent.getContext()
                    .getString(SortOrder.values()[position].labelRes));
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    public interface MenuListener {
        void onMenuItemSelected(SortOrder sortOrder);
    }
}
