/*
 * Edits a single text value: the title and starting text come from the intent, and an optional
 * input type narrows the field. The save menu item or the keyboard's Done action returns the
 * trimmed text under RESULT_TEXT_EXTRA with RESULT_OK and closes the screen; the up arrow closes
 * it without setting a result, which leaves the default cancelled result.
 */
package com.pritevik.student.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pritevik.student.online.R;
import com.zenvavex.base.activity.BaseActvity;

public class EditPropertyActivity extends BaseActvity implements TextView.OnEditorActionListener {
    public static final String TITLE_EXTRA = "actionbar_title";
    public static final String DEFAULT_TEXT_EXTRA = "default_text";
    public static final String RESULT_TEXT_EXTRA = "result_text";
    public static final String INPUT_TYPE_EXTRA = "input_type";

    private EditText propertyInput;
    private String defaultText;
    private int inputType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_edit_property);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_back_icon);
        String title = getIntent().getStringExtra(TITLE_EXTRA);
        getSupportActionBar().setTitle(title);
        defaultText = getIntent().getStringExtra(DEFAULT_TEXT_EXTRA);
        // -1 stands for no type given; only a positive type changes the field, and it also limits
        // input to 2 characters, e.g. "99".
        inputType = getIntent().getIntExtra(INPUT_TYPE_EXTRA, -1);
        propertyInput = (EditText) findViewById(R.id.edittext_property);
        if(inputType > 0) {
            propertyInput.setInputType(inputType);
            propertyInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        }
        propertyInput.setText(defaultText);
        // DEFAULT_TEXT_EXTRA is required: its length puts the cursor at the end.
        propertyInput.setSelection(defaultText.length());
        propertyInput.setOnEditorActionListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_property, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if(itemId == android.R.id.home) {
            this.onBackPressed();
        } else if(itemId == R.id.save_menu){
           returnResult();
        }
        // Both handled items still pass to the base class, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handler = false;
        // Only Done is handled; other actions return false and keep their default behaviour.
        if(actionId == EditorInfo.IME_ACTION_DONE) {
            returnResult();
            handler = true;
        }
        return handler;
    }

    private void returnResult() {
        Intent resultIntent = new Intent();
        // Surrounding spaces are dropped: "  ab " is returned as "ab".
        resultIntent.putExtra(RESULT_TEXT_EXTRA, propertyInput.getText().toString().trim());
        setResult(RESULT_OK, resultIntent);
        // setResult comes first so the result is in place when back finishes the activity.
        this.onBackPressed();
    }
}
