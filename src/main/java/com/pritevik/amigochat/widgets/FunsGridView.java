/*
 * A grid of FunInfo items shown through a FunAdapter. The adapter reads the grid's own list, so
 * addFun appends to that list and then notifies the adapter so the grid redraws. Both constructors
 * set up the same look: four stretched columns with 16 dip of horizontal padding.
 */
package com.pritevik.amigochat.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import kotlin.collections.CollectionsKt;

import com.pritevik.amigochat.adapter.FunAdapter;
import com.pritevik.amigochat.model.FunInfo;

import java.util.List;

import org.jetbrains.anko.CustomViewPropertiesKt;
import org.jetbrains.anko.DimensionsKt;

public final class FunsGridView
  extends GridView
{
  /**
   * The adapter holds this same list, so changes to it reach the adapter only after it is
   * notified.
   */
  private final List<FunInfo> funs = CollectionsKt.mutableListOf(new FunInfo[0]);
  /**
   * Field initialisers run before the constructor bodies, so the adapter already exists when
   * setAdapter is called.
   */
  private final FunAdapter adapter = new FunAdapter(this.funs);
  
  public FunsGridView(Context paramContext)
  {
    super(paramContext);
    // Columns widen to fill the row. Both constructors repeat this setup and must
    // stay in sync.
    setNumColumns(4);
    CustomViewPropertiesKt.setHorizontalPadding(this, DimensionsKt.dip(getContext(), 16));
    setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
    setAdapter(this.adapter);
  }
  
  public FunsGridView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    setNumColumns(4);
    CustomViewPropertiesKt.setHorizontalPadding(this, DimensionsKt.dip(getContext(), 16));
    setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
    setAdapter(this.adapter);
  }
  
  public final void addFun(FunInfo paramFunInfo)
  {
    this.funs.add(paramFunInfo);
    // Without this call, the grid would keep showing the old item count.
    this.adapter.notifyDataSetChanged();
  }
}
