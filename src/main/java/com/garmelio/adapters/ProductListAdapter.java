/*
 * Shows products as cells with an image, a title and a price, and reports taps to a
 * ProductListener with the product id and name. onBindViewHolder passes each model and the shared
 * listener to MasonryView.bind. That method starts a Glide load into the image and sets the
 * progress bar from the load's callbacks.
 */
package com.garmelio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garmelio.R;
import com.garmelio.interfaces.ProductListener;
import com.garmelio.models.ProductPageModel;

import java.util.List;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.MasonryView> {

    private Context context;
    private List<ProductPageModel> list;
    /**
     * One listener is shared by every row; bind wraps it in a fresh click listener each time a
     * view is rebound.
     */
    private ProductListener listener;

    public ProductListAdapter(Context context, List<ProductPageModel> list, ProductListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MasonryView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed so the root gets proper layout params, but the view is not
        // attached, since RecyclerView adds it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_product_list, parent, false);
        return new MasonryView(view);
    }



    @Override
    public void onBindViewHolder(@NonNull MasonryView holder, int position) {
        ProductPageModel modal = list.get(position);
        holder.bind(modal, listener);
    }

    /**
     * Divides pixels by the display density, e.g. 300 px at density 3 gives 100.0 dp.
     */
    public static float dpFromPx(final Context context, final float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    class MasonryView extends RecyclerView.ViewHolder{
        ImageView imgProduct;
        TextView txtTitle, txtPrice;
        ProgressBar progress;

        public MasonryView(@NonNull View itemView) {
            super(itemView);
            imgProduct = itemView.findViewById(R.id.imgProduct);
            txtPrice = itemView.findViewById(R.id.txtPrice);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            progress = itemView.findViewById(R.id.progress);
        }

        public void bind(ProductPageModel modal, ProductListener listener){
            // Both callbacks return false, so Glide still puts the result or error drawable into
            // imgProduct itself. The progress bar is made visible on failure and hidden once the
            // image is ready.
            Glide.with(context).load(modal.getP_imgurl()).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    progress.setVisibility(View.VISIBLE);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    progress.setVisibility(View.GONE);
                    return false;
                }
            }).into(imgProduct);

            txtTitle.setText(modal.getP_name());
            txtPrice.setText(modal.getP_price());

            // Replaced on every bind, so a recycled row reports the model it currently shows
            // rather than one from an earlier position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.actionPerformed(modal.getP_id(), modal.getP_name());
                }
            });
        }
    }
}
