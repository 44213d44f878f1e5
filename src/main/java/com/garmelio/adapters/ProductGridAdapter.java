/*
 * Binds product models to image-only cells and loads each image URL with Glide, using a
 * placeholder drawable. onCreateViewHolder inflates a cell and Holder finds its image view.
 * onBindViewHolder then sets margins by position and starts the load. Edge margins come from
 * getMargins, which combines the screen width with 100 dp converted by dipToPixels.
 */
package com.garmelio.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garmelio.R;
import com.garmelio.models.ProductPageModel;

import java.util.List;

public class ProductGridAdapter extends RecyclerView.Adapter<ProductGridAdapter.Holder>{

    Context context;
    List<ProductPageModel> list;

    public ProductGridAdapter(Context context, List<ProductPageModel> list) {
        this.list = list;
        this.context = context;

    }

    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated with no parent, so the root's layout_ attributes from XML get no LayoutParams;
        // onBindViewHolder sets LinearLayout.LayoutParams on every bind instead.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_product_grid_layout, null, false);

        return new Holder(view);
    }

    public ProductPageModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {

        ProductPageModel productPageModel = list.get(position);
        Log.d("__DATA__", productPageModel.toString());

        // first item gets a left margin, last item a right margin
        if (position == 0) {
            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(getMargins(), 0, 0, 0);

            holder.itemView.setLayoutParams(params);
        } else if(position == getItemCount()-1){
            // Reached only for a last position other than 0; a one-item list takes the first
            // branch and gets just the left margin.
            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, getMargins(), 0);

            holder.itemView.setLayoutParams(params);

        }else{
            // Middle items get zero margins explicitly because a recycled view may still carry an
            // edge margin from an earlier first or last position.
            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);

            holder.itemView.setLayoutParams(params);
        }
        if (productPageModel.getP_imgurl() != null)
            Glide.with(context).load(productPageModel.getP_imgurl()).placeholder(R.drawable.dummypic).into(holder.image);

    }


    /**
     * The cast binds before the division, so the result is the screen width minus half of (int)px,
     * using integer division. Example: at 1080 px wide and density 3, px is 300.0, 300 / 2 = 150,
     * and the margin is 930.
     */
    private int getMargins() {

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        float px = dipToPixels(context, 100);
        Log.d("__DATA__", "PX : "+px);

        int i = displayMetrics.widthPixels-(int)px/2;
        return i;
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    public class Holder extends RecyclerView.ViewHolder{

        private ImageView image;

        public Holder(View view){
            super(view);

            image = itemView.findViewById(R.id.imageCover);
        }
    }

    /**
     * Scales dp by the display density, e.g. 100 dp at density 2.5 gives 250.0 px.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }


}
