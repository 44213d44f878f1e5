/*
 * Stand-in for the WheelView library (not served by any registry): a vertical wheel picker. A
 * ListView shows wheelSize rows of the adapter's items; the middle row is the selected item. After
 * a scroll or fling the wheel snaps so that one item sits in the middle, and that item is kept as
 * the selection.
 *
 * Empty rows, wheelSize / 2 of them, pad both ends so that the first and the last item can reach
 * the middle. The item in the middle is then the item whose list row is the topmost visible one.
 */
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.wheelview.adapter.BaseWheelAdapter;

import java.util.List;

public class WheelView<T> extends ListView {

    public enum Skin {
        /** Plain rows with a line above and below the selected one. */
        Holo
    }

    /** Colours of the wheel; the text colours go to every TextView of a row. */
    public static class WheelViewStyle {
        public int backgroundColor;
        public int textColor;
        public int selectedTextColor;
        public int holoBorderColor;
    }

    private BaseWheelAdapter<T> adapter;
    private final Rows rows = new Rows();
    private int wheelSize = 3;
    private Skin skin;
    private WheelViewStyle style;
    private int itemHeight;
    private int selection;
    private final Paint linePaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDividerHeight(0);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        super.setAdapter(rows);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && getChildCount() > 0) {
                    // Snaps to the row that covers more than half of the top slot.
                    int top = getFirstVisiblePosition();
                    if (-getChildAt(0).getTop() > itemHeight / 2) {
                        top++;
                    }
                    setSelection(Math.min(top, adapter.getCount() - 1));
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                paintRows();
            }
        });
    }

    public void setWheelAdapter(BaseWheelAdapter<T> adapter) {
        this.adapter = adapter;
        rows.notifyDataSetChanged();
    }

    public void setWheelData(List<T> data) {
        adapter.setData(data);
        itemHeight = 0;
        rows.notifyDataSetChanged();
        requestLayout();
    }

    /** Number of rows shown; odd, so that one row is in the middle. */
    public void setWheelSize(int wheelSize) {
        this.wheelSize = wheelSize;
        rows.notifyDataSetChanged();
        requestLayout();
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
        invalidate();
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        setBackgroundColor(style.backgroundColor);
        linePaint.setColor(style.holoBorderColor);
        paintRows();
        invalidate();
    }

    /** Puts item `position` in the middle of the wheel and selects it. */
    @Override
    public void setSelection(int position) {
        selection = position;
        super.setSelectionFromTop(position, 0);
    }

    public T getSelectionItem() {
        return adapter.getItem(selection);
    }

    private int padRows() {
        return wheelSize / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (itemHeight == 0 && adapter != null && adapter.getCount() > 0) {
            View row = adapter.getView(0, null, this);
            row.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = row.getMeasuredHeight();
        }
        if (itemHeight > 0) {
            int height = itemHeight * wheelSize + getPaddingTop() + getPaddingBottom();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (skin == Skin.Holo && style != null) {
            int top = getPaddingTop() + itemHeight * padRows();
            canvas.drawLine(0, top, getWidth(), top, linePaint);
            canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
        }
    }

    /** Gives the row in the middle selectedTextColor and the others textColor. */
    private void paintRows() {
        if (style == null || getChildCount() == 0) {
            return;
        }
        int middle = getFirstVisiblePosition() + padRows();
        if (-getChildAt(0).getTop() > itemHeight / 2) {
            middle++;
        }
        for (int i = 0; i < getChildCount(); i++) {
            int color = getFirstVisiblePosition() + i == middle ? style.selectedTextColor : style.textColor;
            paintTexts(getChildAt(i), color);
        }
    }

    private static void paintTexts(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                paintTexts(((ViewGroup) view).getChildAt(i), color);
            }
        }
    }

    /** The adapter's rows between padRows() empty rows at each end. */
    private class Rows extends BaseAdapter {
        @Override
        public int getCount() {
            return adapter == null ? 0 : adapter.getCount() + 2 * padRows();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            int item = position - padRows();
            return item >= 0 && item < adapter.getCount() ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
                return adapter.getView(position - padRows(), convertView, parent);
            }
            View empty = convertView != null ? convertView : new View(getContext());
            empty.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
            return empty;
        }
    }
}
