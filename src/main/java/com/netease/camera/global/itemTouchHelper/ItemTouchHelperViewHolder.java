/*
 * View-holder callbacks for when an item becomes selected and when that state is cleared.
 */
package com.netease.camera.global.itemTouchHelper;

public interface ItemTouchHelperViewHolder {

   void onItemSelected();

   void onItemClear();
}
