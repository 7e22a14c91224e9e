/*
 * An XRecyclerView preset for loading more only: both constructors turn off pull-to-refresh and
 * apply the loading-more style from ProgressStyle, so views made in code and in layouts get the
 * same setup.
 */
package com.pritevik.student.views;

import android.content.Context;
import android.util.AttributeSet;

import com.pritevik.student.views.xrecyclerview.ProgressStyle;
import com.pritevik.student.views.xrecyclerview.XRecyclerView;

public final class LoadMoreRecyclerview extends XRecyclerView {
   public LoadMoreRecyclerview(Context context) {
      super(context);
      this.setPullRefreshEnabled(false);
      this.setLoadingMoreProgressStyle(ProgressStyle.Companion.getLoadingMoreStyle());
   }

   public LoadMoreRecyclerview(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.setPullRefreshEnabled(false);
      this.setLoadingMoreProgressStyle(ProgressStyle.Companion.getLoadingMoreStyle());
   }
}
