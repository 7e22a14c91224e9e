/*
 * Shows one user's dynamics in the shared dynamic list screen. onCreate reads the user id and sex
 * from the launching intent and titles the toolbar depending on whether that user is the signed-in
 * account. Refresh and load-more then page through the presenter with that id: refresh starts from
 * an empty cursor and replaces the list, and load-more appends from the parent's next cursor.
 */
package com.pritevik.student.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.pritevik.student.dialogs.AccountHelper;
import com.pritevik.student.online.R;
import com.pritevik.student.ui.circle.DynamicListActivity;

import com.pritevik.amigodata.util.net.MemoryCache;

import java.util.HashMap;

public final class UserDynamicListActivity extends DynamicListActivity {
    /**
     * Stays empty until onCreate copies the intent extra, so a load issued before then would use
     * an empty id.
     */
    private String uid;
    /**
     * Intent extra names under which callers put the user id and sex; they are also exposed
     * through Companion.
     */
    public static String uidArgName = "arg_uid";
    public static String sexArgName = "arg_sex";
    public static final UserDynamicListActivity.Companion Companion;
    private HashMap viewCache;

    public UserDynamicListActivity() {
        this.uid = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uidExtra = this.getIntent().getStringExtra(uidArgName);
        Intrinsics.checkExpressionValueIsNotNull(uidExtra, "intent.getStringExtra(ARG_UID)");
        this.uid = uidExtra;
        TextView toolbarTitle = (TextView) this.findCachedViewById(R.id.toolbarTitleView);
        if (toolbarTitle != null) {
            // isSelf and the sex extra are both passed to getSexString, whose result fills the
            // title's format argument.
            boolean isSelf = Intrinsics.areEqual(this.uid, AccountHelper.INSTANCE.getUserId((Context) this));
            String sex = this.getIntent().getStringExtra(sexArgName);
            Intrinsics.checkExpressionValueIsNotNull(sex, "intent.getStringExtra(ARG_SEX)");
            Object[] titleArgs = new Object[]{AccountHelper.INSTANCE.getSexString((Context) this, isSelf, sex)};
            toolbarTitle.setText(this.getString(R.string.c_, titleArgs));
        }

    }

    @Override
    public String getCacheKey() {
        // Reads the id straight from the intent instead of the uid field, so the key does not
        // depend on onCreate having run; a prefix P and an id 42 give P_42.
        return MemoryCache.keyMyDynamicListType + "_" + this.getIntent().getStringExtra(uidArgName);
    }

    @Override
    public void onRefreshRequested(boolean bClear) {
        // Append is switched off so the results replace the current list, and the empty cursor
        // asks for the first page.
        this.getAdapter().setAppend(false);
        this.getPresenter().loadUserDynamics(this.uid, "", bClear);
    }

    @Override
    protected void onLoadMore() {
        this.getAdapter().setAppend(true);
        this.getPresenter().loadUserDynamics(this.uid, this.getNextCursor(), false);
    }

    @Override
    public View findCachedViewById(int viewId) {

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

    static {
        Companion = new UserDynamicListActivity.Companion((DefaultConstructorMarker) null);
        uidArgName = "arg_uid";
        sexArgName = "arg_sex";
    }

    public static final class Companion {
        private Companion() {
        }

        public final String getArgUid() {
            return UserDynamicListActivity.uidArgName;
        }

        public final String getArgSex() {
            return UserDynamicListActivity.sexArgName;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
