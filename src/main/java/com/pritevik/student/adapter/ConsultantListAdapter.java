package com.pritevik.student.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pritevik.student.online.R;
import com.zenvavex.base.adapter.OrderItemClickListener;
import com.zenvavex.base.bean.User;

import java.util.List;

/** The followed consultants, in the consultant list's rows; a tap goes to the listener. */
public class ConsultantListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<User> consultants;
    private OrderItemClickListener listener;

    public ConsultantListAdapter(List<User> consultants) {
        this.consultants = consultants;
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
        ConsultantAdapter.bindConsultant(holder, consultants.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return consultants.size();
    }
}
