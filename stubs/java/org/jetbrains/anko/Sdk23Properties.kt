// Stand-in for Anko (org.jetbrains.anko, not served by any registry): write-only view properties.
package org.jetbrains.anko

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.jetbrains.anko.internals.AnkoInternals.noGetter

/**
 * Reading any of these properties except enabled throws UnsupportedOperationException here, where
 * Anko's getters throw AnkoException.
 */
var TextView.textResource: Int
    get() = noGetter()
    set(v) = setText(v)

var TextView.textColor: Int
    get() = noGetter()
    set(v) = setTextColor(v)

var TextView.hintResource: Int
    get() = noGetter()
    set(v) = setHint(v)

var TextView.hintTextColor: Int
    get() = noGetter()
    set(v) = setHintTextColor(v)

var TextView.lines: Int
    get() = noGetter()
    set(v) = setLines(v)

var TextView.enabled: Boolean
    get() = isEnabled
    set(v) = setEnabled(v)

var View.backgroundColor: Int
    get() = noGetter()
    set(v) = setBackgroundColor(v)

var View.backgroundResource: Int
    get() = noGetter()
    set(v) = setBackgroundResource(v)

var ImageView.imageResource: Int
    get() = noGetter()
    set(v) = setImageResource(v)

var ImageView.imageBitmap: Bitmap?
    get() = noGetter()
    set(v) = setImageBitmap(v)
