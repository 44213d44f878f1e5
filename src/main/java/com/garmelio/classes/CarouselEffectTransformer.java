/*
 * Scales and shifts each ViewPager page by how far its center sits from the pager's center, so
 * side pages shrink and slide inward.
 */
package com.garmelio.classes;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CarouselEffectTransformer {

    private ViewPager viewPager;
    private int maxTranslateOffsetX;

    public CarouselEffectTransformer(Context context) {
        maxTranslateOffsetX = dp2px(context, 180);
    }

    public void transformPage(View view, float position) {
        if (viewPager == null) {
            // The parent is cached on the first call, so all transformed pages must belong to this
            // one ViewPager.
            viewPager = (ViewPager) view.getParent();
        }

        int leftInScreen = view.getLeft() - viewPager.getScrollX();
        int centerXInViewPager = leftInScreen + view.getMeasuredWidth() / 2;
        int offsetX = centerXInViewPager - viewPager.getMeasuredWidth() / 2;
        // Example: with a pager width of 1000 and a page center 500 px right of the pager's
        // center, the rate is 0.19 and the scale 0.81. With a 360 px maximum offset, the page then
        // moves 68 px left.
        float offsetRate = (float) offsetX * 0.38f / viewPager.getMeasuredWidth();
        float scaleFactor = 1 - Math.abs(offsetRate);
        if (scaleFactor > 0) {
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            view.setTranslationX(-maxTranslateOffsetX * offsetRate);
        }
    }

    private int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

}
