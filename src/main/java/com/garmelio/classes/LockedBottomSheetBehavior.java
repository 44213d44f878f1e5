package com.garmelio.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * A bottom sheet the user cannot drag: AlgoleaSearchFragmentV2 opens and closes its filter sheets
 * from its own buttons only. A sheet gets it by naming this class in its layout's
 * app:layout_behavior, where BottomSheetBehavior.from (called as LockedBottomSheetBehavior.from)
 * then finds it.
 */
public class LockedBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public LockedBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDraggable(false);
    }
}
