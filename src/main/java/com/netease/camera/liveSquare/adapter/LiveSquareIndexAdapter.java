/*
 * RecyclerView adapter that builds rows from a list where each entity's getViewType picks a
 * banner, a theme title or a camera card. The banner row pages through the separate banners list
 * with a ConvenientBanner, starts auto-turning every bannerIntervalMs, and on a tap passes the
 * page's redirect URL to OliveUrlUtils when that URL has a known type. Title rows post a
 * LiveSquareFragmentSwitchEvent carrying their tag id when "more" is tapped. Camera cards are
 * sized and padded by grid column like the collection page. Their status icon shows live for
 * online status -50 or 0 and offline for any other value.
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

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bumptech.glide.Glide;
import com.netease.camera.R;
import com.netease.camera.cameraRelated.publicCamera.activity.PublicCameraActivity;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.manager.OliveUrlUtils;
import com.netease.camera.global.util.DeviceUtil;
import com.netease.camera.global.util.StringUtil;
import com.netease.camera.liveSquare.datainfo.LiveSquareBannerData;
import com.netease.camera.liveSquare.datainfo.LiveSquareConstants;
import com.netease.camera.liveSquare.datainfo.LiveSquareIndexAndGeneralPageData;
import com.netease.camera.liveSquare.event.LiveSquareFragmentSwitchEvent;
import com.netease.camera.liveSquare.view.LocalImageHolderView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播广场-主页-recyclerview适配器
 */

