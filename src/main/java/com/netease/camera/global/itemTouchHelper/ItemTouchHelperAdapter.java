/*
 * Adapter callbacks for dismissing the item at one position and for moving an item between two
 * positions.
 */
package com.netease.camera.global.itemTouchHelper;

public interface ItemTouchHelperAdapter {

   void onItemDismiss(int position);

   boolean onItemMove(int fromPosition, int toPosition);
}
