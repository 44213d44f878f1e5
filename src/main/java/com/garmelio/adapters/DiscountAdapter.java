package com.garmelio.adapters;

import android.content.Context;

import com.garmelio.interfaces.ProductSizeCommunicator;
import com.garmelio.models.CartModal;

import java.util.List;

/**
 * Cross-sell offers: the finishing-touch rows, each with its offer price beside the crossed-out
 * regular one; plus and minus go back through the ProductSizeCommunicator as (item,
 * "plus"/"minus").
 */
public class DiscountAdapter extends FinishingTouchAdapter {

    public DiscountAdapter(Context context, List<CartModal> list, ProductSizeCommunicator listener) {
        super(context, list, listener);
    }
}
