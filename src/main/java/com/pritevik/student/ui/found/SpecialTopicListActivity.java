/*
 * Shows a list of topics of one type under a toolbar. onCreate reads the title and topic type from
 * the launching intent's extras, whose keys Companion exposes. It sets up the toolbar with an up
 * button and an empty built-in title, so the title text view shows the extra instead. It then adds
 * a TopicListView to the content frame. TopicListView reuses the found-list container but switches
 * load-more off, both when attached and on each load. It always fetches by the activity's
 * topicType.
 */
package com.pritevik.student.ui.found;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.pritevik.student.online.R;
import com.pritevik.student.ui.BaseActivity;
import com.pritevik.student.views.LoadMoreRecyclerview;

import java.util.HashMap;

public final class SpecialTopicListActivity extends BaseActivity {
    /**
     * Replaced in onCreate by the intent extra, which is null if the extra is absent. The inner
     * view reads this field at load time, not its constructor argument.
     */
    private String topicType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.aj);
        setSupportActionBar((Toolbar) findCachedViewById(R.id.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar supportActionBar1 = getSupportActionBar();
        if (supportActionBar1 != null) {
            supportActionBar1.setHomeButtonEnabled(true);
        }
        ActionBar supportActionBar2 = getSupportActionBar();
        if (supportActionBar2 != null) {
            supportActionBar2.setTitle("");
        }

        ((TextView) findCachedViewById(R.id.toolbarTitleView))
                .setText(getIntent().getStringExtra(ARG_TITLE));
        topicType = getIntent().getStringExtra(ARG_TOPIC_TYPE);
        TopicListView topicListView = new TopicListView(this, topicType);
        ((FrameLayout) findCachedViewById(R.id.contentView)).addView(topicListView);
    }

    public final class TopicListView extends FoundChildListViewContainer {
        public TopicListView(Context context, String topicType) {
            super(context, topicType);
        }

        @Override
        protected void onAttachedToWindow() {
            // The base attach runs first, so switching load-more off here is applied after it.
            super.onAttachedToWindow();
            ((LoadMoreRecyclerview) findViewById(R.id.recyclerView)).setLoadingMoreEnabled(false);
        }

        @Override
        public void loadData(boolean bFirst) {
            ((LoadMoreRecyclerview) findViewById(R.id.recyclerView)).setLoadingMoreEnabled(false);
            // Reads the outer activity's field directly. bFirst is ignored, so a first load and a
            // refresh issue the same request.
            getTopicPresenter().loadTopicsById(SpecialTopicListActivity.this.topicType);
        }
    }

    private static String ARG_TITLE = "arg_title";
    private static String ARG_TOPIC_TYPE = "arg_topic_type";

    /**
     * Lets callers get the extra keys to build the intent that starts this activity.
     */
    public static final Companion Companion = new Companion(null);
    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getTITLE() {
            return ARG_TITLE;
        }

        public final String getTOPIC_TYPE() {
            return ARG_TOPIC_TYPE;
        }
    }

    private HashMap _$_findViewCache;

    @Override
    public View findCachedViewById(int id) {
        // The map is created on the first lookup, and each looked-up view is stored by id so later
        // calls skip findViewById. A null result is stored too, but it reads as a miss and is
        // looked up again next time.
        if (this._$_findViewCache == null) _$_findViewCache = new HashMap();
        View view = (View) this._$_findViewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            _$_findViewCache.put(id, view);
        }
        return view;
    }
}
