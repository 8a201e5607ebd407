/*
 * Renders the collection list in a grid. Each entity supplies its own row type: static ad, section
 * title, live camera tile, or empty-content tip. onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills it by checking the holder's class. Live tiles are sized to half the
 * screen width, and their side padding depends on the column that the caller's GridLayoutManager
 * span lookup reports. Tapping the ad opens the purchase web page via SquareLinkManager, and
 * tapping a cover opens the public camera screen for that device.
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
import com.netease.camera.liveSquare.datainfo.LiveSquareMyCollectionData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveSquareMyCollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter keeps the caller's list by reference. Row count, row types and bound data all
     * read it live, so the caller must notify the adapter after changing the list.
     */
    private List<LiveSquareMyCollectionData.ResultEntity> collections;

    private Context context;
    private LayoutInflater inflater;

    /**
     * Used only to ask its span lookup which column a position falls in.
     */
    private GridLayoutManager gridLayoutManager;

    public LiveSquareMyCollectionAdapter(Context context, LayoutInflater inflater, List<LiveSquareMyCollectionData.ResultEntity> collections, GridLayoutManager gridLayoutManager) {
        this.context = context;
        this.inflater = inflater;
        this.collections = collections;
        this.gridLayoutManager = gridLayoutManager;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;

        // Values 1 to 4 come from getItemViewType, which returns the entity's own view type. They
        // map in order to the ad, title, live-info and no-content layouts.
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.item_live_square_collection_and_general_page_static_ad, parent, false);
                viewHolder = new StaticAdViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.item_live_square_collection_and_general_page_rv_theme_title, parent, false);
                viewHolder = new TitleViewHolder(view);
                break;
            case 3:
                view = inflater.inflate(R.layout.item_live_square_index_and_collection_and_general_page_rv_live_info, parent, false);
                viewHolder = new LiveInfoViewHolder(view);
                break;
            case 4:
                view = inflater.inflate(R.layout.item_live_square_collection_and_general_page_rv_no_live_content_tip, parent, false);
                viewHolder = new NoLiveContentViewHolder(view);
                break;
        }

        return viewHolder;
    }

    /**
     * Records a purchase tracking event and then opens the goods link. The context must be a
     * BaseActivity or the cast throws. If the link has not been loaded yet, the method shows a
     * "try later" toast and asks SquareLinkManager to refresh, so a later tap can succeed.
     */
    private void onBuyClicked() {
        Map<String, String> params = new HashMap<>();
        params.put("ifOwner", TrackInfo.getIfOwner());

        ((BaseActivity)context).trackEventWithOpenIDAndTime("buyNowButtons", "order", params);

        //跳转到购买摄像头页面
        String link = SquareLinkManager.getInstance().getGoods();
        if (link == null) {
            ToastUtil.showShortToast(CamApplication.Instance(), CamApplication.Instance().getString(R.string.getting_data_from_server_try_later));
            SquareLinkManager.getInstance().refreshDataFromServer();
        }
        else {
            BuyCameraWebActivity.launchWebActivity(context, link, R.string.home_buycamera_title);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The entity is read for every row type. NoLiveContentViewHolder binds nothing from it.
        final LiveSquareMyCollectionData.ResultEntity item = collections.get(position);

        if (holder instanceof StaticAdViewHolder) {
            // The value is either a digit string, which is loaded as a drawable resource id, or
            // anything else, such as a URL. parseInt throws NumberFormatException for non-digit
            // text and for null, so both of those take the catch branch and load the raw string
            // instead.
            String resId = item.getStaticAdPicUrl();
            int id;
            try {
                id = Integer.parseInt(resId);

                Glide.with(context)
                        .load(id)
                        .fitCenter()
                        .dontAnimate()
                        .placeholder(R.drawable.adv)
                        .error(R.drawable.adv)
                        .into(((StaticAdViewHolder)holder).staticAdImage);
            }
            catch (NumberFormatException e) {
                Glide.with(context)
                        .load(item.getStaticAdPicUrl())
                        .fitCenter()
                        .dontAnimate()
                        .placeholder(R.drawable.adv)
                        .error(R.drawable.adv)
                        .into(((StaticAdViewHolder)holder).staticAdImage);
            }

            ((StaticAdViewHolder)holder).staticAdImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBuyClicked();
                }
            });
        }
        else if (holder instanceof TitleViewHolder) {
            // The title row always shows the same collection icon, and only its text comes from
            // the entity.
            Glide.with(context)
                    .load(R.drawable.icon_live_my_collection)
                    .fitCenter()
                    .dontAnimate()
                    .placeholder(R.drawable.icon_live_my_collection)
                    .error(R.drawable.icon_live_my_collection)
                    .into(((TitleViewHolder)holder).leftIcon);
            ((TitleViewHolder)holder).titleText.setText(item.getTagTitle());
        }
        else if (holder instanceof LiveInfoViewHolder) {
            //根据设备宽度动态设置item的宽度
            ViewGroup.LayoutParams params = ((LiveInfoViewHolder)holder).rootView.getLayoutParams();
            // The grid has two columns, so each tile takes half the screen width; for example,
            // 1080 px gives 540 px.
            params.width = DeviceUtil.getScreenWidthPx(context) / 2;
            ((LiveInfoViewHolder)holder).rootView.setLayoutParams(params);

            // This runs after the width is set. It resizes the cover and applies column-dependent
            // side padding.
            generalPageRvAdjustWithDesignedPxUnit((LiveInfoViewHolder)holder, position);

            Glide.with(context)
                    .load(item.getCoverFileName())
                    .fitCenter()
                    .dontAnimate()
                    .placeholder(R.drawable.bg_live_camera_default)
                    .error(R.drawable.bg_live_camera_default)
                    .into(((LiveInfoViewHolder)holder).coverImage);
            // Status 0 shows the live icon and any other value shows the offline icon. Both
            // branches set an image, because recycled holders would otherwise keep the previous
            // row's icon.
            if (item.getOnlineStatus() == 0) {
                ((LiveInfoViewHolder)holder).nowLiveIcon.setImageResource(R.drawable.is_now_live);
            }
            else {
                ((LiveInfoViewHolder)holder).nowLiveIcon.setImageResource(R.drawable.icon_live_offline);
            }


            ((LiveInfoViewHolder)holder).coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is replaced on each bind and captures this bind's final item,
                    // so a recycled view opens the camera of the row it currently shows.
                    PublicCameraActivity.launchPersonalCamera(context, item.getDeviceId(), item.getName());
                }
            });

            ((LiveInfoViewHolder)holder).cameraName.setText(item.getName());
            ((LiveInfoViewHolder)holder).watchingCount.setText(StringUtil.addComma("" + item.getPlayCount()) + " 次观看");
        }
    }

    /**
     * 按设计稿尺寸调整封面图大小，并根据所在列（左列/右列）调整左右padding
     */
    private void generalPageRvAdjustWithDesignedPxUnit(LiveInfoViewHolder holder, int position) {
        //调整封面图的宽高
        ViewGroup.LayoutParams params = holder.coverImage.getLayoutParams();
        // The cover is fixed to the designed pixel constants and is independent of the tile width
        // computed from the screen.
        params.width = LiveSquareConstants.liveSquareLiveItemCoverImageWidthInPiexl;
        params.height = LiveSquareConstants.liveSquareLiveItemCoverImageHeightInPiexl;
        holder.coverImage.setLayoutParams(params);

        //根据position的序号判断左右padding的调整方向
        GridLayoutManager.SpanSizeLookup lookup = gridLayoutManager.getSpanSizeLookup();
        // This turns on span index caching for the shared lookup, which affects the layout
        // manager's own lookups as well.
        lookup.setSpanIndexCacheEnabled(true);
        // A span count of 2 is passed explicitly. The result 0 means the left column and 1 means
        // the right column.
        int spanIndex = lookup.getSpanIndex(position, 2);
        //上下padding不动、获得默认值
        int topPaddingPiexl = holder.rootView.getPaddingTop();
        int bottomPaddingPiexl = holder.rootView.getPaddingBottom();

        // The left column gets 24 design px outside and 12 inside, and the right column the mirror
        // image. Two adjacent tiles are therefore 12+12=24 design px apart, the same as the outer
        // margins. Any other span index leaves the padding as it was.
        switch (spanIndex) {
            case 0:
                int leftPaddingPiexl = LiveSquareConstants.convertDesignPxToRealPhonePx(24);
                int rightPaddingPiexl = LiveSquareConstants.convertDesignPxToRealPhonePx(12);
                holder.rootView.setPadding(leftPaddingPiexl, topPaddingPiexl, rightPaddingPiexl, bottomPaddingPiexl);
                break;
            case 1:
                int leftPaddingPiexl2 = LiveSquareConstants.convertDesignPxToRealPhonePx(12);
                int rightPaddingPiexl2 = LiveSquareConstants.convertDesignPxToRealPhonePx(24);
                holder.rootView.setPadding(leftPaddingPiexl2, topPaddingPiexl, rightPaddingPiexl2, bottomPaddingPiexl);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The row type comes from the data, so the list decides which layout onCreateViewHolder
        // inflates.
        return collections.get(position).getViewType();
    }



    @Override
    public int getItemCount() {
        return collections.size();
    }



    /**
     * rootView is the item view itself. Its width and padding are reset on every bind.
     */
    class LiveInfoViewHolder extends RecyclerView.ViewHolder{

        View rootView;

        ImageView nowLiveIcon;
        ImageView coverImage;
        TextView cameraName;
        TextView watchingCount;


        public LiveInfoViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;

            nowLiveIcon = (ImageView) itemView.findViewById(R.id.live_square_index_page_is_now_live_iv);
            coverImage = (ImageView) itemView.findViewById(R.id.live_square_index_page_live_cover_iv);
            cameraName = (TextView) itemView.findViewById(R.id.live_square_index_page_cam_name_tv);
            watchingCount = (TextView) itemView.findViewById(R.id.live_square_index_page_watching_count_tv);
        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder{

        ImageView leftIcon;
        TextView titleText;
        public TitleViewHolder(View view) {
            super(view);
            leftIcon = (ImageView) view.findViewById(R.id.live_square_general_page_rv_title_left_icon_iv);
            titleText = (TextView) view.findViewById(R.id.live_square_general_page_rv_title_left_tv);
        }
    }

    /**
     * The tip layout is static, so the holder keeps no child views.
     */
    class NoLiveContentViewHolder extends RecyclerView.ViewHolder{

        public NoLiveContentViewHolder(View itemView) {
            super(itemView);
        }
    }

    class StaticAdViewHolder extends RecyclerView.ViewHolder{

        ImageView staticAdImage;

        public StaticAdViewHolder(View view) {
            super(view);
            // The root of the inflated ad layout must itself be an ImageView, or this cast throws.
            staticAdImage = (ImageView) view;
        }
    }
}
