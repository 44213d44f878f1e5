/*
 * Wraps the caller's StickyListHeadersAdapter in the inner GroupAdapter. That wrapper builds each
 * row as a vertical GroupRow holding the item view, with the header above it only at a group
 * start. After normal drawing, dispatchDraw walks back from the first visible row to the start of
 * its group. It binds one reused header view to that group, lays it out at the list's inner width
 * and draws it over the top of the list. When the next group's first row nears the top, the header
 * is drawn higher, so it is pushed off. The wrapper forwards counts, ids, enabled state and
 * observers unchanged.
 */
package com.garmelio.stickyadapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * ListView that puts the adapter's header view above the first row of each group and keeps the
 * header of the group at the top pinned while the list scrolls. Positions seen by item listeners
 * are the adapter's own positions.
 */
public class StickyListHeadersListView extends ListView {

    private StickyListHeadersAdapter adapter;
    private View stickyHeader;

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Headers appear only when the adapter is set through this overload; otherwise adapter stays
     * null and dispatchDraw returns early. Clearing stickyHeader stops a view bound by the old
     * adapter from being reused.
     */
    public void setAdapter(StickyListHeadersAdapter adapter) {
        this.adapter = adapter;
        stickyHeader = null;
        super.setAdapter(new GroupAdapter());
    }

    /**
     * A position opens a group when it is the first one or its header id differs from the one
     * before it; ids 5,5,7 give group starts at 0 and 2.
     */
    private boolean isGroupStart(int position) {
        return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (adapter == null || getChildCount() == 0 || adapter.getCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        int groupStart = first;
        // Steps back to the group's first position, whose header is the one pinned; position 0
        // always ends the loop.
        while (!isGroupStart(groupStart)) {
            groupStart--;
        }
        stickyHeader = adapter.getHeaderView(groupStart, stickyHeader, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The header is laid out at the origin; the canvas translation below moves it into place.
        stickyHeader.layout(0, 0, width, stickyHeader.getMeasuredHeight());

        // the next group's row pushes the pinned header up as it arrives at the top
        int top = getPaddingTop();
        for (int i = 1; i < getChildCount() && first + i < adapter.getCount(); i++) {
            if (isGroupStart(first + i)) {
                // top turns negative once that row's top is closer than one header height. With a
                // header of 40 and a row top of 25 it becomes -15, so 15 pixels of the header
                // slide off.
                top = Math.min(top, getChildAt(i).getTop() - stickyHeader.getMeasuredHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        stickyHeader.draw(canvas);
        canvas.restore();
    }

    /**
     * One row per adapter position: the item view, below its group's header when it opens a group.
     */
    private class GroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only GroupRows are reused. row.item and row.header are handed back to the adapter as
            // convertViews, so it can rebind them instead of inflating new ones.
            GroupRow row = convertView instanceof GroupRow ? (GroupRow) convertView : new GroupRow(getContext());
            row.item = adapter.getView(position, row.item, row);
            boolean withHeader = isGroupStart(position);
            if (withHeader) {
                row.header = adapter.getHeaderView(position, row.header, row);
            }
            // Clearing first lets a reused row that had a header drop it when its new position
            // does not open a group.
            row.removeAllViews();
            if (withHeader) {
                row.addView(row.header);
            }
            row.addView(row.item);
            return row;
        }
    }

    private static class GroupRow extends LinearLayout {
        View header;
        View item;

        GroupRow(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }
    }
}
