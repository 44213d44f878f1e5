/*
 * Stand-in for the swipe layout library com.daimajia.swipe (not served by any registry): a layout
 * of two children, the bottom view first and the surface view last, the surface covering the
 * bottom. open() slides the surface to the left by the bottom view's width, revealing the bottom
 * view, which sits at the right edge (layout_gravity="end").
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void open() {
        View bottom = getChildAt(0);
        View surface = getChildAt(getChildCount() - 1);
        surface.animate().translationX(-bottom.getWidth()).setDuration(200).start();
    }
}
