/*
 * Binds User objects to rows from adapter_consultant_item. Each row shows a round head picture
 * loaded by Glide, the name, a school line and the consultant's targets joined into one string.
 * The school line takes university.ename when a university is set, else the plain school field.
 * Each bind sets a click handler that reports the row's adapter position at tap time.
 * ConsultantListAdapter reuses this class unchanged.
 */
package com.pritevik.student.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pritevik.student.online.R;
import com.zenvavex.base.adapter.OrderItemClickListener;
import com.zenvavex.base.bean.ConsultantTarget;
import com.zenvavex.base.bean.User;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * The consultant list's rows: head picture, name, school and the consultant's targets. A tap goes
 * to the listener with the row's position.
 */
public class ConsultantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<User> users;
    private OrderItemClickListener listener;

    public ConsultantAdapter(List<User> users) {
        this.users = users;
    }

    public void setOnItemClickListener(OrderItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_consultant_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        User user = users.get(position);
        View view = holder.itemView;
        ImageView head = (ImageView) view.findViewById(R.id.imageview_head);
        // A missing headimg loads an empty string, so the round default picture stays;
        // CropCircleTransformation cuts the loaded picture to a circle using Glide's bitmap pool.
        Glide.with(view.getContext()).load(user.headimg == null ? "" : user.headimg.thumb)
                .bitmapTransform(new CropCircleTransformation(Glide.get(view.getContext()).getBitmapPool()))
                .placeholder(R.mipmap.default_user_head_pic_cricle).into(head);
        ((TextView) view.findViewById(R.id.textview_name)).setText(user.uname);
        ((TextView) view.findViewById(R.id.textview_school))
                .setText(user.university == null ? user.school : user.university.ename);
        // Names are joined with " · " only between them, e.g. targets A and B give "A · B"; a null
        // or empty target list leaves the tags text empty.
        StringBuilder targets = new StringBuilder();
        if (user.target != null) {
            for (ConsultantTarget target : user.target) {
                if (targets.length() > 0) targets.append(" · ");
                targets.append(target.name);
            }
        }
        ((TextView) view.findViewById(R.id.textview_tags)).setText(targets);
        // Replaced on every bind, and it reads the adapter position at tap time, so a recycled row
        // reports its current place.
        view.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(v, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }
}
