// Stand-in for the XRecyclerView library (not served by any registry), whose LoadingMoreFooter and
// SimpleViewSwithcer the project holds: the progress styles of the list's loading footer.
package com.pritevik.student.views.xrecyclerview

class ProgressStyle {
    companion object {
        /** A platform ProgressBar instead of an AVLoadingIndicatorView. */
        val systemProgress = -1
        val defaultIndicator = 0
        val loadingMoreStyle = 1
    }
}
