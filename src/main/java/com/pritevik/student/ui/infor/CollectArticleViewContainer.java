/*
 * A frame layout that shows the signed-in user's collected articles in a vertical list and opens
 * an article detail screen when one is tapped. On attach it registers with the application's
 * article presenter, binds its inflated children and requests the collected articles with the
 * session token. The presenter answers through showArticles, which stores the list that
 * onItemClick indexes by position. It detaches from the presenter when removed from the window.
 */
package com.pritevik.student.ui.infor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;

import com.pritevik.student.AmigoApplication;
import com.pritevik.student.account.UserSession;
import com.pritevik.student.adapter.ArticleListAdapter;
import com.pritevik.student.databinding.CollectArticleBinding;
import com.pritevik.student.ui.main.ArticleDetailActvity;
import com.zenvavex.base.adapter.OrderItemClickListener;
import com.zenvavex.base.adapter.PaddingStartItemDividerItemDecoration;
import com.zenvavex.base.bean.Article;
import com.zenvavex.base.presenter.article.ArticleListView;
import com.zenvavex.base.presenter.article.ViewCallbacks;

import java.util.List;

public class CollectArticleViewContainer extends FrameLayout implements OrderItemClickListener, ArticleListView {
    /**
     * Set on each attach and null before the first one, so showArticles can only run after the
     * view has been attached.
     */
    private CollectArticleBinding binding;
    /**
     * The same list handed to the adapter, so adapter positions index straight into it.
     */
    private List<Article> articles;
    /**
     * Set through setCallbacks, and it must be non-null before onAttachedToWindow requests the
     * articles.
     */
    private ViewCallbacks presenter;
    private ArticleItemDecoration itemDecoration;

    public CollectArticleViewContainer(Context context) {
        super(context);
    }

    public CollectArticleViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollectArticleViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AmigoApplication.get(getContext()).getArticlePresenter().attachView(this);
        binding = (CollectArticleBinding) DataBindingUtil.bind(this);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The decoration field outlives detach and re-attach, so the divider is added only once
        // even though the binding and layout manager are set again each time.
        if (itemDecoration == null) {
            itemDecoration = new ArticleItemDecoration(this);
            binding.recyclerView.addItemDecoration(itemDecoration);
        }
        presenter.loadCollectArticles(UserSession.getToken(getContext()));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AmigoApplication.get(getContext()).getArticlePresenter().detachView(this);
    }

    @Override
    public void showArticles(Pair<Integer, List<Article>> article_lists) {
        // Only the list half of the pair is used; the Integer is ignored here.
        articles = article_lists.second;
        ArticleListAdapter adapter = new ArticleListAdapter(article_lists.second);
        adapter.setOnItemClickListener(this);
        binding.recyclerView.setAdapter(adapter);
    }

    @Override
    public void onError(String message) {
    }

    @Override
    public void setCallbacks(ViewCallbacks callbacks) {
        this.presenter = callbacks;
    }

    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    public void onItemClick(View view, int position) {
        Article article = articles.get(position);
        int[] location = new int[2];
        // These are the screen coordinates of the tapped row's top-left corner, sent as
        // arg_reveal_start_location.
        view.getLocationOnScreen(location);
        // A custom animation with resource ids 0 and 0 asks for no enter or exit animation. The
        // context must be an Activity for the cast to succeed.
        ActivityCompat.startActivity((Activity) getContext(), new Intent(getContext(), ArticleDetailActvity.class).putExtra("arg_article", article.id).putExtra("arg_reveal_start_location", location), ActivityOptionsCompat.makeCustomAnimation(getContext(), 0, 0).toBundle());
    }

    /** The divider under each article. */
    static final class ArticleItemDecoration extends PaddingStartItemDividerItemDecoration {
        /**
         * Only forwards the container's context; all drawing comes from the base decoration.
         */
        ArticleItemDecoration(CollectArticleViewContainer container) {
            super(container.getContext());
        }
    }
}
