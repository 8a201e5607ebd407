/*
 * Runs the app's home screen: a ViewPager of tab fragments tied to a TabLayout whose tabs use
 * custom views with an icon, a title and a red point. onCreate builds the tab list (camera,
 * messages, square, me; the housekeeper build keeps only camera and me), wires the adapter and the
 * page listeners, and then picks the first tab from the launching intent's deep-link info or
 * "tabIndex" extra. onNewIntent repeats that choice for later intents. setTabSelectedAtIndex is
 * the shared path that moves the pager, repaints every tab and remembers the index that a login
 * restores. Red points come from RedPointManager through the listener interface, and EventBus
 * events rebuild the adapter or the whole screen.
 */
package com.netease.camera.global.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.ThirdPartyShare.ShareManager;
import com.netease.camera.accountCenter.fragment.PersonalCenterFragment;
import com.netease.camera.cameraRelated.personalCamera.activity.PersonalCameraActivity;
import com.netease.camera.cameraRelated.privateCamera.action.PrivateCamAction;
import com.netease.camera.cameraRelated.publicCamera.activity.PublicCameraActivity;
import com.netease.camera.cameraRelated.shareCamera.activity.ShareCameraActivity;
import com.netease.camera.global.actions.LanguageAction;
import com.netease.camera.global.adapter.HomeTabPagerAdapter;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.datainfo.OliveUrlJumpInfo;
import com.netease.camera.global.dialog.NormalAlertDialog;
import com.netease.camera.global.event.JumpToLiveSquareTagEvent;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.manager.SquareLinkManager;
import com.netease.camera.global.preference.PrefeHelper;
import com.netease.camera.global.preference.RegisterLoginPrefeHelper;
import com.netease.camera.global.util.ClientNonceUtil;
import com.netease.camera.global.util.LanguageUtil;
import com.netease.camera.global.util.LocationUtil;
import com.netease.camera.global.util.PermissionUtil;
import com.netease.camera.global.util.StringUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.homePage.datainfo.CamRefreshData;
import com.netease.camera.homePage.event.RefreshEvent;
import com.netease.camera.loginRegister.event.RefreshActivityOrFragmentEvent;
import com.netease.camera.messages.fragment.AlarmMessageFragment;
import com.netease.camera.messages.fragment.MessageFragment;
import com.netease.camera.messages.fragment.OliveCamMessageFragment;
import com.netease.camera.pushNotification.receiver.NotificationReceiver;
import com.netease.camera.redPoint.manager.RedPointManager;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered with RedPointManager in onCreate and removed in onDestroy, so tab badges follow
 * red-point data only while this screen exists.
 */
public class TabHomeActivity extends BaseActivity implements RedPointManager.RedPointDataChangedListener {

    /**
     * Pager position of the message tab when all four tabs are present; setTabSelectedAtIndex
     * casts the fragment at this position to MessageFragment.
     */
    public static final int MESSAGE_FRAGMENT_INDEX = 1;
    public ViewPager mViewPager;
    private final int NUMBER_OF_TABS = 3;
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always count as more than 2000 ms after it.
     */
    private long lastClickTime = 0;
    private TabLayout mTabLayout;
    private HomeTabPagerAdapter mPagerAdapter;
    /**
     * Its order defines the tab positions. The adapter gets this same list, and
     * setTabSelectedAtIndex reads icons from it by position, so list index and tab index must
     * match.
     */
    private List<TabIconAndTitleModel> tabIconAndTitleModelList = new ArrayList<>();
    // 登录成功后所要显示的fragment的position
    private int nextLoginShowPageIndex = 2;

    /**
     * Created in onCreate; jumpToPrivateWatch reads it through a cast, and onDestroy cancels its
     * pending request.
     */
    private PrivateCamAction mPrivateCamAction;

    /**
     * Opens the home screen on a tab with no deep-link info attached.
     */
    public static void launchHomeActivity(Context context, int tabIndex) {
        launchHomeActivity(context, tabIndex, null);
    }

