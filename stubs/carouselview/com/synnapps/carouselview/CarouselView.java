/*
 * Stand-in for the CarouselView library (not served by any registry): a ViewPager whose pages come
 * from an ImageListener or a ViewListener, a row of page dots over its bottom edge, and an automatic
 * advance to the next page until stopCarousel is called.
 */
package com.synnapps.carouselview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CarouselView extends FrameLayout {

    private static final long SLIDE_INTERVAL = 3500;

    private final ViewPager pager;
    private final Indicator indicator;
    private ImageListener imageListener;
    private ViewListener viewListener;
    private int pageCount;
    private boolean autoPlay = true;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            pager.setCurrentItem((pager.getCurrentItem() + 1) % pageCount, true);
            postDelayed(this, SLIDE_INTERVAL);
        }
    };

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new Indicator(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.invalidate();
            }
        });
    }

    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
    }

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    /** Builds the pages afresh from the listener and starts again at the first one. */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        pager.setAdapter(new Pages());
        indicator.requestLayout();
        indicator.invalidate();
        restart();
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    public void stopCarousel() {
        autoPlay = false;
        removeCallbacks(advance);
    }

    public void setIndicatorVisibility(int visibility) {
        indicator.setVisibility(visibility);
    }

    /** Colour of the dot of the page shown. */
    public void setFillColor(int color) {
        indicator.fillColor = color;
        indicator.invalidate();
    }

    /** Colour of the dots' outline. */
    public void setStrokeColor(int color) {
        indicator.strokeColor = color;
        indicator.invalidate();
    }

    /** Colour of the dots of the other pages. */
    public void setPageColor(int color) {
        indicator.pageColor = color;
        indicator.invalidate();
    }

    private void restart() {
        removeCallbacks(advance);
        if (autoPlay && pageCount > 1 && isAttachedToWindow()) {
            postDelayed(advance, SLIDE_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(advance);
        super.onDetachedFromWindow();
    }

    private class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page;
            if (viewListener != null) {
                page = viewListener.setViewForPosition(position);
            } else {
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageListener.setImageForPosition(position, image);
                page = image;
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /** One dot per page, the current page's dot filled with fillColor. */
    private class Indicator extends View {
        int fillColor = Color.WHITE;
        int pageColor = Color.argb(0x60, 0, 0, 0);
        int strokeColor = Color.WHITE;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float radius;

        Indicator(Context context) {
            super(context);
            radius = 4 * context.getResources().getDisplayMetrics().density;
        }

        private int cell() {
            return (int) (radius * 4);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(cell() * pageCount, cell());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int current = pager.getCurrentItem();
            for (int i = 0; i < pageCount; i++) {
                float x = cell() * i + cell() / 2f;
                float y = cell() / 2f;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(i == current ? fillColor : pageColor);
                canvas.drawCircle(x, y, radius, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(radius / 4);
                paint.setColor(strokeColor);
                canvas.drawCircle(x, y, radius, paint);
            }
        }
    }
}
