/*
 * Callback that asks the host to load the next batch of items.
 */
package com.zenvavex.base.view;

public interface OnMoreListener {

    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition);
}
