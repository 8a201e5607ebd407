/*
 * Builds the settings screen with rows for language, app version, feedback and a carrier free-data
 * page, plus a logout button, all routed through onClick. The newest version string comes from the
 * launching intent and is compared with the installed version name to set the update row's text,
 * icon and clickability. A separate red point follows RedPointManager data: onCreate either
 * requests it or applies what the manager already holds, the registered listener updates it on
 * later changes, and onDestroy unregisters. The free-data row fetches a page through
 * TelecomFree3GAction, decodes it with the charset from the response header, and hands the text to
 * TelecomFree3GActivity.
 */
package com.netease.camera.systemSetting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.accountCenter.action.PersonalCenterAction;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.dialog.NormalSelectDialog;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.ActivityManager;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.util.InstallUtil;
import com.netease.camera.global.util.LanguageUtil;
import com.netease.camera.global.util.StringUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.loginRegister.activity.login.LoginBaseActivity;
import com.netease.camera.redPoint.manager.RedPointManager;
import com.netease.camera.systemSetting.action.TelecomFree3GAction;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 系统设置
 * 包括「语言设置」、「意见反馈」、「关于 & 最新版本」
 */
public class SystemSettingActivity extends BaseActivity implements View.OnClickListener, RedPointManager.RedPointDataChangedListener{

    private RelativeLayout telecomFree3GLayout;
    private RelativeLayout languageLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout newVersionUpdateLayout;

    private TextView languageTextView;
    private TextView currentVersionInfoTextView;//当前版本信息
    private TextView newVersionInfoTextView;//最新版本信息
    private ImageView redPointImageView;
    private ImageView newVersionImageView;
    private Button logoutButton;

    private TelecomFree3GAction telecomFree3GAction;
    private PersonalCenterAction personalCenterAction;

