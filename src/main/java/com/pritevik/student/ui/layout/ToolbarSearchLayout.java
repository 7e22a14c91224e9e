package com.pritevik.student.ui.layout;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.pritevik.student.online.R;
import com.pritevik.student.ui.BaseActivity;

import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko.aa;
import org.jetbrains.anko.ak;
import org.jetbrains.anko.b_2;
import org.jetbrains.anko.p;
import org.jetbrains.anko.q;
import org.jetbrains.anko.s;
import org.jetbrains.anko.u;

/**
 * Builds a toolbar, a search field and a right-aligned subtitle in one root layout; other code
 * finds them through the fixed ids below.
 */
public final class ToolbarSearchLayout implements AnkoComponent<BaseActivity> {
    /**
     * Fixed ids let code outside this class find the toolbar, search field and subtitle; they must
     * not clash with other ids in the same view hierarchy.
     */
    public static final int TOOLBAR_ID = 112;

    public static final int SEARCH_EDIT_ID = 113;

    public static final int SUBTITLE_ID = 114;

    public static final Companion Companion = new Companion(null);
    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public View createView(final AnkoContext<BaseActivity> ui) {
        // Throws at once if ui is null.
        Intrinsics.checkParameterIsNotNull(ui, "ui");
        ViewManager manager = (ViewManager) ui;
        // Each view here is created for a parent manager, configured in the block that follows,
        // then handed back to that same manager to be added.
        View view = (View) org.jetbrains.anko.a_2.a_5.a().invoke(org.jetbrains.anko.b.a_2.a.a(manager));
        final ak layout = (ak) view;
        {
            ViewManager manager1 = (ViewManager) layout;
            View view1 = (View) org.jetbrains.anko.appcompat.v7.a_2.a_5.a().invoke(org.jetbrains.anko.b.a_2.a.a(manager1));
            final Toolbar toolbar = (Toolbar) view1;
            {
                toolbar.setId(ToolbarSearchLayout.TOOLBAR_ID);
                toolbar.setTitle(p.a(ui).getString(R.string.ao));
                aa.a((View) toolbar, ContextCompat.getColor(ui.getCtx(), R.color.a0));
            }
            org.jetbrains.anko.b.a_2.a.a(manager1, view1);

            ViewManager manager2 = (ViewManager) layout;
            View view2 = (View) b_2.a_5.c().invoke(org.jetbrains.anko.b.a_2.a.a(manager2));
            final EditText editText = (EditText) view2;
            {
                s.c(editText, u.a(ui.getCtx(), 16));
                editText.setId(ToolbarSearchLayout.SEARCH_EDIT_ID);
                // The float overload of setTextSize uses scaled pixels.
                editText.setTextSize(14f);
                aa.a((TextView) editText, ContextCompat.getColor(ui.getCtx(), R.color.bh));
            }
            org.jetbrains.anko.b.a_2.a.a(manager2, view2);
            // The lambda receives the search field's LinearLayout.LayoutParams and adjusts them in
            // place.
            ak.a(layout, editText, q.a(), 0, new Function1<LinearLayout.LayoutParams, Unit>() {
                @Override
                public Unit invoke(LinearLayout.LayoutParams params) {
                    q.c((ViewGroup.MarginLayoutParams) params, u.a(ui.getCtx(), 16));
                    return Unit.INSTANCE;
                }
            }, 2, null);

            ViewManager manager3 = (ViewManager) layout;
            View view3 = (View) b_2.a_5.f().invoke(org.jetbrains.anko.b.a_2.a.a(manager3));
            final TextView textView = (TextView) view3;
            {
                textView.setId(ToolbarSearchLayout.SUBTITLE_ID);
                textView.setTextSize(14f);
                aa.a(textView, ContextCompat.getColor(ui.getCtx(), R.color.a_));
            }
            org.jetbrains.anko.b.a_2.a.a(manager3, view3);
            ak.a(layout, textView, 0, 0, new Function1<LinearLayout.LayoutParams, Unit>() {
                @Override
                public Unit invoke(LinearLayout.LayoutParams params) {
                    // Gravity.RIGHT pins the subtitle to the right edge of its parent; the two
                    // margins keep it off the top and right edges.
                    params.gravity = Gravity.RIGHT;
                    params.topMargin = u.a(ui.getCtx(), 8);
                    params.rightMargin = u.a(ui.getCtx(), 16);
                    return Unit.INSTANCE;
                }
            }, 3, null);
        }
        // The root is attached to ui last, after all its children are in place; layout is the same
        // object as view.
        org.jetbrains.anko.b.a_2.a.a(manager, view);
        return layout;
    }

}
