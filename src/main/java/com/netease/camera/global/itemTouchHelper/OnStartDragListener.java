/*
 * Callback that asks for dragging to begin on the given RecyclerView view holder.
 */
package com.netease.camera.global.itemTouchHelper;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder holder);
}
