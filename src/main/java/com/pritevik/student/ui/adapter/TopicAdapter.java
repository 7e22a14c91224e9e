/*
 * Binds every topic to one row layout: user name, title, category and join count text, a banner
 * thumbnail loaded with Glide, a banner transition name on newer platforms, and either a name or a
 * company icon chosen by the topic's tag. Rows are recycled, so each visibility and drawable is
 * set both ways on every bind. Helpers read the last item's mtime, fetch a topic by position, and
 * insert a topic at the front or remove one, redrawing all rows when the list changes.
 */
package com.pritevik.student.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import com.pritevik.amigodata.bean.Headimg;
import com.pritevik.amigodata.bean.Topic;
import com.pritevik.student.online.R;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import org.jetbrains.anko.Sdk23ListenersKt;

/**
 * 话题列表RecyclerView
 */
public final class TopicAdapter extends BaseListAdapter<Topic> {

    public TopicAdapter(Function2<? super View, ? super Integer, Unit> itemClick) {
        super(itemClick);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder != null && holder.itemView != null) {
            // The listener is replaced on each bind, so the callback gets this bind's position.
            Sdk23ListenersKt.onClick(holder.itemView, new Function1<View, Unit>() {
                @Override
                public Unit invoke(View view) {
                    getItemClick().invoke(holder.itemView, position);
                    return Unit.INSTANCE;
                }
            });
        }

        Topic topic = getItems().get(position);
        View item = null;
        ImageView imageView = null;
        ImageView imageIcon = null;
        // This one variable is pointed at each TextView in turn before that view is filled.
        TextView unameView = null;

        if (holder != null) {
            item = holder.itemView;
        }
        if (item != null) {
            unameView = ((TextView)item.findViewById(R.id.unameView));
        }
        // The user name goes through Html.fromHtml, so markup in it is rendered instead of shown
        // as text. A null user passes an empty string.
        if (unameView != null) {
            unameView.setText(Html.fromHtml(topic.getUser() != null ? topic.getUser().getUname() : ""));
        }

        if (item != null) {
            unameView = ((TextView)item.findViewById(R.id.titleView));
        }
        if (unameView != null) {
            unameView.setText(topic.getTitle());
        }

        if (item != null) {
            unameView = ((TextView)item.findViewById(R.id.cateproyNameView));
        }
        if (unameView != null) {
            // A topic without a notes type sets null text, which leaves the view empty.
            unameView.setText(topic.getNotes_type() != null ? topic.getNotes_type().getName() : null);
        }

        if (item != null) {
            unameView = ((TextView)item.findViewById(R.id.joinCountView));
        }
        if (unameView != null) {
            String joinCountText = null;
            View itemView = holder.itemView;
            if (itemView != null) {
                Resources resources = itemView.getResources();
                if (resources != null) {
                    // The join count is formatted into a string resource and then run through
                    // Html.fromHtml, so markup in that resource is rendered.
                    joinCountText = resources.getString(com.pritevik.student.online.R.string.co, new Object[]{topic.getJoincount()});
                }
            }

            unameView.setText(Html.fromHtml(joinCountText));
        }

        if (item != null) {
            imageView = ((ImageView)item.findViewById(R.id.dw));
        }
        if (imageView != null) {

            // Hidden when the topic has no banner; the Glide load below still runs.
            imageView.setVisibility(topic.getBanner() == null ? View.GONE : View.VISIBLE);
        }


        // setTransitionName exists only from API 21. The name is a string resource formatted with
        // the topic id, so distinct ids give each banner a distinct name for shared element
        // transitions.
        if (Build.VERSION.SDK_INT >= 21) {
            if (item != null) {
                imageView = ((ImageView)item.findViewById(R.id.dw));
            }
            if (imageView != null) {

                String transitionName = null;
                if (holder != null) {
                    View itemView = holder.itemView;
                    if (itemView != null) {
                        Context context = itemView.getContext();
                        if (context != null) {
                            transitionName = context.getString(com.pritevik.student.online.R.string.fi, new Object[]{topic.getId()});
                        }
                    }
                }

                imageView.setTransitionName(transitionName);
            }
        }

        // load the banner thumbnail into the banner image
        Context imageContext = null;
        if (holder != null) {
            View itemView = holder.itemView;
            if (itemView != null) {
                imageContext = itemView.getContext();
            }
        }
        // Glide.with ties the load to the row's context, and the placeholder shows until the thumb
        // arrives.
        RequestManager requestManager = Glide.with(imageContext);
        Headimg banner = topic.getBanner();
        DrawableRequestBuilder<String> request = requestManager.load(banner != null ? banner.getThumb() : null)
                .placeholder(com.pritevik.student.online.R.drawable.cl).centerCrop();
        if (holder != null && (holder.itemView) != null) {
            imageView = ((ImageView)holder.itemView.findViewById(R.id.dw));
        }

        // into replaces any earlier request on the same ImageView, so a recycled row does not end
        // up showing the previous topic's banner.
        request.into(imageView);

        if (item != null) {
            imageIcon = ((ImageView)item.findViewById(R.id.companyIconView));
        }
        if (imageIcon != null) {

            // A tag_esp of "1" shows the company icon and hides the user name below; any other
            // value, null included, does the opposite, because areEqual compares nulls safely.
            imageIcon.setVisibility(Intrinsics.areEqual(topic.getTag_esp(), "1") ? View.VISIBLE : View.GONE);
        }

        if (item != null) {
            unameView = ((TextView)item.findViewById(R.id.unameView));
        }
        if (unameView != null) {
            unameView.setVisibility(Intrinsics.areEqual(topic.getTag_esp(), "1") ? View.GONE : View.VISIBLE);
        }

        // A verified user gets a drawable to the right of the name. Otherwise the drawables are
        // cleared, so a recycled row drops the mark of an earlier topic.
        if(topic.getUser() != null ? topic.getUser().isVMark() : false){
            TextView nameView;
            if (item != null) {
                nameView = ((TextView) item.findViewById(R.id.unameView));

            } else {
                nameView = null;
            }

            if (nameView != null) {
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.pritevik.student.online.R.drawable.ax, 0);

            }

        }else{
            TextView nameView;

            if (item != null) {
                nameView = ((TextView) item.findViewById(R.id.unameView));

            } else {
                nameView = null;
            }

            if (nameView != null) {
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            }


        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only one view type exists, so viewType is ignored.
        View view = LayoutInflater.from(parent != null ? parent.getContext() : null)
                .inflate(com.pritevik.student.online.R.layout.b0, parent, false);
        return new TopicViewHolder(view);
    }

    public final String getLastMtime() {
        // Reads the final item; on an empty list, get(-1) throws IndexOutOfBoundsException.
        Topic lastTopic = this.getItems().get(this.getItemCount() - 1);
        return lastTopic.getMtime();
    }

    public final Topic getTopic(int pos) {
        Topic topic = this.getItems().get(pos);
        // Throws if the stored element is null instead of returning it.
        Intrinsics.checkExpressionValueIsNotNull(topic, "datas[pos]");
        return topic;
    }

    public final void addTopic(Topic topic) {
        int index = 0;
        Intrinsics.checkParameterIsNotNull(topic, "topic");
        // Index 0 puts the new topic at the top, and then the whole list is redrawn.
        this.getItems().add(index, topic);
        this.notifyDataSetChanged();
    }

    public final void removeTopic(Topic topic) {
        Intrinsics.checkParameterIsNotNull(topic, "topic");
        // Removes the first element equal to the topic by equals; if none matches, the list is
        // unchanged but still redrawn.
        this.getItems().remove(topic);
        this.notifyDataSetChanged();
    }

}
