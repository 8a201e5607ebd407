/*
 * Second step of a start-live flow: the user picks one of the option rows for a camera's live
 * stream and taps the bottom button to go live. The tap first sends the device name to the server,
 * then posts a name-change event and asks the server to start the live with the device id, intro,
 * name and chosen index. A successful start builds a ShareParamsData, opens step three, posts
 * refresh and state events, and closes activities above PersonalCameraActivity. Failures dismiss
 * the loading dialog and show a toast or dialog. The chosen index lives in selectedPosition, which
 * is assigned only by the three option click handlers.
 */
package com.netease.camera.startLiveSetting.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.cameraRelated.personalCamera.activity.PersonalCameraActivity;
import com.netease.camera.cameraRelated.personalCamera.event.PersonalCamStateChangeEvent;
import com.netease.camera.deviceSetting.datainfo.SimpleResponseData;
import com.netease.camera.deviceSetting.event.DeviceNameChangedEvent;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.dialog.NormalAlertDialog;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.http.volley.HttpDataError;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.ActivityManager;
import com.netease.camera.global.manager.SquareLinkManager;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.homePage.event.RefreshEvent;
import com.netease.camera.startLiveSetting.action.StartLiveSettingTwoAction;
import com.netease.camera.startLiveSetting.datainfo.ShareParamsData;
import com.netease.camera.startLiveSetting.datainfo.StartLiveResponseData;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the step-two screen state. Intent extras are read once in onCreate, and the
 * StartLiveSettingTwoAction created there is used for both network calls.
 */
public class StartLiveSettingStepTwoActivity extends BaseActivity {


    private LinearLayout contentLayout;
    private ImageView headerImage;
    private TextView contentTitle;
    private TextView contentSubtitle;
    private RelativeLayout firstView;
    private RelativeLayout secondView;
    private RelativeLayout thirdView;

    private Button bottomButton;
    //传过来的三个字段
    private String deviceId;
    /**
     * Index of the chosen option: 0, 1 or 2 for firstView, secondView or thirdView. It starts at
     * 0, which matches firstView being highlighted in initViews. A value of 2 later turns on the
     * square-link privilege check.
     */
    private int selectedPosition;
    private String deviceName;
    private String intro;
    /**
     * Window background, loaded lazily in onResume. Non-null means it has already been set, so
     * later resumes skip the reload. It is released in onDestroy.
     */
    private Drawable backgroundDrawable;

    private StartLiveSettingTwoAction action;//网络请求


    /**
     * Launch helper. The extra keys "deviceId", "name" and "intro" must match the getStringExtra
     * keys in onCreate, or those fields come back null.
     */
    public static void start(Context context, String deviceId, String name, String introduce) {
        Intent intent = new Intent(context, StartLiveSettingStepTwoActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("name", name);
        intent.putExtra("intro", introduce);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_live_setting_two);
        //获取传过来的数据
        deviceId = getIntent().getStringExtra("deviceId");
        deviceName = getIntent().getStringExtra("name");
        intro = getIntent().getStringExtra("intro");
        //初始化页面
        initViews();
        //网络请求
        action = new StartLiveSettingTwoAction();
    }

