/*
 * Shows a list in which each row holds two products side by side, both read from one
 * HomeCombineProductModel: the first through getId, getName, getPrice and getImage, the second
 * through the matching ...2 getters. Holder sizes both columns and images from the screen width
 * once, in its constructor. bind then fills names and prices and starts Glide loads whose
 * listeners hide each column's ProgressBar. Tapping a column builds a ProductDetailFragmentV2 with
 * that product's id and name plus HomeFlag true, and passes it to MainActivity.changeFragment. The
 * second column is shown only when the model has a non-empty second image.
 */
package com.garmelio.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garmelio.R;
import com.garmelio.activity.AppController;
import com.garmelio.activity.MainActivity;
import com.garmelio.fragment.ProductDetailFragmentV2;
import com.garmelio.models.HomeCombineProductModel;

import java.util.ArrayList;
import java.util.List;

public class HomeProductListAdapterV2 extends RecyclerView.Adapter<HomeProductListAdapterV2.Holder> {
    private Context mContext;
    /**
     * The empty list here is replaced by the constructor argument, which is kept by reference, so
     * later changes the caller makes to that list are what the adapter reads.
     */
    private List<HomeCombineProductModel> itemsList = new ArrayList<>();

    public HomeProductListAdapterV2(Context context,List<HomeCombineProductModel> arrayList) {
        this.itemsList = arrayList;
        mContext = context;
    }

    @NonNull
    @Override
    public HomeProductListAdapterV2.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_home_single_list_view_v2, null);
        Holder rcv = new Holder(v);
        return rcv;    }

    @Override
    public void onBindViewHolder(@NonNull HomeProductListAdapterV2.Holder holder, int position) {
        // One model fills one whole row of up to two products, so adapter positions and list
        // indexes match one to one.
        holder.bind(itemsList.get(position),position);
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }


     /**
      * Inner, non-static class so its click listeners and bind can read mContext and itemsList
      * from the enclosing adapter.
      */
     class Holder extends RecyclerView.ViewHolder {
        private LinearLayout ll_content, ll_second_content;
         private ProgressBar progress,progress_2;
         private TextView chslv_name, chslv_price,chslv_name_2, chslv_price_2;
         private ImageView chslv_image,chslv_image_2;

        public Holder(@NonNull View view) {
            super(view);


            chslv_image = (ImageView) view.findViewById(R.id.chslv_image);
            chslv_image_2 = (ImageView) view.findViewById(R.id.chslv_image_2);
            progress = (ProgressBar) view.findViewById(R.id.progress);
            progress_2 = (ProgressBar) view.findViewById(R.id.progress_2);

            chslv_name = (TextView) view.findViewById(R.id.chslv_name);
            chslv_name_2 = (TextView) view.findViewById(R.id.chslv_name_2);
            chslv_price = (TextView) view.findViewById(R.id.chslv_price);
            chslv_price_2 = (TextView) view.findViewById(R.id.chslv_price_2);
            ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
            ll_second_content = (LinearLayout) view.findViewById(R.id.ll_second_content);

            // Each column gets half of the screen width after taking off 15 dp, converted to
            // pixels by AppController.dpToPx. The second column also gets a 10 dp top margin so it
            // sits below the first.
            int width = (AppController.getDeviceScreenWidth(mContext) - AppController.dpToPx(mContext, 15)) / 2;

            ll_content.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
             LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
             params.setMargins(0, AppController.dpToPx(mContext, 10), 0, 0);
             ll_second_content.setLayoutParams(params);

             // Image width is the raw display width minus 30 pixels, halved, and the height uses a
             // 210:190 ratio. On a 1080-pixel-wide screen this gives imgWidth (1080 - 30) / 2 =
             // 525 and height 525 * 210 / 190 = 580 after integer division.
             int imgWidth = (mContext.getResources().getDisplayMetrics().widthPixels - 30) / 2;
             int imgHeight = (imgWidth * 260) / 190;
             int imgHeight2 = (imgWidth * 210) / 190;

             // Both images get the same size so the two columns line up. The params type must
             // match their parent layout, a RelativeLayout.
             chslv_image.setLayoutParams(new RelativeLayout.LayoutParams(imgWidth, imgHeight2));
             chslv_image_2.setLayoutParams(new RelativeLayout.LayoutParams(imgWidth, imgHeight2));


             // Listeners are attached once per holder and read getAdapterPosition at click time,
             // so a recycled holder opens the product it currently shows, not the one it was first
             // bound to.
             ll_content.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     int pos = getAdapterPosition();
                     // NO_POSITION is returned while the row is being removed or before a layout
                     // pass, and returning here keeps itemsList.get from being called with -1.
                     if (pos == RecyclerView.NO_POSITION) return;

                     HomeCombineProductModel model = itemsList.get(pos);
                     Fragment fragment = new ProductDetailFragmentV2();
                     Bundle bundle = new Bundle();
                     bundle.putInt("id", model.getId());
                     bundle.putString("name", model.getName());
                     bundle.putBoolean("HomeFlag", true);
                     // Arguments are set before the fragment is handed to changeFragment with code
                     // 1100. mContext must be a MainActivity, or the cast throws
                     // ClassCastException.
                     fragment.setArguments(bundle);
                     ((MainActivity) mContext).changeFragment(1100, "", fragment);
                 }
             });
             // Same flow as the first column, but it uses the second product's id and name from
             // getId2 and getName2.
             ll_second_content.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     int pos = getAdapterPosition();
                     if (pos == RecyclerView.NO_POSITION) return;

                     HomeCombineProductModel model = itemsList.get(pos);
                     Fragment fragment = new ProductDetailFragmentV2();
                     Bundle bundle = new Bundle();
                     bundle.putInt("id", model.getId2());
                     bundle.putString("name", model.getName2());
                     bundle.putBoolean("HomeFlag", true);
                     fragment.setArguments(bundle);
                     ((MainActivity) mContext).changeFragment(1100, "", fragment);
                 }
             });
        }

         /**
          * position is not read here, because the listeners use getAdapterPosition instead.
          */
         public void bind(HomeCombineProductModel model, int position) {

             chslv_name.setText(model.getName());
             chslv_price.setText(model.getPrice());


             // The progress bar is hidden on failure and on success. Returning false
             // lets Glide still handle the target as usual.
             Glide.with(mContext).load(model.getImage()).listener(new RequestListener<String, GlideDrawable>() {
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
                }).into(chslv_image);

             // A non-empty second image is what marks the second product as present. The else
             // branch hides the column again, so a recycled holder does not keep showing an
             // earlier row's second product. getImage2 must not return null, since isEmpty is
             // called on it directly.
             if (!model.getImage2().isEmpty()) {
                 ll_second_content.setVisibility(View.VISIBLE);

                 chslv_name_2.setText(model.getName2());
                 chslv_price_2.setText(model.getPrice2());

             Glide.with(mContext).load(model.getImage2()).listener(new RequestListener<String, GlideDrawable>() {
                 @Override
                 public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                     progress_2.setVisibility(View.GONE);
                     return false;
                 }

                 @Override
                 public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                     progress_2.setVisibility(View.GONE);
                     return false;
                 }
             }).into(chslv_image_2);

             } else ll_second_content.setVisibility(View.GONE);
        }
    }
}