public class LiveSquareIndexAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<LiveSquareIndexAndGeneralPageData.ResultEntity> items;

    private LayoutInflater inflater;

    private Context context;

    //轮播图
    private long bannerIntervalMs = 3000; //banner刷新间隔3s
    /**
     * The empty list is replaced by the constructor's argument. The banner pages and click
     * handling both read whichever list was passed in, so it must stay in step with what the
     * banner shows.
     */
    private List<LiveSquareBannerData.ResultEntity> banners = new ArrayList<>();

    /**
     * Used only to find each camera card's column in a two-span grid.
     */
    private GridLayoutManager layoutManager;



    public LiveSquareIndexAdapter(Context context, LayoutInflater inflater, List<LiveSquareBannerData.ResultEntity> banners, List<LiveSquareIndexAndGeneralPageData.ResultEntity> items, GridLayoutManager layoutManager) {
        this.context = context;
        this.inflater = inflater;
        this.items = items;
        this.banners = banners;
        this.layoutManager = layoutManager;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Only types 1 to 3 are handled here; any other value, including the no-live tip type used
        // by the collection adapter, returns null.
        switch (viewType) {
            case 1: //轮播图
                View bannerItemView = inflater.inflate(R.layout.item_live_square_index_page_banner, parent, false);
                viewHolder = new BannerViewHolder(bannerItemView);
                break;
            case 2: //主题标题
                View titleItemView = inflater.inflate(R.layout.item_live_square_index_page_rv_theme_title, parent, false);
                viewHolder = new TitleViewHolder(titleItemView);
                break;
            case 3: //直播信息
                View liveInfoView = inflater.inflate(R.layout.item_live_square_index_and_collection_and_general_page_rv_live_info, parent, false);
                viewHolder = new LiveInfoViewHolder(liveInfoView);
                break;
        }
        return viewHolder;
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        ConvenientBanner banner;

        public BannerViewHolder(View itemView) {
            super(itemView);
            // The banner layout's root is cast to ConvenientBanner, so that layout must have one
            // as its root.
            this.banner = (ConvenientBanner) itemView;

        }
    }


    class TitleViewHolder extends RecyclerView.ViewHolder {
        ImageView leftIcon;
        TextView titleText;
        TextView moreText;

        public TitleViewHolder(View itemView) {
            super(itemView);
            leftIcon = (ImageView) itemView.findViewById(R.id.live_square_index_page_rv_title_left_icon_iv);
            titleText = (TextView) itemView.findViewById(R.id.live_square_index_page_rv_title_left_tv);
            moreText = (TextView) itemView.findViewById(R.id.live_square_index_page_rv_title_right_tv);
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

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final LiveSquareIndexAndGeneralPageData.ResultEntity entity = items.get(position);
        // The banner row still occupies a position in items, and its entity is read but not used;
        // banner pages come from the banners list.
        if (holder instanceof BannerViewHolder) {
            //设置高度
            int bannerHeightInPixl = LiveSquareConstants.convertDesignPxToRealPhonePx(281);
            ((BannerViewHolder) holder).banner.getLayoutParams().height = bannerHeightInPixl;
            ((BannerViewHolder) holder).banner.requestLayout();
            ((BannerViewHolder) holder).banner.setPages(new com.bigkoo.convenientbanner.holder.CBViewHolderCreator() {
                                                     @Override
                                                     public Object createHolder() {
                                                         // Each banner page gets a new LocalImageHolderView
                                                         // to draw its entry.
                                                         return new LocalImageHolderView();
                                                     }
                                                 }, banners)
                    .setPageIndicator(new int[]{R.drawable.indicator_off, R.drawable.indicator_on})
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);

            //开始自动滚动
            if (!((BannerViewHolder) holder).banner.isTurning()) {
                ((BannerViewHolder) holder).banner.startTurning(bannerIntervalMs);
            }
            //设置item点击事件
            ((BannerViewHolder) holder).banner.setOnItemClickListener(new com.bigkoo.convenientbanner.listener.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // This position is the banner page index, not the adapter position, so it
                    // indexes the banners list.
                    String redirectUrl = banners.get(position).getRedirectUrl();
                    //仅处理可识别类型的URL
                    if (OliveUrlUtils.getUrlType(redirectUrl)!=null) {
                        // Casts context to BaseActivity, so the adapter must be built with such an
                        // activity.
                        OliveUrlUtils.handleUrlJump(redirectUrl,(BaseActivity)context);
                    }
                }
            });
        } else if (holder instanceof TitleViewHolder) {
            //左icon
            Glide.with(context).load(entity.getTagPicUrl()).fitCenter().dontAnimate().placeholder(R.drawable.icon_live_my_collection).error(R.drawable.icon_live_my_collection).into(((TitleViewHolder) holder).leftIcon);
            //设置左标题
            ((TitleViewHolder) holder).titleText.setText(entity.getTagTitle());
            ((TitleViewHolder) holder).moreText.setText("更多");
            //设置右标题跳转
            final long tagId = entity.getTagId();
            ((TitleViewHolder) holder).moreText.setOnClickListener(new View.OnClickListener() {
                // tagId is copied to a final local so the listener sends the id of the row it was
                // bound for.
                @Override
                public void onClick(View view) {
                    // Posts to the default EventBus; the tag id tells subscribers which theme page
                    // to switch to.
                    EventBus.getDefault().post(new LiveSquareFragmentSwitchEvent(tagId));
                }
            });

        } else if (holder instanceof LiveInfoViewHolder) {
            //设置rootview的宽
            ViewGroup.LayoutParams rootViewLayoutParms = ((LiveInfoViewHolder) holder).rootView.getLayoutParams();
            // Two cards per row, so each root is half the screen: a 1080 px screen gives 540 px.
            rootViewLayoutParms.width = DeviceUtil.getScreenWidthPx(context) / 2;
            ((LiveInfoViewHolder) holder).rootView.setLayoutParams(rootViewLayoutParms);

            //设置coverimageview的信息
            ViewGroup.LayoutParams coverImageViewParms = ((LiveInfoViewHolder) holder).coverImage.getLayoutParams();
            coverImageViewParms.width = LiveSquareConstants.liveSquareLiveItemCoverImageWidthInPiexl;
            coverImageViewParms.height = LiveSquareConstants.liveSquareLiveItemCoverImageHeightInPiexl;

            ((LiveInfoViewHolder) holder).coverImage.setLayoutParams(coverImageViewParms);


            // The lookup belongs to the caller's layout manager, so enabling its span index cache
            // here affects the whole grid.
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();
            spanSizeLookup.setSpanIndexCacheEnabled(true);

            int leftPadding;
            int rightPadding;

            int topPadding = ((LiveInfoViewHolder) holder).rootView.getPaddingTop();
            int bottomPadding = ((LiveInfoViewHolder) holder).rootView.getPaddingBottom();
            // Column in a two-span grid: left cards get 24 design px outside and 12 inside, right
            // cards the reverse, so neighbours are 12 + 12 = 24 apart, matching the outer margins.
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

            //根据在线状态显示图标
            if (entity.getOnlineStatus()==-50) {
                ((LiveInfoViewHolder) holder).isNowLiveIcon.setImageResource(R.drawable.is_now_live);
            } else if(entity.getOnlineStatus()==0){
                ((LiveInfoViewHolder) holder).isNowLiveIcon.setImageResource(R.drawable.is_now_live);
            }else{
                ((LiveInfoViewHolder) holder).isNowLiveIcon.setImageResource(R.drawable.icon_live_offline);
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

    @Override
    public int getItemViewType(int position) {
        // Row type is read from the data each time, so the banner, titles and cards can appear in
        // any order the list gives.
        return items.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        // Counts only items; the banners list does not add rows of its own.
        return items.size();
    }


}
