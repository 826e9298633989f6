/*
 * Draws section headers over a RecyclerView, using a SectionCallback that says which adapter
 * positions start a section and what header text each position has. getItemOffsets reserves header
 * space above each section start. onDrawOver inflates one header view lazily, sizes it to the list
 * and redraws that single view with new text above each child whose header differs from the
 * previous visible child's or that starts a section. In sticky mode a header whose child has
 * scrolled partly off is pinned at the top edge instead of moving off screen.
 */
package com.miritor.petlog;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miritor.calvavex.R;

public class RecyclerSectionItemDecoration extends RecyclerView.ItemDecoration
{
    private Typeface fontBold;
    /**
     * Pixel height reserved above each section's first item, supplied as headerHeight.
     */
    private final int headerOffset;
    private final boolean sticky;
    private final SectionCallback sectionCallback;
    private View headerView;
    private TextView header;

    public RecyclerSectionItemDecoration(Typeface fontBold,int headerHeight, boolean sticky, @NonNull SectionCallback sectionCallback)
    {
        headerOffset = headerHeight;
        this.fontBold = fontBold;
        this.sticky = sticky;
        this.sectionCallback = sectionCallback;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);
        if (sectionCallback.isSection(pos))
        {
            // For example, headerHeight 48 gives a section's first item 48 px of empty space above
            // it, where drawHeader later paints the header.
            outRect.top = headerOffset;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        super.onDrawOver(c, parent, state);
        // One header view is inflated and measured on the first draw and then reused for every
        // header. Its size is fixed from the parent's dimensions at that moment.
        if (headerView == null)
        {
            headerView = inflateHeaderView(parent);
            header = headerView.findViewById(R.id.list_item_section_text);
            header.setTypeface(fontBold);
            fixLayoutSize(headerView, parent);
        }
        // Starting from an empty string means the first visible child gets a header unless its own
        // title is empty.
        String previousHeader = "";
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            View child = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(child);
            String title = sectionCallback.getSectionHeader(position);
            // Text is set before the draw decision, because the single shared view is repainted
            // once per header drawn.
            header.setText(title);
            if (!previousHeader.equals(title) || sectionCallback.isSection(position))
            {
                drawHeader(c, child, headerView);
                previousHeader = title;
            }
        }
    }

    private void drawHeader(Canvas c, View child, View headerView)
    {
        c.save();
        if (sticky)
        {
            // Sticky mode clamps the offset at 0. With a child top of 20 and a header 48 high,
            // non-sticky mode draws at -28 (partly hidden), while sticky mode draws at 0.
            c.translate(0, Math.max(0, child.getTop() - headerView.getHeight()));
        }
        else
        {
            c.translate(0, child.getTop() - headerView.getHeight());
        }
        // The canvas is saved before the translate and restored after, so later headers start from
        // the original origin.
        headerView.draw(c);
        c.restore();
    }
    private View inflateHeaderView(RecyclerView parent) {
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_section_header, parent, false);
    }


    private void fixLayoutSize(View view, ViewGroup parent)
    {

        // Specs for parent (RecyclerView)
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        // Width is exactly the list width, and height is unspecified so the header takes its own
        // wrapped height.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        // Specs for children (headers)
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(),
                view.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(),
                view.getLayoutParams().height);

        view.measure(childWidthSpec, childHeightSpec);

        // Lays the header out at the origin; drawHeader positions it by translating the canvas
        // instead.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Implemented by the list's owner. Both methods take adapter positions and are called during
     * every offset pass and every draw.
     */
    public interface SectionCallback
    {
        boolean isSection(int position);
        String getSectionHeader(int position);
    }
}
