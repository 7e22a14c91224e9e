/*
 * Stand-in for the kotlinx.android.synthetic accessors of layout activity_chat (the Kotlin Android
 * Extensions plugin is not served for this Kotlin): each view looked up by its id in the layout.
 */
package kotlinx.android.synthetic.main.activity_chat

import android.app.Activity
import android.support.v7.widget.Toolbar
import android.widget.Button
import com.pritevik.amigochat.R
import com.pritevik.amigochat.widgets.EmoticonsEditText
import com.pritevik.amigochat.widgets.EmoticonsKeyBoardLayout
import com.pritevik.amigochat.widgets.RecordButton

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.emoticonsBar: EmoticonsKeyBoardLayout get() = findViewById(R.id.e1)
val Activity.sendBtn: Button get() = findViewById(R.id.sendBtn)
val Activity.chatEdit: EmoticonsEditText get() = findViewById(R.id.chatEdit)
val Activity.voiceBtn: RecordButton get() = findViewById(R.id.voiceBtn)
