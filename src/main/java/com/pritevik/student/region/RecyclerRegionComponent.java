/*
 * Builds a screen region in code: a white, clickable LinearLayout holding one RecyclerView that
 * carries a fixed id so other code can find it. createView gets the LinearLayout from the Anko
 * factory and styles it. It then calls recyclerView with SetRecyclerIdAction, which sets the id
 * before the recycler is attached, and finally adds the container to the AnkoContext.
 */
package com.pritevik.student.region;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewManager;
import android.widget.LinearLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import com.pritevik.student.ui.BaseActivity;

import org.jetbrains.anko.AnkoComponent;
import org.jetbrains.anko.AnkoContext;
import org.jetbrains.anko.Sdk23PropertiesKt;
import org.jetbrains.anko._LinearLayout;
import org.jetbrains.anko.internals.AnkoInternals;

public final class RecyclerRegionComponent implements AnkoComponent<BaseActivity> {
    /**
     * Creates the RecyclerView from the manager's context and runs init on it before addView, so
     * settings such as the id are in place when the view joins its parent. Returns the configured
     * view.
     */
    public final RecyclerView recyclerView(ViewManager manager, Function1<? super RecyclerView, Unit> init) {
        View view = (View) new RecyclerView(AnkoInternals.INSTANCE.getContext(manager));
        RecyclerView recyclerView = (RecyclerView) view;
        init.invoke(recyclerView);
        AnkoInternals.INSTANCE.addView(manager, view);
        return recyclerView;
    }

    @Override
    public View createView(AnkoContext<BaseActivity> ui) {
        ViewManager manager = (ViewManager) ui;
        View view = (View) org.jetbrains.anko.$$Anko$Factories$Sdk23ViewGroup.INSTANCE.getLINEAR_LAYOUT().invoke(AnkoInternals.INSTANCE.getContext(manager));
        _LinearLayout container = (_LinearLayout) view;
        Sdk23PropertiesKt.setBackgroundColor((View) container, Color.WHITE);
        // A clickable view consumes the touches that reach it, so taps on empty parts of the
        // region do not fall through to views behind it.
        container.setClickable(true);
        recyclerView((ViewManager) container, (Function1<? super RecyclerView, Unit>) SetRecyclerIdAction.INSTANCE);
        AnkoInternals.INSTANCE.addView(manager, view);
        return (View) (LinearLayout) view;
    }

    public static final RecyclerRegionCompanion companion = new RecyclerRegionCompanion(null);
    /**
     * Id that SetRecyclerIdAction applies to the recycler; code holding the built view can find
     * the list with findViewById using this value.
     */
    public static final int RECYCLER_VIEW_ID = 48;

    public static final class RecyclerRegionCompanion {
        private RecyclerRegionCompanion() {}

        public RecyclerRegionCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * One shared, stateless instance is passed as the init block. invoke casts its argument to
     * RecyclerView and returns Unit.
     */
    final static class SetRecyclerIdAction extends Lambda implements Function1 {
        public static final SetRecyclerIdAction INSTANCE = new SetRecyclerIdAction();
        SetRecyclerIdAction() { super(1); }

        public Object invoke(Object recycler) { applyId((RecyclerView) recycler); return Unit.INSTANCE; }
        public final void applyId(RecyclerView receiver) {
            receiver.setId(RECYCLER_VIEW_ID);
        }
    }
}