    /**
     * The receiving side checks "deepLinkJumpInfo" first and reads "tabIndex" only when no info is
     * attached, so a given info overrides the tab index.
     */
    public static void launchHomeActivity(Context context, int tabIndex, @Nullable OliveUrlJumpInfo info) {
        Intent intent = new Intent(context, TabHomeActivity.class);
        intent.putExtra("tabIndex", tabIndex);
        if (info != null) {
            intent.putExtra("deepLinkJumpInfo", info);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_host_home);

        // Starts the square link refresh as soon as the home screen is created, before any tab is
        // shown.
        SquareLinkManager.getInstance().refreshDataFromServer();

        mPrivateCamAction = new PrivateCamAction(this);

        // Registered before the tabs are built, so RefreshEvent and RefreshActivityOrFragmentEvent
        // reach this screen from then on; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        // TabLayout初始化
        mTabLayout = (TabLayout) findViewById(R.id.home_tab_layout);
        // Fill gravity with fixed mode makes every tab take an equal share of the bar, with no
        // scrolling.
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        TabIconAndTitleModel tab1IconAndTitleModel = new TabIconAndTitleModel(R.drawable.icon_nav_camera_normal, R.drawable.icon_nav_camera_press, getResources().getString(R.string.tab_home_activity_tab1_title));
        TabIconAndTitleModel tab2IconAndTitleModel = new TabIconAndTitleModel(R.drawable.icon_nav_msg_normal, R.drawable.icon_nav_msg_press, getResources().getString(R.string.tab_home_activity_tab2_title));
        TabIconAndTitleModel tab3IconAndTitleModel = new TabIconAndTitleModel(R.drawable.icon_nav_square_normal, R.drawable.icon_nav_square_press, getResources().getString(R.string.tab_home_activity_tab3_title));
        TabIconAndTitleModel tab4IconAndTitleModel = new TabIconAndTitleModel(R.drawable.icon_nav_me_normal, R.drawable.icon_nav_me_press, getResources().getString(R.string.tab_home_activity_tab4_title));
        // The camera tab is always at position 0 in both builds.
        tabIconAndTitleModelList.add(tab1IconAndTitleModel);

        //如果是管家版，去掉消息页
        if (!ClientNonceUtil.checkIsHousekeeper()) {
            // Message and square tabs exist only outside the housekeeper build, which leaves that
            // build with two tabs: camera at 0 and me at 1.
            tabIconAndTitleModelList.add(tab2IconAndTitleModel);
            tabIconAndTitleModelList.add(tab3IconAndTitleModel);
        }

        // The me tab comes last: position 3 in the full build, position 1 in the housekeeper
        // build.
        tabIconAndTitleModelList.add(tab4IconAndTitleModel);

        // ViewPager初始化
        mViewPager = (ViewPager) findViewById(R.id.home_viewpager);

        // 如果是管家版，限制加载页面的个数
        if(!ClientNonceUtil.checkIsHousekeeper()){
            mViewPager.setOffscreenPageLimit(3);
        }else {
            mViewPager.setOffscreenPageLimit(2);
        }
        mViewPager.setOffscreenPageLimit(3);
        // The adapter gets the activity, the support fragment manager and the tab list, so its
        // page count and tab views follow that list.
        mPagerAdapter = new HomeTabPagerAdapter(this, getSupportFragmentManager(), tabIconAndTitleModelList);
        mViewPager.setAdapter(mPagerAdapter);
        // The adapter is itself a page listener; getCurrentTabIndex reads its getCurrentPageIndex
        // rather than the pager.
        mViewPager.addOnPageChangeListener(mPagerAdapter);
        // Keeps the TabLayout's selected tab and indicator in step when the user swipes the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe goes through the same repaint as a tap, so it also updates the tab index
                // that a login restores.
                setTabSelectedAtIndex(position);
                // Sends one tracking event per position. In the housekeeper build position 1 is
                // the me tab, so case 1 branches on the build; cases 2 and 3 are only reached with
                // four tabs.
                switch (position) {
                    case 0:
                        Map<String, String> videoInfo = new HashMap<String, String>();
                        videoInfo.put("ifOwner", TrackInfo.getIfOwner());
                        trackEventWithOpenIDAndTime("enterPrivateFromHome", "fromHomeToPrivate", videoInfo);
                        break;
                    case 1:
                        if (!ClientNonceUtil.checkIsHousekeeper()) {
                            Map<String, String> videoInfo1 = new HashMap<String, String>();
                            videoInfo1.put("ifOwner", TrackInfo.getIfOwner());
                            trackEventWithOpenIDAndTime("enterMessageFromHome", "fromHomeToMessage", videoInfo1);
                        } else {
                            Map<String, String> videoInfo2 = new HashMap<String, String>();
                            videoInfo2.put("ifOwner", TrackInfo.getIfOwner());
                            trackEventWithOpenIDAndTime("enterPersonalFromHome", "fromHomeToPersonal", videoInfo2);
                        }
                        break;
                    case 2:
                        Map<String, String> videoInfo2 = new HashMap<String, String>();
                        videoInfo2.put("ifOwner", TrackInfo.getIfOwner());
                        trackEventWithOpenIDAndTime("enterSquareFromHome", "fromHomeToSquare", videoInfo2);
                        break;
                    case 3:
                        Map<String, String> videoInfo3 = new HashMap<String, String>();
                        videoInfo3.put("ifOwner", TrackInfo.getIfOwner());
                        trackEventWithOpenIDAndTime("enterPersonalFromHome", "fromHomeToPersonal", videoInfo3);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views must be set
        // after it; views set earlier would be dropped with the old tabs.
        mTabLayout.setupWithViewPager(mViewPager);
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            // Each custom view holds the icon, title and red-point views that
            // setTabSelectedAtIndex and the red-point helpers look up by id.
            mTabLayout.getTabAt(i).setCustomView(mPagerAdapter.getTabView(i));
        }

        // Registered before the data is checked, so changes pushed later still reach
        // onRedPointDataChanged.
        RedPointManager.getInstance().registerListener((RedPointManager.RedPointDataChangedListener) TabHomeActivity.this);
        // Requests data only if none has been fetched yet; otherwise the stored new and old data
        // are applied to the tabs at once.
        if (!RedPointManager.getInstance().hasGetRedPointInfoFromNet()) {
            RedPointManager.getInstance().requestRedPointInfo();
        } else {
            checkNeedShowRedPoint(RedPointManager.getInstance().getNewData(), RedPointManager.getInstance().getOldData());
        }

        // A launching intent may carry push content, which opens the message view through
        // NotificationReceiver.
        processPushNotification(getIntent());


        // 请求服务器更改／同步语言
        LanguageAction mLanguageAction = new LanguageAction();
        // Sends the current user name, area code and app language to the server; the null listener
        // means the reply is not handled here.
        mLanguageAction.requestChangeLanguage(GlobalSessionManager.getInstance().getUserName(), GlobalSessionManager.getInstance().getAreaCode(), LanguageUtil.getLanguage(), null);

        CamApplication.Instance().registerUserLoginPermissionWhenNetChanged();
        Intent intent = getIntent();
        // Deep-link info takes precedence. The tab index is read only when no info is attached.
        Parcelable parcelableExtra = intent.getParcelableExtra("deepLinkJumpInfo");
        if (parcelableExtra != null) {
            handleJumpInfo((OliveUrlJumpInfo) parcelableExtra);
        } else {
            // A missing extra gives 0, the first tab. Writing -1 back marks the index as used, so
            // a later read of this same intent skips the selection.
            int index = intent.getIntExtra("tabIndex", 0);
            if (index != -1) {
                setTabSelectedAtIndex(index);
                intent.putExtra("tabIndex", -1);
            }
        }
        // Runs after the tabs are set up, because its dialogs and permission request rely on the
        // activity being ready.
        getGpsLocaiton();
        //注册应用
        ShareManager.getInstance().registerToWeixin();
        // Registers the app with each share platform used by ShareManager once the home screen is
        // created.
        ShareManager.getInstance().registerToYixin();
        ShareManager.getInstance().registerToSince();
    }

