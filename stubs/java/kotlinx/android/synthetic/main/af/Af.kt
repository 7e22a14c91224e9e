// Stand-in for the kotlin-android-extensions accessors of layout af (kotlinx.android.synthetic.main.af):
// each property is the view of R.layout.af with the same id, looked up in the activity.
package kotlinx.android.synthetic.main.af

import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import com.pritevik.amigochat.widgets.OnlyEmojiKeyBoardLayout
import com.pritevik.student.online.R
import com.pritevik.student.views.LoadMoreRecyclerview

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.toolbarTitleView: TextView get() = findViewById(R.id.toolbarTitleView)
val Activity.refreshLayout: SwipeRefreshLayout get() = findViewById(R.id.refreshLayout)
val Activity.recyclerView: LoadMoreRecyclerview get() = findViewById(R.id.recyclerView)
val Activity.emojiBar: OnlyEmojiKeyBoardLayout get() = findViewById(R.id.emojiBar)
val Activity.loadingBar1: View get() = findViewById(R.id.loadingBar1)
val Activity.contentView: View get() = findViewById(R.id.contentView)
