/*
 * Lists five fixed report reasons from string resources and keeps a single selected row. The
 * selected row gets a selected icon and the others get the normal icon. The first reason starts
 * selected, and a tap moves the selection by rebinding the old and new rows. Two item decorations
 * for the list are nested here: one adds a fixed top gap to every item, and one draws a divider
 * below each visible child.
 */
package com.netease.camera.deviceSetting.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.deviceSetting.activity.ReportActivity;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ListViewHolder>{

    public static class ListViewHolder extends RecyclerView.ViewHolder{

        public TextView reason;
        public ImageView imageView;

        public ListViewHolder(View itemView) {
            super(itemView);
            reason = (TextView) itemView.findViewById(R.id.report_reason_textview);
            imageView = (ImageView) itemView.findViewById(R.id.report_reason_iamge_view);
        }

        public TextView getReason() {
            return reason;
        }

        public ImageView getImageView() {
            return imageView;
        }
    }

    private List<String> datas = new ArrayList<String>(){};
    private ReportActivity context;

    /**
     * Fills indices 0 to 4 in order, so an adapter position equals the reason's index in this
     * list.
     */
    public ReportAdapter(ReportActivity context){
        this.context = context;
        datas.add(0,this.context.getResources().getString(R.string.report_pornographic));
        datas.add(1,this.context.getResources().getString(R.string.report_advertisement));
        datas.add(2,this.context.getResources().getString(R.string.report_sensitive_information));
        datas.add(3,this.context.getResources().getString(R.string.report_fault_declare));
        datas.add(4,this.context.getResources().getString(R.string.report_others));
    }

    // 选中条目
    private int selectedPos = 0;


    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_report_cell, null);
        ListViewHolder listViewHolder = new ListViewHolder(view);

        return listViewHolder;
    }

    /*
* 对RecyclerView中的数据进行绑定
*
* */
    @Override
    public void onBindViewHolder(final ListViewHolder holder, final int position) {
        String data = datas.get(position);
        holder.getReason().setText(data);

        // Selection shows through both the item view's selected state and the icon background.
        if(selectedPos == position){
            holder.itemView.setSelected(true);
            holder.imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_start_live_setting_steptwo_selected));
        }else{
            holder.itemView.setSelected(false);
            holder.imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_live_report_normal));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous row is notified before selectedPos changes, so it rebinds as
                // unselected, and then the new row rebinds as selected. Tapping the selected row
                // just rebinds it unchanged.
                notifyItemChanged(selectedPos);
                selectedPos = position;
                notifyItemChanged(selectedPos);
            }
        });

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Sets the same top offset on every item, the first one included.
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;
        private Drawable mDivider;
        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.top = space;
        }


    }


    public static class DividerItemDecoration extends RecyclerView.ItemDecoration {
        private static final int[] ATTRS = new int[]{
                android.R.attr.listDivider
        };
        private Drawable mDivider;

        /**
         * Default divider will be used
         */
        public DividerItemDecoration(Context context) {
            // Reads the theme's listDivider drawable and recycles the TypedArray once the drawable
            // is taken.
            final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
            mDivider = styledAttributes.getDrawable(0);
            styledAttributes.recycle();
        }

        /**
         * Custom divider will be used
         */
        public DividerItemDecoration(Context context, int resId) {
            mDivider = ContextCompat.getDrawable(context, resId);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Only the item at adapter position 0 gets no gap above it. Every other item is pushed
            // down by the divider height, which leaves room under the item before it, where onDraw
            // paints that item's divider.
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.top = mDivider.getIntrinsicHeight();
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Dividers span the RecyclerView's width inside its left and right padding.
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Each divider starts just below the child and its bottom margin and is as tall as
                // the drawable.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + mDivider.getIntrinsicHeight();
                // The index here counts visible children, not adapter positions. Only the first
                // and last visible children get a full-width divider, and the ones between start
                // 12 px further left. With five children, indices 0 and 4 are full width and 1 to
                // 3 are shifted.
                if (i == 0 | i == (childCount - 1)) {
                    mDivider.setBounds(left, top, right, bottom);
                } else {
                    mDivider.setBounds(left - 12, top, right, bottom);
                }
                mDivider.draw(c);
            }
        }
    }
}
