/*
 * Feeds a ListView with one TextView row per title, reusing the recycled row when one is given.
 * The selection is not kept here: each getView reads the ListView's checked state for its
 * position. So after the check changes, rows must be redrawn for the highlight to move.
 */
package com.pritevik.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevik.student.online.R;

import java.util.List;

/**
 * The drawer's menu: one row per title; the row that the list has checked is shown selected.
 */
public class MenuAdapter extends BaseAdapter {

    private final List<String> titles;
    private final Context context;
    private final ListView listView;

    public MenuAdapter(List<String> titles, Context context, ListView listView) {
        this.titles = titles;
        this.context = context;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public String getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when titles are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of adapter_menu_item must be a TextView; a recycled convertView is reused as it
        // is.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.adapter_menu_item, parent, false));
        row.setText(getItem(position));
        row.setSelected(listView.isItemChecked(position));
        return row;
    }
}
