/*
 * Backs a RecyclerView in which position 0 is a summary row and each later position p shows the
 * comment at p - 1, so the item count is always one more than the list size. The summary values
 * sit in a three-slot array set by setRatings (or its alias setScores) and are read only at bind
 * time, so the caller must refresh row 0 after setting them. getCursor gives the last comment's id
 * for loading the next page.
 */
package com.zenvavex.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritevik.student.online.R;
import com.zenvavex.base.bean.Comment;

import java.util.List;

/**
 * A consultant's comments under a first row with the three mean scores (overall, attitude,
 * effect). Each comment shows its writer, text, time and scores.
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_SCORES = 0;
    private static final int TYPE_COMMENT = 1;

    private final Context context;
    private final List<Comment> comments;
    /**
     * Slot 0 overall, 1 attitude, 2 effect; all 0 until set.
     */
    private final float[] scores = new float[3];

    public CommentAdapter(Context context, List<Comment> comments) {
        this.context = context;
        this.comments = comments;
    }

    public void setRatings(float overallComment, float serviceAttitude, float treatmentEffect) {
        scores[0] = overallComment;
        scores[1] = serviceAttitude;
        scores[2] = treatmentEffect;
    }

    /**
     * Same as setRatings, with the arguments in the same order.
     */
    public void setScores(float score1, float score2, float score3) {
        setRatings(score1, score2, score3);
    }

    /** Where the next page starts: the id of the last comment shown (0 with none). */
    public long getCursor() {
        // Comments with ids 5, 9 and 12 give 12; an empty list gives 0.
        return comments.isEmpty() ? 0L : comments.get(comments.size() - 1).id;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_SCORES : TYPE_COMMENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_SCORES ? R.layout.adapter_comment_scores : R.layout.adapter_comment_item;
        // An empty anonymous subclass because ViewHolder is abstract; the child views are looked
        // up on every bind instead of being cached.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (position == 0) {
            setScores(view, scores[0], scores[1], scores[2]);
            return;
        }
        // Shift past the summary row: position 1 shows comments[0].
        Comment comment = comments.get(position - 1);
        ((TextView) view.findViewById(R.id.textview_name)).setText(comment.s_user == null ? "" : comment.s_user.uname);
        ((TextView) view.findViewById(R.id.textview_content)).setText(comment.content);
        ((TextView) view.findViewById(R.id.textview_time)).setText(comment.ctime_str);
        // Both layouts have the same three score views; a comment row shows that comment's own
        // scores.
        setScores(view, comment.score_1, comment.score_2, comment.score_3);
    }

    /**
     * String.valueOf prints each float unrounded, e.g. 4.5 as "4.5" and 5 as "5.0".
     */
    private void setScores(View view, float score1, float score2, float score3) {
        ((TextView) view.findViewById(R.id.textview_service_grade)).setText(String.valueOf(score1));
        ((TextView) view.findViewById(R.id.textview_service_attitude)).setText(String.valueOf(score2));
        ((TextView) view.findViewById(R.id.textview_respond_speed)).setText(String.valueOf(score3));
    }

    @Override
    public int getItemCount() {
        return comments.size() + 1;
    }
}
