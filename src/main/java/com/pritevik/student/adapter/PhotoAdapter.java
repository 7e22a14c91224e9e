/*
 * Binds Photo thumbnails into rows whose inflated root is the ImageView itself. Each bind loads
 * thumb through Glide, center-cropped over a grey placeholder, and sets a tap handler that reports
 * the adapter position at tap time.
 */
package com.pritevik.student.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pritevik.student.online.R;
import com.zenvavex.base.adapter.OrderItemClickListener;
import com.zenvavex.base.bean.Photo;

import java.util.List;

/** A user's photos as square thumbnails; a tap goes to the listener with the photo's position. */
public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Photo> photos;
    private OrderItemClickListener listener;

    public PhotoAdapter(List<Photo> photos) {
        this.photos = photos;
    }

    public void setOnItemClickListener(OrderItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_photo_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Photo photo = photos.get(position);
        // This cast holds only while the root view of adapter_photo_item is an ImageView.
        ImageView image = (ImageView) holder.itemView;
        Glide.with(image.getContext()).load(photo.thumb).placeholder(R.drawable.gray_circle_rect).centerCrop().into(image);
        // Replaced on every bind, so a recycled view never reports the photo it showed before.
        image.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(v, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }
}
