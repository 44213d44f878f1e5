/*
 * Lists add-on options backed by VaseModel items, each showing a name, a price and a Glide-loaded
 * image. Each row is styled as a radio choice from the model's selected flag. A tap forwards code
 * 1, the item count, the position and this adapter to the same ProductSizeCommunicator interface
 * that ProductSizeAdapter calls with code 0. getSelectedVAS returns the first model marked
 * selected, or null.
 */
package com.garmelio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garmelio.R;
import com.garmelio.interfaces.ProductSizeCommunicator;
import com.garmelio.models.VaseModel;

import java.util.List;

public class ProductVASAdapter extends RecyclerView.Adapter<ProductVASAdapter.ItemRowHolder> {

    LayoutInflater inflter;
    private Context context;
    private List<VaseModel> list;
    ProductSizeCommunicator listener;

    public ProductVASAdapter(Context context, List<VaseModel> list, ProductSizeCommunicator listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout_ attributes from XML get no LayoutParams.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_vas, null);
        return new ItemRowHolder(view);
    }


    /**
     * Scans from index 0, so the lowest selected position wins; it needs a non-null list even
     * though getItemCount tolerates null.
     */
    public VaseModel getSelectedVAS(){
        for (int i = 0; i < list.size(); i++) {
            VaseModel vas = getItem(i);
            if (vas.isSelected()) {
                return vas;
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemRowHolder holder, int position) {

        holder.bind(list.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero items instead of an exception.
        return list != null ? this.list.size() : 0;
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {

        public TextView ps_tv_name, ps_tv_price;
        public LinearLayout ps_ll_main, ps_ll_super, ps_ll_inner;
        private ImageView ps_img;

        public ItemRowHolder(View view){
            super(view);
            ps_ll_super = view.findViewById(R.id.ps_ll_super);
            ps_ll_inner = view.findViewById(R.id.ps_ll_inner);
            ps_tv_name = view.findViewById(R.id.ps_tv_name);
            ps_tv_price = view.findViewById(R.id.ps_tv_price);
            ps_ll_main = view.findViewById(R.id.ps_ll_main);

            ps_img = view.findViewById(R.id.ps_img);
        }

        public void bind(VaseModel pageModel, int position){

            ps_tv_name.setText(pageModel.getName());
            ps_tv_price.setText(pageModel.getPrice());

            Glide.with(context).load(pageModel.getImage()).into(ps_img);

            // Both branches set every style property, so a recycled row never keeps the look of
            // its previous option.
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
                    // Code 1 separates add-on taps from size taps; the position is the one
                    // captured when this row was last bound.
                    listener.actionPerformed(1, getItemCount(), position, ProductVASAdapter.this);
                }
            });
        }
    }

    public VaseModel getItem(int position) {
        return list.get(position);
    }
}
