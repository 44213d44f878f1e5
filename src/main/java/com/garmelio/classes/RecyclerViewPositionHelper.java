package com.garmelio.classes;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Positions of a RecyclerView whatever its layout manager. The product grids use
 * StaggeredGridLayoutManager, which has no single first visible position of its own.
 */
public class RecyclerViewPositionHelper {

    private final RecyclerView.LayoutManager layoutManager;

    private RecyclerViewPositionHelper(RecyclerView recyclerView) {
        this.layoutManager = recyclerView.getLayoutManager();
    }

    public static RecyclerViewPositionHelper createHelper(RecyclerView recyclerView) {
        return new RecyclerViewPositionHelper(recyclerView);
    }

    /**
     * Items in the adapter, laid out or not.
     */
    public int getItemCount() {
        return layoutManager.getItemCount();
    }

    /**
     * The lowest adapter position among the items at least partly inside the list's padding, or
     * RecyclerView.NO_POSITION when none is.
     */
    public int findFirstVisibleItemPosition() {
        OrientationHelper helper = layoutManager.canScrollVertically()
                ? OrientationHelper.createVerticalHelper(layoutManager)
                : OrientationHelper.createHorizontalHelper(layoutManager);
        int start = helper.getStartAfterPadding();
        int end = helper.getEndAfterPadding();
        int first = RecyclerView.NO_POSITION;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            int position = layoutManager.getPosition(child);
            if (helper.getDecoratedStart(child) < end && helper.getDecoratedEnd(child) > start
                    && (first == RecyclerView.NO_POSITION || position < first)) {
                first = position;
            }
        }
        return first;
    }
}
