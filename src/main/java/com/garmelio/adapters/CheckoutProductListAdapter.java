/*
 * Shows the products of a checkout as a read-only list. Each row has a Glide-loaded image with a
 * spinner until the load ends, the product name, its subtotal and a product-code label.
 * onBindViewHolder hands the ProductListener to each holder along with the row's model. dpFromPx
 * is a standalone helper that converts pixels to density-independent pixels for any context.
 */
package com.garmelio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garmelio.R;
import com.garmelio.interfaces.ProductListener;
import com.garmelio.models.CheckOutModal;

import java.util.List;

public class CheckoutProductListAdapter extends RecyclerView.Adapter<CheckoutProductListAdapter.MasonryView> {

    private Context context;
    private List<CheckOutModal> list;
    private ProductListener listener;

    public CheckoutProductListAdapter(Context context, List<CheckOutModal> list, ProductListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public MasonryView onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with the parent but attachToRoot false keeps the row's layout_ attributes and
        // lets RecyclerView attach the view itself.
        return new MasonryView(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_checkout_products, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(MasonryView holder, final int position) {
        holder.bind(list.get(position), listener);
    }

    /**
     * Divides by the screen density factor. For example, 300 px at density 2.0 gives 150 dp, and
     * at density 1.0 the value is unchanged.
     */
    public static float dpFromPx(final Context context, final float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the row's views, looked up once when the holder is created and reused on every bind.
     */
    class MasonryView extends RecyclerView.ViewHolder {

        ImageView imgProduct;
        TextView txtPrice;
        TextView txtTitle;
        TextView txtPId;
        ProgressBar progress;

        public MasonryView(View itemView) {
            super(itemView);
            this.imgProduct = itemView.findViewById(R.id.imgProduct);
            this.txtPrice = itemView.findViewById(R.id.txtPrice);
            this.txtTitle = itemView.findViewById(R.id.txtTitle);
            this.txtPId = itemView.findViewById(R.id.txtPId);
            this.progress = itemView.findViewById(R.id.progress);
        }

        public void bind(final CheckOutModal modal, ProductListener listener) {

            // The spinner is hidden when the load fails and when the image arrives.
            // Returning false leaves drawing the result or error image to Glide.
            Glide.with(context).load(modal.getUrl()).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    progress.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    progress.setVisibility(View.GONE);
                    return false;
                }
            }).into(imgProduct);

            txtTitle.setText(modal.getName());
            // The subtotal string is shown as the model provides it, with no formatting here.
            txtPrice.setText(modal.getSubTotal());
            // The label is a fixed English prefix rather than a string resource, followed by the
            // raw product id.
            txtPId.setText("Product Code : " + modal.getProductId());
        }
    }
}