    /**
     * Maps the parts of a deep link to a tab and an action. Example: parts live/public/list with
     * param menuId "12" select tab 2 and post a sticky event carrying 12. If menuId is missing or
     * not a number, parseLong throws NumberFormatException, which is caught, so only the tab
     * switch happens. The housekeeper build has no square tab, so only the private paths are
     * handled there; other links do nothing.
     */
    private void handleJumpInfo(OliveUrlJumpInfo info) {
        if(!ClientNonceUtil.checkIsHousekeeper()){
            if ("live".equals(info.getPart1()) && "public".equals(info.getPart2()) && "square".equals(info.getPart3())) {
                setTabSelectedAtIndex(2);
                JumpToLiveSquareTagEvent event = new JumpToLiveSquareTagEvent(-1L);
                // Posted sticky so the square fragment still receives it if it subscribes after
                // this post; this path passes -1 rather than a menu id.
                EventBus.getDefault().postSticky(event);
            } else if ("live".equals(info.getPart1()) && "public".equals(info.getPart2()) && "channel".equals(info.getPart3())) {
                setTabSelectedAtIndex(2);
                String id = info.getParam("id");
                if (!TextUtils.isEmpty(id)) {
                    // Selects the square tab first and then opens the public camera screen on top
                    // of it, only when the link carries a non-empty id.
                    PublicCameraActivity.launchPersonalCamera(this, id, "");
                }
            } else if ("live".equals(info.getPart1()) && "public".equals(info.getPart2()) && "list".equals(info.getPart3())) {
                setTabSelectedAtIndex(2);
                try {
                    long menuId = Long.parseLong(info.getParam("menuId"));
                    JumpToLiveSquareTagEvent event = new JumpToLiveSquareTagEvent(menuId);
                    EventBus.getDefault().postSticky(event);
                } catch (NumberFormatException e) {
                }
            } else if ("private".equals(info.getPart1()) && "camera".equals(info.getPart2())) {
                // Selects the camera tab; when a device id is present, it then looks the device up
                // and opens its viewer.
                setTabSelectedAtIndex(0);
                String deviceId = info.getParam("id");
                if (!TextUtils.isEmpty(deviceId)) {
                    jumpToPrivateWatch(deviceId, this);
                }
            } else if ("private".equals(info.getPart1()) && "list".equals(info.getPart2())) {
                setTabSelectedAtIndex(0);
            }
        }else {
                if ("private".equals(info.getPart1()) && "camera".equals(info.getPart2())) {
                    setTabSelectedAtIndex(0);
                    String deviceId = info.getParam("id");
                    if (!TextUtils.isEmpty(deviceId)) {
                        jumpToPrivateWatch(deviceId, this);
                    }
                } else if ("private".equals(info.getPart1()) && "list".equals(info.getPart2())) {
                    setTabSelectedAtIndex(0);
                }
            }
    }

