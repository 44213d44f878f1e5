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
 * Cross-sell items with their price, discounted price and quantity; plus and minus go back through
 * the ProductSizeCommunicator as (item, "plus"/"minus").
 */
public class DiscountAdapter extends RecyclerView.Adapter<DiscountAdapter.ItemRowHolder> {

    private Context context;
    private List<CartModal> list;
    private ProductSizeCommunicator listener;

    public DiscountAdapter(Context context, List<CartModal> list, ProductSizeCommunicator listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_discount_item, parent, false);
        return new ItemRowHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemRowHolder holder, int position) {
        holder.bind(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public CartModal getItem(int position) {
        return list.get(position);
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {

        ImageView rdi_img;
        TextView rdi_tv_name, rdi_tv_price, rdi_tv_discounted_price, rdi_tv_qty;
        Button rdi_btn_minus, rdi_btn_plus;

        public ItemRowHolder(View view) {
            super(view);
            rdi_img = view.findViewById(R.id.rdi_img);
            rdi_tv_name = view.findViewById(R.id.rdi_tv_name);
            rdi_tv_price = view.findViewById(R.id.rdi_tv_price);
            rdi_tv_discounted_price = view.findViewById(R.id.rdi_tv_discounted_price);
            rdi_tv_qty = view.findViewById(R.id.rdi_tv_qty);
            rdi_btn_minus = view.findViewById(R.id.rdi_btn_minus);
            rdi_btn_plus = view.findViewById(R.id.rdi_btn_plus);
            // The regular price is shown crossed out beside the discounted one.
            rdi_tv_price.setPaintFlags(rdi_tv_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        public void bind(final CartModal modal) {
            Glide.with(context).load(modal.getImage()).into(rdi_img);
            rdi_tv_name.setText(modal.getName());
            rdi_tv_price.setText(modal.getPrice());
            rdi_tv_discounted_price.setText(modal.getDiscountedPrice());
            rdi_tv_qty.setText("" + modal.getQty());

            rdi_btn_minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.actionPerformed(modal, "minus");
                }
            });

            rdi_btn_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.actionPerformed(modal, "plus");
                }
            });
        }
    }
}
