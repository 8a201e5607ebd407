/*
 * Shows the live-square screen: a scrollable TabLayout and a ViewPager of tag pages, plus a
 * drop-down TagFlowLayout that lists the same tags. onCreateView builds the local tags (the index
 * page, plus my-collection when logged in) and requests the server tags. On success the server
 * tags are sorted, renumbered and merged behind the local ones into the static themeTagsList,
 * which feeds both adapters. Drop-down taps, page swipes and EventBus events all end in
 * ViewPager.setCurrentItem, and onPageSelected recolors the drop-down tag and the tab to match. A
 * logged-out refresh removes the my-collection tag and rebuilds the adapters, and a sticky jump
 * event is applied once tags are in place and then removed.
 */
package com.netease.camera.global.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.dialog.NormalAlertDialog;
import com.netease.camera.global.event.JumpToLiveSquareTagEvent;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.util.ClientNonceUtil;
import com.netease.camera.global.util.DeviceUtil;
import com.netease.camera.global.util.LocationUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.liveSquare.adapter.LiveSquareTabPagerAdapter;
import com.netease.camera.liveSquare.action.Tab3OliveLiveFragmentAction;
import com.netease.camera.liveSquare.datainfo.LiveSquareConstants;
import com.netease.camera.liveSquare.datainfo.LiveSquareTagsData;
import com.netease.camera.liveSquare.event.LiveSquareFragmentSwitchEvent;
import com.netease.camera.loginRegister.event.RefreshActivityOrFragmentEvent;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Needs a BaseActivity host and registers with EventBus in onCreateView, unregistering in
 * onDestroyView, so the onEvent handlers run only between those two calls.
 */
