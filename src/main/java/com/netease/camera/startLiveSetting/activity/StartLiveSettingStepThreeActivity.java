/*
 * Shows a screen from which the user can share a camera through several channels or go on into
 * that camera's view. A caller opens it through start with a ShareParamsData parcel. onCreate
 * copies the parcel's camera id, name, intro, QR code URL and privilege into fields, and copies
 * some of them into static ShareConstantUtil fields that stay set until onDestroy. Each share
 * panel logs a tracking event, then calls shareTo, which hands the chosen channel to
 * ShareConstantUtil only once SquareLinkManager has both a host and a share flag. A privilege of 0
 * loads a default snapshot bitmap and disables six of the share panels.
 */
package com.netease.camera.startLiveSetting.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.ThirdPartyShare.ShareConstantUtil;
import com.netease.camera.ThirdPartyShare.ShareDialog;
import com.netease.camera.cameraRelated.publicCamera.activity.PublicCameraActivity;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.manager.SquareLinkManager;
import com.netease.camera.global.util.NetUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.startLiveSetting.datainfo.ShareParamsData;

import java.util.HashMap;
import java.util.Map;

public class StartLiveSettingStepThreeActivity extends BaseActivity {

    /**
     * Parcel read once in onCreate; the fields below are copies of its values taken at that time.
     */
    private ShareParamsData shareParams;

    private String deviceId;
    private String deviceName;
    private String intro;
    private String qrCodePicUrl;
    /**
     * Compared only against 0: that value selects the default snapshot bitmap and disables the
     * share panels.
     */
    private int privilege;

    private ImageView imageView;
    private TextView titleView;
    private TextView subtitleView;
    private Button bottomButton;
    private LinearLayout wechatPanel, wechatZonePanel, yixinPanel, yixinZonePanel, weiboPanel, qqPanel, linkPanel,
            qrcodePanel;

    private Drawable background;// 用来在Destroy的时候清理掉buffer

    /**
     * Holds the channel of the last panel tapped, and stays null until a panel is first clicked.
     */
    private ShareDialog.CLICK_TYPE selectedShareType = null;

    /**
     * The extra is stored under "shareParams", the same key onCreate reads. onCreate dereferences
     * the result without a null check, so the extra must be present and must be a ShareParamsData.
     */
    public static void start(Context context, Parcelable extra) {
        Intent intent = new Intent(context, StartLiveSettingStepThreeActivity.class);
        intent.putExtra("shareParams", extra);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start_live_setting_three);

        shareParams = getIntent().getParcelableExtra("shareParams");
        deviceId = shareParams.getmDeciceIdStr();
        deviceName = shareParams.getmDeciceNameStr();
        intro = shareParams.getmIntroStr();
        qrCodePicUrl = shareParams.getmQrCodePicUrlStr();
        privilege = shareParams.getmPrivilegeInt();

        System.out.print("tag" + deviceName + privilege);

