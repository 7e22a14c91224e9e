/*
 * Shows the passed choices in a single-choice list under a toolbar titled from the intent. A tap
 * ends the screen at once with that choice, while Up or Back ends it without a result, which the
 * caller receives as RESULT_CANCELED.
 */
package com.pritevik.student.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pritevik.student.online.R;
import com.zenvavex.base.activity.BaseActvity;

import java.util.Arrays;

/**
 * Picks one of a list of texts: "datas" (the choices), "recentlyData" (the one now set, shown
 * checked) and "actionbar_title". The chosen text comes back as "result_text" with RESULT_OK.
 */
public class ListDatasActivity extends BaseActvity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_datas);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("actionbar_title"));
        final String[] datas = getIntent().getStringArrayExtra("datas");
        ListView list = (ListView) findViewById(R.id.listview_datas);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, datas));
        // indexOf finds the first equal text, so among duplicates the first row is checked; a
        // missing or unknown recentlyData gives -1 and leaves nothing checked. With datas {A, B,
        // C} and recentlyData B, row 1 is checked.
        int current = Arrays.asList(datas).indexOf(getIntent().getStringExtra("recentlyData"));
        if (current >= 0) list.setItemChecked(current, true);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The same datas array feeds the adapter and this lookup, so the tapped position
            // always maps to the text shown in that row.
            setResult(RESULT_OK, new Intent().putExtra("result_text", datas[position]));
            finish();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's Up arrow behaves like Back, so it also closes the screen without
            // setting a result.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
