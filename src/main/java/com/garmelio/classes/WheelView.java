package com.garmelio.classes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's wheel picker of texts in the bottom sheets. One row sits in the middle band and is
 * the selection; offset empty rows above and below let the first and last items reach the band,
 * so the wheel is offset * 2 + 1 rows high. After a drag or fling the nearest row settles into
 * the band.
 */
public class WheelView extends ScrollView {

    private static final int ROW_DP = 40;

    private final LinearLayout rows;
    private final int rowHeight;
    private List<String> items = new ArrayList<>();
    private int offset = 1;
    /**
     * Index in items of the row in the band.
     */
    private int selection = 0;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        rowHeight = Math.round(ROW_DP * getResources().getDisplayMetrics().density);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    /**
     * Takes effect at the next setItems.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> items) {
        this.items = items;
        rows.removeAllViews();
        for (int i = 0; i < offset; i++) {
            rows.addView(row(""));
        }
        for (String item : items) {
            rows.addView(row(item));
        }
        for (int i = 0; i < offset; i++) {
            rows.addView(row(""));
        }
        requestLayout();
        setSeletion(selection);
    }

    /**
     * Moves the item at position into the band; may come before setItems.
     */
    public void setSeletion(final int position) {
        selection = position;
        paintRows();
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, position * rowHeight);
            }
        });
    }

    /**
     * The index in the items of the row in the band, -1 when there are no items.
     */
    public int getSeletedIndex() {
        return items.isEmpty() ? -1 : selection;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(rowHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        selection = Math.max(0, Math.min(items.size() - 1, Math.round((float) t / rowHeight)));
        paintRows();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(settle);
            postDelayed(settle, 50);
        }
        return handled;
    }

    /**
     * Waits until a fling has stopped, then scrolls the selected row exactly into the band.
     */
    private final Runnable settle = new Runnable() {
        private int lastY = -1;

        @Override
        public void run() {
            if (getScrollY() != lastY) {
                lastY = getScrollY();
                postDelayed(this, 50);
            } else {
                lastY = -1;
                smoothScrollTo(0, selection * rowHeight);
            }
        }
    };

    private TextView row(String text) {
        TextView row = new TextView(getContext());
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        row.setSingleLine(true);
        row.setEllipsize(TextUtils.TruncateAt.END);
        row.setText(text);
        return row;
    }

    /**
     * The row in the band is black and bold, the others grey.
     */
    private void paintRows() {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = (TextView) rows.getChildAt(i);
            boolean selected = i == selection + offset;
            row.setTextColor(selected ? Color.BLACK : Color.GRAY);
            row.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
