/*
 * Runs the login flow shared by the login screens. It reads the launch extras, which decide which
 * notice dialog opens, sends the entered credentials through AuthSessionManager, and on close or
 * on success decides which activities to finish, whether to reopen the home tabs and which
 * EventBus events to post. Subclasses build the UI and call onLoginButtonClicked and
 * onCloseButtonClicked. The static startLoginActivity writes the extras that onCreate later reads.
 * After login or close, the recorded origin class name is checked against a static set of screens
 * that can be viewed without login; that check picks between refreshing the origin and sending the
 * user home.
 */
package com.netease.camera.loginRegister.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.accountCenter.manager.UserCenterInfoManager;
import com.netease.camera.cameraRelated.publicCamera.activity.PublicCameraActivity;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.dialog.NormalAlertDialog;
import com.netease.camera.global.fragment.HomeTab3OliveLiveFragment;
import com.netease.camera.global.http.glide.RoundedDrawable;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.http.volley.HttpDataError;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.ActivityManager;
import com.netease.camera.global.manager.LoginByOthersManager;
import com.netease.camera.global.manager.SquareLinkManager;
import com.netease.camera.global.preference.RegisterLoginPrefeHelper;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.loginRegister.datainfo.LoginData;
import com.netease.camera.loginRegister.event.LoginActivityCloseButtonPressedEvent;
import com.netease.camera.loginRegister.event.RefreshActivityOrFragmentEvent;
import com.netease.camera.loginRegister.manager.AuthSessionManager;
import com.netease.camera.splash.activity.SplashActivity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LoginBaseActivity extends BaseActivity {
    /**
     * Intent extra key for the class name of the screen that asked for login. onCloseButtonClicked
     * and the success callback compare this name with SplashActivity and with the no-login set.
     */
    public static String PARAM_LAUNCH_FROM_ACTIVITY = "launchFromActivityClassName";
    /**
     * Intent extra key for the flag set when automatic login failed. The flag makes onCreate show
     * the failure dialog and changes where closing or logging in leads.
     */
    public static String PARAM_LAUNCH_BECAUSE_AUTOLOGIN_FAIL = "launchBecauseAutologinFail";
    /**
     * Fetched in onCreate, so it is usable only from then on; it is cancelled in onDestroy.
     */
    AuthSessionManager mAuthSessionManager;
    /**
     * When login starts from a listed screen, closing or succeeding refreshes that screen through
     * RefreshActivityOrFragmentEvent instead of opening home tab 0. The set is public and mutable,
     * so any code can add names to it.
     */
    public static Set<String> noNeedLoginActivityOrFragmentClassList = new HashSet<>();//不需要登录即可显示其内容的页面 放到这里面

    static {
        // Entries are stored as Class.getName(), the same form startLoginActivity writes into the
        // origin extra, so contains() matches.
        String ftab3Class = HomeTab3OliveLiveFragment.class.getName();
        noNeedLoginActivityOrFragmentClassList.add(ftab3Class);
        String activity2Class = PublicCameraActivity.class.getName();
        noNeedLoginActivityOrFragmentClassList.add(activity2Class);
       //todo..而且如果后续需要不用登录就可以打开界面，就放到这个列表中就行了
    }

    /**
     * onCreate overwrites this with the origin extra, which startLoginActivity always sets.
     */
    private String launchFromActivityOrFragmentClassName = "";//标记是从那个登录要求在后来登录时使用
    private boolean launchBecauseAutologinFail = false;//标记是不是autoLogin fail start的
    /**
     * Read from the "isLoginByOthers" extra, which startLoginActivity adds only when it is true,
     * so a missing extra means false.
     */
    private boolean isLoginByOthers = false;//判断是否是在别处登录被顶了

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched and told to preload its encryption data before any login attempt, so the manager
        // is ready when onLoginButtonClicked runs.
        mAuthSessionManager = AuthSessionManager.getInstance();
        mAuthSessionManager.preLoadEncryptData();

        launchFromActivityOrFragmentClassName = this.getIntent().getStringExtra(PARAM_LAUNCH_FROM_ACTIVITY);
        launchBecauseAutologinFail = this.getIntent().getBooleanExtra(PARAM_LAUNCH_BECAUSE_AUTOLOGIN_FAIL, false);
        // Same string key that startLoginActivity writes and that the success callback reads
        // again.
        isLoginByOthers = this.getIntent().getBooleanExtra("isLoginByOthers", false);
        if (isLoginByOthers) {
            // Formats the last user's account name into the login_byOthers text. If both flags are
            // set, both dialogs are added, each under its own fragment tag.
            showLoginByOtherDialog(String.format(CamApplication.Instance().getString(R.string.login_byOthers), UserCenterInfoManager.getInstance().getLastUser().getAccountName()), "login by others");
        }
        if(launchBecauseAutologinFail){
            showLoginByOtherDialog(CamApplication.Instance().getString(R.string.e1220000_autologin_fail), "auto login fail");
        }
    }

    //子类中在 closebutton 被点时候调用
    protected void onCloseButtonClicked() {
        // Every path finishes this activity and then posts LoginActivityCloseButtonPressedEvent.
        // The flags decide what happens before that. After an automatic login failure: an origin
        // of SplashActivity opens home on tab 2, a no-login origin is only refreshed, and any
        // other origin opens home on tab 0. When signed out by another login: a no-login origin is
        // refreshed, otherwise home opens on tab 0. With neither flag set, the activity only
        // finishes.
        if (isLoginByOthers) {
            LoginByOthersManager.getInstance().resetLoginByOthersState();
        }
        if (launchBecauseAutologinFail) {
            // Example: auto login fails while starting from SplashActivity, so home opens on tab 2
            // rather than tab 0, and a refresh event follows.
            if (launchFromActivityOrFragmentClassName.equals(SplashActivity.class.getName())) {
                TabHomeActivity.launchHomeActivity(this, 2);
                EventBus.getDefault().post(new RefreshActivityOrFragmentEvent());
            } else if (noNeedLoginActivityOrFragmentClassList.contains(launchFromActivityOrFragmentClassName)) {
                EventBus.getDefault().post(new RefreshActivityOrFragmentEvent());
            } else {
                TabHomeActivity.launchHomeActivity(this, 0);
                EventBus.getDefault().post(new RefreshActivityOrFragmentEvent());
            }
            finish();
            EventBus.getDefault().post(new LoginActivityCloseButtonPressedEvent());
        } else if (isLoginByOthers) {
            if (noNeedLoginActivityOrFragmentClassList.contains(launchFromActivityOrFragmentClassName)) {
                EventBus.getDefault().post(new RefreshActivityOrFragmentEvent());
            } else {
                TabHomeActivity.launchHomeActivity(this, 0);
                EventBus.getDefault().post(new RefreshActivityOrFragmentEvent());
            }
            finish();
            EventBus.getDefault().post(new LoginActivityCloseButtonPressedEvent());
        } else {
            finish();
            EventBus.getDefault().post(new LoginActivityCloseButtonPressedEvent());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels through the shared manager when this screen is destroyed, matching the
        // getInstance call in onCreate.
        mAuthSessionManager.cancel();
    }

    /**
     * Either branch launches from the top activity tracked by ActivityManager. The destination's
     * class name becomes the origin used later by close and success navigation.
     */
    public static void startLoginActivity(Context context, boolean isLoginByOthers, boolean launchBecauseAutoLoginFail , Activity destParentActivity) {
        if(destParentActivity instanceof TabHomeActivity) {
            startLoginActivity(ActivityManager.getInstance().getTopActivity(), isLoginByOthers, launchBecauseAutoLoginFail, destParentActivity.getClass().getName());
        }else {
            startLoginActivity(ActivityManager.getInstance().getTopActivity(), isLoginByOthers, launchBecauseAutoLoginFail, destParentActivity.getClass().getName());
        }
    }
    /**
     * Asks SquareLinkManager to refresh from the server, then starts LoginTelActivity with the
     * origin name and the auto-login flag. The signed-out-by-another flag is added only when true.
     */
    private static void startLoginActivity(Context context,  boolean isLoginByOthers, boolean launchBecauseAutoLoginFail,  @NonNull String activityOrFragmentName) {
        SquareLinkManager.getInstance().refreshDataFromServer();

        Intent intent = new Intent(context, LoginTelActivity.class);
        intent.putExtra(PARAM_LAUNCH_FROM_ACTIVITY, activityOrFragmentName);
        intent.putExtra(PARAM_LAUNCH_BECAUSE_AUTOLOGIN_FAIL, launchBecauseAutoLoginFail);
        if (isLoginByOthers) {
            intent.putExtra("isLoginByOthers", true);
        }
        context.startActivity(intent);
    }

    //子类中在 loginButton 被点击时候调用
    protected void onLoginButtonClicked(String name, String areaCode, String password) {
        // Records the click event and shows the loading dialog before the request. The callback
        // dismisses that dialog on both success and failure.
        trackEventWithOpenIDAndTime("clickLogin", "login", null);
        showLoadingDialog();
        mAuthSessionManager.authFlow(name, areaCode, password, false, false, new CommonResponseListener<LoginData>() {
            @Override
            public void onSuccessListener(LoginData loginData) {
                // Marks the login tips as shown and hides the loading dialog. saveCountryName runs
                // only on LoginTelActivity and only when an area code was given, so the mail
                // screen, which passes null, skips it.
                RegisterLoginPrefeHelper.putLoginTipsIsShowed(LoginBaseActivity.this, true);
                dismissLoadingDialog();
                if (LoginBaseActivity.this instanceof LoginTelActivity && areaCode != null) {
                    ((LoginTelActivity) LoginBaseActivity.this).saveCountryName();
                }

                //埋点关键节点
                Map<String, String> info = new HashMap<String, String>();
                info.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("enterHome", "enter", info);

                //处理 登录后 activity的finish 以及 跳转的问题
                if (getIntent().getBooleanExtra("isLoginByOthers",false)){
                    LoginByOthersManager.getInstance().resetLoginByOthersState();
                }
                // Activities are finished down to an earlier screen when the response platform
                // equals "8", or, for any other response platform, when the saved last platform
                // equals "8". The stop is the origin if it is in the no-login set, otherwise
                // TabHomeActivity. Example: signed out while on PublicCameraActivity with platform
                // "8": activities are finished down to PublicCameraActivity, home tab 0 is
                // launched, then the origin is in the set, so a refresh is posted and this
                // activity finishes.
                if (launchBecauseAutologinFail || isLoginByOthers) {
                    if (loginData.getResult().getPlatform().equals("8")) {
                        if (noNeedLoginActivityOrFragmentClassList.contains(launchFromActivityOrFragmentClassName)) {
                            ActivityManager.getInstance().finishToActivity(launchFromActivityOrFragmentClassName);
                            TabHomeActivity.launchHomeActivity(LoginBaseActivity.this, 0);
                        } else {
                            ActivityManager.getInstance().finishToActivity(TabHomeActivity.class.getName());
                        }
                    } else {
                        // The saved platform is read twice; the null check comes first so the
                        // equals call has a value.
                        if (RegisterLoginPrefeHelper.getLoginLastPlateForm(CamApplication.Instance()) != null) {
                            if (RegisterLoginPrefeHelper.getLoginLastPlateForm(CamApplication.Instance()).equals("8")) {
                                if (noNeedLoginActivityOrFragmentClassList.contains(launchFromActivityOrFragmentClassName)) {
                                    ActivityManager.getInstance().finishToActivity(launchFromActivityOrFragmentClassName);
                                    TabHomeActivity.launchHomeActivity(LoginBaseActivity.this, 0);
                                } else {
                                    ActivityManager.getInstance().finishToActivity(TabHomeActivity.class.getName());
                                }
                            }
                        }
                    }

                    // A no-login origin is refreshed in place. Any other origin gets home tab 0
                    // before the refresh; both paths finish this activity.
                    if (noNeedLoginActivityOrFragmentClassList.contains(launchFromActivityOrFragmentClassName)) {
                        EventBus.getDefault().post(new RefreshActivityOrFragmentEvent());
                        finish();
                    } else {
                        TabHomeActivity.launchHomeActivity(LoginBaseActivity.this, 0);
                        EventBus.getDefault().post(new RefreshActivityOrFragmentEvent());
                        finish();
                    }

                } else {
                    // Uses the same platform checks as the branch above, except home tab 0 is
                    // launched after the stack is trimmed, whatever the origin.
                    if (loginData.getResult().getPlatform().equals("8")) {
                        if (noNeedLoginActivityOrFragmentClassList.contains(launchFromActivityOrFragmentClassName)) {
                            ActivityManager.getInstance().finishToActivity(launchFromActivityOrFragmentClassName);
                        } else {
                            ActivityManager.getInstance().finishToActivity(TabHomeActivity.class.getName());
                        }
                        TabHomeActivity.launchHomeActivity(LoginBaseActivity.this, 0);
                    } else {
                        if (RegisterLoginPrefeHelper.getLoginLastPlateForm(CamApplication.Instance()) != null) {
                            if (RegisterLoginPrefeHelper.getLoginLastPlateForm(CamApplication.Instance()).equals("8")) {
                                if (noNeedLoginActivityOrFragmentClassList.contains(launchFromActivityOrFragmentClassName)) {
                                    ActivityManager.getInstance().finishToActivity(launchFromActivityOrFragmentClassName);
                                } else {
                                    ActivityManager.getInstance().finishToActivity(TabHomeActivity.class.getName());
                                }
                                TabHomeActivity.launchHomeActivity(LoginBaseActivity.this, 0);
                            }
                        }
                    }

                    // Ordinary logins always post the refresh and finish, whether or not the
                    // platform checks matched.
                    EventBus.getDefault().post(new RefreshActivityOrFragmentEvent());
                    finish();
                }
            }

            @Override
            public void onFailedListener(VolleyError error) {
                // HttpDataError messages appear in a dialog the user must dismiss. Other Volley
                // errors show as a toast. Both use ErrorProcessor for the text.
                dismissLoadingDialog();

                if (error instanceof HttpDataError) {
                    String errorMsg = ErrorProcessor.getErrorMsg(error);
                    showErrorDialog(errorMsg);
                } else {
                    String errorMsg = ErrorProcessor.getErrorMsg(error);
                    ToastUtil.showToast(LoginBaseActivity.this, errorMsg);
                }
            }
        });
    }

    /**
     * Shows the message with an empty title and a single button that dismisses the dialog.
     * commitAllowingStateLoss lets the dialog be added even after the activity state has been
     * saved, where commit would throw.
     */
    protected void showErrorDialog(String message) {
        final NormalAlertDialog dialog = new NormalAlertDialog();
        dialog.setNormalAlertDialog("", message, getResources().getString(R.string.forgotPassword_IKown), new NormalAlertDialog.OnNormalAlertListener() {
            @Override
            public void onNormalAlertComplete() {
                dialog.dismiss();
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, "LoginErrorDialog");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Wraps the bitmap in a RoundedDrawable set to oval, so the image is drawn inside an ellipse.
     */
    protected RoundedDrawable getRoundedImageDrawable(Bitmap bitmap) {
        RoundedDrawable drawable = RoundedDrawable.fromBitmap(bitmap);
        drawable.setOval(true);
        return drawable;
    }

    /**
     * The second parameter only serves as the fragment tag: "login by others" or "auto login
     * fail".
     */
    private void showLoginByOtherDialog(String message, @NonNull String activityOrFragmentName) {
        final NormalAlertDialog dialog = new NormalAlertDialog();
        dialog.setNormalAlertDialog("", message, getResources().getString(R.string.dialog_confim), new NormalAlertDialog.OnNormalAlertListener() {
            @Override
            public void onNormalAlertComplete() {
                dialog.dismiss();
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, activityOrFragmentName);
        transaction.commitAllowingStateLoss();
    }
}
