/*
 * Wraps whatever adapter is set in HeaderAdapter, which puts one row of cells per header in front
 * of the real items. Each row holds the header view in its first cell and Placeholders in the
 * rest. The number of header cells depends on the column count, so onMeasure refreshes it when
 * getNumColumns changes. Positions given to the wrapped adapter and to the click listener are
 * shifted down by that count. Headers can be added before or after setAdapter.
 */
package com.miritor.utility;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with full-width header rows above the items. Each header takes one row: a cell
 * stretched over the grid's width, then empty cells of the same height. The item click listener
 * gets positions and ids of the adapter's own items, header cells excluded.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * Each entry is the FullWidthLayout wrapper, not the view passed to addHeaderView.
     */
    private final List<View> headers = new ArrayList<>();
    private HeaderAdapter headerAdapter;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v) {
        FullWidthLayout row = new FullWidthLayout(getContext());
        // Keeps the header's own height when it has layout params. Width is always forced to fill
        // the row.
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        row.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT));
        headers.add(row);
        // Notifies so the count, and with it every item's position, is recomputed.
        if (headerAdapter != null) headerAdapter.notifyDataSetChanged();
    }

    private int columns() {
        // getNumColumns can report AUTO_FIT (-1) before layout. Clamping to 1 keeps the division
        // and modulo in getView valid.
        return Math.max(1, getNumColumns());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters the old wrapper's observer so the previous adapter no longer notifies a
        // wrapper the grid has dropped.
        if (headerAdapter != null) headerAdapter.release();
        headerAdapter = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(headerAdapter);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: 2 headers and 3 columns give headerCount 6, so a click at grid position
                // 7 reaches the listener as item 1. Header cells give a negative value and are
                // dropped. The id already comes from the wrapped adapter through getItemId.
                int itemPosition = position - (headerAdapter != null ? headerAdapter.headerCount() : 0);
                if (itemPosition >= 0) listener.onItemClick(parent, view, itemPosition, id);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The real column count is known only after measuring. The notify triggers a new layout
        // with the header cell count corrected.
        if (headerAdapter != null && headerAdapter.columns != columns()) {
            headerAdapter.columns = columns();
            headerAdapter.notifyDataSetChanged();
        }
    }

    /** Header row: measured and laid out across the grid's whole inner width. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            GridViewWithHeaderAndFooter grid = GridViewWithHeaderAndFooter.this;
            // The width inside the grid's padding. Before the grid is measured this is 0 or less,
            // and the grid's own spec is kept.
            int width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
            if (width > 0) widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int realLeft = GridViewWithHeaderAndFooter.this.getPaddingLeft();
            // Moves the row so it starts at the grid's left padding even when the first column is
            // laid out further right.
            if (realLeft != left) offsetLeftAndRight(realLeft - left);
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    /** Empty cell beside a header, as tall as that header. */
    private static class Placeholder extends View {
        private final View header;

        Placeholder(Context context, View header) {
            super(context);
            this.header = header;
            // Invisible but still takes space, so the row keeps the header's height.
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the header's measured height so the empty cells do not change the row's
            // height.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter wrapped;
        /**
         * Starts from the column count at creation. onMeasure keeps it in step with the grid.
         */
        int columns = columns();
        /**
         * Forwards the wrapped adapter's change events as the wrapper's own, so the grid
         * refreshes.
         */
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeaderAdapter(ListAdapter wrapped) {
            this.wrapped = wrapped;
            wrapped.registerDataSetObserver(observer);
        }

        void release() {
            wrapped.unregisterDataSetObserver(observer);
        }

        int headerCount() {
            // Example: 2 headers in a 3-column grid take 6 cells.
            return headers.size() * columns;
        }

        @Override
        public int getCount() {
            return headerCount() + wrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            int p = position - headerCount();
            return p >= 0 ? wrapped.getItem(p) : null;
        }

        @Override
        public long getItemId(int position) {
            int p = position - headerCount();
            return p >= 0 ? wrapped.getItemId(p) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return wrapped.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header cells are never enabled, so this is false as soon as one header exists.
            return headers.isEmpty() && wrapped.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            int p = position - headerCount();
            // Header and placeholder cells return false, so they are not clickable or selectable.
            return p >= 0 && wrapped.isEnabled(p);
        }

        @Override
        public int getViewTypeCount() {
            // Header cells report ITEM_VIEW_TYPE_HEADER_OR_FOOTER, which the grid does not
            // recycle, so no extra type is counted.
            return wrapped.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int p = position - headerCount();
            return p >= 0 ? wrapped.getItemViewType(p) : AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int p = position - headerCount();
            if (p >= 0) return wrapped.getView(p, convertView, parent);
            // Example with 3 columns: positions 0 to 2 form header 0's row, and position 3 starts
            // header 1.
            View header = headers.get(position / columns);
            // The same header view is returned each time. Placeholders are created anew, since
            // header cells are not recycled.
            return position % columns == 0 ? header : new Placeholder(parent.getContext(), header);
        }
    }
}
