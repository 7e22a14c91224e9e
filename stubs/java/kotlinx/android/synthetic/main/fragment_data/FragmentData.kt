// Stand-in for the kotlinx.android.synthetic accessors (Kotlin Android Extensions, not served for
// Kotlin 2.x) of the list layout that BaseListFragment inflates, as HomeFragment reads them.
package kotlinx.android.synthetic.main.fragment_data

import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import com.pritevik.student.online.R
import com.pritevik.student.views.LoadMoreRecyclerview

val Fragment.recyclerView: LoadMoreRecyclerview
    get() = view!!.findViewById(R.id.recyclerView)

val Fragment.refreshLayout: SwipeRefreshLayout?
    get() = view?.findViewById(R.id.refreshLayout)
