/*
 * Binds Article objects to rows inflated from adapter_article_item. Each bind loads the cover
 * through Glide, fills the text fields and the counts string, and sets a click handler that
 * reports the row's adapter position to the listener. The list is kept as given, not copied, so
 * changes to it show once the adapter is notified.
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
import com.zenvavex.base.bean.Article;

import java.util.List;

/** Article rows: picture, title, summary, date and the read and praise counts; a tap goes to the listener. */
public class ArticleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Article> articles;
    private OrderItemClickListener listener;

    public ArticleListAdapter(List<Article> articles) {
        this.articles = articles;
    }

    public void setOnItemClickListener(OrderItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An anonymous ViewHolder is enough because views are looked up by id on every bind rather
        // than cached in the holder.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_article_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Article article = articles.get(position);
        View view = holder.itemView;
        ImageView image = (ImageView) view.findViewById(R.id.imageview_cover);
        // gray_circle_rect shows until the cover has loaded; centerCrop fills the image view.
        Glide.with(view.getContext()).load(article.att_img).placeholder(R.drawable.gray_circle_rect).centerCrop().into(image);
        ((TextView) view.findViewById(R.id.textview_title)).setText(article.title);
        ((TextView) view.findViewById(R.id.textview_desc)).setText(article.desc);
        ((TextView) view.findViewById(R.id.textview_date)).setText(article.ctime_str);
        ((TextView) view.findViewById(R.id.textview_counts)).setText(view.getContext()
                .getString(R.string.article_counts, article.readed_count, article.praise_count));
        // The position and the listener are both read at tap time, so the report stays right after
        // rows move, and a listener set after binding still gets taps.
        view.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(v, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }
}
