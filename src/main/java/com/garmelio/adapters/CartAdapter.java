/*
 * Renders shopping-cart rows with image, product code, name, quantity and price, plus a swipe
 * layout that exposes a final delete button. The row buttons never change the list or the quantity
 * themselves; they pass an action code and the item to the ProductSizeCommunicator. That is
 * ACTION_QTY with "minus" or "plus", or ACTION_DELETE with the row's position. The caller is
 * expected to apply the change and then call removeItem or removeAll. Each model's isRemoveVisible
 * flag decides, with a short slide animation, whether the remove handle is shown.
 */
package com.garmelio.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SwipeLayout;
import com.garmelio.R;
import com.garmelio.interfaces.ProductSizeCommunicator;
import com.garmelio.models.CartModal;

import java.util.ArrayList;
import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ItemRowHolder> {

    /**
     * The first argument to actionPerformed, which tells the listener whether the action changes a
     * quantity (1) or deletes the item (0).
     */
    public static int ACTION_QTY = 1;
    public static int ACTION_DELETE = 0;
    private Context context;
    private List<CartModal> list = new ArrayList<>();
    LayoutInflater inflter;

    ProductSizeCommunicator listener;

    public CartAdapter(Context context, List<CartModal> list, ProductSizeCommunicator listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null parent the layout_ attributes on the row layout's root are not applied; the
        // annotation only silences the lint warning about that.
        @SuppressLint("InflateParams")
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_row, null);
        return new ItemRowHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemRowHolder holder, final int position) {
        holder.bind(list.get(position), position);
    }

    /**
     * Removes by index, so an index out of range throws. The full redraw also rebinds the other
     * rows, which refreshes the position each of their delete buttons captured.
     */
    public void removeItem(final int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    public void removeAll() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return (list != null ? list.size() : 0);
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {

        ImageView imgProduct;
        TextView txtTitle, txtCode, sc_quantity, sc_price;
        SwipeLayout swipeLayout;
        LinearLayout layout_remove, trash;
        TextView tv_final_delete;
        ImageView cart_img_remove, cart_img_add;
        ProgressBar progress;

        public ItemRowHolder(View view) {
            super(view);
            this.imgProduct = view.findViewById(R.id.imgProduct);
            this.txtTitle = view.findViewById(R.id.txtTitle);
            this.txtCode = view.findViewById(R.id.txtCode);
            this.sc_quantity = view.findViewById(R.id.sc_quantity);
            this.sc_price = view.findViewById(R.id.sc_price);
            this.swipeLayout = view.findViewById(R.id.swipe);
            this.layout_remove = view.findViewById(R.id.layout_remove);
            this.trash = view.findViewById(R.id.trash);
            this.tv_final_delete = view.findViewById(R.id.tv_final_delete);
            this.cart_img_remove = view.findViewById(R.id.cart_img_remove);
            this.cart_img_add = view.findViewById(R.id.cart_img_add);
            this.progress = view.findViewById(R.id.progress);
        }

        public void bind(final CartModal modal, final int position) {

            // The product id is turned into a string and filled into the cart_product_code format
            // resource.
            txtCode.setText(context.getResources().getString(R.string.cart_product_code, "" + modal.getProductId()));
            txtTitle.setText((modal.getName()));
            sc_quantity.setText("" + modal.getQty());
            // The price text is shown exactly as the model holds it.
            sc_price.setText(modal.getPrice());

            // The spinner is hidden once the image is ready or the load fails. Returning
            // false in both lets Glide still put the result or its error image into the view.
            Glide.with(context).load(modal.getImage()).listener(new RequestListener<String, GlideDrawable>() {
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

            // The handle is made visible before the slide-in so the animation can be seen. In the
            // other branch it is set GONE right after the slide-out starts.
            if (modal.isRemoveVisible()) {
                layout_remove.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideInLeft).duration(100).delay(0).playOn(layout_remove);
            } else {
                YoYo.with(Techniques.SlideOutRight).duration(100).delay(0).playOn(layout_remove);
                layout_remove.setVisibility(View.GONE);
            }

            layout_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the remove handle opens the swipe layout to reveal tv_final_delete,
                    // so deleting takes two steps.
                    swipeLayout.open();
                }
            });

            cart_img_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.actionPerformed(ACTION_QTY, modal, "minus");
                }
            });

            cart_img_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.actionPerformed(ACTION_QTY, modal, "plus");
                }
            });

            tv_final_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the position from bind time, which stays correct as long as every
                    // list change triggers a full rebind as removeItem does.
                    listener.actionPerformed(ACTION_DELETE, modal, position);
                }
            });

            // The row takes taps but does nothing with them.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * Reads straight from the list, so an index out of range throws.
     */
    public CartModal getItem(final int position) {
        return list.get(position);
    }
}
