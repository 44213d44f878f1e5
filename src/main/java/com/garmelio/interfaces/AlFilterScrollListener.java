/*
 * Turns RecyclerView scroll deltas into hide and show calls, after first passing every raw delta
 * to content. Positive dy adds up while visible and negative dy while hidden, and hide or show
 * fires once the total passes the two-pixel threshold. A non-positive vertical event with the list
 * already at its top calls show without waiting for the threshold.
 */
package com.garmelio.interfaces;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Listener when scrollable view for filter moves
 */
public abstract class AlFilterScrollListener extends RecyclerView.OnScrollListener {

    private static final float MINIMUM = 2;

    private int scrollDist = 0;
    private boolean isVisible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        content(dx, dy);

        // The total is checked before this event's dy is added: visible, dy 3 adds 3, and hide
        // fires on the next event because 3 > 2.
        if (isVisible && scrollDist > MINIMUM) {
            hide();
            scrollDist = 0;
            isVisible = false;
        } else if (!isVisible && scrollDist < -MINIMUM) {
            show();
            scrollDist = 0;
            isVisible = true;
        } else if (dx == 0 && dy <= 0 && !recyclerView.canScrollVertically(-1)) {
            //setting true if recycler view is at top
            show();
            scrollDist = 0;
            isVisible = true;
        }

        // Scrolling against the pending direction is not added, and it does not reset the total.
        if ((isVisible && dy > 0) || (!isVisible && dy < 0)) {
            scrollDist += dy;
        }
    }

    public abstract void show();

    public abstract void hide();

    public abstract void content(int dx, int dy);
}
