/*
 * Shows a list of Dynamic items, choosing a layout and a binder from each item's numeric type
 * string. getItemViewType parses the type, onCreateViewHolder inflates the layout for it, and
 * onBindViewHolder hands the row view and the item to the matching binder singleton. Each bind
 * also wires the row click to the base adapter's callback, and an OSS client can be kept on the
 * adapter.
 */
package com.pritevik.student.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;

import com.alibaba.sdk.android.oss.OSS;
import com.pritevik.amigodata.config2.DataKeys;
import com.pritevik.amigodata.bean.Dynamic;
import com.pritevik.student.ui.layout.circle.DynamicBinder;
import com.pritevik.student.ui.layout.circle.DynamicCardBinder;
import com.pritevik.student.ui.layout.circle.DynamicViewBinder;

import org.jetbrains.anko.Sdk23ListenersKt;

/**
 * RecyclerView adapter for dynamics, choosing the layout by the dynamic's type
 */
public final class DynamicAdapter extends BaseListAdapter<Dynamic> implements DataKeys {

    /**
     * These values must match the parsed type of an item; types other than 1, 2 and 5 get no
     * layout and no binding.
     */
    public static final int TYPE_TOPIC = 1;
    public static final int TYPE_POST = 2;
    public static final int TYPE_ALBUM = 5;

    public static final Companion Companion;

    /**
     * Within this class it is only written and read through the two accessors below.
     */
    private OSS client;

    @Override
    public void setOssClient(OSS client) {
        this.client = client;
    }

    @Override
    public OSS getOssClient() {
        return this.client;
    }

    public DynamicAdapter(Function2<? super View, ? super Integer, Unit> itemClick) {
        super(itemClick);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder != null && holder.itemView != null) {
            // A new listener is set on every bind, so the callback gets the position from the
            // latest bind of this row.
            Sdk23ListenersKt.onClick(holder.itemView, new Function1<View, Unit>() {
                @Override
                public Unit invoke(View view) {
                    getItemClick().invoke(holder.itemView, position);
                    return Unit.INSTANCE;
                }
            });
        }

        Dynamic dynamic = getItems().get(position);
        int viewType = getItemViewType(position);

        if (viewType == TYPE_TOPIC) {

            DynamicCardBinder.INSTANCE.bind(holder != null ? holder.itemView : null, dynamic);

        } else if (viewType == TYPE_POST) {

            DynamicViewBinder.INSTANCE.bind(holder != null ? holder.itemView : null, dynamic);

        } else if (viewType == TYPE_ALBUM) {

            DynamicBinder.INSTANCE.bind(holder != null ? holder.itemView : null, dynamic);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_TOPIC) {
            // Each type inflates its own layout without attaching it to the parent, since
            // RecyclerView attaches the row itself.
            return new DynamicTextViewHolder(
                    LayoutInflater.from(parent != null ? parent.getContext() : null)
                            .inflate(com.pritevik.student.online.R.layout.ap, parent, false)
            );

        } else if (viewType == TYPE_POST) {

            return new DynamicImageViewHolder(
                    LayoutInflater.from(parent != null ? parent.getContext() : null)
                            .inflate(com.pritevik.student.online.R.layout.ao, parent, false)
            );

        } else if (viewType == TYPE_ALBUM) {

            return new DynamicVideoViewHolder(
                    LayoutInflater.from(parent != null ? parent.getContext() : null)
                            .inflate(com.pritevik.student.online.R.layout.an, parent, false)
            );

        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // The type string is parsed on every call, so "5" gives TYPE_ALBUM; a null or non-numeric
        // type throws NumberFormatException here and during binding.
        return Integer.parseInt((getItems().get(position)).getType());
    }

    public final Dynamic getItem(int pos){

        return getItems().get(pos);

    }

    /**
     * Has no fields or methods; its single instance is made in the static block.
     */
    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        Companion = new DynamicAdapter.Companion((DefaultConstructorMarker)null);

    }

}
