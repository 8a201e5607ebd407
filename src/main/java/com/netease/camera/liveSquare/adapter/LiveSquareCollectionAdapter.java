/*
 * RecyclerView adapter whose rows each choose one of four layouts through their entity's
 * getViewType: static ad, theme title, camera card or no-live tip. onBindViewHolder fills each row
 * from the same list entry. Camera cards are half the screen wide and take their padding from
 * their column in a two-span GridLayoutManager supplied by the caller. Tapping the ad runs
 * openBuyPage, which logs a tracking event and opens BuyCameraWebActivity, or, when no link is
 * loaded yet, shows a toast and asks SquareLinkManager to refetch. Tapping a cover launches
 * PublicCameraActivity for that device.
 */
package com.netease.camera.liveSquare.adapter;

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
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.activity.BuyCameraWebActivity;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.manager.SquareLinkManager;
import com.netease.camera.global.util.DeviceUtil;
import com.netease.camera.global.util.StringUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.liveSquare.datainfo.LiveSquareConstants;
import com.netease.camera.liveSquare.datainfo.LiveSquareIndexAndGeneralPageData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播广场-我的收藏-recyclerview适配器
 */

public class LiveSquareCollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied, so changes the caller makes to this list appear after a
     * notify call; positions here match adapter positions.
     */
    private List<LiveSquareIndexAndGeneralPageData.ResultEntity> items;

    private LayoutInflater inflater;

    private Context context;

    /**
     * Read only in onBindViewHolder, to find which grid column a camera card falls in.
     */
    private GridLayoutManager layoutManager;

    public LiveSquareCollectionAdapter(Context context, LayoutInflater inflater, List<LiveSquareIndexAndGeneralPageData.ResultEntity> items, GridLayoutManager layoutManager) {
        this.context = context;
        this.inflater = inflater;
        this.items = items;
        this.layoutManager = layoutManager;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // viewType comes from getItemViewType, which is the entity's getViewType(); values outside
        // 1 to 4 match no case and return null.
        switch (viewType) {
            case 1: //静态广告
                View staticAdView = inflater.inflate(R.layout.item_live_square_collection_and_general_page_static_ad, parent, false);
                viewHolder = new StaticAdViewHolder(staticAdView);
                break;
            case 2: //主题标题
                View titleItemView = inflater.inflate(R.layout.item_live_square_collection_and_general_page_rv_theme_title, parent, false);
                viewHolder = new TitleViewHolder(titleItemView);
                break;
            case 3: //直播信息
                View liveInfoView = inflater.inflate(R.layout.item_live_square_index_and_collection_and_general_page_rv_live_info, parent, false);
                viewHolder = new LiveInfoViewHolder(liveInfoView);
                break;
            case 4: //无直播内容提示
                View noLiveContentTipView = inflater.inflate(R.layout.item_live_square_collection_and_general_page_rv_no_live_content_tip, parent, false);
                viewHolder = new NoLiveTipViewHolder(noLiveContentTipView);
                break;
        }
        return viewHolder;
    }

    class StaticAdViewHolder extends RecyclerView.ViewHolder {
        ImageView staticAdImage;

        public StaticAdViewHolder(View itemView) {
            super(itemView);
            // The ad layout's root view itself is cast to ImageView, so that layout must have an
            // ImageView as its root.
            this.staticAdImage = (ImageView) itemView;
        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        ImageView leftIcon;
        TextView titleText;

        public TitleViewHolder(View itemView) {
            super(itemView);
            leftIcon = (ImageView) itemView.findViewById(R.id.live_square_general_page_rv_title_left_icon_iv);
            titleText = (TextView) itemView.findViewById(R.id.live_square_general_page_rv_title_left_tv);
        }
    }

    class LiveInfoViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView isNowLiveIcon;
        ImageView coverImage;
        TextView camNameText;
        TextView watchingCountText;

        public LiveInfoViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            isNowLiveIcon = (ImageView) itemView.findViewById(R.id.live_square_index_page_is_now_live_iv);
            coverImage = (ImageView) itemView.findViewById(R.id.live_square_index_page_live_cover_iv);
            camNameText = (TextView) itemView.findViewById(R.id.live_square_index_page_cam_name_tv);
            watchingCountText = (TextView) itemView.findViewById(R.id.live_square_index_page_watching_count_tv);
        }
    }

    /**
     * Binds nothing; its layout is shown as inflated.
     */
    class NoLiveTipViewHolder extends RecyclerView.ViewHolder {
        public NoLiveTipViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Casts context to BaseActivity for tracking, so the adapter must be built with such an
     * activity and not an application context.
     */
    private void openBuyPage() {
        Map<String, String> uidAndParamMap = new HashMap<>();
        uidAndParamMap.put("ifOwner", TrackInfo.getIfOwner());
        ((BaseActivity) context).trackEventWithOpenIDAndTime("buyNowButtons", "order", uidAndParamMap);

        // A null value means the goods link has not been fetched yet; it is not an error.
        String uuid = SquareLinkManager.getInstance().getGoods();

        //链接为空时提示并从服务器重新拉取
        if (uuid == null) {
            ToastUtil.showShortToast(CamApplication.Instance(), CamApplication.Instance().getString(R.string.getting_data_from_server_try_later));
            SquareLinkManager.getInstance().refreshDataFromServer();
        } else {
            // Opens the web page for the link, titled with the buy-camera string resource.
            BuyCameraWebActivity.launchWebActivity(context, uuid, R.string.home_buycamera_title);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Declared final so the click listeners created below can capture this row's entity.
        final LiveSquareIndexAndGeneralPageData.ResultEntity entity = items.get(position);
        if (holder instanceof StaticAdViewHolder) {

            String picGlideUrlString = entity.getStaticAdPicUrl();
            // The ad URL may be a string of digits, which is loaded as a drawable resource id. Any
            // other text, including null, makes parseInt throw NumberFormatException, and the
            // catch loads it as a normal URL instead.
            try {
                int resourceId = Integer.parseInt(picGlideUrlString);
                Glide.with(context).load(resourceId).fitCenter().dontAnimate().placeholder(R.drawable.adv).error(R.drawable.adv).into(((StaticAdViewHolder) holder).staticAdImage);
            } catch (NumberFormatException e) { //没资源里的id，默认后台返回的是一个正常的url
                Glide.with(context).load(picGlideUrlString).fitCenter().dontAnimate().placeholder(R.drawable.adv).error(R.drawable.adv).into(((StaticAdViewHolder) holder).staticAdImage);
            }

            ((StaticAdViewHolder) holder).staticAdImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //触发跳转到购买页面
                    openBuyPage();
                }
            });
        } else if (holder instanceof TitleViewHolder) {
            //左icon
            Glide.with(context).load(entity.getTagPicUrl()).fitCenter().dontAnimate().placeholder(R.drawable.icon_live_my_collection).error(R.drawable.icon_live_my_collection).into(((TitleViewHolder) holder).leftIcon);
            //设置左标题
            ((TitleViewHolder) holder).titleText.setText(entity.getTagTitle());

        } else if (holder instanceof LiveInfoViewHolder) {
            //设置rootview的宽
            ViewGroup.LayoutParams rootViewLayoutParms = ((LiveInfoViewHolder) holder).rootView.getLayoutParams();
            // Two cards per row, so each root is half the screen: a 1080 px screen gives 540 px.
            rootViewLayoutParms.width = DeviceUtil.getScreenWidthPx(context) / 2;
            ((LiveInfoViewHolder) holder).rootView.setLayoutParams(rootViewLayoutParms);

            //设置coverimageview的信息
            ViewGroup.LayoutParams coverImageViewParms = ((LiveInfoViewHolder) holder).coverImage.getLayoutParams();
            // Cover size comes from shared constants, so every card's image has the same size
            // whatever the screen width.
            coverImageViewParms.width = LiveSquareConstants.liveSquareLiveItemCoverImageWidthInPiexl;
            coverImageViewParms.height = LiveSquareConstants.liveSquareLiveItemCoverImageHeightInPiexl;

            ((LiveInfoViewHolder) holder).coverImage.setLayoutParams(coverImageViewParms);




            // The lookup belongs to the caller's layout manager, so turning on its span index
            // cache here affects the whole grid, not just this row.
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();
            spanSizeLookup.setSpanIndexCacheEnabled(true);

            int leftPadding;
            int rightPadding;

            int topPadding = ((LiveInfoViewHolder) holder).rootView.getPaddingTop();
            int bottomPadding = ((LiveInfoViewHolder) holder).rootView.getPaddingBottom();
            // Column of this position in a two-span grid. The outer edge gets 24 design px and the
            // inner edge 12, so two neighbouring cards leave 12 + 12 = 24 between them, matching
            // the outer margins. Top and bottom padding are kept from the layout.
            int index = spanSizeLookup.getSpanIndex(position, 2);

            switch (index) {
                case 0: //left
                    leftPadding = LiveSquareConstants.convertDesignPxToRealPhonePx(24);
                    rightPadding = LiveSquareConstants.convertDesignPxToRealPhonePx(12);
                    ((LiveInfoViewHolder) holder).rootView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
                    break;
                case 1: //right
                    leftPadding = LiveSquareConstants.convertDesignPxToRealPhonePx(12);
                    rightPadding = LiveSquareConstants.convertDesignPxToRealPhonePx(24);

                    ((LiveInfoViewHolder) holder).rootView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
                    break;
            }

            //显示封面图
            Glide.with(context).load(entity.getCoverFileName()).fitCenter().dontAnimate().placeholder(R.drawable.bg_live_camera_default).error(R.drawable.bg_live_camera_default).into(((LiveInfoViewHolder) holder).coverImage);
            //设置摄像头cover响应事件
            ((LiveInfoViewHolder) holder).coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the camera page with this entity's device id and name.
                    PublicCameraActivity.launchPersonalCamera(context, entity.getDeviceId(), entity.getName());
                }
            });

            //显示名字
            ((LiveInfoViewHolder) holder).camNameText.setText(entity.getName());
            //显示观看次数
            ((LiveInfoViewHolder) holder).watchingCountText.setText(StringUtil.addComma("" + entity.getPlayCount()) + " 次观看");
        }


    }

    /**
     * Row type is read from the data each time, so one list can mix ads, titles, cards and tips in
     * any order.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows, and no bind or type lookup runs.
        return items.size();
    }
}
