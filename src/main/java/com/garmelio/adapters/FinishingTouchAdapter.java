/*
 * Binds CartModal items to grid rows showing image, name, price and quantity. Plus and minus taps
 * go to the listener, and the adapter changes nothing itself on a tap. When the server refuses a
 * change, revertQty finds the row by product id and steps its quantity back. Rows are recycled, so
 * bind resets the strike-through and the discounted line on every call.
 */
package com.garmelio.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garmelio.R;
import com.garmelio.interfaces.ProductSizeCommunicator;
import com.garmelio.models.CartModal;

import java.util.List;

/**
 * Grid of finishing-touch items with a quantity stepper. Plus and minus taps go to
 * ProductSizeCommunicator as (tapped CartModal, "plus" or "minus"); the listener changes the
 * quantity and refreshes the list. An item with a discounted price (a cross-sell offer) shows it
 * beside its regular price, crossed out.
 */
public class FinishingTouchAdapter extends RecyclerView.Adapter<FinishingTouchAdapter.Holder> {

    private Context context;
    private List<CartModal> list;
    private ProductSizeCommunicator listener;

    public FinishingTouchAdapter(Context context, List<CartModal> list, ProductSizeCommunicator listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_finishing_touch, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.bind(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public CartModal getItem(int position) {
        return list.get(position);
    }

    /** Undoes one "plus" or "minus" step on the row of productId, after the server refused it. */
    public void revertQty(String productId, String type) {
        for (CartModal item : list) {
            // The product id is turned into text before comparing, so it matches the string id the
            // caller holds. Only the first row with that id is changed.
            if (("" + item.getProductId()).equals(productId)) {
                // A refused "plus" that took the quantity from 2 to 3 returns it to 2. Any type
                // other than "plus" is treated as minus and adds one back.
                item.setQty(item.getQty() + (type.equals("plus") ? -1 : 1));
                break;
            }
        }
        // The whole list is redrawn, even when no row matched.
        notifyDataSetChanged();
    }

    class Holder extends RecyclerView.ViewHolder {
        ImageView ft_img_item;
        TextView ft_tv_name, ft_tv_price, ft_tv_discounted_price, ft_tv_qty;
        Button ft_btn_minus, ft_btn_plus;

        Holder(@NonNull View itemView) {
            super(itemView);
            ft_img_item = itemView.findViewById(R.id.ft_img_item);
            ft_tv_name = itemView.findViewById(R.id.ft_tv_name);
            ft_tv_price = itemView.findViewById(R.id.ft_tv_price);
            ft_tv_discounted_price = itemView.findViewById(R.id.ft_tv_discounted_price);
            ft_tv_qty = itemView.findViewById(R.id.ft_tv_qty);
            ft_btn_minus = itemView.findViewById(R.id.ft_btn_minus);
            ft_btn_plus = itemView.findViewById(R.id.ft_btn_plus);
        }

        void bind(final CartModal modal) {
            ft_tv_name.setText(modal.getName());
            ft_tv_price.setText(modal.getPrice());
            // Prefixing "" turns the number into text; a bare int would be taken as a string
            // resource id.
            ft_tv_qty.setText("" + modal.getQty());
            if (modal.getDiscountedPrice() != null) {
                // The flag is set or cleared on every bind because rows are reused. Without this,
                // a row that last showed an offer would keep its regular price crossed out.
                ft_tv_price.setPaintFlags(ft_tv_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                ft_tv_discounted_price.setText(modal.getDiscountedPrice());
                ft_tv_discounted_price.setVisibility(View.VISIBLE);
            } else {
                ft_tv_price.setPaintFlags(ft_tv_price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                ft_tv_discounted_price.setVisibility(View.GONE);
            }
            // The placeholder shows while the image loads.
            Glide.with(context).load(modal.getImage()).placeholder(R.drawable.dummypic).into(ft_img_item);

            ft_btn_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the very model bound to this row, the same object held
                    // in the list, so it can change that model's quantity directly.
                    listener.actionPerformed(modal, "plus");
                }
            });
            ft_btn_minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.actionPerformed(modal, "minus");
                }
            });
        }
    }
}
