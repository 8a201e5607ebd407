/*
 * Feeds a RecyclerView one list with all camera groups first, then all cameras. Positions below
 * the group count bind group rows, and later positions bind camera rows at position minus group
 * count. Callers fill the lists with insetGroup and inset, then call updateItems, which is the
 * only place the reported count changes. Camera thumbnails are resized on their first pre-draw and
 * loaded through Glide. Clicks on either row type go to the OnItemClickListener, which has to be
 * set before any row is clicked.
 */
package com.netease.camera.homePage.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.netease.camera.R;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.http.glide.GlideManager;
import com.netease.camera.global.util.DeviceUtil;
import com.netease.camera.global.util.StringUtil;
import com.netease.camera.homePage.datainfo.CamListData;
import com.netease.camera.homePage.datainfo.CamerasEntity;
import com.netease.camera.homePage.datainfo.GroupsData;
import com.netease.camera.homePage.view.NineGridImageView;
import com.netease.camera.homePage.view.NineGridImageViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Cameras shown after every group; adapter position p maps to index p minus mGroupList.size().
     */
    private List<CamerasEntity> mCamList;
    /**
     * Groups occupy adapter positions 0 to size-1, in insertion order.
     */
    private List<GroupsData.ResultEntity.GroupsEntity> mGroupList;
    /**
     * Highest position already animated by runEnterAnimation; starts at -1 so position 0
     * qualifies.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Count reported to the RecyclerView; only updateItems sets it, so clear, inset and insetGroup
     * take effect on screen only after updateItems.
     */
    private int itemsCount = 0;
    private boolean animate = true;
    private Context mContext;
    private CamApplication mCamApplication;
    private Glide mGlide;
    private Map<String,Drawable> mDrawableMap = new HashMap<>();

    private OnItemClickListener mOnItemClickListener;

    public HomeAdapter(Context context, CamApplication camApplication) {
        mContext = context;
        mCamApplication = camApplication;
        // Shared Glide handle from GlideManager, used for camera snapshots in onBindViewHolder.
        mGlide = GlideManager.getInstance(mContext).getGlide();

        mCamList = new ArrayList<>();
        mGroupList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        // Both ITEM_TYPE_GROUP and ITEM_TYPE_GROUP_LAST fall to the else branch and inflate the
        // group layout.
        if(viewType == ITEM_TYPE.ITEM_TYPE_CAM.ordinal()) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_home,parent,false);
            vh = new HomeViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_group,parent,false);
            vh = new GroupViewHolder(view);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof GroupViewHolder) {
            // Groups come first, so the adapter position is already the group index.
            final GroupsData.ResultEntity.GroupsEntity mGroupsEntity = mGroupList.get(position);

            GroupViewHolder mGroupViewHolder = (GroupViewHolder) holder;
            mGroupViewHolder.mGroupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onGroupClickComplete(mGroupsEntity.getId(),mGroupsEntity.getGroupName());
                }
            });

            // Names over 10 characters are cut to the first 10 plus "...", so a 12-character name
            // shows 10 characters and the ellipsis.
            mGroupViewHolder.mGroupNameTextView.setText(mGroupsEntity.getGroupName().length()>10? mGroupsEntity.getGroupName().substring(0,10)+"...":mGroupsEntity.getGroupName());
            List<String> list = new ArrayList<>();
            // Gathers each member camera's snapshot URL; a null or empty camera list gives an
            // empty image list.
            if(mGroupsEntity.getCameraList() != null && mGroupsEntity.getCameraList().size() > 0) {
                for(int i=0;i<mGroupsEntity.getCameraList().size();i++) {
                    list.add(mGroupsEntity.getCameraList().get(i).getSnapshot());
                }
            }
            mGroupViewHolder.mNineGridImageView.setImagesData(list);

            // Only the final group row gets its divider view set to 1dp high, wrap-content wide
            // and margin-free; at density 3 that is 3 pixels.
            if(getItemViewType(position) == ITEM_TYPE.ITEM_TYPE_GROUP_LAST.ordinal()) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(1f*DeviceUtil.getDensity(mContext)));
                layoutParams.setMargins(0,0,0,0);
                mGroupViewHolder.mGroupView.setLayoutParams(layoutParams);
            }
        } else if(holder instanceof HomeViewHolder) {
            // With 3 groups, adapter position 5 reads camera index 2.
            final int index = position - mGroupList.size();

            final CamerasEntity mListEntity = mCamList.get(index);
            final HomeViewHolder mHomeViewHolder = (HomeViewHolder)holder;
            mHomeViewHolder.mCamnameTextView.setText(StringUtil.ToSBC(mListEntity.getName()));


            // The share icon appears only on cameras that isMine reports as not owned.
            if(mListEntity.isMine()) {
                mHomeViewHolder.mCamShareIconImageView.setVisibility(View.GONE);
            } else {
                mHomeViewHolder.mCamShareIconImageView.setVisibility(View.VISIBLE);
            }
            try {
                // The view's width is unknown until layout, so sizing waits for the pre-draw pass;
                // the listener removes itself first so it runs once per bind.
                mHomeViewHolder.mCamImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        mHomeViewHolder.mCamImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                        RelativeLayout.LayoutParams imageLParams = (RelativeLayout.LayoutParams) mHomeViewHolder.mCamImageView.getLayoutParams();
                        // Keeps a 360:202 ratio with integer math, so a width of 720 gives a
                        // height of 720*202/360 = 404.
                        imageLParams.height = mHomeViewHolder.mCamImageView.getWidth() * 202/360;
                        imageLParams.width = mHomeViewHolder.mCamImageView.getWidth();
                        mHomeViewHolder.mCamImageView.setLayoutParams(imageLParams);
                        // The snapshot URL is requested for the view's current width and height,
                        // with snap_default shown until it loads.
                        mGlide.with(mContext).load(GlideManager.getInstance(mContext).getDensityUrl(mListEntity.getSnapshot(),mHomeViewHolder.mCamImageView.getWidth(),mHomeViewHolder.mCamImageView.getHeight())).crossFade().fitCenter()
                                .placeholder(R.drawable.snap_default).into(mHomeViewHolder.mCamImageView);
                        return true;
                    }
                });
            } catch (OutOfMemoryError e) {
                Log.e("homeadapter","OutOfMemoryError");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Status 0 picks the online icon and any other value the offline one; within each,
            // publicFlag -1 picks the personal string and any other value the public string.
            if(mListEntity.getStatus() == 0) {
                mHomeViewHolder.mCamStateImageView.setImageResource(R.drawable.icon_online);
                if(mListEntity.getPublicFlag() == -1) {
                    mHomeViewHolder.mCamStateTextView.setText(R.string.personal_stateonline);
                } else {
                    mHomeViewHolder.mCamStateTextView.setText(R.string.public_camera_live_online);
                }
            } else {
                mHomeViewHolder.mCamStateImageView.setImageResource(R.drawable.icon_offline);
                if(mListEntity.getPublicFlag() == -1) {
                    mHomeViewHolder.mCamStateTextView.setText(R.string.personal_stateoffline);
                } else {
                    mHomeViewHolder.mCamStateTextView.setText(R.string.public_camera_live_offline);
                }
            }

            mHomeViewHolder.mCamLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转详情页
                    mCamApplication.setmSnapDrawable(mHomeViewHolder.mCamImageView.getDrawable());


                    // The current thumbnail is stored in CamApplication, and the clicked view's
                    // screen x and y go into location before the callback receives the camera's
                    // fields.
                    int[] location = new int[2] ;
                    v.getLocationOnScreen(location);

                    mOnItemClickListener.onItemClickComplete(mListEntity.getDeviceId(), mListEntity.getSnapshot(), mListEntity.getDeviceType(),
                            mListEntity.getStatus(), mListEntity.getRecordPkgDays(), mListEntity.getName(), mListEntity.isMine(),location,mListEntity.isCanViewRecord(),mListEntity.isCanSendVoice(),mListEntity.getPublicFlag(),mListEntity.getFreeRecordUse(),mListEntity.getFlowSupport());
                }
            });
        }



    }

    /**
     * Slides a row up from one screen height below its place over 700 ms, delayed 20 ms per
     * position (position 10 waits 200 ms). It runs only when animate is true and only for
     * positions past lastAnimatedPosition, so each position animates at most once.
     */
    private void runEnterAnimation(final View view, final int position) {
        if (!animate) return;

        if (position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            view.setTranslationY(DeviceUtil.getScreenResolution(mContext)[1]);

            view.animate()
                    .translationY(0)
                    .setDuration(700)
                    .setStartDelay(position * 20)
                    .setInterpolator(new DecelerateInterpolator(2))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }
                    })
                    .start();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 groups, positions 0 and 1 are GROUP, 2 is GROUP_LAST and 3 onward are CAM; with
        // no groups, size-1 is -1, so every position is CAM.
        return position < mGroupList.size()-1 ? ITEM_TYPE.ITEM_TYPE_GROUP.ordinal() : position == mGroupList.size()-1 ? ITEM_TYPE.ITEM_TYPE_GROUP_LAST.ordinal() :ITEM_TYPE.ITEM_TYPE_CAM.ordinal();
    }

    @Override
    public int getItemCount() {
        return itemsCount;

    }

    //清空
    public void clear() {
        // Empties both lists but leaves itemsCount as it was until updateItems runs.
        mCamList.clear();
        mGroupList.clear();

    }

    //添加一个数据
    public void inset(CamerasEntity listEntity) {
        // Appends at the end, so cameras keep insertion order after the groups.
        mCamList.add(mCamList.size(), listEntity);
    }

    public void insetGroup(GroupsData.ResultEntity.GroupsEntity groupsEntity) {
        // Appends at the end; the newest group becomes the GROUP_LAST row after updateItems.
        mGroupList.add(mGroupList.size(),groupsEntity);
    }


    //是否开启动画
    public void setAnimate(boolean isAnimate) {
        animate = isAnimate;
    }

    //更新item
    public void updateItems() {
        // Syncs the reported count to both lists before the full refresh, so binding never reads
        // past what was announced.
        itemsCount = mCamList.size()+mGroupList.size();
        notifyDataSetChanged();
    }

    /**
     * position is an index into mCamList, not an adapter position; it copies status, snapshot and
     * name from the server entry, then redraws every row.
     */
    public void updateListEntity(CamListData.ListEntity listEntity,int position) {
        mCamList.get(position).setStatus(listEntity.getStatus());
        mCamList.get(position).setSnapshot(listEntity.getSnapshot());
        mCamList.get(position).setName(listEntity.getName());

        notifyDataSetChanged();

    }

    /**
     * Renames only the first camera whose deviceId matches, then stops; when nothing matches,
     * nothing changes and no refresh is sent.
     */
    public void updateName(String name,String deviceId) {
        for(int i=0;i<mCamList.size();i++) {
            if(mCamList.get(i).getDeviceId().equals(deviceId)) {
                mCamList.get(i).setName(name);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Holds the camera row's views, looked up once when the row is created.
     */
    public static class HomeViewHolder extends RecyclerView.ViewHolder {

        private ImageView mCamImageView,mCamStateImageView,mCamShareIconImageView;
        private TextView mCamnameTextView,mCamStateTextView;
        private RelativeLayout mCamLayout;


        public HomeViewHolder(View itemView) {
            super(itemView);
            mCamLayout = (RelativeLayout)itemView.findViewById(R.id.item_camera_layout);
            mCamImageView = (ImageView) itemView.findViewById(R.id.item_camera_imageView);
            mCamnameTextView = (TextView) itemView.findViewById(R.id.item_cameraname_textview);
            mCamStateImageView = (ImageView) itemView.findViewById(R.id.item_state_imageview);
            mCamStateTextView = (TextView)itemView.findViewById(R.id.item_state_textview);
            mCamShareIconImageView = (ImageView)itemView.findViewById(R.id.item_shareIcon_imageView);
        }
    }

    /**
     * Holds the group row's name, divider view and nine-image grid.
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        private TextView mGroupNameTextView;
        private NineGridImageView mNineGridImageView;
        private LinearLayout mGroupLayout;
        private View mGroupView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            mGroupLayout = (LinearLayout)itemView.findViewById(R.id.item_group_layout);
            mNineGridImageView = (NineGridImageView)itemView.findViewById(R.id.item_group_nineimages);
            mGroupNameTextView = (TextView) itemView.findViewById(R.id.item_group_name);
            mGroupView = (View)itemView.findViewById(R.id.item_group_view);

            // mAdapter is a field initializer, so it has already been assigned when this
            // constructor body runs after super.
            mNineGridImageView.setAdapter(mAdapter);
        }

        private NineGridImageViewAdapter<String> mAdapter = new NineGridImageViewAdapter<String>() {
            @Override
            protected void onDisplayImage(Context context, ImageView imageView, String s) {
                // Each grid cell requests its snapshot URL sized 30 by 18 through GlideManager,
                // with snap_default as the placeholder.
                Glide.with(context).load(GlideManager.getInstance(context).getDensityUrl(s,30,18)).crossFade().fitCenter().placeholder(R.drawable.snap_default).into(imageView);
            }

            @Override
            protected ImageView generateImageView(Context context) {
                return super.generateImageView(context);
            }

            @Override
            protected void onItemImageClick(Context context, int index, List<String> list) {
                // Tapping a grid image shows a short toast with the image's index.
                Toast.makeText(context, "image position is " + index, Toast.LENGTH_SHORT).show();
            }
        };

    }

    //设置itemClick回调
    public interface OnItemClickListener {
        /**
         * onBindViewHolder fills these arguments in this order from the CamerasEntity, with
         * location holding the clicked view's screen x and y.
         */
        void onItemClickComplete(String deviceId, String coverurl, int deviceType, int deviceStatus,int recordPkgDays, String cameraName,boolean isShare, int[] location,boolean isCanViewRecord,boolean isCanSendVoice,int pulic,int freeRecordUse,int flowSupport) ;
        /**
         * Gets the group's id and its untruncated name.
         */
        void onGroupClickComplete(long id,String groupName);
    }

    //添加接口回调
    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    //类型枚举
    public enum ITEM_TYPE{
        ITEM_TYPE_GROUP,
        ITEM_TYPE_GROUP_LAST,
        ITEM_TYPE_CAM
    }

}
