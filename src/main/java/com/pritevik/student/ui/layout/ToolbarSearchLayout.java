/*
 * Builds a vertical header in code through Anko: a toolbar, a search text field and a
 * right-aligned subtitle, stacked in that order. Each child is created by its Anko factory with
 * its parent's context, then configured, then attached with addView. For the field and the
 * subtitle, lparams sets the layout params after attaching. The fixed ids let the owning activity
 * find the three views later by id. The outer layout is attached to the AnkoContext last and is
 * also returned.
 */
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
import org.jetbrains.anko.$$Anko$Factories$Sdk23View;
import org.jetbrains.anko.CustomLayoutPropertiesKt;
import org.jetbrains.anko.CustomViewPropertiesKt;
import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.anko.Sdk23PropertiesKt;
import org.jetbrains.anko._LinearLayout;

public final class ToolbarSearchLayout implements AnkoComponent<BaseActivity> {
    /**
     * Numeric ids set in createView. They should not repeat elsewhere in the same view tree,
     * because a lookup by id returns the first match.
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
        // Throws at once if ui is null, before any view is built.
        Intrinsics.checkParameterIsNotNull(ui, "ui");
        ViewManager manager = (ViewManager) ui;
        // The factory only creates the view. The view is attached to ui at the very end, after all
        // its children are in place.
        View view = (View) org.jetbrains.anko.$$Anko$Factories$Sdk23ViewGroup.INSTANCE.getLINEAR_LAYOUT().invoke(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.getContext(manager));
        final _LinearLayout layout = (_LinearLayout) view;
        layout.setOrientation(LinearLayout.VERTICAL);
        {
            ViewManager manager1 = (ViewManager) layout;
            View view1 = (View) org.jetbrains.anko.appcompat.v7.$$Anko$Factories$AppcompatV7View.INSTANCE.getTOOLBAR().invoke(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.getContext(manager1));
            final Toolbar toolbar = (Toolbar) view1;
            {
                // Gives the toolbar a fixed id so the activity can find it, for example to make it
                // the support action bar.
                toolbar.setId(ToolbarSearchLayout.TOOLBAR_ID);
                toolbar.setTitle(ui.getCtx().getString(R.string.ao));
                Sdk23PropertiesKt.setBackgroundColor((View) toolbar, ContextCompat.getColor(ui.getCtx(), R.color.a0));
            }
            org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(manager1, view1);

            ViewManager manager2 = (ViewManager) layout;
            View view2 = (View) $$Anko$Factories$Sdk23View.INSTANCE.getEDIT_TEXT().invoke(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.getContext(manager2));
            final EditText editText = (EditText) view2;
            {
                // The 16dp right padding is converted to pixels for the screen density, e.g. 32px
                // at density 2.0, so text stops short of the field's right edge.
                CustomViewPropertiesKt.setRightPadding(editText, DimensionsKt.dip(ui.getCtx(), 16));
                editText.setId(ToolbarSearchLayout.SEARCH_EDIT_ID);
                editText.setTextSize(14f);
                Sdk23PropertiesKt.setTextColor((TextView) editText, ContextCompat.getColor(ui.getCtx(), R.color.bh));
            }
            org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(manager2, view2);
            // Applied after addView so it overrides the params the field was added with. Full
            // width plus a 16dp margin on every side insets the field from both screen edges.
            layout.lparams(editText, CustomLayoutPropertiesKt.getMatchParent(), CustomLayoutPropertiesKt.getWrapContent(), new Function1<LinearLayout.LayoutParams, Unit>() {
                @Override
                public Unit invoke(LinearLayout.LayoutParams params) {
                    CustomLayoutPropertiesKt.setMargin((ViewGroup.MarginLayoutParams) params, DimensionsKt.dip(ui.getCtx(), 16));
                    return Unit.INSTANCE;
                }
            });

            ViewManager manager3 = (ViewManager) layout;
            View view3 = (View) $$Anko$Factories$Sdk23View.INSTANCE.getTEXT_VIEW().invoke(org.jetbrains.anko.internals.AnkoInternals.INSTANCE.getContext(manager3));
            final TextView textView = (TextView) view3;
            {
                // The subtitle gets a fixed id so its text can be set later from outside this
                // builder.
                textView.setId(ToolbarSearchLayout.SUBTITLE_ID);
                textView.setTextSize(14f);
                Sdk23PropertiesKt.setTextColor(textView, ContextCompat.getColor(ui.getCtx(), R.color.a_));
            }
            org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(manager3, view3);
            // Wrap-content width with right gravity pushes the subtitle to the right inside the
            // vertical layout. Its 8dp top margin adds to the field's 16dp bottom margin. Its 16dp
            // right margin lines it up with the field's right margin.
            layout.lparams(textView, CustomLayoutPropertiesKt.getWrapContent(), CustomLayoutPropertiesKt.getWrapContent(), new Function1<LinearLayout.LayoutParams, Unit>() {
                @Override
                public Unit invoke(LinearLayout.LayoutParams params) {
                    params.gravity = Gravity.RIGHT;
                    params.topMargin = DimensionsKt.dip(ui.getCtx(), 8);
                    params.rightMargin = DimensionsKt.dip(ui.getCtx(), 16);
                    return Unit.INSTANCE;
                }
            });
        }
        // Attaching the outer layout only now hands over a fully built tree.
        org.jetbrains.anko.internals.AnkoInternals.INSTANCE.addView(manager, view);
        return layout;
    }

}
