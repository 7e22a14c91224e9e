// Stand-in for the kotlin-android-extensions accessors of layout a1 (kotlinx.android.synthetic.main.a1):
// each property is the view of R.layout.a1 with the same id, looked up in the activity.
package kotlinx.android.synthetic.main.a1

import android.app.Activity
import android.support.v7.widget.Toolbar
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.pritevik.student.online.R
import com.pritevik.student.views.FlowLayout

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.photoBtn: ImageButton get() = findViewById(R.id.photoBtn)
val Activity.deleteView: TextView get() = findViewById(R.id.deleteView)
val Activity.titleEdit: EditText get() = findViewById(R.id.titleEdit)
val Activity.descEdit: EditText get() = findViewById(R.id.descEdit)
val Activity.cateproyTagGroup: FlowLayout get() = findViewById(R.id.cateproyTagGroup)
val Activity.titleCharCountView: TextView get() = findViewById(R.id.titleCharCountView)
val Activity.showDescView: TextView get() = findViewById(R.id.showDescView)
