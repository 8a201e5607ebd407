/*
 * Shows and edits the live-broadcast settings of one device. It loads the device's public-camera
 * data through LiveSettingAction and fills in the summary, the permission label, the fan count and
 * up to five follower avatars; rows open the detail, permission and fans screens. Those screens
 * report changes back over EventBus, and onEvent applies them to the views and to the cached
 * deviceDetail, publicType and needVerify fields. The share menu item is disabled until the first
 * successful load. share() then fills static fields of ShareConstantUtil, which onDestroy clears.
 * Ending the broadcast sets the device private, posts state-change events and finishes.
 */
package com.netease.camera.liveSetting.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.netease.camera.R;
import com.netease.camera.ThirdPartyShare.ShareConstantUtil;
import com.netease.camera.ThirdPartyShare.ShareDialog;
import com.netease.camera.ThirdPartyShare.ShareManager;
import com.netease.camera.cameraRelated.personalCamera.event.PersonalCamStateChangeEvent;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.dialog.NormalSelectDialog;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.SquareLinkManager;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.homePage.event.RefreshEvent;
import com.netease.camera.liveSetting.action.LiveSettingAction;
import com.netease.camera.liveSetting.datainfo.PublicCameraData;
import com.netease.camera.liveSetting.datainfo.SetAsPrivateData;
import com.netease.camera.liveSetting.event.LiveSettingChangeEvent;
import com.tencent.tauth.Tencent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class LiveSettingActivity extends BaseActivity {

    private RelativeLayout detailLayout;
    private RelativeLayout permissionsLayout;
    private LinearLayout   fansManagerLayout;


    private LiveSettingAction liveSettingAction;
    TextView editDetailText;
    TextView permissionsText;
    TextView fansManagerText;
    RelativeLayout personsLayout;
    Button endLiveButton;

    ImageView personImage1;
    ImageView personImage2;
    ImageView personImage3;
    ImageView personImage4;
    ImageView personImage5;
    TextView personName1;
    TextView personName2;
    TextView personName3;
    TextView personName4;
    TextView personName5;
    ImageView fansManagerImage;
    //设备唯一id
    private String deviceId;
    // 直播简介
    private String deviceDetail;
    /**
     * Permission code from the last load or from a LiveSettingChangeEvent; 0, 1 and 2 map to the
     * all, part and need-verify labels, and it is handed to PermissionSettingActivity as a string.
     */
    private int publicType;
    /**
     * True exactly when the permission code is 2; share() then uses the bundled default snapshot
     * instead of the app's share bitmap and tells the share dialog that verification applies.
     */
    private boolean needVerify;

    /**
     * Kept so the load callback can enable sharing; stays null until the options menu has been
     * created.
     */
    private MenuItem shareMenuItem;
    /**
     * Passed to ShareConstantUtil on every share choice so that it can use the clipboard.
     */
    private ClipboardManager clipboardManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_livesetting);
        setToolbarTitle(R.string.live_setting_title);
        // Every request and tracking map in this screen uses this id.
        deviceId = getIntent().getStringExtra("deviceId");
        Map<String,String> map=new HashMap<>();
        map.put("ifOwner", TrackInfo.getIfOwner());
        map.put("deviceId", deviceId);
        trackEventWithOpenIDAndTime("enterLiveSetting","live",map);
        //注册EventBus
        EventBus.getDefault().register(this);
        // The action must exist before loadPublicCameraInfo runs; onDestroy cancels its requests
        // and releases it.
        liveSettingAction = new LiveSettingAction(this);
        // The loading state is shown first; the load callbacks replace it with content or with an
        // error tip.
        showLoading();
        // Views must be bound before listeners are attached and before the load callback writes to
        // them.
        initViews();
        setClickListeners();
        loadPublicCameraInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解注册EventBus
        EventBus.getDefault().unregister(this);
        // The exit event carries the same keys as the enter event from onCreate.
        Map<String,String> map=new HashMap<>();
        map.put("ifOwner", TrackInfo.getIfOwner());
        map.put("deviceId", deviceId);
        trackEventWithOpenIDAndTime("exitLiveSetting","live",map);
        // Cancels outstanding requests through the action before releasing it; the null check lets
        // this block run safely only once.
        if (liveSettingAction != null) {
            liveSettingAction.cancelRequest();
            liveSettingAction = null;
        }
        // Share text, QR code, host and bitmap live in static fields of ShareConstantUtil, so they
        // are reset when this screen goes away.
        ShareConstantUtil.clear();
    }

    private void initViews() {
        editDetailText = (TextView) findViewById(R.id.livesetting_detail_edit_tev);
        permissionsText = (TextView) findViewById(R.id.livesetting_detail_permissions_tev);
        detailLayout = (RelativeLayout) findViewById(R.id.livesetting_detail_layout);
        permissionsLayout = (RelativeLayout) findViewById(R.id.livesetting_permissions_layout);
        fansManagerLayout = (LinearLayout) findViewById(R.id.livesetting_fansmanager_layout);
        personsLayout = (RelativeLayout) findViewById(R.id.livesetting_persons_layout);
        fansManagerText = (TextView) findViewById(R.id.livesetting_fansmanager_tev);
        endLiveButton = (Button) findViewById(R.id.livesetting_endlive);
        personImage1 = (ImageView) findViewById(R.id.person_img1);
        personImage2 = (ImageView) findViewById(R.id.person_img2);
        personImage3 = (ImageView) findViewById(R.id.person_img3);
        personImage4 = (ImageView) findViewById(R.id.person_img4);
        personImage5 = (ImageView) findViewById(R.id.person_img5);
        personName1 = (TextView) findViewById(R.id.person_txv1);
        personName2 = (TextView) findViewById(R.id.person_txv2);
        personName3 = (TextView) findViewById(R.id.person_txv3);
        personName4 = (TextView) findViewById(R.id.person_txv4);
        personName5 = (TextView) findViewById(R.id.person_txv5);
        fansManagerImage = (ImageView) findViewById(R.id.livesetting_fansmanager_img);
        // The clipboard service is fetched once here and reused for every share.
        clipboardManager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private void setClickListeners() {
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the cached summary, which is still null if the first load has not
                // finished.
                DetailSettingActivity.start(LiveSettingActivity.this, deviceId, deviceDetail);
            }
        });
        permissionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String,String> map=new HashMap<>();
                map.put("ifOwner", TrackInfo.getIfOwner());
                map.put("deviceId", deviceId);
                trackEventWithOpenIDAndTime("clickLiveOpenTypeSetting","live",map);
                // publicType + "" turns the cached code into the string extra that
                // PermissionSettingActivity parses back; for example 1 becomes "1". Before the
                // first load the field still holds 0.
                PermissionSettingActivity.start(LiveSettingActivity.this, publicType + "", deviceId);
            }
        });

        fansManagerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is only clickable when the last load reported at least one fan.
                FansManangerActivity.start(LiveSettingActivity.this, deviceId);
            }
        });
        endLiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String,String> map=new HashMap<>();
                map.put("ifOwner", TrackInfo.getIfOwner());
                map.put("deviceId", deviceId);
                // Tracking fires before the confirmation dialog, so a cancelled end is still
                // recorded.
                trackEventWithOpenIDAndTime("endLive","live",map);
                showEndLiveDialog();
            }
        });
    }

    /**
     * Fetches the device's public-camera data. It is called from onCreate and again from onEvent
     * on a refresh event; either callback dismisses the loading dialog.
     */
    private void loadPublicCameraInfo() {
        liveSettingAction.getPublicCameraInfo(deviceId, new CommonResponseListener() {
            @Override
            public void onSuccessListener(Object response) {
                onPublicCameraLoaded((PublicCameraData) response);
            }

            @Override
            public void onFailedListener(VolleyError error) {
                // On failure the content stays hidden and an error tip with the message from
                // ErrorProcessor is shown instead.
                dismissLoadingDialog();
                setTipMessage(ErrorProcessor.getErrorMsg(error));
                showTip();
            }

            // Rewrites every view from the result, so a reload fully replaces earlier values.
            public void onPublicCameraLoaded(PublicCameraData response) {
                showContent();
                dismissLoadingDialog();
                // Sharing is enabled only now, because share() needs the summary and QR code set
                // below.
                if (shareMenuItem != null)
                    shareMenuItem.setEnabled(true);
                deviceDetail = response.getResult().getAbractInfo();
                publicType = response.getResult().getPublicType();
                // Share text falls back to the first-time resource string when the summary is
                // empty.
                ShareConstantUtil.camDetail = deviceDetail.equals("")?getText(R.string.text_firsttime_dolive).toString():deviceDetail;
                ShareConstantUtil.qrcodeUrl = response.getResult().getQrCodePicUrl();
                needVerify = (response.getResult().getPublicType() == 2);
                editDetailText.setText(response.getResult().getAbractInfo().equals("") ? getText(R.string.text_firsttime_dolive).toString() : response.getResult().getAbractInfo());
                // Codes outside 0 to 2 leave the label empty.
                switch (response.getResult().getPublicType()) {
                    case 0:
                        permissionsText.setText(LiveSettingActivity.this.getString(R.string.live_setting_permisson_all));
                        break;
                    case 1:
                        permissionsText.setText(LiveSettingActivity.this.getString(R.string.live_setting_permisson_part));
                        break;
                    case 2:
                        permissionsText.setText(LiveSettingActivity.this.getString(R.string.live_setting_permisson_needvarify));
                        break;
                    default:
                        permissionsText.setText("");
                        break;
                }
                // Example: with a fan count of 3 and an empty follower list, the avatar row is
                // hidden, the fans row is clickable, the fans image is shown and the text reads
                // "3" followed by the fans string. With a count of 0, the row is not clickable and
                // the no-fans text is shown.
                personsLayout.setVisibility(response.getResult().getList().size() > 0 ? View.VISIBLE : View.GONE);
                fansManagerLayout.setClickable(response.getResult().getFocusCount() > 0 ? true : false);
                fansManagerImage.setVisibility(response.getResult().getFocusCount() > 0 && response.getResult().getList().size() == 0 ? View.VISIBLE : View.GONE);
                fansManagerText.setText(response.getResult().getFocusCount() > 0 ? response.getResult().getFocusCount() + LiveSettingActivity.this.getString(R.string.live_setting_fans) : LiveSettingActivity.this.getString(R.string.live_setting_nofans));
                ImageView personImage = null;
                TextView personName = null;
                // All five slots are cleared first, so a reload with fewer followers leaves no
                // stale entries; going from 4 followers to 2 clears slots 3 and 4.
                for(int i = 0; i < 5; i++){
                    switch (i){
                        case 0:
                            personImage = personImage1;
                            personName = personName1;
                            break;
                        case 1:
                            personImage = personImage2;
                            personName = personName2;
                            break;
                        case 2:
                            personImage = personImage3;
                            personName = personName3;
                            break;
                        case 3:
                            personImage = personImage4;
                            personName = personName4;
                            break;
                        case 4:
                            personImage = personImage5;
                            personName = personName5;
                            break;
                    }
                    personImage.setImageDrawable(null);
                    personName.setText("");
                }
                // Fills slots in list order; Glide shows the default head portrait until each
                // image loads.
                for(int i = 0 ; i<response.getResult().getList().size(); i++){
                    switch (i){
                        case 0:
                            personImage = personImage1;
                            personName = personName1;
                            break;
                        case 1:
                            personImage = personImage2;
                            personName = personName2;
                            break;
                        case 2:
                            personImage = personImage3;
                            personName = personName3;
                            break;
                        case 3:
                            personImage = personImage4;
                            personName = personName4;
                            break;
                        case 4:
                            personImage = personImage5;
                            personName = personName5;
                            break;
                    }
                    Glide.with(LiveSettingActivity.this.getBaseContext())
                            .load(response.getResult().getList().get(i).getHeadPicUrl())
                            .crossFade()
                            .fitCenter()
                            .placeholder(R.drawable.personalcenter_default_headportrait)
                            .into(personImage);
                    // Concatenating "" turns a null nickname into the text "null", which is then
                    // replaced by an empty name.
                    String personName_tx = response.getResult().getList().get(i).getNickName()+"";
                    if (personName_tx.equals("null")) personName_tx = "";
                    personName.setText(personName_tx);
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        // The first menu item is taken as the share action and stays disabled until the load
        // callback enables it.
        shareMenuItem = menu.getItem(0);
        shareMenuItem.setEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        switch (item.getItemId()) {
            case R.id.action_share:
                // The share action is consumed here; any other item goes to the base class.
                share();
                flag = true;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    /**
     * 弹出停止直播二次确认框
     */
    private void showEndLiveDialog() {
        // The dialog asks for confirmation before the device is set private.
        final NormalSelectDialog dialog = new NormalSelectDialog();
        dialog.setNormalSelectDialog(
                R.string.live_setting_endlive_title, // 标题
                R.string.live_setting_endlive_detail, // 内容
                R.string.dialog_submit, // 确认按钮
                R.string.dialog_cancel, // 取消按钮
                new NormalSelectDialog.OnNormalSelectListener() {
                    @Override
                    public void OnNormalSelectConfirm() {
                        // The dialog closes first and the loading dialog stays up until the
                        // request answers.
                        dialog.dismiss();
                        showLoadingDialog();
                        liveSettingAction.setAsPrivate(deviceId, new CommonResponseListener() {
                            @Override
                            public void onSuccessListener(Object data) {
                                onSetAsPrivateSuccess((SetAsPrivateData) data);
                            }

                            @Override
                            public void onFailedListener(VolleyError error) {
                                // On failure the screen stays open and shows the error message as
                                // a toast.
                                dismissLoadingDialog();
                                ToastUtil.showShortToast
                                        (LiveSettingActivity.this
                                                , ErrorProcessor.getErrorMsg(error));
                            }

                            // Posts the camera-state and refresh events before finishing, since
                            // the broadcast has ended.
                            public void onSetAsPrivateSuccess(SetAsPrivateData response) {
                                dismissLoadingDialog();
                                EventBus.getDefault().post(new PersonalCamStateChangeEvent(true));//通知个人摄像机状态已改变
                                EventBus.getDefault().post(new RefreshEvent(true));//通知刷新
                                finish();
                            }
                        });
                    }

                    @Override
                    public void OnNormalSelectCancel() {

                    }
                });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, "mNormalAlertDialog");
        // commitAllowingStateLoss lets the dialog be added even after the activity state has been
        // saved.
        transaction.commitAllowingStateLoss();
    }


    /**
     * Sharing needs two values from SquareLinkManager: the host and the can-share flag. If either
     * is still null, a try-later toast is shown, a refresh is requested and the user must tap
     * share again.
     */
    private void share() {
        String serverDetail = SquareLinkManager.getInstance().getHost();
        if (serverDetail == null) {
            ToastUtil.showShortToast(CamApplication.Instance(), R.string.getting_data_from_server_try_later);
            SquareLinkManager.getInstance().refreshDataFromServer();
            return;
        }
        // The host is stored statically for ShareConstantUtil to build share content.
        ShareConstantUtil.host = serverDetail;
        if (SquareLinkManager.getInstance().getIsCanShare() == null) {//是否可分享的信息尚未获取到
            ToastUtil.showShortToast(CamApplication.Instance(), R.string.getting_data_from_server_try_later);
            SquareLinkManager.getInstance().refreshDataFromServer();
            return;
        }
        // Need-verify cameras share the bundled default snapshot; others share the bitmap held by
        // the application.
        if (needVerify) {
            ShareConstantUtil.camBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.snap_default);
        }else{
            ShareConstantUtil.camBitmap = CamApplication.Instance().getmShareBitmap();
        }

        Map<String,String> map=new HashMap<>();
        map.put("ifOwner", TrackInfo.getIfOwner());
        map.put("deviceId", deviceId);
        trackEventWithOpenIDAndTime("clickSharePublic1","live",map);

        ShareDialog shareDialog = new ShareDialog();
        shareDialog.setIsNeedVarify(needVerify);
        shareDialog.show(this, "share Dialog");
        shareDialog.setShareListener(new ShareDialog.OnShareDialogListener() {
            @Override
            public void onShareClicked(ShareDialog.CLICK_TYPE type) {
                // Each chosen share target is handled by ShareConstantUtil using the static fields
                // filled above.
                ShareConstantUtil.ShareConstant(type, LiveSettingActivity.this, clipboardManager);
            }
        });
    }


    /**
     * EventBus delivers LiveSettingChangeEvent here. The branches are checked in order: a
     * permission code other than -1, then clearing fans, then a refresh, and otherwise a new
     * summary. Example: an event with code 2 sets needVerify, shows the need-verify label and
     * stores 2 in publicType.
     */
    public void onEvent(LiveSettingChangeEvent event) {
        if (event.getmDevicePermission() != -1) {
            needVerify = event.getmDevicePermission() == 2 ? true : false;
            String permission = "";
            // A code outside 0 to 2 still gets stored, but with an empty label.
            switch (event.getmDevicePermission()) {
                case 0:
                    permission = LiveSettingActivity.this.getString(R.string.live_setting_permisson_all);
                    break;
                case 1:
                    permission = LiveSettingActivity.this.getString(R.string.live_setting_permisson_part);
                    break;
                case 2:
                    permission = LiveSettingActivity.this.getString(R.string.live_setting_permisson_needvarify);
                    break;
            }
            permissionsText.setText(permission);
            publicType = event.getmDevicePermission();
        } else if (event.isClearFans()) {
            // Clearing fans hides the avatars and disables the fans row without reloading.
            personsLayout.setVisibility(View.GONE);
            fansManagerLayout.setClickable(false);
            fansManagerText.setText(LiveSettingActivity.this.getString(R.string.live_setting_nofans));
        } else if(event.isRefesh()){
            // A refresh reloads everything and shows the loading dialog, which the load callbacks
            // dismiss.
            showLoadingDialog();
            loadPublicCameraInfo();
        } else {
            // Any other event is treated as a summary edit, and the empty summary again falls back
            // to the first-time text.
            deviceDetail = event.getmDeviceDetail();
            editDetailText.setText(deviceDetail.equals("") ? getText(R.string.text_firsttime_dolive).toString() : deviceDetail);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are passed to the Tencent SDK together with the QQ listener held
        // by ShareManager.
        if (resultCode == RESULT_OK) {
            ShareManager.getInstance().getmTencentApi();
            Tencent.onActivityResultData(requestCode, resultCode, data, ShareManager.getInstance().getmQQUiListener());
        }
    }
}
