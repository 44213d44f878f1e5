package com.garmelio.classes;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wheel for the country sheet of YourInformationFragment, which only declares a field of this
 * type (the sheet itself uses the wheelview library's wheel); it is the app's WheelView under
 * that name.
 */
public class WheelViewImage extends WheelView {

    public WheelViewImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