    /**
     * Holds the version string from the intent; onCreate replaces a missing extra with "", so this
     * is non-null for the rest of the activity's life.
     */
    private String newVersion;//最新版本的信息
    /**
     * Sent with the feedback launch and matched in onActivityResult to recognise that activity's
     * result.
     */
    public final int feedbackRequestCode = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_systemsetting);
        setToolbarTitle(R.string.personalcenter_systemsetting);
        // Created before anything else because logout uses it and onDestroy cancels it.
        personalCenterAction = new PersonalCenterAction();
        initViews();
        // Must run after initViews, which assigns languageTextView.
        initLanguage();
        //直接传过来该版本信息
        newVersion = getIntent().getStringExtra("newVersionIntent");
        // A missing extra becomes "" so that updateNewVersionInfo and the check in onClick never
        // receive null.
        if(newVersion == null) newVersion = "";
        updateNewVersionInfo(newVersion);
        // The listener is registered before any request is issued, so the callback from that
        // request can reach onRedPointDataChanged.
        RedPointManager.getInstance().registerListener(this);
        // If the manager already has network data, the stored new and old data are applied at once
        // instead of waiting for a callback.
        if(!RedPointManager.getInstance().hasGetRedPointInfoFromNet()) {
            RedPointManager.getInstance().requestRedPointInfo();
        }else {
            updateRedPointState(RedPointManager.getInstance().getNewData(), RedPointManager.getInstance().getOldData());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the manager from calling back into this destroyed screen; the cancel
        // covers a logout request still in flight.
        RedPointManager.getInstance().unRegisterListener(this);
        personalCenterAction.cancel();
    }

    private void initViews() {
        telecomFree3GLayout = (RelativeLayout) findViewById(R.id.systemsetting_telecom_free_3g_layout);
        languageLayout = (RelativeLayout) findViewById(R.id.systemsetting_language_layout);
        feedbackLayout = (RelativeLayout) findViewById(R.id.systemsetting_feedback_layout);
        newVersionUpdateLayout = (RelativeLayout) findViewById(R.id.systemsetting_new_version_update_layout);

        currentVersionInfoTextView = (TextView) findViewById(R.id.systemsetting_new_version_update_current_version_info_tv);
        newVersionImageView = (ImageView) findViewById(R.id.systemsetting_new_version_imageview);
        newVersionInfoTextView = (TextView) findViewById(R.id.systemsetting_new_version_info_textview);
        logoutButton = (Button) findViewById(R.id.personalcenter_logout_button);
        // The suffix "(V<versionName>)" is added only when the label has no "(" yet, so it is
        // never added twice; e.g. a label "Current version" with version name 2.3.0 becomes
        // "Current version(V2.3.0)".
        if(!currentVersionInfoTextView.getText().toString().contains("(")) {
            currentVersionInfoTextView.setText(currentVersionInfoTextView.getText()
                    + "("
                    + "V" + InstallUtil.getVersionName(this)
                    + ")");
        }

        redPointImageView = (ImageView) findViewById(R.id.systemsetting_new_version_update_redPointButtonItem_iv);
        // The intent extra sets the first state and defaults to visible when absent;
        // updateRedPointState later overrides it from manager data.
        setRedPointVisible(getIntent().getBooleanExtra("ifRedPointVisiable", true));

        telecomFree3GAction = new TelecomFree3GAction();
        languageTextView = (TextView) findViewById(R.id.systemsetting_language_textview);
        languageLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        telecomFree3GLayout.setOnClickListener(this);
        newVersionUpdateLayout.setClickable(false);
        newVersionUpdateLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);//退出登陆
    }

    /**
     * 语言切换
     */
    private void initLanguage(){
        // Any language code other than "zh" shows the English label.
        if(LanguageUtil.getLanguage().equals("zh")){
            languageTextView.setText(R.string.langurage_chinese);
        }else{
            languageTextView.setText(R.string.langurage_english);
        }
    }

    /**
     * 设置小红点visibility
     */
    private void setRedPointVisible(boolean visible) {
        if(visible) {
            redPointImageView.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE keeps the icon's space in the layout, so the row's layout does not shift
            // when it toggles.
            redPointImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 和当前版本对比，从而在界面上显示是否有最新版本
     */
    private void updateNewVersionInfo(String newVersion){
        // A positive result from compareVersion means the passed version is newer than the
        // installed one; only then does the row become tappable and show "V" plus that version.
        if(StringUtil.compareVersion(newVersion, InstallUtil.getVersionName(this)) > 0){
            // This runs after initViews has attached the click listener, so the clickability set
            // here is what remains in effect.
            newVersionUpdateLayout.setClickable(true);
            newVersionInfoTextView.setText("V" + newVersion);
            newVersionImageView.setVisibility(View.VISIBLE);
        }else{
            newVersionUpdateLayout.setClickable(false);
            newVersionInfoTextView.setText(getResources().getString(R.string.personalcenter_new_version_update_content_non_new));
            newVersionImageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personalcenter_logout_button://退出登陆
                logout();
                break;
            case R.id.systemsetting_telecom_free_3g_layout://电信免流量
                checkTelecomFree3G();
                break;
            case R.id.systemsetting_language_layout:
                LanguageSettingActivity.start(this);
                break;
            case R.id.systemsetting_new_version_update_layout:
                NewVersionUpdateActivity.start(this);
                // The version is passed to RedPointManager only when one was supplied; an empty
                // string is skipped.
                if(newVersion != null && !newVersion.equals("")) RedPointManager.getInstance().updateAppVersion(newVersion);
                break;
            case R.id.systemsetting_feedback_layout:
                // The result comes back through onActivityResult, keyed by feedbackRequestCode.
                startActivityForResult(new Intent(this,FeedbackActivity.class),feedbackRequestCode);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == feedbackRequestCode && resultCode == RESULT_OK) {//意见反馈返回码处理
            // The toast appears only on RESULT_OK; a cancelled or other result shows nothing.
            ToastUtil.showToast(this, R.string.feedback_succeed, 0, 80, 0, 100);
        }
    }

    /**
     * 电信免流量: 检查用户是否可以免流量，并打开返回的页面
     */
    private void checkTelecomFree3G() {
        // Both the success and the failure callbacks dismiss this dialog.
        showLoadingDialog();
        telecomFree3GAction.checkUserCanFree(new CommonResponseListener() {
            @Override
            public void onSuccessListener(Object response) {
                handleFreeCheckResponse((NetworkResponse) response);
            }

            /**
             * 访问免流量页面正确后，获取页面内容，控制网页跳转
             * @param response
             */
            public void handleFreeCheckResponse(NetworkResponse response) {
                String encoding = null;
                try {
                    // A missing header makes this null and the next call throws; a header without
                    // "charset=" makes indexOf return -1 and substring throw. Both cases are
                    // caught with encoding still null.
                    String contentTypeString = response.headers.get("Content-Type");
                    encoding = contentTypeString.substring(contentTypeString.indexOf("charset="));
                    // E.g. "text/html; charset=GBK" gives "charset=GBK" from the previous step,
                    // and taking the text after '=' leaves "GBK".
                    encoding = encoding.substring(encoding.indexOf('=') + 1);
                } catch (Exception e) {
                }
                // This also catches a header ending in "charset=" with no value.
                if(TextUtils.isEmpty(encoding)) {
                    encoding = "UTF-8";
                }
                try {
                    // An unknown charset name throws here, so the page activity is not started and
                    // an error toast is shown.
                    String htmlContent = new String(response.data, encoding);
                    TelecomFree3GActivity.start(SystemSettingActivity.this, htmlContent, encoding);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    ToastUtil.showShortToast(SystemSettingActivity.this, getResources().getString(R.string.personalcenter_telecom_free_3g_get_page_error));
                }
                // This runs after either decoding outcome, so the dialog closes in both cases.
                dismissLoadingDialog();
            }

            @Override
            public void onFailedListener(VolleyError response) {
                dismissLoadingDialog();
                response.printStackTrace();
                ToastUtil.showShortToast(SystemSettingActivity.this, getResources().getString(R.string.personalcenter_telecom_free_3g_get_page_network_error));
            }
        });
    }

    /**
     * 小红点数据改变的回调
     * @param newRedPointData
     * @param oldRedPointData
     */
    @Override
    public void onRedPointDataChanged(RedPointManager.RedPointData newRedPointData, RedPointManager.RedPointData oldRedPointData) {
        updateRedPointState(newRedPointData, oldRedPointData);
    }

    public void updateRedPointState(RedPointManager.RedPointData newRedPointData, RedPointManager.RedPointData oldRedPointData) {
        //如果新数据的最新app版本大于旧数据的，则表示有新的版本
        boolean hasNewVersion = (StringUtil.compareVersion(newRedPointData.getAppVersion(), oldRedPointData.getAppVersion()) > 0);
        if(hasNewVersion) {
            redPointImageView.setVisibility(View.VISIBLE);
        }else {
            redPointImageView.setVisibility(View.INVISIBLE);
        }
    }

    // 登出
    private void logout() {

        Map<String, String> map = new HashMap<>();
        map.put("ifOwner", TrackInfo.getIfOwner());
        // The event is logged when logout is tapped, before confirmation, so it is counted even if
        // the user cancels.
        trackEventWithOpenIDAndTime("clickLogOut", "Personal", map);

        NormalSelectDialog d = new NormalSelectDialog();
        d.setNormalSelectDialog(NormalSelectDialog.ID_NONE, R.string.personalcenter_logoutaskdialog_tip,
                R.string.personalcenter_logoutaskdialog_confirm_btntxt,
                R.string.personalcenter_logoutaskdialog_cancel_btntxt,
                new NormalSelectDialog.OnNormalSelectListener() {
                    @Override
                    public void OnNormalSelectConfirm() {
                        String username = GlobalSessionManager.getInstance().getUserName();
                        String areaCode = GlobalSessionManager.getInstance().getAreaCode();
                        // The listener is null, so the server result is not awaited; the local
                        // session is cleared right after, whatever the outcome.
                        personalCenterAction.requestLogout(username, areaCode, null);//通知服务器做相应的离线处理
                        GlobalSessionManager.getInstance().loginOut();//本地做相应的离线处理
                        // The login screen is started from whichever activity is on top, with this
                        // activity also passed in.
                        LoginBaseActivity.startLoginActivity(ActivityManager.getInstance().getTopActivity(), false, false, SystemSettingActivity.this);
                    }

                    @Override
                    public void OnNormalSelectCancel() {

                    }
                });
        // The string is the tag the dialog is shown under.
        d.show(this, "mNormalAlertDialog");
    }
}
