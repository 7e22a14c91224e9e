/*
 * Looks up the article detail screen's views once and exposes them for the screen's own code. The
 * article set through setArticle fills only the title, date and counts. Those three text views are
 * found again by id on each binding pass instead of being kept as fields.
 */
package com.pritevik.student.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritevik.student.online.R;
import com.zenvavex.base.bean.ArticleDetail;
import com.zenvavex.base.view.MultiStateView;
import com.zenvavex.base.view.RevealBackgroundView;

/** Binding of activity_article_detail; the article variable fills the header (title, date, counts). */
public class ArticleDetailBinding extends ViewDataBinding {
    public final ImageView authorHead;
    public final TextView authorName;
    public final View consultantSection;
    public final LinearLayout consultantsLayout;
    public final LinearLayout contentLayout;
    public final View headerLayout;
    public final MultiStateView multiStateView;
    public final RevealBackgroundView revealBackground;
    public final View scrollContent;
    public final Toolbar toolbar;

    public ArticleDetailBinding(View root) {
        super(root);
        authorHead = (ImageView) root.findViewById(R.id.author_head);
        authorName = (TextView) root.findViewById(R.id.author_name);
        consultantSection = root.findViewById(R.id.consultant_section);
        consultantsLayout = (LinearLayout) root.findViewById(R.id.consultants_layout);
        contentLayout = (LinearLayout) root.findViewById(R.id.content_layout);
        headerLayout = root.findViewById(R.id.header_layout);
        multiStateView = (MultiStateView) root.findViewById(R.id.multi_state_view);
        revealBackground = (RevealBackgroundView) root.findViewById(R.id.reveal_background);
        scrollContent = root.findViewById(R.id.scroll_content);
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
    }

    /**
     * Set only through setArticle.
     */
    private ArticleDetail article;

    public void setArticle(ArticleDetail article) {
        this.article = article;
        // Schedules executeBindings for later instead of filling the header now.
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        // A null article leaves the header texts as they were.
        if (article == null) return;
        // article_counts is formatted with readed_count first and praise_count second, so the
        // resource's placeholders must take them in that order.
        View root = getRoot();
        ((TextView) root.findViewById(R.id.textview_title)).setText(article.title);
        ((TextView) root.findViewById(R.id.textview_date)).setText(article.ctime_str);
        ((TextView) root.findViewById(R.id.textview_counts)).setText(root.getContext()
                .getString(R.string.article_counts, article.readed_count, article.praise_count));
    }
}
