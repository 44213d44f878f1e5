/*
 * Lists size options for a product, each showing a name, a price, an optional struck-through old
 * price and an optional stem count. Each row is styled as a radio choice from the model's selected
 * flag. A tap forwards code 0, the item count, the tapped position and this adapter to a
 * ProductSizeCommunicator. The adapter itself does not change any selected flag. getSelectedSize
 * later returns the first model marked selected, or null.
 */
package com.garmelio.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.interfaces.ProductSizeCommunicator;
import com.garmelio.models.ProductSizeModel;

import java.util.ArrayList;
import java.util.List;

public class ProductSizeAdapter extends RecyclerView.Adapter<ProductSizeAdapter.ItemRowHolder> {

    LayoutInflater inflter;
    private Context context;
    /**
     * Overwritten by the constructor argument, which may be null; getItemCount then reports 0.
     */
    private List<ProductSizeModel> list = new ArrayList<>();
    ProductSizeCommunicator listener;

    public ProductSizeAdapter(Context context, List<ProductSizeModel> list, ProductSizeCommunicator listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout_ attributes from XML get no LayoutParams.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_size, null);
        return new ItemRowHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemRowHolder holder, int position) {
        ProductSizeModel pageModel = list.get(position);
        holder.bind(pageModel, position);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero items, but getSelectedSize and getItem still need a non-null
        // list.
        return list != null ? this.list.size() : 0;
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {

        public TextView ps_tv_name, ps_tv_price, ps_tv_stems, ps_tv_price_strike;
        public LinearLayout ps_ll_main, ps_ll_super, ps_ll_inner;

        public ItemRowHolder(View view){
            super(view);
            ps_ll_super = view.findViewById(R.id.ps_ll_super);
            ps_ll_inner = view.findViewById(R.id.ps_ll_inner);

            ps_tv_name = view.findViewById(R.id.ps_tv_name);
            ps_tv_price = view.findViewById(R.id.ps_tv_price);
            ps_ll_main = view.findViewById(R.id.ps_ll_main);
            ps_tv_stems = view.findViewById(R.id.ps_tv_stems);
            ps_tv_price_strike = view.findViewById(R.id.ps_tv_price_strike);
        }

        public void bind(ProductSizeModel pageModel, int position){

            Log.d("__DATA__", "Size Name : "+pageModel.getName());
            ps_tv_name.setText(pageModel.getName());
            ps_tv_price.setText(pageModel.getPrice());
            ps_tv_price_strike.setText(pageModel.getStrikePrice());
            // The strike-through flag is added on every bind and never cleared; whether the old
            // price shows depends only on its text being empty.
            ps_tv_price_strike.setPaintFlags(ps_tv_price_strike.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            if(pageModel.getStrikePrice().isEmpty()){
                ps_tv_price_strike.setVisibility(View.GONE);
            }else {
                ps_tv_price_strike.setVisibility(View.VISIBLE);
            }

            if (pageModel.isStems()) {
                ps_tv_stems.setVisibility(View.VISIBLE);
                ps_tv_stems.setText(pageModel.getStems());
            } else {
                ps_tv_stems.setVisibility(View.GONE);
            }

            // Both branches set the box background, the radio background and the inner layout's
            // visibility, so a recycled row never keeps its previous selection look.
            if (pageModel.isSelected()) {
                ps_ll_main.setBackgroundResource(R.drawable.product_size_box_selected);
                ps_ll_super.setBackgroundResource(R.drawable.radio_button_selected);
                ps_ll_inner.setVisibility(View.VISIBLE);
            } else {
                ps_ll_main.setBackgroundResource(R.drawable.product_size_box);
                ps_ll_super.setBackgroundResource(R.drawable.radio_button);
                ps_ll_inner.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code 0 marks a size tap, against 1 from ProductVASAdapter; the position is
                    // the one captured at this bind.
                    listener.actionPerformed(0/*0 for size*/, getItemCount(), position, ProductSizeAdapter.this);
                }
            });
        }
    }

    /**
     * Scans from index 0, so when several models are marked the lowest position wins.
     */
    public ProductSizeModel getSelectedSize(){
        for (int i = 0; i < list.size(); i++) {
            ProductSizeModel size = getItem(i);
            if (size.isSelected()) {
                return size;
            }
        }
        return null;
    }

    public ProductSizeModel getItem(int position) {
        return list.get(position);
    }
}
