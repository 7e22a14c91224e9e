/*
 * Holds one item list for a RecyclerView and fills it as an rx Observer: each onNext replaces the
 * list, or appends to it when append is set, then redraws all rows, while errors and completion
 * are ignored. Subclasses bind the rows and read the items and the click callback from here.
 */
package com.pritevik.student.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import com.pritevik.amigodata.config.Constants;

import java.util.ArrayList;

import rx.Observer;

public abstract class BaseListAdapter<E> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Observer<ArrayList<E>> {

    private final Function2<View, Integer, Unit> itemClick;

    private ArrayList<E> items = new ArrayList<>();

    private boolean append;


    public BaseListAdapter(Function2<? super View, ? super Integer, Unit> itemClick) {
        super();
        this.itemClick = (Function2<View, Integer, Unit>) itemClick;
    }

    public final Function2<View, Integer, Unit> getItemClick() {
        return itemClick;
    }

    @Override
    public void onNext(ArrayList<E> es) {
        setItems(es);
    }

    public final ArrayList<E> getItems(){ return this.items; }

    public final void setAppend(boolean append) {
        this.append = append;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onCompleted() {

    }

    public void setItems(ArrayList<E> newData){
        if (!append) items.clear();
        if (newData != null) items.addAll(newData);
        notifyDataSetChanged();
    }

    @Override
    public void onError(Throwable throwable) {

    }

    /**
     * True only for a non-empty list whose size is a whole multiple of the page size; with a size
     * of 20, 40 items give true and 45 or 0 items give false.
     */
    public boolean isFullPage(){
        int remainder = items.size() % Constants.DefaultValues.pageSize;
        return items.size() != 0 && remainder == 0;
    }

}
