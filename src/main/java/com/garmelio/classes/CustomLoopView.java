/*
 * Draws a vertical wheel picker of CountryModel rows, each an image with its name, laid out along
 * a half circle, with the row inside a central band drawn in a stronger paint and recorded as the
 * selection. setDataList must come first: initData measures the text, sizes the circle and
 * resolves the start row, and onMeasure derives item height, paddings and band lines from those
 * sizes. Every move goes through mTotalScrollY, the pixels scrolled from the start row, and onDraw
 * turns it into a centre index and per-row arc angles. Drags change it on the UI thread; fling and
 * snap tasks change it on a single-thread executor and post redraws through mHandler. A fling ends
 * by posting a snap, and a snap ends by posting the selected-item message that notifies the
 * listener.
 */
package com.garmelio.classes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bruce.pickerview.LoopScrollListener;
import com.garmelio.R;
import com.garmelio.models.CountryModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CustomLoopView extends View {

    private Context mContext;

    /**
     * Message codes for mHandler: redraw, start a snap to the nearest item, or report the selected
     * item.
     */
    public static final int MSG_INVALIDATE = 1000;

    public static final int MSG_SCROLL_LOOP = 2000;

    public static final int MSG_SELECTED_ITEM = 3000;

    /**
     * Lets executor tasks ask for UI work; its callback runs on the looper of the thread that
     * built the view.
     */
    public Handler mHandler;

    private int mTextSize; // text size

    private int mMaxTextWidth, mMaxTextHeight; // max text width and height

    private int mTopBottomTextColor; // the color of top text and bottom text

    private int mCenterTextColor; // the color of center text

    private int mCenterLineColor; // the color of center line

    private float lineSpacingMultiplier; // the line spacing multiplier

    /**
     * One thread, so a snap task and a fling task never run at the same time. Tasks run off the UI
     * thread and redraw through mHandler. Shut down when the view leaves its window and made
     * again when it comes back.
     */
    private ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();

    private GestureDetector mGestureDetector; // gesture detector

    private ScheduledFuture<?> mScheduledFuture; // the future of schedule executor

    private Paint mTopBottomTextPaint; // paint of top text and bottom text

    private Paint mCenterTextPaint; // paint of center text

    private Paint mCenterLinePaint; // paint of center line

    private int mWidgetWidth, mWidgetHeight; // widget width and height

    private float mItemHeight; // each item height

    private int mCircularDiameter, mCircularRadius; // the diameter and radius of circle

    private int mPaddingLeftRight, mPaddingTopBottom; // the left-right padding and top-bottom padding

    /**
     * Y positions of the two lines around the centre band, set in onMeasure.
     */
    private int mTopLineY, mBottomLineY;

    /**
     * Positive values move the centre toward later items; zero puts mInitPosition in the band.
     */
    private int mTotalScrollY; // total scroll Y distance

    private boolean mCanLoop; // whether you can scroll loop

    /**
     * Data index shown at scroll zero; -1 means not set yet and is resolved in initData.
     */
    private int mInitPosition; // the initial position

    /**
     * Written only by onDraw, from the row drawn fully inside the band; stays 0 until such a row
     * is drawn.
     */
    private int mSelectedItem; // the currently selected position

    private int mCurrentIndex; // the index of the current center item

    /**
     * Number of rows placed along the half circle; it also sets the circle's size in initData.
     */
    private int mDrawItemsCount; // the number of items to be drawn

    private List<CountryModel> mDataList;

    private GestureDetector.SimpleOnGestureListener mOnGestureListener;

    private LoopScrollListener mLoopListener;

    private static final String TAG = "CustomLoopView";

    public CustomLoopView(Context context) {
        this(context, null);
    }

    public CustomLoopView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CustomLoopView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Tested on its own, so a redraw message never also starts a snap or a selection
                // report.
                if (msg.what == MSG_INVALIDATE) {
                    invalidate();
                }

                if (msg.what == MSG_SCROLL_LOOP) {
                    startSmoothScrollTo();
                } else if (msg.what == MSG_SELECTED_ITEM) {
                    itemSelected();
                }

                // Returning false lets Handler's own handleMessage run as well, which does nothing
                // on a plain Handler.
                return false;
            }
        });
        initView(context, attributeSet);
    }

    public CustomLoopView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);

        // Same callback as the three-argument constructor.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_INVALIDATE) {
                    invalidate();
                }

                if (msg.what == MSG_SCROLL_LOOP) {
                    startSmoothScrollTo();
                } else if (msg.what == MSG_SELECTED_ITEM) {
                    itemSelected();
                }

                return false;
            }
        });
        initView(context, attributeSet);
    }

    private void initView(Context context, AttributeSet attributeSet) {
        // Values are read by position in the LoopView styleable, and each default applies when the
        // XML leaves that attribute out.
        final TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.LoopView);
        if (array != null) {
            mTopBottomTextColor = array.getColor(6, -5263441);
            mCenterTextColor = array.getColor(1, -13553359);
            mCenterLineColor = array.getColor(4, -3815995);
            mCanLoop = array.getBoolean(0, true);
            mInitPosition = array.getInt(3, -1);
            mTextSize = array.getDimensionPixelSize(5, sp2px(context, 16.0f));
            mDrawItemsCount = array.getInt(2, 7);
            array.recycle();
        }
        // Fixed at 2, so each item is twice as tall as the tallest measured text.
        lineSpacingMultiplier = 2.0f;
        mContext = context;
        mOnGestureListener = new LoopViewGestureListener();
        mTopBottomTextPaint = new Paint();
        mCenterTextPaint = new Paint();
        mCenterLinePaint = new Paint();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mGestureDetector = new GestureDetector(mContext, mOnGestureListener);
        // With long press on, GestureDetector stops reporting scrolls after a held finger; turning
        // it off keeps slow drags working.
        mGestureDetector.setIsLongpressEnabled(false);
    }

    /**
     * Throws IllegalArgumentException on a null list before touching any paint, so the previous
     * list's sizes stay in place.
     */
    private void initData() {
        if (mDataList == null) {
            throw new IllegalArgumentException("data list must not be null!");
        }

        mTopBottomTextPaint.setColor(mTopBottomTextColor);
        mTopBottomTextPaint.setAntiAlias(true);
        mTopBottomTextPaint.setTextSize((float) mTextSize);
        mCenterTextPaint.setColor(mCenterTextColor);
        mCenterTextPaint.setAntiAlias(true);
        mCenterTextPaint.setTextScaleX(1.05f);
        mCenterTextPaint.setTextSize((float) mTextSize);
        mCenterLinePaint.setColor(mCenterLineColor);
        mCenterLinePaint.setAntiAlias(true);
        mCenterLinePaint.setTextSize((float) mTextSize);
        measureTextWidthHeight();

        // The half circle spans the gaps between drawn rows. With tallest text 20 and 7 rows: 20 *
        // 2 * 6 = 240, diameter (int)(480 / pi) = 152, radius (int)(240 / pi) = 76.
        int halfCircumference = (int) (this.mMaxTextHeight * this.lineSpacingMultiplier * (this.mDrawItemsCount - 1));
        this.mCircularDiameter = (int) (halfCircumference * 2 / 3.141592653589793);
        this.mCircularRadius = (int) (halfCircumference / 3.141592653589793);

        // A start past the end of this list, e.g. resolved from an earlier longer one, is resolved
        // again.
        if (mInitPosition == -1 || mInitPosition >= mDataList.size()) {
            if (mCanLoop) {
                // With looping, the start is the middle; for 10 items (10 + 1) / 2 = 5.
                mInitPosition = (this.mDataList.size() + 1) / 2;
            } else {
                mInitPosition = 0;
            }
        }
        // Only a seed; onDraw recomputes the index from the scroll value.
        mCurrentIndex = mInitPosition;
        requestLayout();
        invalidate();
    }

    /**
     * Keeps the largest width and height over all names, measured with the centre paint and its
     * 1.05 scale; the maxima are never reset, so they only grow across lists.
     */
    private void measureTextWidthHeight() {
        Rect rect = new Rect();

        for (int i = 0; i < mDataList.size(); i++) {
            String text = mDataList.get(i).getName();
            mCenterTextPaint.getTextBounds(text, 0, text.length(), rect);
            int textWidth = rect.width();
            if (textWidth > mMaxTextWidth) {
                mMaxTextWidth = textWidth;
            }
            int textHeight = rect.height();
            if (textHeight > mMaxTextHeight) {
                mMaxTextHeight = textHeight;
            }
        }
    }

    /**
     * Item height, paddings and band lines come from sizes computed in initData, which asks for a
     * new layout pass for each list. Height uses the spec size in every mode.
     */
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mWidgetWidth = getMeasuredWidth();
        mWidgetHeight = MeasureSpec.getSize(heightMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        Log.i(TAG, "onMeasure -> heightMode:" + heightMode);


        // Example with width 400, height 300, widest text 200, tallest 20 and diameter 152: item
        // 40, side padding 100, top padding 74, lines at 56 + 74 = 130 and 96 + 74 = 170, a
        // 40-pixel band centred on 150.
        mItemHeight = mMaxTextHeight * lineSpacingMultiplier;
        mPaddingLeftRight = (mWidgetWidth - mMaxTextWidth) / 2;
        // Becomes negative when the view is shorter than the circle, so the arc starts above the
        // view.
        mPaddingTopBottom = (mWidgetHeight - mCircularDiameter) / 2;
        mTopLineY = (int) ((mCircularDiameter - mItemHeight) / 2.0f) + mPaddingTopBottom;
        mBottomLineY = (int) ((mCircularDiameter + mItemHeight) / 2.0f) + mPaddingTopBottom;
    }

    protected void onDraw(final Canvas canvas) {
        // With no list or an empty one only the background is drawn, which also avoids the modulo
        // by zero below.
        if (mDataList == null || mDataList.isEmpty()) {
            super.onDraw(canvas);
            return;
        }

        super.onDraw(canvas);

        // The cast truncates toward zero. With item height 40, a scroll of 95 gives 2 items and
        // -95 gives -2.
        int itemsScrolled = (int) (mTotalScrollY / mItemHeight);

        // The modulo applies to the item count alone. With 10 items, start 5 and 7 items scrolled
        // the sum is 12, and the loop branch brings it to 2. Without looping the index is clamped
        // to the first or last item.
        mCurrentIndex = mInitPosition + itemsScrolled % mDataList.size();

        if (!mCanLoop) {
            if (mCurrentIndex < 0) {
                mCurrentIndex = 0;
            }
            if (mCurrentIndex > mDataList.size() - 1) {
                mCurrentIndex = mDataList.size() - 1;
            }
        } else {
            if (mCurrentIndex < 0) {
                mCurrentIndex = mDataList.size() + mCurrentIndex;
            }
            // One correction is enough while the start lies inside the list, because the remainder
            // is under one list length.
            if (mCurrentIndex > mDataList.size() - 1) {
                mCurrentIndex = mCurrentIndex - mDataList.size();
            }
        }

        // Slot 0 is the top row and slot mDrawItemsCount / 2 holds the centre item. With 7 slots,
        // centre 2 and 10 looping items, slots read 9, 0, 1, 2, 3, 4, 5. Without looping, slots
        // outside the list get an empty-named placeholder.
        final List<CountryModel> visibleItems = new ArrayList<>();
        int slot = 0;
        while (slot < mDrawItemsCount) {
            int dataIndex = mCurrentIndex - (mDrawItemsCount / 2 - slot);
            if (mCanLoop) {
                if (dataIndex < 0) {
                    dataIndex += mDataList.size();
                }
                if (dataIndex > mDataList.size() - 1) {
                    dataIndex -= mDataList.size();
                }
                visibleItems.add(slot, mDataList.get(dataIndex));
            } else if (dataIndex < 0) {
                visibleItems.add(slot, new CountryModel(""));
            } else if (dataIndex > mDataList.size() - 1) {
                visibleItems.add(slot, new CountryModel(""));
            } else {
                visibleItems.add(slot, mDataList.get(dataIndex));
            }
            ++slot;
        }

        canvas.drawLine(0.0f, mTopLineY, mWidgetWidth, mTopLineY, mCenterLinePaint);
        canvas.drawLine(0.0f, mBottomLineY, mWidgetWidth, mBottomLineY, mCenterLinePaint);


        // draw item text
        int offsetInItem = (int) (mTotalScrollY % mItemHeight);
        int row = 0;

        while (row < mDrawItemsCount) {

            canvas.save();
            final float itemHeight = this.mMaxTextHeight * lineSpacingMultiplier;
            // Arc length over radius gives the angle. With radius 76, item 40 and no offset, row 0
            // sits at 0 degrees and row 6 at about 181, so both are skipped, and row 3 sits near
            // 90 degrees.
            final double radian = (row * itemHeight - offsetInItem) / this.mCircularRadius;
            final float angle = (float) (radian * 180.0 / 3.141592653589793);
            if (angle >= 180.0f || angle <= 0.0f) {
                // Balances the save above for a skipped row.
                canvas.restore();
            } else {
                // r - r*cos gives the row's height down the diameter, and the sin term lifts it by
                // up to half a text height. Row 3 in the example: 76 + 0.6 - 10 gives 66, plus
                // padding 74 gives y = 140.
                final int translateY = (int) (this.mCircularRadius - Math.cos(radian) * this.mCircularRadius - Math.sin(radian) * mMaxTextHeight / 2.0);
                final int y = translateY + mPaddingTopBottom;
                // Later drawing is relative to the row's top, so text uses baseline mMaxTextHeight
                // and the image uses y 0.
                canvas.translate(0.0f, (float) y);
                final CountryModel item = visibleItems.get(row);
                // Rows starting at or above the top line use the outer paint, with text 100 pixels
                // right of the image. Placeholder rows have empty names and skip the image.
                if (y <= mTopLineY) {
                    canvas.save();
                    canvas.drawText(item.getName(), (float)mPaddingLeftRight+100, (float)mMaxTextHeight, mTopBottomTextPaint);
                    if (!visibleItems.get(row).getName().isEmpty()) {
                            try {
                                // Any exception from getting or drawing the image is printed and
                                // the row keeps its text.
                                canvas.drawBitmap(item.getImage(), (float)mPaddingLeftRight, 0, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                        }
                    }
                    canvas.restore();
                } else if (mMaxTextHeight + translateY + mPaddingTopBottom >= mBottomLineY) {
                    canvas.save();
                    try {
                        canvas.drawBitmap(item.getImage(), (float)mPaddingLeftRight, 0, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    canvas.clipRect(0, mBottomLineY - y, mWidgetWidth, (int) itemHeight);
                    canvas.drawText(item.getName(), (float)mPaddingLeftRight+100, (float)mMaxTextHeight, mTopBottomTextPaint);
                    canvas.restore();
                } else if (translateY + mPaddingTopBottom >= mTopLineY && mMaxTextHeight + translateY + mPaddingTopBottom <= mBottomLineY) {
                    canvas.clipRect(0, 0, mWidgetWidth, (int) itemHeight);
                    canvas.drawText(item.getName(), (float)mPaddingLeftRight+100, (float)mMaxTextHeight, mCenterTextPaint);
                    try {
                        canvas.drawBitmap(item.getImage(), (float)mPaddingLeftRight, 0, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // indexOf gives the first position equal to the drawn item. This is the only
                    // place the selection changes.
                    mSelectedItem = mDataList.indexOf(item);
                }
                // Pairs with the save made for this row.
                canvas.restore();
            }
            ++row;
        }
    }

    public boolean onTouchEvent(final MotionEvent motionEvent) {
        // On release without a fling, GestureDetector returns false, so the wheel snaps to the
        // nearest item. Returning true keeps the rest of the gesture coming to this view.
        if (!this.mGestureDetector.onTouchEvent(motionEvent)) {
            this.startSmoothScrollTo();
        }
        return true;
    }

    /**
     * Does not re-resolve the start row or the scroll value.
     */
    public final void setCanLoop(final boolean mCanLoop) {
        this.mCanLoop = mCanLoop;
        this.invalidate();
    }

    /**
     * Values of 0 or less are ignored. The new size reaches the paints only on the next
     * setDataList.
     */
    public final void setTextSize(final float size) {
        if (size > 0.0f) {
            this.mTextSize = this.sp2px(this.mContext, size);
        }
    }

    /**
     * Not range-checked here; -1, or a start past the end of the list, is resolved by initData.
     * The scroll counter keeps its value relative to the new start.
     */
    public void setInitPosition(final int mInitPosition) {
        this.mInitPosition = mInitPosition;
        this.invalidate();
    }

    public void setLoopListener(final LoopScrollListener mLoopListener) {
        this.mLoopListener = mLoopListener;
    }

    /**
     * The list is kept by reference, and null makes initData throw.
     */
    public final void setDataList(List<CountryModel> mDataList) {
        this.mDataList = mDataList;
        this.initData();
    }

    public int getSelectedItem() {
        return this.mSelectedItem;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Replaces an executor shut down on detach so snaps and flings work again after
        // reattaching.
        if (mExecutor.isShutdown()) {
            mExecutor = Executors.newSingleThreadScheduledExecutor();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Interrupts a running task and drops scheduled ones. Until reattached, new schedules are
        // rejected by the executor.
        mExecutor.shutdownNow();
        super.onDetachedFromWindow();
    }

    /**
     * Runs on the handler's thread. The 200 ms delay goes through the view's own queue, and
     * nothing is posted without a listener.
     */
    private void itemSelected() {

        if (mLoopListener != null) {
            postDelayed(new SelectedRunnable(), 200);
        }
    }

    /**
     * Reads the listener and selection when it runs, not when it was posted, so redraws in the
     * delay can change the reported index.
     */
    class SelectedRunnable implements Runnable {
        public final void run() {
            LoopScrollListener loopScrollListener = CustomLoopView.this.mLoopListener;
            int selectedItem = CustomLoopView.this.getSelectedItem();
            CustomLoopView.this.mDataList.get(selectedItem);
            loopScrollListener.onItemSelect(selectedItem);
        }
    }


    /**
     * cancel(true) interrupts a running tick. Clearing the field makes repeat calls do nothing,
     * and it is called from executor tasks as well as the UI thread.
     */
    private void cancelSchedule() {
        if (mScheduledFuture != null && !mScheduledFuture.isCancelled()) {
            mScheduledFuture.cancel(true);
            mScheduledFuture = null;
        }
    }

    /**
     * Cancels any fling or earlier snap first, then ticks every 10 ms starting at once.
     */
    private void startSmoothScrollTo() {
        int offset = (int) (mTotalScrollY % mItemHeight);
        cancelSchedule();
        mScheduledFuture = mExecutor.scheduleWithFixedDelay(
                new HalfHeightRunnable(offset), 0, 10, TimeUnit.MILLISECONDS);
    }
    /**
     * Works out the distance to an item boundary on its first tick, then moves a tenth of what
     * remains each tick.
     */
    class HalfHeightRunnable implements Runnable {
        int offset;
        int realTotalOffset;
        int realOffset;

        public HalfHeightRunnable(int offset) {
            this.offset = offset;
            // MAX_VALUE marks that the target distance has not been worked out yet.
            realTotalOffset = Integer.MAX_VALUE;
            realOffset = 0;
        }

        @Override
        public void run() {
            if (realTotalOffset == Integer.MAX_VALUE) {
                // Past half an item either way, finish to the next boundary that way; otherwise go
                // back to the current one. Example: with item height 40, offset 27 moves +13,
                // offset -27 moves -13 and offset 5 moves -5.
                if (this.offset > mItemHeight / 2.0f) {
                    realTotalOffset = (int) (mItemHeight - this.offset);
                } else if (this.offset < -mItemHeight / 2.0f) {
                    realTotalOffset = (int) (-mItemHeight - this.offset);
                } else {
                    realTotalOffset = -this.offset;
                }
            }
            // Truncation shrinks the steps. From 40 remaining the step is 4. Below 10 remaining
            // the step becomes 1 pixel in the remaining direction.
            realOffset = (int) (realTotalOffset * 0.1f);
            if (realOffset == 0) {
                if (realTotalOffset < 0) {
                    realOffset = -1;
                } else {
                    realOffset = 1;
                }
            }
            // A step is never larger than what remains, so the count lands exactly on zero, and
            // then the selection message is sent.
            if (Math.abs(realTotalOffset) <= 0) {
                cancelSchedule();
                mHandler.sendEmptyMessage(MSG_SELECTED_ITEM);
                return;
            }
            // Changed on the executor thread; the redraw is posted to mHandler.
            mTotalScrollY = mTotalScrollY + realOffset;
            mHandler.sendEmptyMessage(MSG_INVALIDATE);
            realTotalOffset = realTotalOffset - realOffset;
        }
    }

    /**
     * Fling ticks run every 20 ms, and the first cancels any snap in progress.
     */
    private void startSmoothScrollTo(float velocityY) {
        cancelSchedule();
        mScheduledFuture = mExecutor.scheduleWithFixedDelay(new FlingRunnable(velocityY), 0, 20, TimeUnit.MILLISECONDS);
    }

    /**
     * Clamps the speed to ±2000 on its first tick. Each tick moves velocity * 10 / 1000 pixels, so
     * 20 at full speed, and then slows by 20. Once the speed is within 20 it hands over to a snap.
     */
    class FlingRunnable implements Runnable {
        float velocity;
        final float velocityY;

        FlingRunnable(float velocityY) {
            this.velocityY = velocityY;
            velocity = Integer.MAX_VALUE;
        }

        @Override
        public void run() {
            if (velocity == Integer.MAX_VALUE) {
                if (Math.abs(velocityY) > 2000f) {
                    if (velocityY > 0.0f) {
                        velocity = 2000f;
                    } else {
                        velocity = -2000f;
                    }
                } else {
                    velocity = velocityY;
                }
            }
            Log.i(TAG, "velocity->" + velocity);
            if (Math.abs(velocity) >= 0.0f && Math.abs(velocity) <= 20f) {
                cancelSchedule();
                mHandler.sendEmptyMessage(MSG_SCROLL_LOOP);
                return;
            }
            int delta = (int) ((velocity * 10.0f / 1000.0f));
            // Subtracted because a downward fling has positive velocity and should bring earlier
            // items in, the opposite sign of onScroll's distance.
            mTotalScrollY = mTotalScrollY - delta;
            if (!mCanLoop) {
                // Without looping the scroll stays between the first item centred (top) and the
                // last item centred (bottom). Hitting a bound sets speed ±40, which the decay cuts
                // to ±20, so the next tick ends the fling and snaps.
                float itemHeight = lineSpacingMultiplier * mMaxTextHeight;
                float top = -mInitPosition * itemHeight;
                float bottom = (mDataList.size() - 1 - mInitPosition) * itemHeight;
                if (mTotalScrollY <= (int) top) {
                    velocity = 40f;
                    mTotalScrollY = (int) top;
                } else if (mTotalScrollY >= (int) bottom) {
                    mTotalScrollY = (int) bottom;
                    velocity = -40f;
                }
            }
            // Decays toward zero by 20 per tick in either direction.
            if (velocity < 0.0f) {
                velocity = velocity + 20f;
            } else {
                velocity = velocity - 20f;
            }
            mHandler.sendEmptyMessage(MSG_INVALIDATE);
        }
    }

    /**
     * Adds 0.5 before truncating to round to nearest; 16 sp at scaled density 1.1 gives 17.6 +
     * 0.5, so 18.
     */
    public int sp2px(final Context context, final float spValue) {
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    class LoopViewGestureListener extends GestureDetector.SimpleOnGestureListener {
        public final boolean onDown(final MotionEvent motionEvent) {

            // Any touch stops a fling or snap in progress. Returning true makes the detector track
            // the rest of the gesture.
            CustomLoopView.this.cancelSchedule();
            Log.i(TAG, "LoopViewGestureListener->onDown");

            return true;
        }

        public final boolean onFling(final MotionEvent motionEvent, final MotionEvent motionEvent2, final float velocityX, final float velocityY) {

            CustomLoopView.this.startSmoothScrollTo(velocityY);
            Log.i(TAG, "LoopViewGestureListener->onFling");

            return true;
        }

        public boolean onScroll(final MotionEvent motionEvent, final MotionEvent motionEvent2, final float distanceX, final float distanceY) {
            Log.i(TAG, "LoopViewGestureListener->onScroll");
            // distanceY is positive when the finger moves up, which scrolls toward later items.
            // The redraw happens directly, since this runs on the UI thread.
            CustomLoopView.this.mTotalScrollY = (int) (CustomLoopView.this.mTotalScrollY + distanceY);
            if (!CustomLoopView.this.mCanLoop) {
                // Same bounds as a fling: the first item or the last item centred.
                final int minScrollY = (int) (-CustomLoopView.this.mInitPosition * CustomLoopView.this.mItemHeight);
                if (CustomLoopView.this.mTotalScrollY < minScrollY) {
                    CustomLoopView.this.mTotalScrollY = minScrollY;
                }
                final int maxScrollY = (int) ((CustomLoopView.this.mDataList.size() - 1 - CustomLoopView.this.mInitPosition) * CustomLoopView.this.mItemHeight);
                if (CustomLoopView.this.mTotalScrollY >= maxScrollY) {
                    CustomLoopView.this.mTotalScrollY = maxScrollY;
                }
            }
            CustomLoopView.this.invalidate();

            return true;
        }
    }
}