    /**
     * Looks up all views, fills the option texts and wires the click listeners. Each option row
     * reuses the same child ids for its title, detail and selected icon, so the children are found
     * through their row view rather than through the activity.
     */
    private void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.start_live_setting_step_two_ll);
        headerImage = (ImageView) findViewById(R.id.start_live_setting_image_view);
        contentTitle = (TextView) findViewById(R.id.start_live_setting_content_title);
        contentSubtitle = (TextView) findViewById(R.id.start_live_setting_content_subtitle);
        firstView = (RelativeLayout) findViewById(R.id.start_live_setting_step_two_firstview);
        firstTitle = (TextView) firstView.findViewById(R.id.live_setting_step_two_title);
        firstDetail = (TextView) firstView.findViewById(R.id.live_setting_step_two_detail);
        firstSelectedIcon = (ImageView) firstView.findViewById(R.id.live_setting_step_two_selected);
        // Marks the first option as chosen by default, agreeing with selectedPosition's initial 0.
        // This call must come after the three first* lookups above, since highlightLayout reads
        // them.
        highlightLayout(firstView);

        secondView = (RelativeLayout) findViewById(R.id.start_live_setting_step_two_secondview);
        secondTitle = (TextView) secondView.findViewById(R.id.live_setting_step_two_title);
        secondDetail = (TextView) secondView.findViewById(R.id.live_setting_step_two_detail);
        secondSelectedIcon = (ImageView) secondView.findViewById(R.id.live_setting_step_two_selected);
        secondTitle.setText(R.string.start_live_setting_two_part);
        secondDetail.setText(R.string.start_live_setting_two_part_detail);
        // The second option is hidden, so only the first and third rows can be tapped. Its
        // listener below stays wired but receives no clicks while the view is GONE.
        secondView.setVisibility(View.GONE);


        thirdView = (RelativeLayout) findViewById(R.id.start_live_setting_step_two_thirdview);
        thirdTitle = (TextView) thirdView.findViewById(R.id.live_setting_step_two_title);
        thirdDetail = (TextView) thirdView.findViewById(R.id.live_setting_step_two_detail);
        thirdTitle.setText(R.string.start_live_setting_two_verify);
        thirdDetail.setText(R.string.start_live_setting_two_verify_detail);
        thirdSelectedIcon = (ImageView) thirdView.findViewById(R.id.live_setting_step_two_selected);

        contentTitle.setText(R.string.start_live_setting_two_title);
        contentSubtitle.setText(R.string.start_live_setting_two_subtitle);
        headerImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_start_live_setting_two));

        mLeftImageButton = (ImageButton) findViewById(R.id.start_live_setting_toolbar_left_btn);
        // Logs an exitLive tracking event with the owner flag before the normal back handling.
        mLeftImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> propertyMap = new HashMap<String, String>();
                propertyMap.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("exitLive", "live", propertyMap);
                onBackPressed();
            }
        });

        bottomButton = (Button) findViewById(R.id.start_live_setting_content_bottom_button);
        bottomButton.setText(R.string.start_live_setting_two_start);

        // Starting the live goes through updateDeviceName rather than calling startLive directly.
        // Its success path calls startLive, so the server gets the name before the live request.
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> propertyMap = new HashMap<String, String>();
                propertyMap.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("clickOpenLive", "live", propertyMap);

                updateDeviceName();

            }
        });

        // Each option handler highlights its own row and resets the other two so exactly one row
        // looks selected, then records its index for startLive.
        firstView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightLayout(firstView);
                unhighlightLayout(secondView);
                unhighlightLayout(thirdView);
                selectedPosition = 0;
            }
        });

        secondView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightLayout(secondView);
                unhighlightLayout(firstView);
                unhighlightLayout(thirdView);
                selectedPosition = 1;
            }
        });

        thirdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightLayout(thirdView);
                unhighlightLayout(secondView);
                unhighlightLayout(firstView);
                selectedPosition = 2;
            }
        });

    }


    /**
     * Matches the argument by reference against the three row fields; any other layout is ignored.
     * Sets green text, the selected icon and the view's selected state.
     */
    private void highlightLayout(RelativeLayout layout) {
        if (layout == firstView) {
            firstTitle.setTextColor(getResources().getColor(R.color.colorOliveGreen));
            firstDetail.setTextColor(getResources().getColor(R.color.colorOliveGreen));
            firstSelectedIcon.setImageResource(R.drawable.icon_live_set2_selected);
            firstView.setSelected(true);
        } else if (layout == secondView) {
            secondTitle.setTextColor(getResources().getColor(R.color.colorOliveGreen));
            secondDetail.setTextColor(getResources().getColor(R.color.colorOliveGreen));
            secondSelectedIcon.setImageResource(R.drawable.icon_live_set2_selected);
            secondView.setSelected(true);
        } else if (layout == thirdView) {
            thirdTitle.setTextColor(getResources().getColor(R.color.colorOliveGreen));
            thirdDetail.setTextColor(getResources().getColor(R.color.colorOliveGreen));
            thirdSelectedIcon.setImageResource(R.drawable.icon_live_set2_selected);
            thirdView.setSelected(true);
        }
    }

    /**
     * Mirror of highlightLayout: sets white text, the normal icon and a selected state of false.
     */
    private void unhighlightLayout(RelativeLayout layout) {
        if (layout == firstView) {
            firstView.setSelected(false);
            firstTitle.setTextColor(getResources().getColor(R.color.colorWhite));
            firstDetail.setTextColor(getResources().getColor(R.color.colorWhite));
            firstSelectedIcon.setImageResource(R.drawable.icon_live_set2_normal);
        } else if (layout == secondView) {
            secondView.setSelected(false);
            secondTitle.setTextColor(getResources().getColor(R.color.colorWhite));
            secondDetail.setTextColor(getResources().getColor(R.color.colorWhite));
            secondSelectedIcon.setImageResource(R.drawable.icon_live_set2_normal);
        } else if (layout == thirdView) {
            thirdView.setSelected(false);
            thirdTitle.setTextColor(getResources().getColor(R.color.colorWhite));
            thirdDetail.setTextColor(getResources().getColor(R.color.colorWhite));
            thirdSelectedIcon.setImageResource(R.drawable.icon_live_set2_normal);
        }
    }

    /**
     * Shows the loading dialog, which stays up across both requests. It is dismissed only in the
     * failure branch here or in the start-live success and failure handlers.
     */
    protected void updateDeviceName() {
        showLoadingDialog();
        action.asynUpdateDeviceName(deviceId, deviceName, new CommonResponseListener() {
            @Override
            public void onSuccessListener(Object response) {
                // The cast assumes the action delivers a SimpleResponseData for this call.
                // responseData is passed on, but handleNameUpdated does not read it.
                SimpleResponseData responseData = (SimpleResponseData) response;
                handleNameUpdated(responseData);
            }

            @Override
            public void onFailedListener(VolleyError error) {
                dismissLoadingDialog();
                ToastUtil.showToast(StartLiveSettingStepTwoActivity.this, ErrorProcessor.getErrorMsg(error), 3000);
            }
        });
    }

    /**
     * Posts DeviceNameChangedEvent so EventBus subscribers receive the new name, then chains into
     * startLive. The live request only goes out after a successful name update.
     */
    public void handleNameUpdated(SimpleResponseData responseData) {
        EventBus.getDefault().post(new DeviceNameChangedEvent(deviceId, deviceName));

        startLive();
    }



    private void startLive() {
        // Sends selectedPosition as chosen by the option rows. The same index is read again in
        // handleStartLiveSuccess to decide the privilege.
        action.startLive(deviceId,intro,deviceName,selectedPosition, new CommonResponseListener() {
                    @Override
                    public void onSuccessListener(Object response) {
                        handleStartLiveSuccess((StartLiveResponseData) response);
                    }

                    @Override
                    public void onFailedListener(VolleyError error) {
                        dismissLoadingDialog();
                        handleStartLiveError(error);
                    }
                });
   }

    private void handleStartLiveSuccess(StartLiveResponseData response) {
        dismissLoadingDialog();
        // Stores the response on the action object before its fields are copied into
        // ShareParamsData.
        action.setmStartLiveResponseData(response);


        int focusNumber = response.getResult().getFocusNumber();
        int onlineNumber = response.getResult().getOnlineNumber();
        String qrCodePicUrl = response.getResult().getQrCodePicUrl();

        ShareParamsData paramsData = new ShareParamsData();
        paramsData.setmDeciceIdStr(deviceId);
        paramsData.setmDeciceNameStr(deviceName);
        paramsData.setmFocusNumberStr(focusNumber);
        paramsData.setmOnlineNumberStr(onlineNumber);
        paramsData.setmQrCodePicUrlStr(qrCodePicUrl);
        // An empty intro is replaced with step one's hint text so step three has something to
        // show; a non-empty intro is passed through as is.
        if(intro.equals("")){
            paramsData.setmIntroStr(getString(R.string.start_live_setting_one_hint_introduce));
        }else {
            paramsData.setmIntroStr(intro);
        }

        // Worked cases for the branch below: isCanShare "1" with selectedPosition 2 gives
        // privilege 0. The same value with position 0 gives 1. isCanShare "0" gives 1 for any
        // position.
        boolean isSquareLink = false;
        if(selectedPosition ==2){
            isSquareLink = true;
        }
        String isCanShare = SquareLinkManager.getInstance().getIsCanShare();
        // When SquareLinkManager has no value yet, the user gets a toast and a server refresh is
        // started. The privilege is left unset, and step three still opens below.
        if(isCanShare == null){
            ToastUtil.showShortToast(CamApplication.Instance(),CamApplication.Instance().getString(R.string.getting_data_from_server_try_later));
            SquareLinkManager.getInstance().refreshDataFromServer();
        }else {
            //只有允许分享且选择了第三项时权限为0
            if(isCanShare.equals("0") || !isSquareLink){
                paramsData.setmPrivilegeInt(1);
            }else{
                paramsData.setmPrivilegeInt(0);
            }
        }

        // Step three opens first. Then RefreshEvent(true) and PersonalCamStateChangeEvent(false)
        // go out on EventBus. Finally ActivityManager is asked to finish the activities above
        // PersonalCameraActivity, identified by its simple class name.
        StartLiveSettingStepThreeActivity.start(StartLiveSettingStepTwoActivity.this, paramsData);
        EventBus.getDefault().post(new RefreshEvent(true));

        EventBus.getDefault().post(new PersonalCamStateChangeEvent(false));
        ActivityManager.getInstance().finishAboveActivity(PersonalCameraActivity.class.getSimpleName());
    }

    private void handleStartLiveError(VolleyError error) {
      // Only HttpDataError codes 408 and 401 show a dialog. Any other code from HttpDataError,
      // and any other error type, shows a toast. Both dialogs use the same
      // tag.
      if(error instanceof HttpDataError){
            HttpDataError httpDataError =(HttpDataError)error;
            // The 408 test stands apart from the 401 if/else chain. The else-if therefore repeats
            // the 408 check so a 408 does not also raise a toast.
            int errodCode = httpDataError.getErrorCode();
            if(errodCode == 408){
                final NormalAlertDialog dialog = new NormalAlertDialog();
                dialog.setNormalAlertDialog(R.string.forbid_set_camera_public_title_error, R.string.forbid_set_camera_public_detail_error, R.string.dialog_confim, new NormalAlertDialog.OnNormalAlertListener() {
                    @Override
                    public void onNormalAlertComplete() {
                        dialog.dismiss();
                    }
                });
                dialog.show(StartLiveSettingStepTwoActivity.this, "CameraSetPublicForbid");
            }
            if(errodCode == 401){
                final NormalAlertDialog dialog = new NormalAlertDialog();
                dialog.setNormalAlertDialog(R.string.forbid_set_camera_public_title , R.string.forbid_set_camera_public_detail, R.string.dialog_confim, new NormalAlertDialog.OnNormalAlertListener() {
                    @Override
                    public void onNormalAlertComplete() {
                        dialog.dismiss();
                    }
                });
                dialog.show(StartLiveSettingStepTwoActivity.this, "CameraSetPublicForbid");
            } else if(errodCode != 408){
                ToastUtil.showToast(StartLiveSettingStepTwoActivity.this, ErrorProcessor.getErrorMsg(error), 3000);
            }
        }  else{
            ToastUtil.showToast(StartLiveSettingStepTwoActivity.this, ErrorProcessor.getErrorMsg(error), 3000);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        try {
            // The null check loads the gradient once per instance. If decoding it throws
            // OutOfMemoryError, the window falls back to a plain olive-green color instead.
            if (backgroundDrawable == null) {
                backgroundDrawable = getResources().getDrawable(R.drawable.shape_start_live_setting_step_two_bg_gradient);
                this.getWindow().setBackgroundDrawable(backgroundDrawable);
            }
        } catch (OutOfMemoryError e) {
            this.getWindow().setBackgroundDrawableResource(R.color.colorOliveGreen);
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clearing the drawable's callback drops its link to the view it was drawn in before the
        // field is nulled. System.gc() then only requests a collection.
        if (backgroundDrawable != null) {
            backgroundDrawable.setCallback(null);
        }
        backgroundDrawable = null;
        System.gc();
        super.onDestroy();
    }

    /**
     * Row child views, assigned in initViews and read by highlightLayout and unhighlightLayout.
     * Unlike the private fields above, they are package-private and declared after the methods.
     */
    TextView firstTitle, secondTitle, thirdTitle;
    TextView firstDetail, secondDetail, thirdDetail;
    ImageView firstSelectedIcon, secondSelectedIcon, thirdSelectedIcon;

}
