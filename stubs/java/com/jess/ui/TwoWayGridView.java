// Stand-in for jess-anders' TwoWayGridView: a horizontally scrolling grid that lays the adapter's views out in columns of rows.
package com.jess.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Every item view is built and kept at once, one item per column in a single row, whereas the
 * library lays out only visible items and can use several rows or scroll vertically.
 */
public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {
    private final LinearLayout columns;
    private final List<View> itemViews = new ArrayList<>();
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            layoutItems();
        }

        @Override
        public void onInvalidated() {
            layoutItems();
        }
    };
    private ListAdapter adapter;
    private static final int NUM_ROWS = 1;
    private int rowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int columnWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    public TwoWayGridView(Context context) {
        this(context, null);
    }

    public TwoWayGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoWayGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        columns = new LinearLayout(context);
        columns.setOrientation(LinearLayout.HORIZONTAL);
        addView(columns, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Columns a fifth of the given width wide. */
    public void initFifthSize(int width) {
        columnWidth = width / 5;
        layoutItems();
    }

    public void setRowHeight(int height) {
        rowHeight = height;
        layoutItems();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) adapter.unregisterDataSetObserver(dataSetObserver);
        adapter = newAdapter;
        itemViews.clear();
        if (adapter != null) adapter.registerDataSetObserver(dataSetObserver);
        layoutItems();
    }

    /**
     * Each pass rebuilds all columns and offers each position its own earlier view as convertView,
     * never a recycled view from another position as the library does.
     */
    private void layoutItems() {
        columns.removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        LinearLayout column = null;
        for (int i = 0; i < count; i++) {
            if (i % NUM_ROWS == 0) {
                column = new LinearLayout(getContext());
                column.setOrientation(LinearLayout.VERTICAL);
                columns.addView(column, new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            View convertView = i < itemViews.size() ? itemViews.get(i) : null;
            if (convertView != null && convertView.getParent() instanceof ViewGroup) {
                ((ViewGroup) convertView.getParent()).removeView(convertView);
            }
            View item = adapter.getView(i, convertView, column);
            if (item.getParent() instanceof ViewGroup) ((ViewGroup) item.getParent()).removeView(item);
            final int position = i;
            item.setOnClickListener(v -> performItemClick(v, position, adapter.getItemId(position)));
            item.setOnLongClickListener(v -> performItemLongClick(v, position, adapter.getItemId(position)));
            column.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
            if (i < itemViews.size()) itemViews.set(i, item);
            else itemViews.add(item);
        }
        while (itemViews.size() > count) itemViews.remove(itemViews.size() - 1);
    }
}
