/*
 * Shows one consultant's comments in a vertical load-more list and leaves fetching them to
 * subclasses. onCreate reads the consultant id from the arguments. onActivityCreated then builds
 * the list and an adapter around the shared comments list. updateComments swaps in a page of
 * results together with three ratings, and it uses recyclerView and adapter, so it can only run
 * after onActivityCreated.
 */
package com.zenvavex.base.infor;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvavex.base.AppResourceIds;
import com.zenvavex.base.activity.BaseFragment;
import com.zenvavex.base.adapter.CommentAdapter;
import com.zenvavex.base.adapter.PaddingStartItemDividerItemDecoration;
import com.zenvavex.base.bean.Comment;
import com.zenvavex.base.view.LoadMoreRecyclerView;
import com.zenvavex.base.view.OnMoreListener;

import java.util.ArrayList;
import java.util.List;

public abstract class ConsultantCommentListFragment extends BaseFragment implements OnMoreListener {
    public static final String ARG_CONSULTANT_ID = "arg_consultant_id";

    protected LoadMoreRecyclerView recyclerView;
    protected long consultantId;
    /**
     * Handed to CommentAdapter as-is, so updateComments changes what the adapter shows by editing
     * this list in place rather than replacing it.
     */
    protected List<Comment> comments = new ArrayList<>();
    protected CommentAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Stays 0 when the argument is missing or there are no arguments at all.
            consultantId = args.getLong(ARG_CONSULTANT_ID, 0L);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResourceIds.Layouts.fragment_consultant_comment_list,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        recyclerView = (LoadMoreRecyclerView) findView(AppResourceIds.Ids.recyclerview_comments);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new PaddingStartItemDividerItemDecoration(getActivity()));
        // Reaching the end of the list is reported back to this fragment through OnMoreListener.
        recyclerView.setOnMoreListener(this);

        adapter = new CommentAdapter(getActivity(), comments);
        recyclerView.setAdapter(adapter);
    }

    public void updateComments(List<Comment> commentList, float overallComment, float serviceAttitude,
                               float treatmentEffect) {
        // A null list leaves the shown comments, the ratings and the load-more state as they were.
        if (commentList == null)
            return;

        comments.clear();
        comments.addAll(commentList);
        // a full page of 20 means more comments may follow
        recyclerView.setLoadMoreEnable(commentList.size() == 20);
        adapter.setRatings(overallComment, serviceAttitude, treatmentEffect);
        adapter.notifyDataSetChanged();
    }
}
