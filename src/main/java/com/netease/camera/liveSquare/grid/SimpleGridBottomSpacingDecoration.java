/*
 * Adds the same bottom gap under every item of adapter view type 3 in a grid; other items keep the
 * base class offsets.
 */
package com.netease.camera.liveSquare.grid;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.camera.liveSquare.datainfo.LiveSquareConstants;

public class SimpleGridBottomSpacingDecoration extends RecyclerView.ItemDecoration {
    GridLayoutManager layoutManager;
    GridLayoutManager.SpanSizeLookup spanSizeLookup;
    int bottomSpace;

    public SimpleGridBottomSpacingDecoration(GridLayoutManager layoutManager) {

        this.layoutManager = layoutManager;

        this.spanSizeLookup = layoutManager.getSpanSizeLookup();

        // The lookup object is the layout manager's own, so turning on span index caching here
        // also affects that layout manager.
        this.spanSizeLookup.setSpanIndexCacheEnabled(true);

        // 36 design pixels scaled to the screen and truncated; with a ratio of 1.5 that gives 54
        // px.
        bottomSpace = (int)(36 * LiveSquareConstants.ratioOfRealPhoneAndDesignModel);
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        parent.getAdapter().getItemCount();
        int pos = parent.getChildLayoutPosition(view);
        spanSizeLookup.getSpanIndex(pos, 2);
        if(parent.getAdapter().getItemViewType(pos)== 3){
            outRect.bottom = bottomSpace;
        }
    }
}
