/*
 * Stand-in for the kotlinx.android.synthetic accessors of layout fragment_keyboard, View form (the
 * Kotlin Android Extensions plugin is not served for this Kotlin): each view looked up by its id.
 */
package kotlinx.android.synthetic.main.fragment_keyboard.view

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import com.pritevik.amigochat.R
import com.pritevik.amigochat.widgets.EmoticonsEditText
import com.pritevik.amigochat.widgets.FuncLayout
import com.pritevik.amigochat.widgets.RecordButton

val View.chatEdit: EmoticonsEditText get() = findViewById(R.id.chatEdit)
val View.faceBtn: ImageView get() = findViewById(R.id.faceBtn)
val View.funsLayout: FuncLayout get() = findViewById(R.id.funsLayout)
val View.inputFrameLayout: FrameLayout get() = findViewById(R.id.inputFrameLayout)
val View.multimediaBtn: ImageView get() = findViewById(R.id.multimediaBtn)
val View.sendBtn: Button get() = findViewById(R.id.sendBtn)
val View.swtichVoiceBtn: ImageView get() = findViewById(R.id.swtichVoiceBtn)
val View.voiceBtn: RecordButton get() = findViewById(R.id.voiceBtn)
