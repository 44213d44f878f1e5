/*
 * Feeds product models into two kinds of rows: a banner for a model whose product id is -1, and a
 * product card for every other model. getItemViewType reads the id, and onCreateViewHolder
 * inflates the matching layout. onBindViewHolder then casts the holder back by its view type.
 * Product cards load the image with Glide and show optional instant-delivery, video and
 * strike-price badges, with a computed saving percentage. They also size the image from the
 * model's dimensions and report taps to the ProductListener. The add and remove methods change the
 * list, then redraw all rows with notifyDataSetChanged.
 */
package com.garmelio.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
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

public class ProductPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Held by reference, so addProduct, addProductAll, addAllNew and removeAll also change the
     * caller's list, while addAll swaps in a different list.
     */
    private List<ProductPageModel> list;
    private ProductListener listener;

    /**
     * The cast in onBindViewHolder relies on TYPE_BANNER pairing with BannerViewHolder and on
     * every other type pairing with MasonryView.
     */
    public static final int TYPE_BANNER = 0;
    public static final int TYPE_PRODUCT = 1;

    public static final int VIEW_TYPE_GRID = 1;
    public static final int VIEW_TYPE_LIST = 2;

    public ProductPageAdapter(Context context, List<ProductPageModel> list, ProductListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_BANNER){
            View viewBanner = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_product_item_banner,
                    parent, false);
            return new BannerViewHolder(viewBanner);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_product_item, parent, false);
            return new MasonryView(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's type comes from getItemViewType for the position it was created for, so
        // this cast matches the class built in onCreateViewHolder.
        if (holder.getItemViewType() == TYPE_BANNER){
            ((BannerViewHolder)holder).bind(list.get(position), position);
        } else {
            ((MasonryView)holder).bind(list.get(position), listener);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only an id of exactly -1 marks a banner; any other id, including 0, is a product.
        int productID = list.get(position).getP_id();
        return productID == -1 ? TYPE_BANNER : TYPE_PRODUCT;
    }

    public void addProduct(ProductPageModel model) {
        list.add(model);
        notifyDataSetChanged();
    }

    public void addProductAll(List<ProductPageModel> models) {
        list.addAll(models);
        notifyDataSetChanged();
    }

    public void addAll(List<ProductPageModel> allData) {
        // Replaces the reference instead of copying, so later edits go to allData and the previous
        // list is left as it was.
        this.list = allData;
        notifyDataSetChanged();
    }

    public void addAllNew(List<ProductPageModel> allData) {
        list.addAll(allData);
        notifyDataSetChanged();
    }

    public void removeAll() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    class MasonryView extends RecyclerView.ViewHolder{
        ImageView imgProduct, videoImage;
        TextView txtTitle, txtPrice, txtPriceStrike, txtdiscount, pd_img_discount;
        ProgressBar progress;
        ImageView img_discount;

        public MasonryView(@NonNull View itemView) {
            super(itemView);
            imgProduct = itemView.findViewById(R.id.imgProduct);
            videoImage = itemView.findViewById(R.id.videoImage);
            txtPrice = itemView.findViewById(R.id.txtPrice);
            txtPriceStrike = itemView.findViewById(R.id.txtPriceStrike);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtdiscount = itemView.findViewById(R.id.pd_tv_discount);
            pd_img_discount = itemView.findViewById(R.id.pd_img_discount);
            progress = itemView.findViewById(R.id.progress);
            img_discount = itemView.findViewById(R.id.img_discount);
        }

        @SuppressLint("SetTextI18n")
        public void bind(ProductPageModel modal, ProductListener listener){

            if (modal.isInstantdelivery()) {
                img_discount.setVisibility(View.VISIBLE);
            } else {
                img_discount.setVisibility(View.GONE);
            }
            // Here both callbacks hide the progress bar; returning false lets Glide set the result
            // or error drawable on imgProduct.
            Glide.with(context).load(modal.getP_imgurl()).listener(new RequestListener<String, GlideDrawable>() {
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

            // Visibility is set in both branches because a recycled holder keeps the badge state
            // of its last bind.
            if (modal.isHasVideo()) {
                videoImage.setVisibility(View.VISIBLE);
                Glide.with(context).load(modal.getVideoIcon()).into(videoImage);
            } else {
                videoImage.setVisibility(View.GONE);
            }

            txtTitle.setText(modal.getP_name());
            txtPrice.setText(modal.getP_price());

            if (!modal.getStrikePrice().isEmpty()) {
                txtPriceStrike.setText(modal.getStrikePrice());
                txtPriceStrike.setPaintFlags(txtPriceStrike.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                txtPriceStrike.setVisibility(View.VISIBLE);
                txtdiscount.setVisibility(View.VISIBLE);
                // With a strike price, the text saving label is shown and the image saving label
                // hidden, though both receive the same text below.
                pd_img_discount.setVisibility(View.GONE);

                // Each price is read as its second whitespace-separated token with commas removed,
                // so "USD 1,200" gives 1200. A missing token or one that is not a number falls back to 0.
                String[] arrayString = modal.getP_price().split("\\s+");
                String[] strikePriceArray = modal.getStrikePrice().split("\\s+");
                float d1 = 0f;
                float d2 = 0f;

                try {
                    d1 = Float.parseFloat(arrayString[1].replace(",", ""));
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException nfe) {
                    d1 = 0f;
                }

                try {
                    d2 = Float.parseFloat(strikePriceArray[1].replace(",", ""));
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException nfe) {
                    d2 = 0f;
                }
                // The saving is 100 minus the price as a percentage of the strike price, truncated
                // toward zero. Example: price 75.5 against strike 100 gives 24.5, shown as "Save
                // 24%". A strike of 0, or one that failed to parse, gives 0. A price above the
                // strike gives a negative value.
                int percentage = d2 != 0f ? (int) (100 -(d1*100/d2)) : 0;
                txtdiscount.setText("Save "+percentage+"%");
                pd_img_discount.setText("Save "+percentage+"%");

            } else {
                txtPriceStrike.setVisibility(View.GONE);
                txtdiscount.setVisibility(View.GONE);
                pd_img_discount.setVisibility(View.GONE);
            }

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            // The height is scaled against half the screen width, e.g. 540 for a 1080 px screen.
            screenWidth /= 2;

            // Both strings must be whole-number text; Integer.parseInt throws
            // NumberFormatException otherwise, and this bind does not catch it.
            int height = Integer.parseInt(modal.getImg_height());
            int width = Integer.parseInt(modal.getImg_width());

            int heightToSet = 0;
            // Keeps the image's aspect ratio against the half width with integer division.
            // Example: height 800 and width 600 give 540 * 800 / 600 = 720. A width of 0 or less
            // leaves the height at 0.
            if (width > 0) {
                heightToSet = (int)((screenWidth *height)/width);
            }

            ViewGroup.LayoutParams params = imgProduct.getLayoutParams();
            // The width is set to the full screen width, while the height above was derived from
            // half of it.
            params.width = displayMetrics.widthPixels;
            params.height = heightToSet;
            imgProduct.setLayoutParams(params);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.actionPerformed(modal.getP_id(), modal.getP_name());
                }
            });
        }
    }

    class BannerViewHolder extends RecyclerView.ViewHolder{
        private ImageView imgProduct;
        private ProgressBar progress;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            imgProduct = itemView.findViewById(R.id.imgProduct);
            progress = itemView.findViewById(R.id.progress);
        }

        /**
         * A banner row binds only its image; the progress bar is hidden whether the load succeeds
         * or fails.
         */
        public void bind(ProductPageModel modal, int position){
            Glide.with(context).load(modal.getP_imgurl()).listener(new RequestListener<String, GlideDrawable>() {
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
        }
    }
}
