/*
 * Reuses the follower list screen to show the accounts a user follows: it swaps the toolbar title,
 * routes refresh requests to the presenter's following loader and keys its cache per user. Views
 * are looked up once and then kept in a per-activity map.
 */
package com.pritevik.student.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import com.pritevik.amigodata.util.net.MemoryCache;
import com.pritevik.student.online.R;

import java.util.Arrays;
import java.util.HashMap;

import org.jetbrains.anko.Sdk23PropertiesKt;

public final class FollowListActivity extends FollowerListActivity {
    private HashMap viewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the parent's onCreate so the layout is already set and the title view can be
        // found; a missing title view is tolerated.
        TextView toolbarTitle = (TextView) findCachedViewById(R.id.toolbarTitleView);
        if (toolbarTitle != null) {
            Sdk23PropertiesKt.setTextResource(toolbarTitle, R.string.bv);
        }
    }

    @Override
    public void onRefreshRequested(boolean bNeedRefresh) {
        getPresenter().loadFollowing(getUid(), bNeedRefresh);
    }

    @Override
    public String getCacheKey() {
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        String format = MemoryCache.keyFollowList;
        Object[] formatArgs = new Object[]{getUid()};
        // The key embeds the listed user's id, so each user's list gets its own cache entry.
        String cacheKey = String.format(format, Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(cacheKey, "java.lang.String.format(format, *args)");
        return cacheKey;
    }

    @Override
    public View findCachedViewById(int viewId) {

        // The map is created on the first lookup. A failed lookup stores null, so that id is
        // searched again on the next call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }

        return view;
    }
}
