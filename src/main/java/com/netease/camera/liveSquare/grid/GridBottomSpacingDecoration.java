package com.netease.camera.liveSquare.grid;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.camera.liveSquare.datainfo.LiveSquareConstants;

/**
 * Adds bottom spacing below view type 3 items in a two-span grid, except where a view type 2 item
 * comes next.
 */
public class GridBottomSpacingDecoration extends RecyclerView.ItemDecoration {
    GridLayoutManager layoutManager;
    GridLayoutManager.SpanSizeLookup spanSizeLookup;
    int bottomSpace;

    public GridBottomSpacingDecoration(GridLayoutManager layoutManager) {

        this.layoutManager = layoutManager;

        this.spanSizeLookup = layoutManager.getSpanSizeLookup();

        // Offsets are asked for every child on each layout pass, so span indices are cached rather
        // than recomputed.
        this.spanSizeLookup.setSpanIndexCacheEnabled(true);

        // 36 design pixels scaled to this screen and truncated. On a 1080 px wide screen the ratio
        // is 1.44, giving 51 px.
        bottomSpace = (int)(36 * LiveSquareConstants.ratioOfRealPhoneAndDesignModel);
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int totalCount=parent.getAdapter().getItemCount();
        int pos = parent.getChildLayoutPosition(view);
        // A span count of 2 is assumed, so index 0 is the left column and index 1 the right.
        int index = spanSizeLookup.getSpanIndex(pos, 2);

        // Items of view type 3 get bottom spacing, unless an item of view type 2 follows in the next row.
        if(parent.getAdapter().getItemViewType(pos)== 3){
            if(index==0){
                // The last row gets spacing unless a type 2 item ends the list. This check also
                // keeps the pos+1 and pos+2 lookups below inside the adapter range.
                if(pos==totalCount-1||(pos+1==(totalCount-1)
                        && parent.getAdapter().getItemViewType(pos+1)!=2)){
                    outRect.bottom = bottomSpace;
                } else if(parent.getAdapter().getItemViewType(pos+1)==2
                        || parent.getAdapter().getItemViewType(pos+2)==2){
                    outRect.bottom = 0;
                }
                else{
                    outRect.bottom = bottomSpace;
                }

            } else if(index==1){
                // In the right column only the final item has nothing after it, so pos+1 is in
                // range below.
                if(pos==totalCount-1){
                    outRect.bottom = bottomSpace;
                } else if(parent.getAdapter().getItemViewType(pos+1)==2){
                    outRect.bottom = 0;
                } else {
                    outRect.bottom = bottomSpace;
                }

            }
        }
    }
}
