/*
 * Shows a screen for editing one text value and returns the edited text to the caller. onCreate
 * inflates ToolbarSearchLayout and configures the toolbar, title, counter and EditText from the
 * intent extras. The R.id.mi menu item sets RESULT_OK with the text under EXTRA_RESULT and
 * finishes. Home only calls onBackPressed and sets no result. The lazy view fields resolve ids
 * from ToolbarSearchLayout, so they are valid only after setContentView has run.
 */
package com.pritevik.student.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.InputFilter
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pritevik.student.online.R
import com.pritevik.student.ui.BaseActivity
import com.pritevik.student.ui.layout.ToolbarSearchLayout
import org.jetbrains.anko.find
import org.jetbrains.anko.setContentView

class ModifyEditActivity : BaseActivity() {

    private val editText: EditText by lazy { find<EditText>(ToolbarSearchLayout.SEARCH_EDIT_ID) }
    private val toolbar: Toolbar by lazy { find<Toolbar>(ToolbarSearchLayout.TOOLBAR_ID) }
    private val countView: TextView by lazy { find<TextView>(ToolbarSearchLayout.SUBTITLE_ID) }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        ToolbarSearchLayout().setContentView(this)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        val title = intent?.getStringExtra(ARG_TITLE_TEXT)
        // A max length of 0, which is the default, means no limit. In that case the counter is
        // hidden and no LengthFilter is added. For example, 20 shows "20" in the counter and caps
        // the input at 20 characters.
        val maxlength = intent?.getIntExtra(ARG_MAX_LENGTH, 0)
        val hint = intent?.getStringExtra(ARG_HINT_TEXT)
        // When the extra is absent, the input type defaults to plain text.
        val type = intent?.getIntExtra(ARG_TEXT_TYPE, InputType.TYPE_CLASS_TEXT)

        supportActionBar?.title = title
        // INVISIBLE rather than GONE keeps the counter's space in the layout.
        countView.visibility = if (maxlength == 0) View.INVISIBLE else View.VISIBLE
        countView.text = maxlength.toString()

        // The hint extra becomes the starting text that the user edits, not the EditText hint.
        editText.setText(hint)
        editText.inputType = type!!
        if (maxlength != 0) editText.filters = arrayOf(InputFilter.LengthFilter(maxlength!!))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.a, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.mi -> {
                // The result carries the current text, so the caller reads it from EXTRA_RESULT in
                // onActivityResult.
                setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_RESULT, editText.text.toString()))
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Callers must use these constants as the extra keys, because onCreate reads the extras
         * only under these exact strings.
         */
        @JvmField val ARG_TITLE_TEXT = "arg_title_text"
        @JvmField val ARG_HINT_TEXT = "arg_hint_text"
        @JvmField val ARG_TEXT_TYPE = "arg_text_type"
        @JvmField val ARG_MAX_LENGTH = "arg_max_lenght"

        @JvmField val EXTRA_RESULT = "arg_result"
    }
}
