/*
 * Fills a two-column grid of related cameras taken from a CameraDetailData result. Each cell is
 * forced to half the screen width, and its cover image to the fixed cover size from
 * LiveSquareConstants. Each cell's padding is chosen from the column that the supplied
 * GridLayoutManager reports for it. Tapping a cover opens PublicCameraActivity for that camera's
 * device id and name.
 */
package com.netease.camera.cameraRelated.publicCamera.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.camera.R;
import com.netease.camera.cameraRelated.publicCamera.activity.PublicCameraActivity;
import com.netease.camera.cameraRelated.publicCamera.datainfo.CameraDetailData;
import com.netease.camera.global.util.DeviceUtil;
import com.netease.camera.global.util.StringUtil;
import com.netease.camera.liveSquare.datainfo.LiveSquareConstants;

public class PublicCamRecommendRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private CameraDetailData mCameraDetailData;
    /**
     * Used only to ask its SpanSizeLookup which column a position falls in; the grid is taken to
     * have two spans, matching the 2 passed to getSpanIndex.
     */
    GridLayoutManager mGridLayoutManager;

    public PublicCamRecommendRvAdapter(Context context,CameraDetailData cameraDetailData,GridLayoutManager gridLayoutManager){
        mContext = context;
        mCameraDetailData = cameraDetailData;
        mGridLayoutManager = gridLayoutManager;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_live_square_index_and_collection_and_general_page_rv_live_info,parent,false);
        return new LiveItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Indexes the relate list by position while the count comes from getRelateCount, so that
        // count must not exceed the list's size.
        final CameraDetailData.ResultEntity.RelateListEntity resultEntity= mCameraDetailData.getResult().getRelateList().get(position);
        //将根节点宽度改为屏幕宽度（1/2），因为需要手动加padding分离左右列的间隔
        ViewGroup.LayoutParams layoutParams = ((LiveItemViewHolder) holder).rootView.getLayoutParams();
        // For example, a 1080 px wide screen gives 540 px per cell, with integer division dropping
        // any odd pixel.
        layoutParams.width = DeviceUtil.getScreenWidthPx(mContext)/2;
        ((LiveItemViewHolder) holder).rootView.setLayoutParams(layoutParams);

        //将ImageView 尺寸修改为封面图尺寸
        ViewGroup.LayoutParams ivLayoutParams = (((LiveItemViewHolder) holder).mLiveCoverImageView).getLayoutParams();
        ivLayoutParams.width = LiveSquareConstants.liveSquareLiveItemCoverImageWidthInPiexl;
        ivLayoutParams.height = LiveSquareConstants.liveSquareLiveItemCoverImageHeightInPiexl;
        ((LiveItemViewHolder) holder).mLiveCoverImageView.setLayoutParams(ivLayoutParams);
        //判断是否是左列或右列
        GridLayoutManager.SpanSizeLookup spanSizeLookup = mGridLayoutManager.getSpanSizeLookup();
        // Caching lets repeated getSpanIndex calls reuse earlier results instead of walking from
        // the start of the list.
        spanSizeLookup.setSpanIndexCacheEnabled(true);
        int spanIndex = spanSizeLookup.getSpanIndex(position, 2);
        int paddingTop = ((LiveItemViewHolder) holder).rootView.getPaddingTop();
        int paddingBottom = ((LiveItemViewHolder) holder).rootView.getPaddingBottom();
        // A span index other than 0 or 1 leaves the padding from this recycled view's previous
        // binding untouched.
        switch (spanIndex){
            case 0:
                //代表是左列
                int left = LiveSquareConstants.convertDesignPxToRealPhonePx(24);//到屏幕最左边24
                int right = LiveSquareConstants.convertDesignPxToRealPhonePx(12);//中间间距12：12
                int top = LiveSquareConstants.convertDesignPxToRealPhonePx(18);
                // Positions 0 and 1 form the first row, which gets a top of 12 instead of 18;
                // bottom padding is kept from the layout.
                if (position == 0){
                    top = LiveSquareConstants.convertDesignPxToRealPhonePx(12);
                }
                ((LiveItemViewHolder) holder).rootView.setPadding(left,top,right,paddingBottom);
                break;
            case 1:
                //代表是右列
                left = LiveSquareConstants.convertDesignPxToRealPhonePx(12);//中间间距12：12
                right = LiveSquareConstants.convertDesignPxToRealPhonePx(24);//到屏幕最右边24
                top = LiveSquareConstants.convertDesignPxToRealPhonePx(18);
                if (position == 1){
                    top = LiveSquareConstants.convertDesignPxToRealPhonePx(12);
                }
                ((LiveItemViewHolder) holder).rootView.setPadding(left,top,right,paddingBottom);
                break;
        }

        //设置直播封面
        Glide.with(mContext)
                .load(resultEntity.getCoverFileName())
                .fitCenter()
                .dontAnimate()
                .placeholder(R.drawable.bg_live_camera_default)
                .error(R.drawable.bg_live_camera_default)
                .into(((LiveItemViewHolder)holder).mLiveCoverImageView);
        //跳转到摄像头详情页
        ((LiveItemViewHolder) holder).mLiveCoverImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resultEntity is final, so this listener captures the entity bound for this
                // position.
                PublicCameraActivity.launchPersonalCamera(mContext, resultEntity.getDeviceId(), resultEntity.getName());
            }
        });
        //设置直播标题
        ((LiveItemViewHolder) holder).mLiveTitleTextView.setText(resultEntity.getName());
        //设置观看次数
        ((LiveItemViewHolder) holder).mWatchingCountTextView.setText(StringUtil.addComma(resultEntity.getPlayCount() + "") + " 次观看");

    }

    @Override
    public int getItemCount() {
        // Counts from getRelateCount rather than from the list itself, which onBindViewHolder
        // indexes directly.
        return mCameraDetailData.getResult().getRelateCount();
    }

    /**
     * Views are found in the live-square item layout inflated in onCreateViewHolder; rootView is
     * kept so its width and padding can be changed per position.
     */
    public static class LiveItemViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView mIsNowLiveImageView;//代表当前是否直播的图片
        ImageView mLiveCoverImageView;//直播封面图
        TextView mLiveTitleTextView;//直播标题
        TextView mWatchingCountTextView;//观看次数

        public LiveItemViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            mIsNowLiveImageView = (ImageView)rootView.findViewById(R.id.live_square_index_page_is_now_live_iv);
            mLiveCoverImageView = (ImageView)rootView.findViewById(R.id.live_square_index_page_live_cover_iv);
            mLiveTitleTextView = (TextView)rootView.findViewById(R.id.live_square_index_page_cam_name_tv);
            mWatchingCountTextView = (TextView)rootView.findViewById(R.id.live_square_index_page_watching_count_tv);
        }
    }
}