        // These static values outlive this activity instance. They are set here, before any panel
        // can call shareTo, and onDestroy calls ShareConstantUtil.clear.
        ShareConstantUtil.camName = deviceName;
        ShareConstantUtil.camDetail = intro;
        ShareConstantUtil.qrcodeUrl = qrCodePicUrl;
        // Only a privilege of 0 gets the bundled default image. For any other value camBitmap
        // keeps whatever was stored in it before.
        if (privilege == 0)
            ShareConstantUtil.camBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.snap_default);

        initViews();
    }

    /**
     * Binds the views and sets this step's title, subtitle and image. It also attaches listeners
     * to eight share panels, the toolbar back button and the bottom button, and disables sharing
     * last, once every listener is in place.
     */
    private void initViews() {
        imageView = (ImageView) findViewById(R.id.start_live_setting_image_view);
        titleView = (TextView) findViewById(R.id.start_live_setting_content_title);
        subtitleView = (TextView) findViewById(R.id.start_live_setting_content_subtitle);

        titleView.setText(R.string.start_live_setting_three_title);
        subtitleView.setText(R.string.start_live_setting_three_subtitle);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_start_live_setting_three));

        wechatPanel = (LinearLayout) findViewById(R.id.start_live_setting_share_panel_wechat);
        wechatZonePanel = (LinearLayout) findViewById(R.id.start_live_setting_share_panel_wechat_zone);
        yixinPanel = (LinearLayout) findViewById(R.id.start_live_setting_share_panel_yixin);
        yixinZonePanel = (LinearLayout) findViewById(R.id.start_live_setting_share_panel_yixin_zone);
        weiboPanel = (LinearLayout) findViewById(R.id.start_live_setting_share_panel_weibo);
        qqPanel = (LinearLayout) findViewById(R.id.start_live_setting_share_panel_qq);
        linkPanel = (LinearLayout) findViewById(R.id.start_live_setting_share_panel_link);
        qrcodePanel = (LinearLayout) findViewById(R.id.start_live_setting_share_panel_qrcode);

        // Every share panel follows the same pattern: put the ifOwner flag in a map, log a
        // channel-specific event under the "live" category, record the channel and call shareTo.
        // Only the event name and the channel differ.
        wechatPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("sFWechatStepNext", "live", map);
                selectedShareType = ShareDialog.CLICK_TYPE.WEIXIN_FRIEND;
                shareTo(selectedShareType);
            }
        });

        wechatZonePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("sFWechatCircleFriendsStepNext", "live", map);
                selectedShareType = ShareDialog.CLICK_TYPE.WEIXIN_MOMENT;
                shareTo(selectedShareType);
            }
        });

        yixinPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("sFYixinStepNext", "live", map);
                selectedShareType = ShareDialog.CLICK_TYPE.YIXIN_FRIEND;
                shareTo(selectedShareType);
            }
        });

        yixinZonePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("sFYixinCircleFriendsStepNext", "live", map);
                selectedShareType = ShareDialog.CLICK_TYPE.YIXIN_MOMENT;
                shareTo(selectedShareType);
            }
        });

        weiboPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("sFWeiboStepNext", "live", map);
                selectedShareType = ShareDialog.CLICK_TYPE.SINA_WEIBO;
                shareTo(selectedShareType);
            }
        });

        qqPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("sFQQStepNext", "live", map);
                selectedShareType = ShareDialog.CLICK_TYPE.QQ_FRIEND;
                shareTo(selectedShareType);
            }
        });

        linkPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("clickShareLink0", "live", map);
                selectedShareType = ShareDialog.CLICK_TYPE.LINK;
                shareTo(selectedShareType);
            }
        });

        qrcodePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("shareFriendsSave2DcodeStepNext", "live", map);
                selectedShareType = ShareDialog.CLICK_TYPE.QRCODE;
                shareTo(selectedShareType);

            }
        });

        // mLeftImageButton is not declared in this class, so it comes from BaseActivity or a
        // superclass. Here it logs an exit event and then acts like the system back key.
        mLeftImageButton = (ImageButton) findViewById(R.id.start_live_setting_toolbar_left_btn);
        mLeftImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("exitLive", "live", map);
                onBackPressed();
            }
        });

        bottomButton = (Button) findViewById(R.id.start_live_setting_content_bottom_button);
        bottomButton.setText(R.string.start_live_setting_three_enter);
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("intoTheStudioStepNext", "live", map);
                enterStudio();
            }
        });

        // A disabled view does not deliver clicks to its OnClickListener. The listeners attached
        // above therefore stay in place but cannot fire for the panels that disableSharePanels
        // turns off.
        if (privilege == 0) {
            disableSharePanels();
        }
    }

    /**
     * Walks the tree depth first. Each view is set before its children, so nested icons and labels
     * show the same enabled state as their panel. A leaf view, one that is not a ViewGroup, simply
     * ends the recursion.
     */
    private void setEnabledRecursively(View view, boolean isEnabled) {
        view.setEnabled(isEnabled);
        if (view instanceof ViewGroup) {
            ViewGroup viewgroup = (ViewGroup) view;
            for (int i = 0; i < viewgroup.getChildCount(); i++)
                setEnabledRecursively(viewgroup.getChildAt(i), isEnabled);
        }
    }

    /**
     * Proceeds in two checks, and each failure shows the same "try later" toast and asks
     * SquareLinkManager to refresh. Nothing here waits for that refresh, so the user has to tap
     * the panel again once the data has arrived.
     */
    private void shareTo(ShareDialog.CLICK_TYPE type) {

        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        String p2pUrl = SquareLinkManager.getInstance().getHost();
        if (p2pUrl == null) {
            ToastUtil.showShortToast(CamApplication.Instance(), R.string.getting_data_from_server_try_later);
            SquareLinkManager.getInstance().refreshDataFromServer();
        } else {
            // The host is copied into the shared state before the share flag is checked. A tap
            // that stops at the second check still leaves this host set.
            ShareConstantUtil.host = p2pUrl;
            String check = SquareLinkManager.getInstance().getIsCanShare();
            // Only nullness is tested here; the value of the flag itself is not read.
            if (check == null) {
                ToastUtil.showShortToast(CamApplication.Instance(), R.string.getting_data_from_server_try_later);
                SquareLinkManager.getInstance().refreshDataFromServer();
            } else {
                ShareConstantUtil.ShareConstant(type, this, clipboardManager);
            }
        }

    }

    /**
     * Affects the WeChat, WeChat moment, QQ, Weibo, link and QR code panels. The two Yixin panels
     * are not passed here and keep their state.
     */
    private void disableSharePanels() {
        setEnabledRecursively(wechatPanel, false);
        setEnabledRecursively(wechatZonePanel, false);
        setEnabledRecursively(qqPanel, false);
        setEnabledRecursively(weiboPanel, false);
        setEnabledRecursively(linkPanel, false);
        setEnabledRecursively(qrcodePanel, false);
    }

    /**
     * Requires a connection. When NetUtil reports one, it opens the personal camera view for this
     * device id and name, then finishes this activity so that going back skips this screen.
     * Otherwise it only shows a network-error toast and stays on this screen.
     */
    protected void enterStudio() {
        System.gc();
        if (NetUtil.isNetConntect(getBaseContext())) {
            PublicCameraActivity.launchPersonalCamera(this, deviceId, deviceName);
            finish();
        } else {
            ToastUtil.showShortToast(this, R.string.eHttpNetworkError);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // The gradient is loaded on the first resume only; later resumes reuse it. If loading
            // throws OutOfMemoryError, a plain colour resource is used instead and background
            // stays null, so the next onResume tries the gradient again.
            if (background == null) {
                background = getResources().getDrawable(R.drawable.shape_start_live_setting_step_three_bg_gradient);
                getWindow().setBackgroundDrawable(background);
            }
        } catch (OutOfMemoryError e) {
            getWindow().setBackgroundDrawableResource(R.color.colorOliveGreen);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removing the callback lets the drawable stop referring back to its view. The null check
        // is there because background is still null when onResume fell back to the plain colour.
        if (background != null) {
            background.setCallback(null);
        }
        background = null;
        // Paired with the static assignments in onCreate. The static fields survive this activity,
        // so this call is the point where its share state is released.
        ShareConstantUtil.clear();
        System.gc();
        super.onDestroy();
    }
}
