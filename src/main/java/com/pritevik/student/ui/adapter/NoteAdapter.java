/*
 * Lists notes with four row layouts chosen by how many images a note's content holds.
 * getItemViewType counts the images, capped at three; onCreateViewHolder inflates the layout for
 * that count into a NoteViewHolder; and onBindViewHolder passes the row view and the note to the
 * binder for the same count. The row click goes to the base adapter's callback with the position
 * from the latest bind.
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
import kotlin.jvm.internal.Ref;

import com.pritevik.amigodata.bean.Note;
import com.pritevik.amigodata.bean.NoteContent;
import com.pritevik.student.ui.layout.home.NoteCardBinder;
import com.pritevik.student.ui.layout.home.NoteHeadBinder;
import com.pritevik.student.ui.layout.home.NoteViewBinder;
import com.pritevik.student.ui.layout.home.ServiceNoteViewBinder;

import org.jetbrains.anko.Sdk23ListenersKt;

/**
 * 笔记列表RecyclerView的adapter，按笔记图片数量选择布局
 */
public final class NoteAdapter extends BaseListAdapter<Note> {

    /**
     * The view type is the number of images in the note content, capped at three, so these
     * constants run from 0 to 3.
     */
    public static final int TYPE_NO_IMAGE = 0;
    public static final int TYPE_ONE_IMAGE = 1;
    public static final int TYPE_TWO_IMAGE = 2;
    public static final int TYPE_THREE_IMAGE = 3;

    /**
     * Has no fields or methods and is created once when the class loads.
     */
    public static final NoteAdapter.Companion Companion = new NoteAdapter.Companion((DefaultConstructorMarker)null);

    public NoteAdapter(Function2<? super View, ? super Integer, Unit> itemClick) {
        super(itemClick);
    }

    @Override
    public int getItemViewType(int position) {
        // A missing content or a missing image list gives TYPE_NO_IMAGE; an empty list gives
        // min(0, 3) = 0, and five images give min(5, 3) = 3.
        NoteContent content = getItems().get(position).getContent();
        if (content != null && content.getImage() != null) {
            return Math.min(content.getImage().size(), TYPE_THREE_IMAGE);
        } else {
            return TYPE_NO_IMAGE;
        }
    }

    public final Note getItem(int pos) {
        return getItems().get(pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The Ref wrapper only carries the inflated view out of the branches; each branch inflates
        // without attaching, since RecyclerView attaches rows itself.
        Ref.ObjectRef view = new Ref.ObjectRef();
        view.element = null;
        if (viewType == TYPE_NO_IMAGE) {
            view.element = LayoutInflater.from(parent != null ? parent.getContext() : null)
                    .inflate(com.pritevik.student.online.R.layout.ar, parent, false);

        } else if (viewType == TYPE_ONE_IMAGE) {
            view.element = LayoutInflater.from(parent != null ? parent.getContext() : null)
                    .inflate(com.pritevik.student.online.R.layout.aq, parent, false);

        } else if (viewType == TYPE_TWO_IMAGE) {
            view.element = LayoutInflater.from(parent != null ? parent.getContext() : null)
                    .inflate(com.pritevik.student.online.R.layout.au, parent, false);

        } else if (viewType == TYPE_THREE_IMAGE) {
            view.element = LayoutInflater.from(parent != null ? parent.getContext() : null)
                    .inflate(com.pritevik.student.online.R.layout.as, parent, false);

        }
        // getItemViewType only yields 0 to 3, so one of the branches sets the view before it is
        // wrapped.
        return new NoteViewHolder((View) view.element);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        if (holder != null && holder.itemView != null) {
            // Setting a new listener on every bind replaces the old one, so a recycled row reports
            // its current position and not a previous one.
            Sdk23ListenersKt.onClick(holder.itemView, new Function1<View, Unit>() {
                @Override
                public Unit invoke(View view) {
                    getItemClick().invoke(holder.itemView, position);
                    return Unit.INSTANCE;
                }
            });
        }

        // Zero images use NoteHeadBinder.bindNote, one uses ServiceNoteViewBinder, two use
        // NoteViewBinder, and three or more use NoteCardBinder.bindNoteCard; each binder must
        // accept the layout inflated for the same count.
        if (viewType == TYPE_NO_IMAGE) {
            NoteHeadBinder.INSTANCE.bindNote(holder != null ? holder.itemView : null, getItems().get(position));
        } else if (viewType == TYPE_ONE_IMAGE) {
            ServiceNoteViewBinder.INSTANCE.bind(holder != null ? holder.itemView : null, getItems().get(position));
        } else if (viewType == TYPE_TWO_IMAGE) {
            NoteViewBinder.INSTANCE.bind(holder != null ? holder.itemView : null, getItems().get(position));
        } else if (viewType == TYPE_THREE_IMAGE) {
            NoteCardBinder.INSTANCE.bindNoteCard(holder != null ? holder.itemView : null, getItems().get(position));
        }
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }
}