    /**
     * Casts its argument to TabHomeActivity to reach mPrivateCamAction, so callers must pass this
     * activity. The loading dialog shown here is dismissed in both callbacks, on success and on
     * failure.
     */
    private static void jumpToPrivateWatch(final String deviceId, final BaseActivity baseActivity) {
        baseActivity.showLoadingDialog();
        ((TabHomeActivity) baseActivity).mPrivateCamAction.refreshPersonCam(deviceId, false, new CommonResponseListener<CamRefreshData>() {
            @Override
            public void onSuccessListener(CamRefreshData camRefreshData) {
                baseActivity.dismissLoadingDialog();
                // The device opens only when the reply is non-null, has code 200 and carries a
                // result. The owner is then compared with the session's user id: a match opens the
                // owner's camera screen, any other owner opens the shared-camera screen, and a
                // null session id shows the error toast.
                if (camRefreshData != null && camRefreshData.getCode() == 200 && camRefreshData.getResult() != null) {
                    CamRefreshData.ResultEntity result = camRefreshData.getResult();
                    if (GlobalSessionManager.getInstance().getYiXinId() == null) {
                        ToastUtil.showShortToast(baseActivity, baseActivity.getResources().getString(R.string.jump_to_private_watch_error));
                    } else if (GlobalSessionManager.getInstance().getYiXinId().equals(result.getOwner())) {
                        // Passes publicFlag == -1 as a boolean flag rather than the raw number.
                        PersonalCameraActivity.launchPersonalCamera(baseActivity, deviceId, result.getSnapshot(), result.getDeviceType(), result.getStatus(), result.getRecordPkgDays(), result.getName(), result.isCanViewRecord(), result.isCanSendVoice(), result.getPublicFlag() == -1, false, result.getFreeRecordUse());
                    } else {
                        ShareCameraActivity.launchPersonalCamera(baseActivity, deviceId, result.getSnapshot(), result.getStatus(), result.getRecordPkgDays(), result.getName(), result.isCanViewRecord(), result.isCanSendVoice(), result.getPublicFlag() == -1, false);
                    }
                } else {
                    ToastUtil.showShortToast(baseActivity, baseActivity.getResources().getString(R.string.jump_to_private_watch_error));
                }
            }

            @Override
            public void onFailedListener(VolleyError error) {
                // A network failure gets the same toast as a bad reply, so the user sees a single
                // error for both cases.
                ToastUtil.showShortToast(baseActivity, baseActivity.getResources().getString(R.string.jump_to_private_watch_error));
                baseActivity.dismissLoadingDialog();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Chooses the tab the same way onCreate does, but handles push content last, after the tab
        // has been chosen.
        super.onNewIntent(intent);
        Parcelable parcelableExtra = intent.getParcelableExtra("deepLinkJumpInfo");
        if (parcelableExtra != null) {
            handleJumpInfo((OliveUrlJumpInfo) parcelableExtra);
        } else {
            int index = intent.getIntExtra("tabIndex", 0);
            if (index != -1) {
                setTabSelectedAtIndex(index);
                intent.putExtra("tabIndex", -1);
            }
        }
        processPushNotification(intent);
    }

    /**
     * Posted with false by the language setting (it finishes every screen above this one): the
     * home is rebuilt so its texts follow the new language.
     */
    public void onEvent(RefreshEvent event) {
        if (!event.getIsRefresh()) {
            recreate();
        }
    }

    /**
     * On login, the adapter is rebuilt so its fragments are created again for the new session, and
     * then the last selected tab is restored. On logout, the red points on all tabs are hidden.
     */
    public void onEvent(RefreshActivityOrFragmentEvent event) {
        if (GlobalSessionManager.getInstance().isLogined()) {
            // The old adapter is removed as a page listener before the swap, so only the new
            // adapter receives page callbacks.
            mViewPager.removeOnPageChangeListener(mPagerAdapter);
            // A new adapter gets the same tab list, so the tab count and order do not change
            // across login.
            mPagerAdapter = new HomeTabPagerAdapter(this, getSupportFragmentManager(), tabIconAndTitleModelList);
            mViewPager.setAdapter(mPagerAdapter);
            mViewPager.addOnPageChangeListener(mPagerAdapter);
            // the TabLayout rebuilds its tabs for the new adapter: attach the custom views again
            for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                mTabLayout.getTabAt(i).setCustomView(mPagerAdapter.getTabView(i));
            }
            // The new tab views do not carry the old badges, so stored red-point data is applied
            // again when it has already been fetched.
            if (RedPointManager.getInstance().hasGetRedPointInfoFromNet()) {
                checkNeedShowRedPoint(RedPointManager.getInstance().getNewData(), RedPointManager.getInstance().getOldData());
            }
            // Returns to the tab that was last selected before login; this is 2 only if no tab has
            // been selected yet.
            setTabSelectedAtIndex(nextLoginShowPageIndex);
        } else {
            // Logging out hides the red point on every tab that exists.
            for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                setRedPointVisibilityByTabIndex(i, false);
            }

        }
    }

    /**
     * Expects a tab at this index with a custom view; INVISIBLE keeps the badge's space, so the
     * tab layout does not shift.
     */
    private void setRedPointVisibilityByTabIndex(int tabIndex, boolean isShow) {
        TabLayout.Tab tab = mTabLayout.getTabAt(tabIndex);
        ImageView iv = (ImageView) tab.getCustomView().findViewById(R.id.home_tablayout_red_point_iv);
        iv.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Reads the badge state back from the view itself; there is no separate field for it.
     */
    private boolean getRedPointVisibilityByTabIndex(int tabIndex) {
        TabLayout.Tab tab = mTabLayout.getTabAt(tabIndex);
        ImageView iv = (ImageView) tab.getCustomView().findViewById(R.id.home_tablayout_red_point_iv);
        return iv.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns null for positions at or past the adapter's count, so a caller can test the type
     * without a range check; negative indexes are not checked.
     */
    public Fragment getTabFragmentByIndex(int index) {
        if (index >= mViewPager.getAdapter().getCount()) {
            return null;
        }
        return mPagerAdapter.getItem(index);
    }
    //设置选中tab标签的图标与颜色
    private void setTabSelectedAtIndex(int selectedIndex) {
        // Jumps without animation, then stores the index for the login restore. Every tab is first
        // set to the unselected icon and grey title, and then the chosen one is highlighted.
        // Example: with index 1, all four tabs turn grey and tab 1 gets its selected icon and
        // green title. An out-of-range index skips the highlight because getTabAt returns null.
        mViewPager.setCurrentItem(selectedIndex, false);
        nextLoginShowPageIndex = selectedIndex;
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            View tabView = mTabLayout.getTabAt(i).getCustomView();
            ImageView iconIv = (ImageView) tabView.findViewById(R.id.home_tablayout_icon_iv);
            TextView titleTv = (TextView) tabView.findViewById(R.id.home_tablayout_title_tv);
            iconIv.setImageResource(tabIconAndTitleModelList.get(i).getUnselectedIconResId());
            titleTv.setTextColor(getResources().getColor(R.color.color_666666));
        }
        TabLayout.Tab tab = mTabLayout.getTabAt(selectedIndex);
        if (tab != null) {
            View selectedView = tab.getCustomView();
            ImageView iconIv = (ImageView) selectedView.findViewById(R.id.home_tablayout_icon_iv);
            TextView titleTv = (TextView) selectedView.findViewById(R.id.home_tablayout_title_tv);
            iconIv.setImageResource(tabIconAndTitleModelList.get(selectedIndex).getSelectedIconResId());
            titleTv.setTextColor(getResources().getColor(R.color.colorOliveGreen));

        }
        // Refreshes a message list only when the message tab is opened while its badge shows.
        // Sub-tab 0 refreshes alarms and sub-tab 2 the camera notices, each only when its own
        // header badge is on; other sub-tabs are left alone.
        if (selectedIndex == MESSAGE_FRAGMENT_INDEX && getRedPointVisibilityByTabIndex(MESSAGE_FRAGMENT_INDEX)) {
            // 设置事件列表页面
            MessageFragment messageFragment = (MessageFragment) mPagerAdapter.getItem(MESSAGE_FRAGMENT_INDEX);
            if (messageFragment == null) {
                return;
            }
            switch (messageFragment.getmSelectedTabId()) {
                case 0:
                    AlarmMessageFragment alarmMessageFragment = (AlarmMessageFragment) messageFragment.getMessageFragmentByTabIndex(0);
                    if (messageFragment.getmAlarmMessageHeaderItem() != null && messageFragment.getmAlarmMessageHeaderItem().getRedPointVisibility() && alarmMessageFragment != null) {
                        // 告警消息红点显示时，刷新[告警消息]
                        alarmMessageFragment.notificationComeRefresh();
                    }
                    break;
                case 2:
                    OliveCamMessageFragment oliveCamMessageFragment = (OliveCamMessageFragment) messageFragment.getMessageFragmentByTabIndex(2);

                    if (messageFragment.getmOliveCamMessageHeaderItem() != null && messageFragment.getmOliveCamMessageHeaderItem().getRedPointVisibility() && oliveCamMessageFragment != null) {
                        // 偶像机通知红点显示时，刷新[偶像机通知]
                        oliveCamMessageFragment.notificationComeRefresh();
                    }
                    break;
            }
        }

        // 点击"个人信息"对应tab时，刷新账号信息
        if (selectedIndex == 3) {
            // Position 3 is the personal centre in the four-tab build, which is cast here so it
            // can reload the account details.
            if (mPagerAdapter.getItem(3) != null) {
                ((PersonalCenterFragment) mPagerAdapter.getItem(3)).loadUserInfoIfNeeded();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when registered, so the same teardown works whether or not registration
        // happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Clears the stored last login platform when the home screen is destroyed.
        RegisterLoginPrefeHelper.putLoginLastPlateForm(CamApplication.Instance(), null);

        RedPointManager.getInstance().unRegisterListener(TabHomeActivity.this);
        // Cancels any device lookup that jumpToPrivateWatch started, so it does not finish after
        // the screen is gone.
        mPrivateCamAction.cancelPlayRequest();
    }

    private void processPushNotification(Intent intent) {
        // A missing or empty "pushContent" extra means the intent did not come from a
        // notification, so nothing is shown.
        String pushContent = intent.getStringExtra("pushContent");
        if (pushContent == null || pushContent.equals("")) {
            return;
        }
        NotificationReceiver.showMessageFragment(this, pushContent);
    }

    /**
     * Reads the position from the adapter, which is registered as a page listener, not from
     * mViewPager.
     */
    public int getCurrentTabIndex() {
        return mPagerAdapter.getCurrentPageIndex();
    }

    public Fragment getFragmentByIndex(int index) {
        // Goes through the pager's instantiateItem path for this position, tied to mViewPager,
        // rather than calling getItem directly.
        return (Fragment) mPagerAdapter.instantiateItem(mViewPager, index);
    }

    public void setSelectedIndex(int index) {
        // Uses the pager's default scrolling; the page listener registered in onCreate then
        // repaints the tabs and records the index.
        mViewPager.setCurrentItem(index);
    }

    /**
     * Reads the private "mFragments" list of the adapter's superclass by reflection and reports
     * whether its slot at this position holds a fragment. A missing field or blocked access leaves
     * the result false. A position beyond the list size is not caught here.
     */
    public boolean isFragmentAlreadyInstantiate(int position) {
        boolean result = false;
        try {
            Field mFragments = mPagerAdapter.getClass().getSuperclass().getDeclaredField("mFragments");
            mFragments.setAccessible(true);
            Object o = mFragments.get(mPagerAdapter);
            if (((ArrayList) o).get(position) == null) {
                result = false;
            } else {
                result = true;
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runtime permission checks apply from API 23. Status -1 shows a dialog saying access is
     * missing, 0 asks with request code 1, and 1 reads the location at once. Older versions grant
     * the permission at install, so they read the location directly.
     */
    private void getGpsLocaiton() {
        // 判断API版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (PermissionUtil.getFineLocationStoragePermissionStatus()) {
                case -1:
                    final NormalAlertDialog dialog = new NormalAlertDialog();
                    dialog.setNormalAlertDialog(NormalAlertDialog.ID_NONE, R.string.no_fine_location_authority, R.string.dialog_confim,
                            new NormalAlertDialog.OnNormalAlertListener() {
                                @Override
                                public void onNormalAlertComplete() {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show(TabHomeActivity.this, "no_fine_location_authority");
                    break;
                case 0:
                    //请求授权
                    PermissionUtil.requestAccessFineLocation(TabHomeActivity.this, 1);
                    break;
                case 1:
                    getLocations();
                    break;
            }
        } else {
            getLocations();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The personal centre makes its own requests through this activity while its tab shows, so
        // those results go to it and are not handled here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The personal centre asks through this activity (1 camera, 2 storage) while its tab shows.
        if (getTabFragmentByIndex(mViewPager.getCurrentItem()) instanceof PersonalCenterFragment) {
            getTabFragmentByIndex(mViewPager.getCurrentItem()).onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Request code 1 is the location request made in getGpsLocaiton; the location is read only
        // if the first result is granted.
        if (requestCode == 1) {
            switch (requestCode) {
                case 1:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        getLocations();
                    }
                    break;
            }
        }
    }

    private void getLocations() {
        // A reading of exactly (0, 0) counts as a failure. The failure dialog is shown at most
        // once per install, because the "getLocationFailedError" flag is set after it appears.
        // Example: (0, 0) on a later launch does nothing, while (30.2, 120.1) is stored on the
        // session.
        double[] locations = LocationUtil.getLocation(this);
        if (locations[0] == 0 && locations[1] == 0 && !PrefeHelper.getBoolean(getApplicationContext(), "getLocationFailedError", false)) {
            final NormalAlertDialog mNormalAlertDialog = new NormalAlertDialog();
            mNormalAlertDialog.setNormalAlertDialog(R.string.adddevice_locationerror_title, R.string.adddevice_locationerror_detail, R.string.dialog_confim,
                    new NormalAlertDialog.OnNormalAlertListener() {
                        @Override
                        public void onNormalAlertComplete() {
                            mNormalAlertDialog.dismiss();
                        }
                    });
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(mNormalAlertDialog, "locationerrorDialog");
            // Allowing state loss lets the dialog be added even when this runs after the activity
            // has saved its state, such as from a permission callback.
            transaction.commitAllowingStateLoss();
            PrefeHelper.putBoolean(getApplicationContext(), "getLocationFailedError", true);
        } else if (locations[0] != 0 || locations[1] != 0) {
            GlobalSessionManager.getInstance().setUserLocation(locations);
        }
    }

    @Override
    public void onRedPointDataChanged(RedPointManager.RedPointData newData, RedPointManager.RedPointData oldData) {
        // Each change pushed by RedPointManager is applied through the same check that onCreate
        // and the login refresh use.
        checkNeedShowRedPoint(newData, oldData);
    }

    /**
     * Does nothing in the housekeeper build. When logged in, tab 3 shows a badge if the new app
     * version compares higher than the old one, and tab 1 shows one if either message time has
     * grown. Example: alarm times 1700 new against 1600 old light tab 1. When logged out, badges
     * on tabs 0 to 2 are hidden and tab 3 is left as it is.
     */
    private void checkNeedShowRedPoint(RedPointManager.RedPointData newData, RedPointManager.RedPointData oldData) {
        if (!ClientNonceUtil.checkIsHousekeeper()) {
            if (GlobalSessionManager.getInstance().isLogined()) {
                if (StringUtil.compareVersion(newData.getAppVersion(), oldData.getAppVersion()) > 0) {
                    setRedPointVisibilityByTabIndex(3, true);
                } else {
                    setRedPointVisibilityByTabIndex(3, false);
                }
                if (newData.getAlarmMessageTime() > oldData.getAlarmMessageTime() || newData.getOliveCamMessageTime() > oldData.getOliveCamMessageTime()) {
                    setRedPointVisibilityByTabIndex(1, true);
                } else {
                    setRedPointVisibilityByTabIndex(1, false);
                }
            } else {
                setRedPointVisibilityByTabIndex(0, false);
                setRedPointVisibilityByTabIndex(1, false);
                setRedPointVisibilityByTabIndex(2, false);
            }
        }
    }

    //添加退出时间防抖动
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here and handed to the double-press check, so the activity never
        // finishes on a single press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();  // 退出应用
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        // Example: presses at 10000 ms and 11500 ms. The first is more than 2000 ms after the
        // stored time, so it shows the toast and stores 10000. The second comes within 2000 ms of
        // that, so the activity finishes.
        if ((System.currentTimeMillis() - lastClickTime) > 2000) {
            ToastUtil.showShortToast(this, R.string.tab_home_activity_exit_msg);
            lastClickTime = System.currentTimeMillis();
        } else {
            finish();
        }

    }

    /**
     * Holds one tab's unselected icon, selected icon and title. The order of these entries in the
     * list decides the tab positions, and the selected icon is shown only on the current tab.
     */
    public static class TabIconAndTitleModel {
        @IdRes
        private int unselectedIconResId;
        @IdRes
        private int selectedIconResId;
        private String title;

        public TabIconAndTitleModel(int unselectedIconResId, int selectedIconResId, String title) {
            this.unselectedIconResId = unselectedIconResId;
            this.selectedIconResId = selectedIconResId;
            this.title = title;
        }

        public int getUnselectedIconResId() {
            return unselectedIconResId;
        }

        public void setUnselectedIconResId(@IdRes int unselectedIcon) {
            this.unselectedIconResId = unselectedIcon;
        }

        public int getSelectedIconResId() {
            return selectedIconResId;
        }

        public void setSelectedIconResId(int selectedIconResId) {
            this.selectedIconResId = selectedIconResId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
