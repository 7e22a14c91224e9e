/*
 * Starts from the consultant id in the intent and asks the user presenter for the first page with
 * cursor 0. It asks again with the adapter's cursor each time the list wants more. Pages come back
 * through an event-bus subscription made in onCreate and are handled on the main thread by
 * showComments, which either replaces or appends to the comment list the adapter was built over.
 * onDestroy unregisters that subscription and detaches from the presenter.
 */
package com.pritevik.student.ui.infor;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MenuItem;

import com.pritevik.student.AmigoApplication;
import com.pritevik.student.account.UserSession;
import com.pritevik.student.databinding.AcitivityCommentListBinding;
import com.pritevik.student.online.R;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.adapter.CommentAdapter;
import com.zenvavex.base.adapter.PaddingStartItemDividerItemDecoration;
import com.zenvavex.base.bean.Comment;
import com.zenvavex.base.bean.CommentsInfor;
import com.pritevik.amigodata.bus.EventBus;
import com.zenvavex.base.presenter.user.ConsultantCommentView;
import com.zenvavex.base.presenter.user.UserPresenter;
import com.zenvavex.base.view.OnMoreListener;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Shows a consultant's comments in pages of 20 with load-more. Results arrive on the EventBus, not as
 * a direct presenter callback.
 */
public class ConsultantCommentListActvitiy extends BaseActvity implements ConsultantCommentView, OnMoreListener {
    public static final String ARG_CONSULTANT_ID_KEY = "arg_consultant_id";
    private AcitivityCommentListBinding binding;
    private CommentAdapter adapter = null;
    private UserPresenter presenter;
    private String consultantId;
    /**
     * The adapter is built over this list, and showComments only changes it in place before
     * notifying the adapter.
     */
    private List<Comment> comments = new ArrayList<Comment>();
    /**
     * Kept so that onDestroy can unregister this same stream from the bus.
     */
    private Observable<CommentsInfor> commentsSubscription;

    @Override
    public void setCallbacks(Object o) {
        setPresenter((UserPresenter)o);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = (AcitivityCommentListBinding) DataBindingUtil.setContentView(this, R.layout.acitivity_comment_list);
        // The presenter has to be set through setCallbacks by the time loadComments runs at the
        // end of onCreate.
        AmigoApplication.get(this).getUserPresenter().attachView(this);
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_back_icon);
        consultantId = getIntent().getStringExtra(ARG_CONSULTANT_ID_KEY);
        binding.recyclerView.setOnMoreListener(this);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        binding.recyclerView.addItemDecoration(new CommentItemDecoration(this));
        adapter = new CommentAdapter(this, comments);
        binding.recyclerView.setAdapter(adapter);
        // This bus key must match the one passed to unregister in onDestroy.
        commentsSubscription = EventBus.getInstance().register("com.example.base.comments_action", CommentsInfor.class);
        // observeOn moves handling to the main thread, because showComments changes views and the
        // adapter.
        commentsSubscription.observeOn(AndroidSchedulers.mainThread()).subscribe(commentsInfor -> showComments(commentsInfor));
        // Cursor 0 requests the first page.
        presenter.loadComments(consultantId, UserSession.getToken(getApplicationContext()), 0L);
    }

    private void showComments(CommentsInfor commentsInfor) {
        if(commentsInfor != null) {
            // A page that arrives while load-more is running is appended. Any other page, such as
            // the first one, replaces the whole list.
            if(binding.recyclerView.isLoadingMore()){
                binding.recyclerView.stopLoadMore();
            }else{
                comments.clear();
            }
            // Scores are overwritten by every page, including appended ones.
            adapter.setScores(commentsInfor.score1, commentsInfor.score2, commentsInfor.score3);
            // commentsInfor.comments has to be non-null, because both addAll and the size check
            // read it.
            comments.addAll(commentsInfor.comments);
            // After this redraw, a page of 20 comments keeps load-more on and a page of 19 turns
            // it off, so no further page is asked for.
            adapter.notifyDataSetChanged();
            // a full page means there may be more comments to load
            binding.recyclerView.setLoadMoreEnable(commentsInfor.comments.size() == 20);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister("com.example.base.comments_action", commentsSubscription);
        AmigoApplication.get(this).getUserPresenter().detachView(this);
    }

    @Override
    public void onError(String message) {
        // An error only ends a running load-more. The list and the load-more setting stay as they
        // were.
        if(binding.recyclerView.isLoadingMore()){
            binding.recyclerView.stopLoadMore();
        }
    }

    public void setPresenter(UserPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, final int maxLastVisiblePosition) {
        // The three counts passed in are unused. The adapter supplies the cursor, and because
        // load-more is running, the result is appended when it comes back on the bus.
        presenter.loadComments(consultantId, UserSession.getToken(getApplicationContext()), adapter.getCursor());
    }

    /** The divider under each comment. */
    static final class CommentItemDecoration extends PaddingStartItemDividerItemDecoration {
        CommentItemDecoration(ConsultantCommentListActvitiy activity) {
            // Only forwards the activity as context; all drawing comes from the base decoration.
            super(activity);
        }
    }
}
