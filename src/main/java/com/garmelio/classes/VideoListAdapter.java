/*
 * Binds each VideoListModel to a row_video_list row. The title goes to the text view, and Glide
 * loads the thumbnail, showing the dummypic drawable until it arrives. The click listener is set
 * again on each bind and captures that row's model, so a reused row reports its current video.
 * Every tap goes to the one listener given at construction.
 */
package com.garmelio.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garmelio.R;
import com.garmelio.interfaces.VideoListener;
import com.garmelio.models.VideoListModel;

import java.util.List;

/**
 * List of product videos (thumbnail and title). A tap hands the video's URL and its product id
 * to VideoListener.changeURL.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.Holder> {

    private Context context;
    private List<VideoListModel> list;
    private VideoListener listener;

    public VideoListAdapter(Context context, List<VideoListModel> list, VideoListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against parent without attaching; RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video_list, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // final so the anonymous click listener below can capture it.
        final VideoListModel model = list.get(position);
        holder.vl_tv_title.setText(model.getVideoTitle());
        Glide.with(context).load(model.getVideoThumb()).placeholder(R.drawable.dummypic).into(holder.vl_img_thumb);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product id is held as text and parsed on each tap; a null or non-numeric id
                // throws NumberFormatException here.
                listener.changeURL(model.getVideoUrl(), Integer.parseInt(model.getProductId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        ImageView vl_img_thumb;
        TextView vl_tv_title;

        Holder(@NonNull View itemView) {
            super(itemView);
            vl_img_thumb = itemView.findViewById(R.id.vl_img_thumb);
            vl_tv_title = itemView.findViewById(R.id.vl_tv_title);
        }
    }
}