public class HomeTab3OliveLiveFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Id given to the local my-collection tag; the refresh handler finds and removes that tag by
     * this value, while the index tag uses -1.
     */
    public static long MY_COLLECTON_TAG_ID = -99;
    private BaseActivity mBaseActivity;
    private Float mTagFlowLayoutY = null;
    private Tab3OliveLiveFragmentAction mTab3OliveLiveFragmentAction;
    private View loadingFailTwoLinesTipView;

    /*
     *TabLayout里的主题标签
     */
    private TabLayout mLiveThemesTabLayout;
    private ViewPager mViewPager;
    private ImageView mDownArrowImageView;

    /*
     * FlowLayout里的标签
     */
    private TagFlowLayout mTagFlowLayout;
    private ViewGroup mTitlesDropboxViewGroup;
    private ViewGroup mTitlesDropboxEmptyArea;

    /*
     * 所有标签：主题标签(包括首页和如果用户登录了的 我的收藏) + 其他标签
     */
    public static List<LiveSquareTagsData.ResultEntity> themeTagsList = new ArrayList<>();
    /**
     * Local tags placed in front of the server tags. Both lists are static, so they are shared by
     * every instance of this fragment and outlive it; onCreateView clears this one before
     * refilling it.
     */
    public static List<LiveSquareTagsData.ResultEntity> mManualAddTagList = new ArrayList<>();

    /*
     * 适配器
     */
    private LiveSquareTabPagerAdapter mPagerAdapter;
    private TagAdapter<LiveSquareTagsData.ResultEntity> mTagsFlowLayoutAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is kept for its support FragmentManager, which shows the location error dialog;
        // any other host fails at once with a RuntimeException.
        if (context instanceof BaseActivity) {
            mBaseActivity = (BaseActivity) context;
        } else {
            throw new RuntimeException("HomeTab3OliveLiveFragment Attach Context error");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        // 显示Toolbar
        showToolBar(true);
        setToolBarPadding();
        setToolbarTitle(R.string.live_square_title);
        // Registered before the tags load, so switch, jump and refresh events reach this instance
        // from the start.
        EventBus.getDefault().register(this);
        // 设置内容View
        View fragmentView = inflater.inflate(R.layout.fragment_live_square_home, container, false);
        showViewType(BaseFragmentShowType.CUSTOM_VIEW, fragmentView, null, null);
        loadingFailTwoLinesTipView = inflater.inflate(R.layout.view_live_square_loading_fail_empty_two_lines_tip
                , container, false);
        // Top padding is raised by 1.8 times, for example 20 px becomes 36 px; the int cast drops
        // any fraction.
        loadingFailTwoLinesTipView.setPadding(loadingFailTwoLinesTipView.getPaddingLeft(), (int)(loadingFailTwoLinesTipView.getPaddingTop() * 1.8)
                , loadingFailTwoLinesTipView.getPaddingRight(), loadingFailTwoLinesTipView.getPaddingBottom());

        initRvLiveItemWidthAndHeight();

        // The static list may still hold tags from an earlier view, so it is emptied before the
        // local tags are rebuilt for the current login state.
        mManualAddTagList.clear();
        // 如果已经登录，则添加 首页 和 我的收藏 两项
        if (GlobalSessionManager.getInstance().isLogined()) {
            // Order numbers 1 and 2 are only placeholders; the success handler renumbers these
            // tags from the smallest server orderNo.
            LiveSquareTagsData.ResultEntity indexTagEntity
                    = new LiveSquareTagsData.ResultEntity(-1L, getResources().getString(R.string.live_square_tag_index_page), 1);
            LiveSquareTagsData.ResultEntity myCollectionTagEntity
                    = new LiveSquareTagsData.ResultEntity(MY_COLLECTON_TAG_ID, getResources().getString(R.string.live_square_tag_my_collect), 2);
            mManualAddTagList.add(indexTagEntity);
            mManualAddTagList.add(myCollectionTagEntity);
        } else {
            LiveSquareTagsData.ResultEntity indexTagEntity
                    = new LiveSquareTagsData.ResultEntity(-1L, getResources().getString(R.string.live_square_tag_index_page), 1);
            mManualAddTagList.add(indexTagEntity);
        }

        mTab3OliveLiveFragmentAction = new Tab3OliveLiveFragmentAction();

        // 获取View
        mDownArrowImageView = (ImageView) fragmentView.findViewById(R.id.live_square_title_dropbox_open_down_arrow_iv);
        mDownArrowImageView.setOnClickListener(this);
        mTitlesDropboxViewGroup = (ViewGroup) fragmentView.findViewById(R.id.live_square_title_dropbox_out_ll);
        mTitlesDropboxEmptyArea = (ViewGroup) fragmentView.findViewById(R.id.live_square_title_dropbox_empty_fl);
        mTitlesDropboxEmptyArea.setOnClickListener(this);
        mTagFlowLayout = (TagFlowLayout) fragmentView.findViewById(R.id.id_flowlayout);
        mViewPager = (ViewPager) fragmentView.findViewById(R.id.live_square_viewpager);
        mLiveThemesTabLayout = (TabLayout) fragmentView.findViewById(R.id.live_square_title_tl);

        // 设置TabLayout滑动样式
        mLiveThemesTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mLiveThemesTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Adapters are created only when the tags arrive, so until then the pager, tabs and
        // drop-down are empty and showLoading covers the content.
        getLiveSquareTags();
        return result;
    }

    /**
     * Maps the ViewPager's current page to its tag id through themeTagsList; any failure, such as
     * an index past the end of an empty list before tags load, yields null.
     */
    public Long getCurrentSelectedThemeTagId() {
        Long currentSelectedThemeTagId;
        try {
            int currentSelectedIndex = mViewPager.getCurrentItem();
            LiveSquareTagsData.ResultEntity currentSelectedTagData = themeTagsList.get(currentSelectedIndex);
            currentSelectedThemeTagId = currentSelectedTagData.getId();
        } catch (Exception e) {
            currentSelectedThemeTagId = null;
        }
        return currentSelectedThemeTagId;
    }

    /**
     * Kept per instance, so the location error dialog is shown at most once for each fragment
     * object.
     */
    private boolean getLocationFailedShowedOnce = false;

    /**
     * Runs again on every tag load and logged-out refresh, rebuilding both adapters from
     * themeTagsList; drop-down positions and page positions match because both adapters use that
     * list in the same order.
     */
    private void initMainViewPagerAdapter() {
        // 标签下拉栏的适配器和点击事件
        mTagsFlowLayoutAdapter = new TagAdapter<LiveSquareTagsData.ResultEntity>(themeTagsList) {
            @Override
            public View getView(FlowLayout parent, int position, LiveSquareTagsData.ResultEntity tagEntity) {
                TextView tagTextView = (TextView) LayoutInflater.from(getContext())
                        .inflate(R.layout.item_live_square_dropbox_title_tv, mTagFlowLayout, false);
                tagTextView.setText(tagEntity.getTagName());
                return tagTextView;
            }
        };
        mTagFlowLayout.setAdapter(mTagsFlowLayoutAdapter);
        mTagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // 改变标签的颜色并切换到对应页面
                setDropboxFlowLayoutClickedItem(view, position, parent);
                // The drop-down closes after a pick; setDropboxFlowLayoutClickedItem has already
                // moved the pager.
                toggleDropboxByChangeDropboxVisibility();
                return true;
            }
        });

        // 直播的主要ViewPager的适配器
        mPagerAdapter = new LiveSquareTabPagerAdapter(getContext(), getChildFragmentManager(), themeTagsList);
        mViewPager.setAdapter(mPagerAdapter);
        // Clearing first keeps repeated calls from stacking listeners, which would recolor and
        // look up the location several times per swipe.
        mViewPager.clearOnPageChangeListeners();

        // 监听ViewPage的滑动
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mLiveThemesTabLayout));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 改变标签的颜色并同步TabLayout的选中项
                View tagView = ((TagView) mTagFlowLayout.getChildAt(position)).getTagView();
                setDropboxFlowLayoutClickedItem(tagView, position, mTagFlowLayout);
                setTabLayoutSelectedAtIndex(position);
                String tagName = null;
                try {
                    tagName = themeTagsList.get(position).getTagName();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only the tag whose name equals this fixed string triggers a location lookup.
                if (null != tagName && "离我最近".equals(tagName)) {
                    // 得到用户位置
                    double[] location = LocationUtil.getLocation(CamApplication.Instance());
                    // A location of exactly (0,0) is treated as a failure. The dialog appears only
                    // the first time; a (0,0) location is never stored.
                    if (location[0] == 0 && location[1] == 0 && !getLocationFailedShowedOnce) {
                        getLocationFailedShowedOnce = true;
                        final NormalAlertDialog mNormalAlertDialog = new NormalAlertDialog();
                        mNormalAlertDialog.setNormalAlertDialog(R.string.adddevice_locationerror_title, R.string.adddevice_locationerror_detail,
                                R.string.dialog_confim, new NormalAlertDialog.OnNormalAlertListener() {

                                    @Override
                                    public void onNormalAlertComplete() {
                                        mNormalAlertDialog.dismiss();
                                    }
                                });
                        FragmentTransaction transaction = mBaseActivity.getSupportFragmentManager().beginTransaction();

                        transaction.add(mNormalAlertDialog, "locationerrorDialog");
                        // commitAllowingStateLoss lets the dialog be added even after the host has
                        // saved its state, where commit would throw.
                        transaction.commitAllowingStateLoss();
                    } else if (location[0] != 0 || location[1] != 0) {
                        // Any non-zero reading is stored on the session each time this tag is
                        // selected, even if an earlier reading failed.
                        GlobalSessionManager.getInstance().setUserLocation(location);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // setupWithViewPager recreates the tabs from the adapter, so callers attach their custom
        // tab views only after this method returns.
        mLiveThemesTabLayout.setupWithViewPager(mViewPager);

        // 默认加载的Fragment数量
        mViewPager.setOffscreenPageLimit(1);
    }

    /**
     * 切换到事件中标签Id所对应的页面
     *
     * @param event LiveSquareFragmentSwitchEvent
     */
    public void onEvent(LiveSquareFragmentSwitchEvent event) {
        // A linear search for the first tag with this id; an unknown id leaves the current page
        // unchanged.
        long targetTagId = event.getTagId();
        int targetIndex = -1;
        for (LiveSquareTagsData.ResultEntity resultEntity : themeTagsList) {
            if (resultEntity.getId() == targetTagId) {
                targetIndex = themeTagsList.indexOf(resultEntity);
                break;
            }
        }

        if (targetIndex != -1) {
            mViewPager.setCurrentItem(targetIndex);
        }
    }

    public void onEvent(JumpToLiveSquareTagEvent jumpToLiveSquareTagEvent) {
        // Events posted because the login screen appeared are neither applied nor removed by this
        // handler.
        if (!jumpToLiveSquareTagEvent.isPostBecauseOfLoginActivityShow()) {
            Long targetTagId = jumpToLiveSquareTagEvent.getTagId();
            if (targetTagId != null) {
                int targetIndex = -1;
                for (LiveSquareTagsData.ResultEntity resultEntity : themeTagsList) {
                    if (resultEntity.getId() == targetTagId) {
                        targetIndex = themeTagsList.indexOf(resultEntity);
                        break;
                    }
                }
                if (targetIndex != -1) {
                    mViewPager.setCurrentItem(targetIndex);
                }
            }
            // Removing the sticky copy stops the tag-load and refresh handlers, which read it with
            // getStickyEvent, from applying the same jump again.
            EventBus.getDefault().removeStickyEvent(JumpToLiveSquareTagEvent.class);
        }
    }

    public void onEvent(RefreshActivityOrFragmentEvent refreshActivityOrFragmentEvent) {
        // Only a logged-out refresh that is not caused by that error code and not for a
        // housekeeper removes the collection tag; every other case returns before anything is
        // rebuilt.
        if (GlobalSessionManager.getInstance().isLogined() || refreshActivityOrFragmentEvent.isPostBecauseOfError1220030() || ClientNonceUtil.checkIsHousekeeper()) {
            // 仍处于登录状态时不对标签进行移除
            return;
        } else {
            // 如果处于退出状态，删除我的收藏标签
            synchronized (mManualAddTagList) {
                // Breaking right after remove ends the for-each before its iterator sees the
                // change, which would otherwise throw ConcurrentModificationException; the loop
                // over themeTagsList below relies on the same break.
                for (LiveSquareTagsData.ResultEntity resultEntity : mManualAddTagList) {
                    if (resultEntity.getId() == MY_COLLECTON_TAG_ID) {
                        mManualAddTagList.remove(resultEntity);
                        break;
                    }
                }
            }
            synchronized (themeTagsList) {
                for (LiveSquareTagsData.ResultEntity resultEntity : themeTagsList) {
                    if (resultEntity.getId() == MY_COLLECTON_TAG_ID) {
                        themeTagsList.remove(resultEntity);
                        break;
                    }
                }
            }
        }
        // 对数据进行刷新
        initMainViewPagerAdapter();
        if (mTagsFlowLayoutAdapter != null) {
            mTagsFlowLayoutAdapter.notifyDataChanged();
        }
        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
        }
        for (int i = 0; i < mLiveThemesTabLayout.getTabCount(); i++) {
            mLiveThemesTabLayout.getTabAt(i).setCustomView(mPagerAdapter.getTabView(i));
        }
        // getSelectedTabPosition gives -1 when no tab is selected; getChildAt then returns null,
        // the catch swallows the failure, and setTabLayoutSelectedAtIndex skips -1.
        int selectPosition = mLiveThemesTabLayout.getSelectedTabPosition();
        try {
            TagView tagView = (TagView) mTagFlowLayout.getChildAt(selectPosition);
            TextView tagTextView = (TextView) tagView.getTagView();
            tagTextView.setTextColor(getResources().getColor(R.color.colorOliveGreen));
            setDropboxFlowLayoutClickedItem(tagTextView, selectPosition, mTagFlowLayout);
        } catch (Exception ignore) {

        }
        setTabLayoutSelectedAtIndex(selectPosition);
        // A jump requested before this rebuild is applied now by tag id, then dropped so it runs
        // only once.
        JumpToLiveSquareTagEvent jumpToLiveSquareTagEvent = EventBus.getDefault().getStickyEvent(JumpToLiveSquareTagEvent.class);
        if (null != jumpToLiveSquareTagEvent) {
            Long targetTagId = jumpToLiveSquareTagEvent.getTagId();
            if (targetTagId != null) {
                int targetIndex = -1;
                for (LiveSquareTagsData.ResultEntity resultEntity : themeTagsList) {
                    if (resultEntity.getId() == targetTagId) {
                        targetIndex = themeTagsList.indexOf(resultEntity);
                        break;
                    }
                }
                if (targetIndex != -1) {
                    setTabLayoutSelectedAtIndex(targetIndex);
                }
            }
            EventBus.getDefault().removeStickyEvent(jumpToLiveSquareTagEvent);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters only when still registered, matching the register call in onCreateView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 根据手机的宽度设置Item中卡片的缩放
     */
    private void initRvLiveItemWidthAndHeight() {
        // Example: a 1080 px wide screen gives (1080 - 72) / 2 = 504 px per cover and 504 * 204 /
        // 339 = 303 px high after truncation, keeping a 339:204 shape.
        int screenWidthPx = DeviceUtil.getScreenWidthPx(getContext().getApplicationContext());
        int targetCardWidthPx = (int) ((screenWidthPx - 72.0F) / 2.0F);
        int targetCardHeightPx = (int) (targetCardWidthPx * 204.0F / 339.0F);
        LiveSquareConstants.liveSquareLiveItemCoverImageWidthInPiexl = targetCardWidthPx;
        LiveSquareConstants.liveSquareLiveItemCoverImageHeightInPiexl = targetCardHeightPx;
        // The float cast keeps the ratio fractional; plain integer division would truncate it.
        LiveSquareConstants.ratioOfRealPhoneAndDesignModel = (float) screenWidthPx / LiveSquareConstants.designModelPhoneWidthInPiexl;
    }

    /**
     * 将点击的标签设为选中颜色,并滑动ViewPager到对应页面
     *
     * @param view     TagFlowLayout中点击的标签View
     * @param position TagFlowLayout中点击的View所在的位置
     * @param parent   TagFlowLayout
     */
    private void setDropboxFlowLayoutClickedItem(View view, int position, FlowLayout parent) {
        // Every tag is reset to black before the picked one turns olive green, so only the picked
        // tag shows as selected.
        for (int i = 0; i < parent.getChildCount(); i++) {
            TagView tagView = (TagView) parent.getChildAt(i);
            TextView tagTextView = (TextView) tagView.getTagView();
            tagTextView.setTextColor(getResources().getColor(R.color.colorBlack));
        }
        TextView tagTextView = (TextView) view;
        tagTextView.setTextColor(getResources().getColor(R.color.colorOliveGreen));

        // When this runs from onPageSelected the pager already shows this page, so the call does
        // not report a new selection and the two methods do not loop.
        mViewPager.setCurrentItem(position);

    }

    /**
     * 选中TabLayout中指定位置的Item,并将字体变色
     *
     * @param targetIndex Tab的位置
     */
    private void setTabLayoutSelectedAtIndex(int targetIndex) {
        // -1 means no target and changes nothing; every tab must already carry a custom view
        // holding the title TextView, or the lookup below fails.
        if (targetIndex != -1) {
            mViewPager.setCurrentItem(targetIndex);

            // 重置所有Tab的颜色
            for (int i = 0; i < mLiveThemesTabLayout.getTabCount(); i++) {
                TextView tv1 = (TextView) mLiveThemesTabLayout.getTabAt(i).getCustomView().findViewById(R.id.live_square_tablayout_title_tv);
                tv1.setTextColor(getResources().getColor(R.color.colorBlack));
            }
            TabLayout.Tab targetTab = mLiveThemesTabLayout.getTabAt(targetIndex);
            // getTabAt returns null for an index outside the tabs, so only a real tab is colored.
            if (targetTab != null) {
                TextView targetTabTitleTv = (TextView) targetTab.getCustomView().findViewById(R.id.live_square_tablayout_title_tv);
                targetTabTitleTv.setTextColor(getResources().getColor(R.color.colorOliveGreen));
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_square_title_dropbox_open_down_arrow_iv:
                toggleDropboxByChangeDropboxVisibility();
                break;
            case R.id.live_square_title_dropbox_empty_fl:
                toggleDropboxByChangeDropboxVisibility();
                break;
        }
    }

    /**
     * Both animations are loaded fresh on each toggle; only the closing one needs a listener.
     */
    private void toggleDropboxByChangeDropboxVisibility() {
        Animation inDown = AnimationUtils.loadAnimation(getContext(), R.anim.anim_live_square_dropbox_down);
        Animation outUp = AnimationUtils.loadAnimation(getContext(), R.anim.anim_live_square_dropbox_up);
        outUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding waits for the end so the drop-down stays on screen while it slides up.
                mTitlesDropboxViewGroup.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (mTitlesDropboxViewGroup.getVisibility() == View.VISIBLE) {
            mTagFlowLayout.startAnimation(outUp);
        } else {
            mTagFlowLayout.startAnimation(inDown);
            // Opening sets VISIBLE at once so the slide-down animation can be seen.
            mTitlesDropboxViewGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 取消所有网络请求
        mTab3OliveLiveFragmentAction.cancelAllRequest();

    }

    /**
     * Loads the server tags: success rebuilds every view and shows the content, failure shows the
     * two-line tip that retries on tap.
     */
    private void getLiveSquareTags() {
        showLoading();
        mTab3OliveLiveFragmentAction.getLiveSquareTags(new CommonResponseListener<LiveSquareTagsData>() {
            @Override
            public void onSuccessListener(LiveSquareTagsData response) {
                synchronized (themeTagsList) {
                    themeTagsList.clear();
                    themeTagsList.addAll(response.getResult().getList());
                    // After sorting, the first entry holds the smallest orderNo, which is read
                    // next. An empty list from the server keeps the first local tag's orderNo.
                    Collections.sort(themeTagsList, new Comparator<LiveSquareTagsData.ResultEntity>() {
                        @Override
                        public int compare(LiveSquareTagsData.ResultEntity o1, LiveSquareTagsData.ResultEntity o2) {
                            return o1.getOrderNo() - o2.getOrderNo();
                        }
                    });

                    // 修改其他标签的数据
                    int orderNoBeforeIndex = themeTagsList.isEmpty()
                            ? mManualAddTagList.get(0).getOrderNo() : themeTagsList.get(0).getOrderNo();
                    // Example: server orderNos 3, 5, 7 with two local tags become 5, 7, 9, while
                    // the loop below gives the index and collection tags 3 and 4.
                    for (LiveSquareTagsData.ResultEntity resultEntity : themeTagsList) {
                        resultEntity.setOrderNo(resultEntity.getOrderNo() + mManualAddTagList.size());
                    }

                    // 添加首页等标签
                    for (int i = 0; i < mManualAddTagList.size(); i++) {
                        LiveSquareTagsData.ResultEntity resultEntity = mManualAddTagList.get(i);
                        resultEntity.setOrderNo(orderNoBeforeIndex + i);
                        // Inserting at i keeps the local tags first and in their list order, so
                        // page 0 is always the index tag.
                        themeTagsList.add(i, resultEntity);
                    }

                    // 执行初始化方法
                    initMainViewPagerAdapter();
                    // The adapters were just built from the full list; notifying them makes the
                    // drop-down and pager redraw with it.
                    mTagsFlowLayoutAdapter.notifyDataChanged();
                    mPagerAdapter.notifyDataSetChanged();
                    for (int i = 0; i < mLiveThemesTabLayout.getTabCount(); i++) {
                        mLiveThemesTabLayout.getTabAt(i).setCustomView(mPagerAdapter.getTabView(i));
                    }
                    int selectPosition = mLiveThemesTabLayout.getSelectedTabPosition();
                    // The drop-down must already have a child at the selected tab position here,
                    // since this cast and the getTagView call are not guarded.
                    TagView tagView = (TagView) mTagFlowLayout.getChildAt(selectPosition);
                    TextView tagTextView = (TextView) tagView.getTagView();
                    tagTextView.setTextColor(getResources().getColor(R.color.colorOliveGreen));
                    setDropboxFlowLayoutClickedItem(tagTextView, selectPosition, mTagFlowLayout);
                    setTabLayoutSelectedAtIndex(selectPosition);
                    // A jump requested before the tags arrived is applied now by tag id, then
                    // removed so later refreshes skip it.
                    JumpToLiveSquareTagEvent jumpToLiveSquareTagEvent = EventBus.getDefault().getStickyEvent(JumpToLiveSquareTagEvent.class);
                    if (null != jumpToLiveSquareTagEvent) {
                        Long targetTagId = jumpToLiveSquareTagEvent.getTagId();
                        if (targetTagId != null) {
                            int targetIndex = -1;
                            for (LiveSquareTagsData.ResultEntity resultEntity : themeTagsList) {
                                if (resultEntity.getId() == targetTagId) {
                                    targetIndex = themeTagsList.indexOf(resultEntity);
                                    break;
                                }
                            }
                            if (targetIndex != -1) {
                                setTabLayoutSelectedAtIndex(targetIndex);
                            }
                        }
                        EventBus.getDefault().removeStickyEvent(jumpToLiveSquareTagEvent);
                    }
                }
                // The content is shown only after the lists and views are fully rebuilt.
                showContentView(null);
            }

            @Override
            public void onFailedListener(VolleyError error) {
                error.printStackTrace();
                // The tip replaces the content; tapping it repeats the whole load, starting again
                // with showLoading.
                showViewType(BaseFragmentShowType.CUSTOM_EMPTY_STATE_MESSAGE, loadingFailTwoLinesTipView, null, null);
                loadingFailTwoLinesTipView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getLiveSquareTags();
                    }
                });
                // The user also gets a toast with the message derived from the Volley error.
                String errorMsg = ErrorProcessor.getErrorMsg(error);
                ToastUtil.showToast(getContext(), errorMsg);
            }
        });
    }
}
