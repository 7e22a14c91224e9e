/*
 * Suggests e-mail addresses by completing the domain from a fixed suffix list. Filtering compares
 * only the text from "@" onward with the suffixes. The adapter and replaceText both join the typed
 * part before "@" with the chosen suffix. With threshold 1 and refiltering when the field regains
 * focus, suggestions appear after one character, or at once when the user returns to a field that
 * is not empty.
 */
package com.pritevik.student.views

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.TextView

import org.jetbrains.anko.onFocusChange

class EmailAutoCompleteEditText(context: Context?, attrs: AttributeSet?) : AutoCompleteTextView(context, attrs) {
    /**
     * The adapter is lazy and suffixes is declared above init. Because of this, the array is
     * already assigned when setAdapter builds the adapter.
     */
    private val autoAdapter: AutoAdapter by lazy {
        AutoAdapter(
                context,
                android.R.layout.simple_list_item_1,
                suffixes)
    }

    private var suffixes = arrayOf("@gmail.com", "@qq.com", "@163.com", "@sina.com")

    init {
        setAdapter(autoAdapter)
        threshold = 1
        onFocusChange { v, hasFocus ->
            if (hasFocus) {
                val string = text.toString()
                if (!TextUtils.isEmpty(string)) {
                    // This call goes through the override below, so the same "@" handling applies.
                    performFiltering(string, 0)
                }
            }
        }
    }

    // Keeps the part typed before "@" and appends the chosen domain suffix
    override fun replaceText(text: CharSequence?) {
        var result = this.text.toString()
        val index = result.indexOf("@")
        if (index != -1) {
            result = result.substring(0, index)
        }
        super.replaceText(result + text)
    }

    // Filters the suffix list by the part from "@" on; a plain user name shows all suffixes
    override fun performFiltering(text: CharSequence?, keyCode: Int) {
        val result = text.toString()
        val index = result.indexOf("@")
        if (index == -1) {
            // A name made only of letters, digits and underscores, such as "tom_1", filters on
            // "@". Every suffix starts with "@", so all of them show. Text such as "tom.1" closes
            // the dropdown instead.
            if (result matches "^[a-zA-Z0-9_]+$".toRegex()) {
                super.performFiltering("@", keyCode)
            } else {
                dismissDropDown()
            }
        } else {
            // For example, "tom@q" filters on "@q", which leaves only "@qq.com".
            super.performFiltering(result.substring(index), keyCode)
        }
    }

    inner class AutoAdapter(context: Context?, @LayoutRes resource: Int, strings: Array<String>?) : ArrayAdapter<String>(context, resource, strings) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var view = convertView
            if (view == null) {
                view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, null)
            }
            val textView = view?.findViewById(android.R.id.text1) as TextView
            textView.setTextColor(ContextCompat.getColor(textView.context, android.R.color.black))
            // Reads the enclosing field's current text, not the adapter's, and keeps the part
            // before "@".
            val realContent = text.toString().run {
                val index = indexOf("@")
                when {
                    index != -1 -> this.substring(0, index)
                    else -> this
                }
            }
            textView.text = realContent + getItem(position)
            return view
        }
    }
}
