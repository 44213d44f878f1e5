/*
 * Stand-in for the CarouselView library (not served by any registry): builds the whole view of one
 * carousel page.
 */
package com.synnapps.carouselview;

import android.view.View;

public interface ViewListener {
    View setViewForPosition(int position);
}
