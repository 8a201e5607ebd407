/*
 * Shows the signed-in user's camera list on the home screen and routes taps to the camera,
 * add-device, personal-center and message screens. Three pull-to-refresh layouts (list, error,
 * empty) share one delegate that calls getCameList, and the success or failure callback decides
 * which layout is visible. The last good list is kept in mCamListData so a failed reload can keep
 * showing it. EventBus events from other screens trigger a reload, a rename or a full recreate.
 * RedPointManager callbacks swap the toolbar icons, and the back key sends the task to the
 * background instead of finishing.
 */
package com.netease.camera.homePage.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.accountCenter.activity.PersonalCenterActivity;
import com.netease.camera.deviceSetting.event.DeviceDeletedEvent;
import com.netease.camera.deviceSetting.event.DeviceNameChangedEvent;
import com.netease.camera.global.actions.LanguageAction;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.database.DatabaseHelper;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.BackgroundManager;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.preference.CommonPrefeHelper;
import com.netease.camera.global.util.DeviceUtil;
import com.netease.camera.global.util.FastBlurUtil;
import com.netease.camera.global.util.ImageUtil;
import com.netease.camera.global.util.LanguageUtil;
import com.netease.camera.global.util.StringUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.refresh.BGARefreshLayout;
import com.netease.camera.homePage.action.HomeAction;
import com.netease.camera.homePage.adapter.HomeAdapter;
import com.netease.camera.homePage.datainfo.CamerasEntity;
import com.netease.camera.homePage.datainfo.CamListData;
import com.netease.camera.homePage.datainfo.GlobeSwitchData;
import com.netease.camera.homePage.datainfo.UserConfig;
import com.netease.camera.homePage.event.RefreshEvent;
import com.netease.camera.messages.activity.MessageActivity;
import com.netease.camera.privacyCamera.activity.PersonalCameraActivity;
import com.netease.camera.pushNotification.receiver.NotificationReceiver;
import com.netease.camera.qrCodeCapture.activity.CaptureActivity;
import com.netease.camera.redPoint.manager.RedPointManager;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class HomeActivity extends BaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate, HomeAdapter.OnItemClickListener, RedPointManager.RedPointDataChangedListener {

    private CamApplication mCamApplication;
    private HomeAction mHomeAction;

    private BGARefreshLayout mHomeRefreshLayout;
    private BGARefreshLayout mEmptyRefreshLayout;
    private BGARefreshLayout mHomeErrorRefreshLayout;
    private RelativeLayout mEmptyRelativeLayout;
    private LinearLayout mErrorLayout;
    private Button mAddButton;
    private RecyclerView mHomeRecycleView;
    private ViewGroup mAddCameraContainer;
    private ImageView mAddCameraBackgroundImageView;
    private HomeAdapter mHomeAdapter;
    private CamListData mCamListData;
    private boolean isListLoad = false;

    /**
     * Starts HomeActivity with no extras, so processPushNotification finds no push content on this
     * path.
     */
    public static void launchHomeActivity(Context packageContext) {
        Intent intent = new Intent(packageContext, HomeActivity.class);
        packageContext.startActivity(intent);
    }

    @TargetApi(16)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 应用处于后台时，直接退到后台
        if (BackgroundManager.getsInstance().isInBackground()){
            moveTaskToBack(true);
        }
        setLayout(R.layout.activity_home);
        enableCustomToolbar();
        setCustomTitleText(R.string.home_title);
        mRightImageButton.setPadding(DeviceUtil.dip2px(5), 0, DeviceUtil.dip2px(5), 0);
        mLeftImageButton.setPadding(DeviceUtil.dip2px(5), 0, DeviceUtil.dip2px(5), 0);
        setCustomRightDrawable(R.drawable.icon_main_caveat);
        setCustomLeftDrawable(R.drawable.home_personal);

        // Created before the refresh layout starts refreshing, because the refresh delegate calls
        // getCameList, which uses mHomeAction.
        mHomeAction = new HomeAction(this);
        mCamApplication = (CamApplication) getApplication();
        // Registers the onEvent handlers below; onDestroy unregisters them, so the two calls must
        // stay paired.
        EventBus.getDefault().register(this);
        startAnim();

        mAddButton = (Button) findViewById(R.id.home_add_button);
        mAddButton.setOnClickListener(this);

        mHomeRefreshLayout = (BGARefreshLayout) findViewById(R.id.home_refreshlayout);
        // The delegate must be set before beginRefreshing so the first load reaches
        // onBGARefreshLayoutBeginRefreshing and fetches the list.
        mHomeRefreshLayout.setDelegate(this);
        mHomeRefreshLayout.beginRefreshing();

        mHomeErrorRefreshLayout = (BGARefreshLayout) findViewById(R.id.home_errorrefreshlayout);
        // The error and empty layouts share the same delegate, so pulling on either also reloads
        // the list.
        mHomeErrorRefreshLayout.setDelegate(this);

        mEmptyRefreshLayout = (BGARefreshLayout) findViewById(R.id.home_emptyrefreshlayout);
        mEmptyRefreshLayout.setDelegate(this);

        mEmptyRelativeLayout = (RelativeLayout) findViewById(R.id.home_emptylayout);
        mErrorLayout = (LinearLayout) findViewById(R.id.home_error_layout);
        mHomeRecycleView = (RecyclerView) findViewById(R.id.home_recycleview);
        // Despite the variable name this is a vertical linear list, not a grid.
        LinearLayoutManager GridLayoutManager = new LinearLayoutManager(this);
        mHomeRecycleView.setLayoutManager(GridLayoutManager);
        mHomeAdapter = new HomeAdapter(getBaseContext(), mCamApplication);
        mHomeAdapter.setmOnItemClickListener(this);
        mHomeRecycleView.setAdapter(mHomeAdapter);
        mHomeRecycleView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll turns adapter animation off, and nothing in this class turns it back
                // on.
                mHomeAdapter.setAnimate(false);
            }
        });
        mAddCameraContainer = (ViewGroup) findViewById(R.id.home_add_camera_ll);
        mAddCameraContainer.setOnClickListener(this);
        // Stays hidden until camListReplace receives a non-empty list.
        mAddCameraContainer.setVisibility(View.GONE);
        mAddCameraBackgroundImageView = (ImageView) findViewById(R.id.home_add_camera_backgroundImage);

        // Both requests run alongside the list request; their results are not needed before the
        // list is shown.
        getGlobeSwitch();
        getUserConfig();
        // 注册红点变化监听
        RedPointManager.getInstance().registerListener(this);
        // 判断是否拉取过服务器红点数据，没拉取过的话从服务器拉取
        if(!RedPointManager.getInstance().hasGetRedPointInfoFromNet()){
            // Results arrive later through onRedPointDataChanged; otherwise the cached new and old
            // data set the icons at once.
            RedPointManager.getInstance().requestRedPointInfo();
        }else {
            // 直接使用缓存中的红点数据
            checkNeedShowRedPoint(RedPointManager.getInstance().getNewData(),
                    RedPointManager.getInstance().getOldData());
        }



        // Handles push content the launching intent carries, for example when the user opens a
        // notification.
        processPushNotification(getIntent());

        // 更新默认语言
        new LanguageAction().requestChangeLanguage(GlobalSessionManager.getInstance().getUserName(), GlobalSessionManager.getInstance().getAreaCode(), LanguageUtil.getLanguage(), null);

        // 如果登录时没有网络，网络变化时重新获取登录权限
        CamApplication.Instance().registerUserLoginPermissionWhenNetChanged();

    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An existing instance handles push content from a new intent the same way onCreate does.
        processPushNotification(intent);
    }

    private void processPushNotification(Intent intent) {
        String pushMessageContent = intent.getStringExtra("pushContent");

        // A missing or empty "pushContent" extra is ignored, so ordinary launches open nothing.
        if (pushMessageContent != null && !pushMessageContent.equals("")) {
            NotificationReceiver.openPushMessage(this, pushMessageContent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void startAnim() {
        // Each item starts 56dp above its place and slides down. Left button runs from 300 to 600
        // ms, title from 500 to 900 ms, right button from 600 to 1100 ms. The first two
        // ViewPropertyAnimator chains start on their own, so only the last calls start.
        int DeviceHeight = DeviceUtil.dip2px(56);
        mTitleTextView.setTranslationY(-DeviceHeight);
        mLeftImageButton.setTranslationY(-DeviceHeight);
        mRightImageButton.setTranslationY(-DeviceHeight);
        mLeftImageButton.animate().translationY(0).setDuration(300).setStartDelay(300);
        mTitleTextView.animate().translationY(0).setDuration(400).setStartDelay(500);
        mRightImageButton.animate().translationY(0).setDuration(500).setStartDelay(600).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

            }
        }).start();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Whichever of the three layouts was pulled, the whole list is reloaded.
        getCameList();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false turns load-more off; the whole list comes in one request.
        return false;
    }

    private void setAddCameraBackground() {
        // The blur waits for the first layout pass so the image view has a measured size to blur
        // into.
        mAddCameraBackgroundImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so the blur runs once, not on every later layout
                // pass.
                mAddCameraBackgroundImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.snap_default);
                Drawable blurDrawable = FastBlurUtil.blur(HomeActivity.this, bitmap, mAddCameraBackgroundImageView, 5, false);
                // Alpha 200 of 255 leaves the blurred snapshot slightly see-through.
                blurDrawable.setAlpha(200);
                mAddCameraBackgroundImageView.setBackgroundDrawable(blurDrawable);
                // The source bitmap is recycled only after the blurred drawable has been built
                // from it.
                ImageUtil.recycleBitmap(bitmap);

            }
        });
    }


    private void getCameList() {
        mHomeAction.getCamList(new CommonResponseListener<CamListData>() {
            @Override
            public void onSuccessListener(CamListData camListData) {
                // All three layouts end refreshing because any of them may have started it.
                mHomeRefreshLayout.endRefreshing();
                mHomeErrorRefreshLayout.endRefreshing();
                mEmptyRefreshLayout.endRefreshing();

                // Marks that at least one list arrived, which the failure branch reads.
                isListLoad = true;
                insertHeader(camListData);
            }

            @Override
            public void onFailedListener(VolleyError error) {
                mHomeRefreshLayout.endRefreshing();
                mHomeErrorRefreshLayout.endRefreshing();
                mEmptyRefreshLayout.endRefreshing();

                // The error layout replaces the screen only when nothing usable is shown. The
                // isListLoad check comes first, so mCamListData is never read while still null. A
                // failed refresh over a non-empty list keeps the old list and only shows the
                // toast.
                if (isListLoad == false || mCamListData.getList() == null || mCamListData.getList().size() == 0) {
                    mHomeRefreshLayout.setVisibility(View.GONE);
                    mHomeErrorRefreshLayout.setVisibility(View.VISIBLE);
                    mEmptyRefreshLayout.setVisibility(View.GONE);
                    mAddCameraContainer.setVisibility(View.GONE);
                }
                String errorMsg = ErrorProcessor.getErrorMsg(error);

                // The toast appears on every failure, whether or not the error layout was shown.
                ToastUtil.showToast(HomeActivity.this, errorMsg);

            }
        });
    }



    //获取全局开关
    private void getGlobeSwitch() {
        mHomeAction.getGlobeSwitch(new CommonResponseListener<GlobeSwitchData>() {
            @Override
            public void onSuccessListener(GlobeSwitchData globeSwitchData) {
                // The two switch values are stored only when the message equals "success"; a
                // failed request leaves the stored values unchanged.
                if (globeSwitchData.getMessage().equals("success")){
                    CommonPrefeHelper.putAutoSwitch(getBaseContext(), globeSwitchData.getResult().getAUTO_SWITCH());
                    CommonPrefeHelper.putHandSwitch(getBaseContext(), globeSwitchData.getResult().getHAND_SWITCH());
                }
            }

            @Override
            public void onFailedListener(VolleyError error) {

            }
        });
    }

   //获取用户配置
    private void getUserConfig() {
        mHomeAction.getUserConfig(new CommonResponseListener<UserConfig>() {
            @Override
            public void onSuccessListener(UserConfig userConfig) {

            }

            @Override
            public void onFailedListener(VolleyError error) {
            }
        });
    }

    private void insertHeader(CamListData camListData){
        // Both branches rebuild the adapter from the new list.
        if (mCamListData != null) {
            camListReplace(camListData);
        } else {
            camListReplace(camListData);
        }
        // Stored after the rebuild so getCameList's failure check sees the last list that was
        // shown.
        mCamListData = camListData;
    }

    /**
     * Returns true only when both lists have the same size and the same device id at every index.
     * Order matters: [A, B] against [B, A] gives false.
     */
    private boolean chekList(CamListData newCamListData, CamListData oldCamListData) {
        if (newCamListData.getList().size() == oldCamListData.getList().size()) {
            for (int i = 0; i < newCamListData.getList().size(); i++) {
                if (!newCamListData.getList().get(i).getDeviceId().equals(oldCamListData.getList().get(i).getDeviceId())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Expects both lists to be the same length, as chekList confirms; it indexes the old list by
     * the new list's positions.
     */
    private void updateEntity(CamListData newCamListData, CamListData oldCamListData) {
        mHomeRefreshLayout.setVisibility(View.VISIBLE);
        mHomeErrorRefreshLayout.setVisibility(View.GONE);
        for (int i = 0; i < newCamListData.getList().size(); i++) {

            // A change in status, snapshot or name at position i passes the old list's entity at i
            // to the adapter; the checks stop at the first match.
            if (newCamListData.getList().get(i).getStatus() != oldCamListData.getList().get(i).getStatus()) {
                mHomeAdapter.updateListEntity(oldCamListData.getList().get(i), i);
            } else if (checkSnapShot(newCamListData.getList().get(i).getSnapshot(), oldCamListData.getList().get(i).getSnapshot())) {
                mHomeAdapter.updateListEntity(oldCamListData.getList().get(i), i);
            } else if (!newCamListData.getList().get(i).getName().equals(oldCamListData.getList().get(i).getName())) {
                mHomeAdapter.updateListEntity(oldCamListData.getList().get(i), i);
            }
        }
    }
    /**
     * Returns true when the snapshots differ. It compares only the text before the first
     * "NOSAccessKeyId"; if the marker is absent the whole string is compared. Example:
     * "x?NOSAccessKeyId=1" and "x?NOSAccessKeyId=2" both reduce to "x?", so the result is false.
     */
    private boolean checkSnapShot(String newSnapshot, String oldSnapShot) {
        String tempNewSnapshot = newSnapshot.split("NOSAccessKeyId")[0];
        String tempOldSnapshot = oldSnapShot.split("NOSAccessKeyId")[0];
        if (tempNewSnapshot.equals(tempOldSnapshot)) {
            return false;
        }
        return true;
    }

    private void camListReplace(CamListData camListData) {
        // Clears first, so the adapter never mixes old and new rows.
        mHomeAdapter.clear();
        if (camListData.getList() != null && camListData.getList().size() != 0) {
            for (CamListData.ListEntity listEntity : camListData.getList()) {
                // Converts each ListEntity into a CamerasEntity by serializing it to JSON and
                // parsing it back, which maps fields of the same name.
                mHomeAdapter.inset(JSON.parseObject(JSON.toJSONString(listEntity), CamerasEntity.class));
            }
            // One refresh after all inserts instead of one per row.
            mHomeAdapter.updateItems();
            mHomeRefreshLayout.setVisibility(View.VISIBLE);
            mHomeErrorRefreshLayout.setVisibility(View.GONE);
            mEmptyRefreshLayout.setVisibility(View.GONE);
            mAddCameraContainer.setVisibility(View.VISIBLE);
            // The owner flag, 1 with cameras and 0 without, goes into the "ifOwner" value of later
            // tracking events.
            TrackInfo.setIfOwner(1);
        } else {
            // A null list is handled the same as an empty one: the empty layout shows and the
            // add-camera entry is hidden.
            mEmptyRefreshLayout.setVisibility(View.VISIBLE);
            mAddCameraContainer.setVisibility(View.GONE);
            mHomeRefreshLayout.setVisibility(View.GONE);
            mHomeErrorRefreshLayout.setVisibility(View.GONE);
            TrackInfo.setIfOwner(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending requests are cancelled so their callbacks do not touch views of a destroyed
        // activity.
        mHomeAction.canclRequest();
        EventBus.getDefault().unregister(this);
        RedPointManager.getInstance().unRegisterListener(this);
        // The shared database helper is closed when this activity is destroyed.
        DatabaseHelper.getInstance().close();
        System.gc();
    }

    @Override
    protected void onCustomLeftClicked(View v) {
        super.onCustomLeftClicked(v);
        // Opens the personal center, then records the event with the current owner flag.
        PersonalCenterActivity.launch(this);
        Map<String, String> tempMap = new HashMap<>();
        tempMap.put("ifOwner", TrackInfo.getIfOwner());
        trackEventWithOpenIDAndTime("enterPersonalFromHome", "fromHomeToPersonal", tempMap);
    }

    @Override
    protected void onCustomRightClicked(View v) {
        super.onCustomRightClicked(v);
        startActivity(new Intent(this, MessageActivity.class));
        Map<String, String> tempMap = new HashMap<>();
        tempMap.put("ifOwner", TrackInfo.getIfOwner());
        trackEventWithOpenIDAndTime("enterMessageFromHome", "fromHomeToMessage", tempMap);
    }

    @Override
    public void onItemClickComplete(String mDeviceId, String deviceName, int deviceStatus, int mDevStatus, int mPowerStatus, String mDeviceSN, boolean isShowPushToast, int[] mContainer, boolean isHost, boolean isDeviceOnline, int rotateAngle, int apiVersion, int isView) {
        // Forwards only part of the tap data. deviceStatus, apiVersion and isView are dropped,
        // only the second element of mContainer is passed, and rotateAngle becomes a boolean that
        // is true only for -1.
        PersonalCameraActivity.start(this, mDeviceId, deviceName, mDevStatus, mPowerStatus, mDeviceSN, isShowPushToast, mContainer[1], isHost, isDeviceOnline, rotateAngle == -1, false);
    }

    @Override
    public void onGroupClickComplete(long mUserId, String name) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both add entries open the same capture screen; they differ only in the tracking
            // event they record.
            case R.id.home_add_camera_ll:
                Map<String, String> tempMap = new HashMap<>();
                tempMap.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("addDevice", "add", tempMap);
                launchAddDevice(v);
                break;
            case R.id.home_add_button:
                Map<String, String> tempMap2 = new HashMap<>();
                tempMap2.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("clickcameraSetup", "camConfigAdd", tempMap2);
                launchAddDevice(v);
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // super runs before the task is moved, and returning true stops the default back
            // handling from finishing the activity.
            super.onKeyDown(keyCode, event);
            // 按返回键时转到后台运行而不是退出
            this.moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void launchAddDevice(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The x coordinate is moved to the view's horizontal center; y stays at its top edge. The
        // point is passed to CaptureActivity.
        location[0] += view.getWidth() / 2;
        CaptureActivity.launch(this, location);
        // Zero animations switch off the default transition when CaptureActivity opens.
        overridePendingTransition(0, 0);
    }

    public void onEvent(RefreshEvent refreshEvent) {
        // true reloads only the list; false recreates the activity, which runs onCreate again,
        // including the requests and the animation.
        if (refreshEvent.getIsRefresh()) {
            getCameList();
        } else {
            recreate();
        }
    }

    public void onEvent(DeviceDeletedEvent event) {
        // A deleted device changes the list's contents, so the whole list is fetched again.
        getCameList();
    }

    public void onEvent(DeviceNameChangedEvent event) {
        // A rename only updates the matching adapter row, with no network request.
        mHomeAdapter.updateName(event.getDeviceName(), event.getDeviceId());
    }

    @Override
    public void onRedPointDataChanged(RedPointManager.RedPointData newRedPointData, RedPointManager.RedPointData oldRedPointData){
        // Also reached from onCreate when cached red-point data exists, so both paths set the
        // icons the same way.
        checkNeedShowRedPoint(newRedPointData, oldRedPointData);
    }

    /**
     * 判断是否需要展示左右上角红点
     */
    private void checkNeedShowRedPoint(RedPointManager.RedPointData newRedPointData, RedPointManager.RedPointData oldRedPointData) {

        // 比对版本号判断
        if(StringUtil.compareVersion(newRedPointData.getAppVersion(), oldRedPointData.getAppVersion()) > 0){
            // 有新版本,显示版本红点
            setCustomLeftDrawable(R.drawable.icon_main_personal_newmsg);
        } else {
            // 没有新版本,显示普通图标
            setCustomLeftDrawable(R.drawable.home_personal);
        }

        // 比对消息时间判断
        if(newRedPointData.getAlarmMessageTime() > oldRedPointData.getAlarmMessageTime()
                || newRedPointData.getOliveCamMessageTime() > oldRedPointData.getOliveCamMessageTime()){
            // 有新消息,显示消息红点
            setCustomRightDrawable(R.drawable.icon_main_caveat_newmsg);
        } else {
            // 没有新消息,显示消息无红点
            setCustomRightDrawable(R.drawable.icon_main_caveat);
        }
    }
}
