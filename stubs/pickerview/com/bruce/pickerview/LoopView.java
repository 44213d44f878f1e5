/*
 * Stand-in for the picker library com.bruce.pickerview (not served by any registry): a wheel of
 * text items. The project's own classes/CustomLoopView is this same wheel made for CountryModel
 * rows (flag and name, attributes read through R.styleable.LoopView), so this view holds a
 * CustomLoopView built from the same XML attributes and hands it each text as a name-only
 * CountryModel with an empty flag.
 */
package com.bruce.pickerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.garmelio.classes.CustomLoopView;
import com.garmelio.models.CountryModel;

import java.util.ArrayList;
import java.util.List;

public class LoopView extends FrameLayout {

    private final CustomLoopView wheel;

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wheel = new CustomLoopView(context, attrs);
        wheel.setId(NO_ID);
        addView(wheel, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setInitPosition(int initPosition) {
        wheel.setInitPosition(initPosition);
    }

    public void setCanLoop(boolean canLoop) {
        wheel.setCanLoop(canLoop);
    }

    /** In sp; takes effect at the next setDataList. */
    public void setTextSize(float size) {
        wheel.setTextSize(size);
    }

    public void setDataList(List<String> list) {
        Bitmap noFlag = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        List<CountryModel> items = new ArrayList<>();
        for (String text : list) {
            CountryModel item = new CountryModel(text);
            item.setImage(noFlag);
            items.add(item);
        }
        wheel.setDataList(items);
    }

    /** Index of the item in the middle band. */
    public int getSelectedItem() {
        return wheel.getSelectedItem();
    }
}
