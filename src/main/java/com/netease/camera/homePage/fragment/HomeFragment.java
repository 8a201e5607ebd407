/*
 * Home tab fragment that lists the signed-in user's cameras and camera groups, with
 * pull-to-refresh and load-more paging, and shows a login prompt when nobody is signed in. A
 * refresh resets offset and limit and calls getCameList, which fetches groups plus the first page
 * of ungrouped cameras and rebuilds the adapter through insertHeader and camListReplace. Load-more
 * advances offset and calls getGroupCamList, which appends cameras to the same adapter. EventBus
 * events for refresh, login state, device deletion and renaming feed into the same paging fields.
 * Those fields decide whether more pages exist and whether adding a device first shows a dialog.
 */
package com.netease.camera.homePage.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.netease.camera.R;
import com.netease.camera.cameraRelated.personalCamera.activity.PersonalCameraActivity;
import com.netease.camera.cameraRelated.shareCamera.activity.ShareCameraActivity;
import com.netease.camera.deviceSetting.event.DeviceDeletedEvent;
import com.netease.camera.deviceSetting.event.DeviceNameChangedEvent;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.activity.BuyCameraWebActivity;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.dialog.NormalAlertDialog;
import com.netease.camera.global.fragment.BaseFragment;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.manager.SquareLinkManager;
import com.netease.camera.global.preference.CommonPrefeHelper;
import com.netease.camera.global.util.ClientNonceUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.refresh.BGARefreshLayout;
import com.netease.camera.homePage.action.HomeAction;
import com.netease.camera.homePage.activity.GroupCamsActivity;
import com.netease.camera.homePage.activity.PrivateCameraSearchActivity;
import com.netease.camera.homePage.adapter.HomeAdapter;
import com.netease.camera.homePage.datainfo.CamerasEntity;
import com.netease.camera.homePage.datainfo.GlobeSwitchData;
import com.netease.camera.homePage.datainfo.GroupCamsData;
import com.netease.camera.homePage.datainfo.GroupsData;
import com.netease.camera.homePage.datainfo.UserConfig;
import com.netease.camera.homePage.event.RefreshEvent;
import com.netease.camera.loginRegister.activity.login.LoginBaseActivity;
import com.netease.camera.loginRegister.event.RefreshActivityOrFragmentEvent;
import com.netease.camera.qrCodeCapture.activity.CaptureActivity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * The fragment is its own click listener, refresh delegate for all three refresh layouts, and
 * adapter item listener, so each of those callbacks runs here.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate, HomeAdapter.OnItemClickListener {
    /**
     * Only the main refresh layout's list. The error and empty layouts hold no adapter.
     */
    private RecyclerView mHomeRecycleView;
    private HomeAction mHomeAction;
    private HomeAdapter mHomeAdapter;
    private TabHomeActivity mHomeActivity;
    private Button mNotLoginedClickToLoginButton;
    private Button mNotLoginedBuyOliveCameraButton;
    private Button mAddButton;
    private Button mBuyButton;
    /**
     * Index of the first item in the page being requested. It is reset to 0 on every refresh and
     * moved forward by limit on each load-more.
     */
    private int offset = 0;
    /**
     * Page size for the next request. It is 10 except on the last page, where
     * onBGARefreshLayoutBeginLoadingMore shrinks it to the remaining count.
     */
    private int limit = 10;
    /**
     * Server-reported item count from the latest list response. Paging uses it, and
     * launchAddDevice checks it for the zero-camera case.
     */
    private int total = 0;
    /**
     * True while total - offset - limit is still positive, meaning items remain beyond the current
     * page.
     */
    private Boolean showLoadMore = false;
    /**
     * Set once any getGroups call has succeeded. The failure path uses it to decide whether
     * existing content can stay on screen.
     */
    private boolean isListLoad = false;
    /**
     * Only one of these three layouts is visible at a time: content, error or empty. The
     * view-switching code keeps the other two GONE.
     */
    private BGARefreshLayout mHomeRefreshLayout, mHomeErrorRefreshLayout, mEmptyRefreshLayout;


    /**
     * Last successful groups response. The failure handler in getCameList reads it to see whether
     * cameras or groups are already on screen.
     */
    private GroupsData mGroupsData;


    /**
     * The host must be a TabHomeActivity, because the fragment calls its tracking methods and
     * passes it to HomeAction, the adapter and activity launchers. Any other host throws
     * RuntimeException at attach time.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TabHomeActivity) {
            mHomeActivity = (TabHomeActivity) context;
        } else {
            throw new RuntimeException("MessageFragment Attach Context error");
        }
    }

    /**
     * Drops the activity reference so the fragment does not keep the activity after it detaches.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mHomeActivity = null;
    }

    /**
     * Inflates both the content layout and the not-logged-in layout and hands both to the base
     * fragment. Then, based on the current session, it chooses which one to show.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        showToolBar(true);
        setToolBarPadding();
        setToolbarTitle(R.string.app_name);

        setToolBarRightImage(R.drawable.toolbar_add);
        showToolBarRightImageBtn(true);

        setToolBarLeftImage(R.drawable.search_private_camera_home_left_icon);
        showToolBarLeftImageBtn(true);

        // Both views are inflated up front so login-state events can switch between them later
        // without inflating again.
        View contentView = inflater.inflate(R.layout.activity_home, container, false);
        View notLoginedView = inflater.inflate(R.layout.fragment_my_cameras_not_logined, container, false);
        showViewType(BaseFragmentShowType.CUSTOM_VIEW, contentView, null, null);
        showViewType(BaseFragmentShowType.LOGIN_PROMPT, notLoginedView, null, null);

        // HomeAction is created before the network calls below and before the refresh is started,
        // because all of them go through it.
        mHomeAction = new HomeAction(mHomeActivity);

        // Registration here pairs with unregister in onDestroyView. greenrobot EventBus then
        // delivers events to the onEvent methods by their parameter type.
        EventBus.getDefault().register(this);

        mAddButton = (Button) contentView.findViewById(R.id.home_add_button);
        mAddButton.setOnClickListener(this);

        mBuyButton = (Button) contentView.findViewById(R.id.home_buy_button);
        mBuyButton.setOnClickListener(this);

        mHomeRefreshLayout = (BGARefreshLayout) contentView.findViewById(R.id.home_refreshlayout);
        // The delegate is set before beginRefreshing, so the refresh callback that loads page one
        // has a target.
        mHomeRefreshLayout.setDelegate(this);

        mHomeRefreshLayout.beginRefreshing();

        mHomeErrorRefreshLayout = (BGARefreshLayout) contentView.findViewById(R.id.home_errorrefreshlayout);
        mHomeErrorRefreshLayout.setDelegate(this);

        mEmptyRefreshLayout = (BGARefreshLayout) contentView.findViewById(R.id.home_emptyrefreshlayout);
        mEmptyRefreshLayout.setDelegate(this);


        mHomeRecycleView = (RecyclerView) contentView.findViewById(R.id.home_recycleview);
        mHomeRecycleView.setLayoutManager(new LinearLayoutManager(mHomeActivity));
        mHomeAdapter = new HomeAdapter(mHomeActivity, (CamApplication) getActivity().getApplication());
        mHomeAdapter.setmOnItemClickListener(this);
        mHomeRecycleView.setAdapter(mHomeAdapter);
        // Glide image requests are paused while the list scrolls or flings and resumed when it
        // settles, so loads do not compete with scrolling. Any scroll also turns off the adapter's
        // animate flag.
        mHomeRecycleView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mHomeAdapter.setAnimate(false);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(mHomeActivity).resumeRequests();
                } else {
                    Glide.with(mHomeActivity).pauseRequests();
                }
            }
        });
        // Both config requests are fire-and-forget. Their results go to preferences and the
        // session manager, not to this screen.
        getGlobeSwitch();
        getUserConfig();

        mNotLoginedClickToLoginButton = (Button) notLoginedView.findViewById(R.id.fragment_not_login_jump_to_login_or_register_btn);
        mNotLoginedBuyOliveCameraButton = (Button) notLoginedView.findViewById(R.id.fragment_not_login_jump_to_buy_btn);
        mNotLoginedClickToLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginBaseActivity.startLoginActivity(getContext(), false, false, mHomeActivity);
            }
        });

        mNotLoginedBuyOliveCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This tap is tracked as clickTobuy. onBuyOliveCamClicked then tracks
                // buyNowButtons as well, so a tap records two events.
                Map<String, String> map = new HashMap<>();
                map.put("ifOwner", TrackInfo.getIfOwner());
                mHomeActivity.trackEventWithOpenIDAndTime("clickTobuy", "order", map);
                onBuyOliveCamClicked();

            }
        });

        // The login state is checked twice with the same condition: once to choose the content or
        // login view, and once to show or hide the search button.
        if (GlobalSessionManager.getInstance().isLogined()) {
            showContentView(null);
        } else {

            showLoginPromptView(null);

        }
        if (GlobalSessionManager.getInstance().isLogined()) {
            showToolBarLeftImageBtn(true);
        } else {
            showToolBarLeftImageBtn(false);
        }

        return rootView;
    }


    /**
     * Opens the purchase page when SquareLinkManager has a goods link cached. If the link is null,
     * it shows a try-later toast and starts a server refresh so a later tap can succeed.
     */
    private void onBuyOliveCamClicked() {
        Map<String, String> map = new HashMap<>();
        map.put("ifOwner", TrackInfo.getIfOwner());
        ((BaseActivity) getActivity()).trackEventWithOpenIDAndTime("buyNowButtons", "order", map);
        String link = SquareLinkManager.getInstance().getGoods();
        if (link != null) {
            BuyCameraWebActivity.launchWebActivity(mHomeActivity, link, R.string.home_buycamera_title);
        } else {
            ToastUtil.showShortToast(CamApplication.Instance(), CamApplication.Instance().getString(R.string.getting_data_from_server_try_later));
            SquareLinkManager.getInstance().refreshDataFromServer();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Unregistering here matches the register call in onCreateView, so events stop once the views
     * they touch are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Cancels outstanding HomeAction requests so their callbacks do not run after the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHomeAction != null) {
            mHomeAction.canclRequest();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears Glide's memory cache whenever the tab goes into the background.
        Glide.get(mHomeActivity).clearMemory();
    }

    /**
     * Saves the server's auto and manual switch values to preferences, but only when the response
     * message is exactly "success". Failures are ignored.
     */
    private void getGlobeSwitch() {
        mHomeAction.getGlobeSwitch(new CommonResponseListener<GlobeSwitchData>() {
            @Override
            public void onSuccessListener(GlobeSwitchData globeSwitchData) {
                if (globeSwitchData.getMessage().equals("success")) {
                    CommonPrefeHelper.putAutoSwitch(mHomeActivity, globeSwitchData.getResult().getAUTO_SWITCH());
                    CommonPrefeHelper.putHandSwitch(mHomeActivity, globeSwitchData.getResult().getHAND_SWITCH());
                }
            }

            @Override
            public void onFailedListener(VolleyError volleyError) {

            }
        });
    }

    /**
     * Copies the data-free flag into the session manager when the message is "success". A failed
     * request leaves the earlier value in place.
     */
    private void getUserConfig() {
        mHomeAction.getUserConfig(new CommonResponseListener<UserConfig>() {
            @Override
            public void onSuccessListener(UserConfig userConfig) {
                if (userConfig.getMessage().equals("success")) {
                    GlobalSessionManager.getInstance().setFreeSwitch(userConfig.getResult().getIsDataFree());
                }
            }

            @Override
            public void onFailedListener(VolleyError volleyError) {

            }
        });
    }

    /**
     * Loads the first page of the list. When nobody is signed in, it only stops any running
     * refresh animation. Exceptions from endRefreshing are swallowed so a logged-out refresh
     * cannot crash.
     */
    private void getCameList() {
        if (!GlobalSessionManager.getInstance().isLogined()) {
            try {
                mHomeRefreshLayout.endRefreshing();
                mHomeErrorRefreshLayout.endRefreshing();
                mEmptyRefreshLayout.endRefreshing();
            } catch (Exception e) {

            }
        } else {
            // On success, all three layouts stop refreshing, total and showLoadMore are set from
            // the ungrouped-camera total, and the adapter is rebuilt. Example: total 8 with offset
            // 0 and limit 10 gives 8 - 0 - 10 = -2, so load-more is off.
            mHomeAction.getGroups(limit, offset, new CommonResponseListener<GroupsData>() {
                @Override
                public void onSuccessListener(GroupsData groupsData) {
                    mHomeRefreshLayout.endRefreshing();
                    mHomeErrorRefreshLayout.endRefreshing();
                    mEmptyRefreshLayout.endRefreshing();
                    isListLoad = true;
                    total = groupsData.getResult().getUngroupTotal();
                    showLoadMore = groupsData.getResult().getUngroupTotal() - offset - limit > 0;
                    insertHeader(groupsData);
                }

                @Override
                public void onFailedListener(VolleyError volleyError) {
                    mHomeRefreshLayout.endRefreshing();
                    mHomeErrorRefreshLayout.endRefreshing();
                    mEmptyRefreshLayout.endRefreshing();
                    // show the error layout only when nothing has been loaded yet
                    if ((isListLoad && ((mGroupsData.getResult().getUngroupCameras() != null && mGroupsData.getResult().getUngroupCameras().size() != 0) || (mGroupsData.getResult().getGroups() != null && mGroupsData.getResult().getGroups().size() != 0)))) {

                    } else {
                        // Reached when nothing has loaded yet, or the last loaded result had no
                        // cameras and no groups. The error layout then replaces the content and
                        // empty layouts.
                        mHomeRefreshLayout.setVisibility(View.GONE);
                        mHomeErrorRefreshLayout.setVisibility(View.VISIBLE);
                        mEmptyRefreshLayout.setVisibility(View.GONE);
                    }
                    // The error toast is shown on every failure, whether or not the layouts were
                    // switched.
                    String errorMsg = ErrorProcessor.getErrorMsg(volleyError);
                    ToastUtil.showToast(mHomeActivity, errorMsg);
                }
            });
        }
    }

    /**
     * Fetches the next page for group id 0L using the offset and limit set by load-more. Each
     * camera is appended to the adapter, and the list is redrawn once after the loop.
     */
    private void getGroupCamList() {
        mHomeAction.getGroupCams(0L, limit, offset, new CommonResponseListener<GroupCamsData>() {
            @Override
            public void onSuccessListener(GroupCamsData groupCamsData) {
                // Example: total 25, offset 10, limit 10 gives 25 - 10 - 10 = 5, so showLoadMore
                // stays true for one more page.
                total = groupCamsData.getTotal();
                showLoadMore = groupCamsData.getTotal() - offset - limit > 0;
                if (groupCamsData.getResult().size() > 0) {
                    for (CamerasEntity camerasEntity : groupCamsData.getResult()) {
                        mHomeAdapter.inset(camerasEntity);
                    }
                    mHomeAdapter.updateItems();
                }
                // Both refreshing and load-more are ended because this call can finish while
                // either state is active on the main layout.
                mHomeRefreshLayout.endRefreshing();
                mHomeRefreshLayout.endLoadingMore();
            }

            @Override
            public void onFailedListener(VolleyError volleyError) {
                String errorMsg = ErrorProcessor.getErrorMsg(volleyError);
                ToastUtil.showShortToast(mHomeActivity, errorMsg);
                // The failed page is asked for again on the next load-more; a refresh in between
                // has already reset the offset to 0.
                offset = Math.max(0, offset - limit);
                mHomeRefreshLayout.endRefreshing();
                mHomeRefreshLayout.endLoadingMore();
            }
        });
    }


    /**
     * The toolbar add icon leads to the same add-device flow as the add button, but without a
     * tracking event.
     */
    @Override
    public void onToolbarRightViewClick(View view) {
        launchAddDevice(view);
    }

    /**
     * The left toolbar button opens private camera search when signed in. Otherwise it sends the
     * user to login.
     */
    @Override
    public void onToolbarLeftViewClick(View view) {
        if (!GlobalSessionManager.getInstance().isLogined()) {
            LoginBaseActivity.startLoginActivity(getContext(), false, false, mHomeActivity);
        } else {
            startActivity(new Intent(getContext(), PrivateCameraSearchActivity.class));
        }

    }

    /**
     * The list is always replaced with camListReplace whether or not earlier data exists. The new
     * response is then kept in mGroupsData for the failure check in getCameList.
     */
    private void insertHeader(GroupsData groupsData) {
        if (mGroupsData != null) {
            camListReplace(groupsData);
        } else {
            camListReplace(groupsData);
        }
        mGroupsData = groupsData;


    }

    /**
     * Rebuilds the adapter from scratch. If both groups and ungrouped cameras are null or empty,
     * the empty layout is shown and the owner flag is set to 0. Otherwise ungrouped cameras are
     * inserted before groups, the list is redrawn once, the content layout is shown and the flag
     * is set to 1.
     */
    private void camListReplace(GroupsData groupsData) {
        mHomeAdapter.clear();
        if ((groupsData.getResult().getGroups() == null || groupsData.getResult().getGroups().size() == 0) && (groupsData.getResult().getUngroupCameras() == null || groupsData.getResult().getUngroupCameras().size() == 0)) {
            mEmptyRefreshLayout.setVisibility(View.VISIBLE);
            mHomeRefreshLayout.setVisibility(View.GONE);
            mHomeErrorRefreshLayout.setVisibility(View.GONE);
            TrackInfo.setIfOwner(0);
        } else {
            if (groupsData.getResult().getUngroupCameras() != null) {
                for (CamerasEntity camerasEntity : groupsData.getResult().getUngroupCameras()) {
                    mHomeAdapter.inset(camerasEntity);
                }
            }
            if (!(groupsData.getResult().getGroups() == null || groupsData.getResult().getGroups().size() == 0)) {
                for (GroupsData.ResultEntity.GroupsEntity groupsEntity : groupsData.getResult().getGroups()) {
                    mHomeAdapter.insetGroup(groupsEntity);
                }
            }
            mHomeAdapter.updateItems();
            mHomeRefreshLayout.setVisibility(View.VISIBLE);
            mHomeErrorRefreshLayout.setVisibility(View.GONE);
            mEmptyRefreshLayout.setVisibility(View.GONE);
            TrackInfo.setIfOwner(1);
        }
    }


    /**
     * Only events whose flag is true trigger a reload. Other refresh events are ignored.
     */
    public void onEvent(RefreshEvent refreshEvent) {
        if (refreshEvent.getIsRefresh()) {
            // Resets paging and reloads from the first page, since the whole list is replaced.
            offset = 0;
            limit = 10;
            getCameList();
        }
    }

    /**
     * Handles a login-state change. It cancels pending requests and stops refreshing and load-more
     * on all three layouts. It shows the search button when signed in, or the login prompt with
     * the button hidden when signed out.
     */
    public void onEvent(RefreshActivityOrFragmentEvent refreshActivityOrFragmentEvent) {
        mHomeAction.canclRequest();
        mHomeRefreshLayout.endRefreshing();
        mEmptyRefreshLayout.endRefreshing();
        mHomeErrorRefreshLayout.endRefreshing();
        mHomeRefreshLayout.endLoadingMore();
        mEmptyRefreshLayout.endLoadingMore();
        mHomeErrorRefreshLayout.endLoadingMore();
        if (GlobalSessionManager.getInstance().isLogined()) {
            showToolBarLeftImageBtn(true);
        } else {
            showLoginPromptView(null);
            mHomeRefreshLayout.endRefreshing();
            mEmptyRefreshLayout.endRefreshing();
            mHomeErrorRefreshLayout.endRefreshing();
            showToolBarLeftImageBtn(false);
        }
    }

    public void onEvent(DeviceDeletedEvent deviceDeletedEvent) {
        // Like RefreshEvent, this resets paging and reloads from the first page.
        offset = 0;
        limit = 10;
        getCameList();
    }

    /**
     * Renames the matching item in the adapter directly, without a network reload.
     */
    public void onEvent(DeviceNameChangedEvent deviceNameEvent){
        mHomeAdapter.updateName(deviceNameEvent.getDeviceName(), deviceNameEvent.getDeviceId());
    }

    /**
     * For a housekeeper account whose last list had a total of 0, a confirm dialog is shown first
     * and the scanner opens only after confirmation. Otherwise the scanner opens right away.
     */
    private void launchAddDevice(final View view) {
        if (ClientNonceUtil.checkIsHousekeeper() && total == 0) {
            final NormalAlertDialog mNormalAlertDialog = new NormalAlertDialog();
            mNormalAlertDialog.setNormalAlertDialog(R.string.olivecam_house_add_camzero_title, R.string.olivecam_house_add_camzero_detail, R.string.dialog_confim, new NormalAlertDialog.OnNormalAlertListener() {
                @Override
                public void onNormalAlertComplete() {
                    mNormalAlertDialog.dismiss();
                    // The scanner gets the on-screen point at the tapped view's horizontal centre
                    // and top edge. Example: a view at x = 900 with width 120 passes x = 960.
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    location[0] = location[0] + view.getWidth() / 2;
                    CaptureActivity.launch(mHomeActivity, location);
                    // Passing 0, 0 turns off the activity transition animation when the scanner
                    // opens.
                    mHomeActivity.overridePendingTransition(0, 0);
                }
            });
            mNormalAlertDialog.setIsBack(false);
            android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(mNormalAlertDialog, "mNormalAlertDialog");
            // commitAllowingStateLoss lets the dialog be added even after the activity has saved
            // its state. In that case the dialog may not be restored.
            transaction.commitAllowingStateLoss();
        } else {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            location[0] = location[0] + view.getWidth() / 2;
            CaptureActivity.launch(mHomeActivity, location);
            mHomeActivity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Each handled button records a tracking event tagged with the current owner flag before it
     * acts. Only home_add_button and home_buy_button are registered in onCreateView.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_add_camera_ll:
                Map<String, String> addDeviceMap = new HashMap<>();
                addDeviceMap.put("ifOwner", TrackInfo.getIfOwner());
                mHomeActivity.trackEventWithOpenIDAndTime("addDevice", "add", addDeviceMap);
                launchAddDevice(view);
                break;
            case R.id.home_buy_button:
                Map<String, String> buyNowBtnMap = new HashMap<>();
                buyNowBtnMap.put("ifOwner", TrackInfo.getIfOwner());
                // This records buyNowButtons1, and onBuyOliveCamClicked then records buyNowButtons
                // too.
                mHomeActivity.trackEventWithOpenIDAndTime("buyNowButtons1", "order", buyNowBtnMap);
                onBuyOliveCamClicked();
                break;
            case R.id.home_add_button:
                Map<String, String> map = new HashMap<>();
                map.put("ifOwner", TrackInfo.getIfOwner());
                mHomeActivity.trackEventWithOpenIDAndTime("clickcameraSetup", "camConfigAdd", map);

                launchAddDevice(view);
                break;

        }

    }


    /**
     * All three refresh layouts use this callback, so a pull on the content, error or empty view
     * resets paging and reloads page one.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        offset = 0;
        limit = 10;
        getCameList();
    }

    /**
     * Load-more runs only while the content layout is visible. The return value tells the layout
     * whether a load actually started, and the empty and error layouts always get false.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        boolean isNeedLoadData = false;
        if (mHomeRefreshLayout.getVisibility() == View.VISIBLE) {
            if (showLoadMore) {
                // Example: total 25 after page one gives offset 10, limit 10. After that page,
                // offset 20 and limit 25 - 20 = 5. Then 25 - 20 - 5 = 0 turns showLoadMore off.
                offset += limit;
                limit = total - offset <= 10 ? total - offset : 10;
                getGroupCamList();
            } else {
                ToastUtil.showShortToast(mHomeActivity, R.string.live_setting_fansmanager_loadmore_false);
            }
            // The value returned is the showLoadMore flag as it was before the request, because
            // the response has not arrived yet.
            isNeedLoadData = showLoadMore;
        }
        return isNeedLoadData;
    }

    /**
     * Upgraded devices open the personal camera screen, which also receives bindRole and
     * cloudStatus. Other devices open the share camera screen. In both cases a switchStatus of -1
     * is passed as true and any other value as false.
     */
    @Override
    public void onItemClickComplete(String devicdId, String deviceName, int bindRole, int bindStatus, int bindType, String bindCode, boolean isUpgrade, int[] location, boolean deviceOnlineStatus, boolean privateMode, int switchStatus, int cloudStatus, int cloudleftDays) {

        if (isUpgrade) {
            PersonalCameraActivity.launchPersonalCamera(mHomeActivity, devicdId, deviceName, bindRole, bindStatus, bindType, bindCode, deviceOnlineStatus, privateMode, switchStatus == -1 ? true : false, false, cloudStatus);
        } else {
            ShareCameraActivity.launchPersonalCamera(mHomeActivity, devicdId, deviceName, bindStatus, bindType, bindCode, deviceOnlineStatus, privateMode, switchStatus == -1 ? true : false, false);
        }

    }

    /**
     * Opens the group's camera list with the group id and name from the adapter.
     */
    @Override
    public void onGroupClickComplete(long groupId, String groupName) {
        GroupCamsActivity.launchGroupCamsActivity(mHomeActivity, groupId, groupName);
    }
}
