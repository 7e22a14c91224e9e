/*
 * Edits a single text value: the caller passes a title, the initial text and a character limit as
 * extras. It gets the trimmed text back under EXTRA_RESULT_TEXT with RESULT_OK. Saving happens
 * from the save menu item or the keyboard's Done action. A text watcher keeps a remaining-count
 * label up to date, ignores newlines and drops any character typed past the limit.
 */
package com.pritevik.student.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pritevik.student.online.R;
import com.zenvavex.base.activity.BaseActvity;

public class MutiEditPropertyActivity extends BaseActvity implements TextWatcher, TextView.OnEditorActionListener{
    public static final String EXTRA_DEFAULT_TEXT = "default_text";
    public static final String EXTRA_ACTIONBAR_TITLE = "actionbar_title";
    public static final String EXTRA_RESULT_TEXT = "result_text";
    public static final String EXTRA_MAX_CHARACTER_COUNT = "max_character_count";
    private TextView limitCountView;
    private EditText editText;
    private String defaultText = "";
    /**
     * Used when the caller omits EXTRA_MAX_CHARACTER_COUNT.
     */
    private int maxCharacterCount = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_muti_edit_property);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_back_icon);
            String title = getIntent().getStringExtra(EXTRA_ACTIONBAR_TITLE);
            getSupportActionBar().setTitle(title);

            // May be null. Every later use goes through TextUtils.isEmpty.
            defaultText = getIntent().getStringExtra(EXTRA_DEFAULT_TEXT);
            maxCharacterCount = getIntent().getIntExtra(EXTRA_MAX_CHARACTER_COUNT, 100);
            limitCountView = (TextView)findViewById(R.id.textview_limit_count);
            // Shows the characters still left. For example, a limit of 100 with the default
            // "hello" shows 95.
            limitCountView.setText(String.valueOf(maxCharacterCount - (TextUtils.isEmpty(defaultText) ? 0 : defaultText.length())));
            editText = (EditText)findViewById(R.id.edittext_property);
            editText.setText(defaultText);
            // Places the cursor at the end of the prefilled text.
            editText.setSelection(TextUtils.isEmpty(defaultText) ? 0 : defaultText.length());
            editText.setOnEditorActionListener(this);
            editText.addTextChangedListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_property, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                // The up arrow leaves without setting a result.
                this.onBackPressed();
                break;
            case R.id.save_menu:
                saveAndFinish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if(actionId == EditorInfo.IME_ACTION_DONE){
            saveAndFinish();
            handled = true;
        }

        return handled;
    }

    private void saveAndFinish() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT_TEXT, editText.getText().toString().trim());
        // The result is set before onBackPressed finishes the activity, so the caller receives it.
        this.setResult(RESULT_OK, intent);
        this.onBackPressed();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Newlines are not counted against the limit. For example, "ab\nc" counts as 3.
        int length = s.toString().replace("\n", "").length();

        if(length > maxCharacterCount){
            // the character just typed, before the cursor, goes
            int end = editText.getSelectionEnd();
            // Deleting from the Editable triggers afterTextChanged again with the shorter text. At
            // exactly the limit, that second pass also shows "0".
            s.delete(end-1, end);
            limitCountView.setText("0");
        }else{
            // For example, a limit of 100 with 40 counted characters shows 60.
            limitCountView.setText(String.valueOf(maxCharacterCount-length));
        }
    }
}
