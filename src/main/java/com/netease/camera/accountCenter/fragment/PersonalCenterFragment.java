/*
 * Runs the personal center tab, which must be hosted by TabHomeActivity. It builds a logged-in
 * layout and a login-prompt layout, hands both to the base fragment, and shows one of them based
 * on the session. User info is fetched through PersonalCenterAction and then fills the items and
 * the head portrait; a cached portrait is shown first and is downloaded again only when the
 * server's picture file name differs from the cached one. A new portrait goes from camera or
 * gallery to crop to upload through chained request codes, using the shared photoPath field and
 * the static CropPicActivity.croppedBitmap. Logout posts a RefreshActivityOrFragmentEvent, which
 * this fragment also receives to switch back to the login prompt.
 */
package com.netease.camera.accountCenter.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.accountCenter.helper.NickNameProvider;
import com.netease.camera.accountCenter.action.PersonalCenterAction;
import com.netease.camera.accountCenter.action.YixinModifyPasswordWebAction;
import com.netease.camera.accountCenter.activity.ChangeOrResetPasswordWebActivity;
import com.netease.camera.accountCenter.activity.CropPicActivity;
import com.netease.camera.accountCenter.activity.MailVerificationActivity;
import com.netease.camera.accountCenter.activity.ModifyNickNameActivity;
import com.netease.camera.accountCenter.activity.ModifyOliveCamIdActivity;
import com.netease.camera.accountCenter.datainfo.UserInfo;
import com.netease.camera.accountCenter.datainfo.YixinModifyPasswordWebInfo;
import com.netease.camera.accountCenter.dialog.ModifyHeadPortraitDialog;
import com.netease.camera.accountCenter.manager.UserCenterInfoManager;
import com.netease.camera.accountCenter.view.KeyValueItem;
import com.netease.camera.accountCenter.view.PersonalCenterOliveCamIdItem;
import com.netease.camera.accountCenter.view.PersonalCenterRedPointItem;
import com.netease.camera.global.activity.BuyCameraWebActivity;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.datainfo.DefaultData;
import com.netease.camera.global.dialog.NormalAlertDialog;
import com.netease.camera.global.dialog.NormalSelectDialog;
import com.netease.camera.global.fragment.BaseFragment;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.manager.SquareLinkManager;
import com.netease.camera.global.util.ClientNonceUtil;
import com.netease.camera.global.util.FastBlurUtil;
import com.netease.camera.global.util.FileUtil;
import com.netease.camera.global.util.ImageUtil;
import com.netease.camera.global.util.PermissionUtil;
import com.netease.camera.global.util.StringUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.RoundImageView;
import com.netease.camera.loginRegister.activity.login.LoginBaseActivity;
import com.netease.camera.loginRegister.event.RefreshActivityOrFragmentEvent;
import com.netease.camera.messages.activity.MessageActivity;
import com.netease.camera.redPoint.manager.RedPointManager;
import com.netease.camera.systemSetting.activity.AboutOlivecamActivity;
import com.netease.camera.systemSetting.activity.SystemSettingActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also listens to RedPointManager so the system setting item's red dot follows the latest version
 * data.
 */
public class PersonalCenterFragment extends BaseFragment implements RedPointManager.RedPointDataChangedListener {
    private PersonalCenterAction personalCenterAction;
    private YixinModifyPasswordWebAction modifyPasswordWebAction;
    private ImageView headPortraitBlurView;
    private RoundImageView headPortraitView;
    private ImageView headPortraitMaskView;
    private PersonalCenterRedPointItem messageItem;
    private PersonalCenterOliveCamIdItem oliveCamIdItem;
    private KeyValueItem nicknameItem;
    private KeyValueItem loginNameItem;
    private KeyValueItem modifyPwdItem;
    private PersonalCenterRedPointItem systemSettingItem;
    private PersonalCenterRedPointItem buyItem;
    private PersonalCenterRedPointItem aboutItem;
    private ImageView leftButtonView;
    private TextView nicknameTextView;
    private Button logoutButton;

    /**
     * Read from GlobalSessionManager once in onCreateView; every user-info request, portrait cache
     * lookup and upload keys on this pair.
     */
    private String userName;
    private String areaCode;
    /**
     * Absolute path of the file the camera app writes to; set by takePhoto and read again when
     * result 100 or 106 arrives.
     */
    private String photoPath;
    private View oliveCamIdLineView;
    private LinearLayout nicknameLineView;
    private Space modifyPwdLineView;
    private Space systemSettingLineView;
    private Space loginNameTopSpace;
    private Space logoutLineView;

    private RoundImageView notLoginHeadPortraitView;
    private TextView loginJumpTextView;
    private ViewGroup buyContainer;
    private ViewGroup aboutContainer;

    private ScrollView scrollView;
    private View loggedInView;
    private View notLoginView;

    /**
     * Together with isLoadingUserInfo, this lets loadUserInfoIfNeeded skip a request when one has
     * already succeeded or is still running.
     */
    private boolean hasLoadedUserInfo = false;
    private boolean isLoadingUserInfo = false;
    /**
     * Stays null until the first successful load, so each click handler and result branch that
     * reads it checks for null first.
     */
    private UserInfo userInfo;
    /**
     * Held only between onAttach and onDetach; it is used for starting activities, showing dialogs
     * and tracking events.
     */
    private TabHomeActivity tabHomeActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast because the fragment casts to TabHomeActivity and calls its tracking and
        // dialog methods.
        if (!(context instanceof TabHomeActivity)) {
            throw new RuntimeException("MessageFragment Attach Context error");
        }
        tabHomeActivity = (TabHomeActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        tabHomeActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base fragment builds the root container; the two inflated layouts are registered
        // with it as CUSTOM_VIEW and LOGIN_PROMPT and switched later with showContentView and
        // showLoginPromptView.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        loggedInView = inflater.inflate(R.layout.fragment_personalcenter, container, false);
        View riv_bg = loggedInView.findViewById(R.id.personalcenter_riv_bg);
        ViewGroup.LayoutParams params = riv_bg.getLayoutParams();
        // Adds 12 pixels to the background ring's layout width and height so it shows around the
        // round portrait placed over it.
        params.width = params.width + 12;
        params.height = params.height + 12;
        riv_bg.setLayoutParams(params);
        nicknameTextView = ((TextView) loggedInView.findViewById(R.id.personal_center_top_head_pic_nickname_tv));
        scrollView = ((ScrollView) loggedInView.findViewById(R.id.personalcenter_scrollview));
        showViewType(BaseFragmentShowType.CUSTOM_VIEW, loggedInView, null, null);

        // The login-prompt layout uses the same ring id and gets the same 12-pixel enlargement.
        notLoginView = inflater.inflate(R.layout.fragment_personcenter_not_logined, container, false);
        View notLoginRivBg = notLoginView.findViewById(R.id.personalcenter_riv_bg);
        ViewGroup.LayoutParams notLoginRivBgParams = notLoginRivBg.getLayoutParams();
        notLoginRivBgParams.width = notLoginRivBgParams.width + 12;
        notLoginRivBgParams.height = notLoginRivBgParams.height + 12;
        notLoginRivBg.setLayoutParams(notLoginRivBgParams);
        showViewType(BaseFragmentShowType.LOGIN_PROMPT, notLoginView, null, null);

        showToolBar(false);
        // Registration lets onEvent receive the refresh event posted on logout; it is undone in
        // onDestroyView and again, if still registered, in onDestroy.
        EventBus.getDefault().register(this);
        userName = GlobalSessionManager.getInstance().getUserName();
        areaCode = GlobalSessionManager.getInstance().getAreaCode();
        // Must run after userName and areaCode are read, because bindViews formats the login name
        // from them.
        bindViews(loggedInView);
        bindClickListeners();
        personalCenterAction = new PersonalCenterAction();
        modifyPasswordWebAction = new YixinModifyPasswordWebAction();
        // No request is made while logged out; loadUserInfoIfNeeded can start it later, after a
        // login.
        if (GlobalSessionManager.getInstance().isLogined()) {
            loadUserInfo(userName, areaCode);
        }
        // Shows the locally cached portrait at once, so the screen is not blank while the network
        // request runs.
        showCachedHeadPortrait();
        // The listener is registered before a red point request is made, so a result that arrives
        // later still reaches onRedPointDataChanged.
        RedPointManager.getInstance().registerListener(this);

        oliveCamIdLineView = loggedInView.findViewById(R.id.personalcenter_olivecamId_Item_lineView);
        nicknameLineView = (LinearLayout) loggedInView.findViewById(R.id.personalcenter_nickname_keyvalueitem_lineView);
        modifyPwdLineView = (Space) loggedInView.findViewById(R.id.personalcenter_modifypwd_keyvalueitem_lineView);
        systemSettingLineView = (Space) loggedInView.findViewById(R.id.personalcenter_systemsetting_redPointitem_lineView);
        loginNameTopSpace = (Space) loggedInView.findViewById(R.id.personalcenter_loginname_keyvalueitem_top_space);
        logoutLineView = (Space) loggedInView.findViewById(R.id.personalcenter_logout_button_lineView);
        // Either asks for red point data, which then arrives through the listener, or applies the
        // data the manager already holds; systemSettingItem is bound by now.
        if (!RedPointManager.getInstance().hasGetRedPointInfoFromNet()) {
            RedPointManager.getInstance().requestRedPointInfo();
        } else {
            updateSystemSettingRedPoint(RedPointManager.getInstance().getNewData(), RedPointManager.getInstance().getOldData());
        }

        notLoginHeadPortraitView = (RoundImageView) notLoginView.findViewById(R.id.personalcenter_not_logined_headportrait_imageview);
        loginJumpTextView = (TextView) notLoginView.findViewById(R.id.fragment_not_login_jump_to_login_or_register_btn);
        buyContainer = (ViewGroup) notLoginView.findViewById(R.id.not_logined_personalcenter_buy_tv);
        aboutContainer = (ViewGroup) notLoginView.findViewById(R.id.not_logined_personalcenter_about_olive_tv);
        // On the login prompt, both the portrait and the text open the login screen with the same
        // arguments.
        notLoginHeadPortraitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginBaseActivity.startLoginActivity(getContext(), false, false, tabHomeActivity);
            }
        });

        loginJumpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginBaseActivity.startLoginActivity(getContext(), false, false, tabHomeActivity);
            }
        });
        buyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBuyCameraPage();
            }
        });
        aboutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutOlivecamActivity.start(getContext());
            }
        });
        // Picks which registered layout is visible from the current session state.
        if (GlobalSessionManager.getInstance().isLogined()) {
            showContentView(null);
        } else {
            showLoginPromptView(null);
        }

        // A housekeeper account hides the editing items and their separators and shows fixed
        // portrait images and a fixed nickname. refreshUserInfoView returns early for this
        // account, so these fixed values are not replaced by server data.
        if (ClientNonceUtil.checkIsHousekeeper()) {
            oliveCamIdItem.setVisibility(View.GONE);
            nicknameItem.setVisibility(View.GONE);
            modifyPwdItem.setVisibility(View.GONE);
            systemSettingItem.setVisibility(View.GONE);
            aboutItem.setVisibility(View.GONE);
            oliveCamIdLineView.setVisibility(View.GONE);
            nicknameLineView.setVisibility(View.GONE);
            modifyPwdLineView.setVisibility(View.GONE);
            systemSettingLineView.setVisibility(View.GONE);
            loginNameTopSpace.setVisibility(View.VISIBLE);
            headPortraitView.setImageResource(R.drawable.personalcenter_housekeeper_headportrait);
            headPortraitBlurView.setImageResource(R.drawable.personalcenter_housekeeper_headportrait_bg);
            headPortraitMaskView.setVisibility(View.GONE);
            nicknameTextView.setText("青果云管家");
            logoutLineView.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Starts a load only when logged in, not yet loaded and not already loading. isLoadingUserInfo
     * is cleared on failure too, so a failed load can be retried here. Before onCreateView creates
     * personalCenterAction, loadUserInfo does nothing.
     */
    public void loadUserInfoIfNeeded() {
        if (GlobalSessionManager.getInstance().isLogined() && !hasLoadedUserInfo && !isLoadingUserInfo) {
            loadUserInfo(userName, areaCode);
        }
    }

    /**
     * EventBus handler, found by its onEvent name. Pending requests are cancelled first; if the
     * session has ended, the login prompt is shown and the logged-in views are reset so no old
     * account data stays on screen.
     */
    public void onEvent(RefreshActivityOrFragmentEvent event) {
        personalCenterAction.cancel();
        if (!GlobalSessionManager.getInstance().isLogined()) {
            showLoginPromptView(null);
            showLoggedOutState();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. Request codes: 100 camera, 101 gallery, 102
        // mail verification, 105 nickname, 106 crop done, 107 OliveCam id. The values 103 and 104
        // are not request codes here; they are passed to the crop screen as its FROM extra to name
        // the source.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // photoPath was set by takePhoto before the camera started, so the captured
                    // file is cropped from that same path.
                    cropPicture(photoPath, 103);
                    break;
                case 101:
                    Uri originalUri = data.getData();
                    // The picked item's Uri is turned into a file path; a null or missing path
                    // leaves cropPicture doing nothing.
                    String originalPicPath = getPathFromUri(CamApplication.Instance(), originalUri);
                    cropPicture(originalPicPath, 104);
                    break;
                case 102:
                    // Reloads user info after mail verification so the login name item's alert
                    // state is recomputed from fresh data.
                    loadUserInfo(userName, areaCode);
                    break;
                case 105:
                    Bundle nicknameBundle = data.getExtras();
                    // The views take the returned name even when it is empty, but the cached
                    // userInfo keeps its old name unless the new one is non-empty.
                    String newNickName = (String) nicknameBundle.get("NEW_NICK_NAME");
                    nicknameItem.setRightText(newNickName);
                    nicknameTextView.setText(newNickName);

                    if (newNickName != null && !newNickName.equals("") && userInfo != null) {
                        userInfo.getResult().setNickName(newNickName);
                    }
                    break;
                case 106:
                    // Uploading is delayed until the portrait view has been laid out, because the
                    // upload sizes the bitmap from that view's width and height. The file at
                    // photoPath is then deleted.
                    uploadHeadPortraitWhenReady(userName, areaCode);
                    FileUtil.deleteFile(photoPath);
                    break;
                case 107:
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("ifOwner", TrackInfo.getIfOwner());
                    tabHomeActivity.trackEventWithOpenIDAndTime("changeID", "Personal", map);
                    String newOliveCamId = data.getStringExtra("NEW_OLIVE_CAM_ID");
                    // userInfo may still be null here if the activity was recreated and user
                    // info has not reloaded yet; the reload started in onCreateView then
                    // refreshes the view.
                    if (userInfo != null) {
                        userInfo.getResult().setOliveId(newOliveCamId);
                        updateOliveCamIdItem(userInfo);
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);

        // Sends an exit-personal tracking event with the owner flag, the same map shape used by
        // the other tracking calls.
        Map<String, String> map = new HashMap<String, String>();
        map.put("ifOwner", TrackInfo.getIfOwner());
        tabHomeActivity.trackEventWithOpenIDAndTime("exitPersonal", "Personal", map);
        RedPointManager.getInstance().unRegisterListener(this);
        // The housekeeper portrait comes from drawable resources, so the blur view's image is
        // released only for other accounts.
        if (!ClientNonceUtil.checkIsHousekeeper()) {
            ImageUtil.releaseImageViewResouce(headPortraitBlurView);
        }
        System.gc();
        // Cancels outstanding requests of both actions once the views are gone.
        personalCenterAction.cancel();
        modifyPasswordWebAction.cancel();
    }

    private void bindViews(View view) {
        headPortraitView = (RoundImageView) view.findViewById(R.id.personalcenter_headportrait_imageview);
        headPortraitBlurView = (ImageView) view.findViewById(R.id.personalcenter_headportraitblur_imageview);
        headPortraitMaskView = (ImageView) view.findViewById(R.id.personalcenter_headportraitmask_imageview);
        messageItem = (PersonalCenterRedPointItem) view.findViewById(R.id.personalcenter_message_redPointItem);
        oliveCamIdItem = (PersonalCenterOliveCamIdItem) view.findViewById(R.id.personalcenter_olivecamId_Item);
        nicknameItem = (KeyValueItem) view.findViewById(R.id.personalcenter_nickname_keyvalueitem);
        loginNameItem = (KeyValueItem) view.findViewById(R.id.personalcenter_loginname_keyvalueitem);
        modifyPwdItem = (KeyValueItem) view.findViewById(R.id.personalcenter_modifypwd_keyvalueitem);
        systemSettingItem = (PersonalCenterRedPointItem) view.findViewById(R.id.personalcenter_systemsetting_redPointitem);
        buyItem = (PersonalCenterRedPointItem) view.findViewById(R.id.personalcenter_buyItem);
        aboutItem = (PersonalCenterRedPointItem) view.findViewById(R.id.personalcenter_about);
        leftButtonView = (ImageView) view.findViewById(R.id.personalcenter_left_btn);
        logoutButton = (Button) view.findViewById(R.id.personalcenter_logout_button);

        String loginName;
        // With an area code the login name is shown as plus, code, space, user name; for example
        // code 86 and name 123456 give "+86 123456". Without a code the plain user name is shown.
        if (areaCode != null) {
            loginName = "+" + areaCode + " " + userName;
        } else {
            loginName = userName;
        }
        loginNameItem.setRightText(loginName);
        // The arrow stays hidden until updateOliveCamIdItem finds that the id can still be
        // changed.
        oliveCamIdItem.setShowRightArrow(false);
    }

    /**
     * Resets the logged-in views to defaults after logout; the blur image is removed and every
     * text is cleared.
     */
    private void showLoggedOutState() {
        headPortraitView.setImageResource(R.drawable.personalcenter_default_headportrait);
        headPortraitBlurView.setImageDrawable(null);
        oliveCamIdItem.setOliveIdName("");
        nicknameItem.setRightText("");
        loginNameItem.setRightText("");
        modifyPwdItem.setRightText("");
        systemSettingItem.setRedPointVisible(false);
    }

    private void bindClickListeners() {
        headPortraitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Housekeeper accounts cannot change the portrait, so the tap does nothing for
                // them.
                if (!ClientNonceUtil.checkIsHousekeeper()) {
                    showModifyHeadPortraitDialog();
                }
            }
        });
        messageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMessageActivity();
            }
        });
        oliveCamIdItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openModifyOliveCamIdActivity();
            }
        });
        nicknameItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openModifyNickNameActivity();
            }
        });
        loginNameItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMailVerificationActivity();
            }
        });
        // The password item leads to the password-change web page through onLoginNameClick and
        // modifyPassword.
        modifyPwdItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginNameClick();
            }
        });
        systemSettingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSystemSettingActivity();
            }
        });
        buyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBuyCameraPage();
            }
        });
        aboutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAboutOlivecam();
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });
    }

    /**
     * Does nothing before the first successful load. For a housekeeper it returns after setting
     * the nickname item, so neither the big nickname text nor the portrait changes.
     */
    private void refreshUserInfoView() {
        if (userInfo != null) {
            updateOliveCamIdItem(userInfo);
            updateLoginNameItem(userInfo);
            if (userInfo.getResult().getNickName() != null) {
                nicknameItem.setRightText(userInfo.getResult().getNickName());
                if (ClientNonceUtil.checkIsHousekeeper()) return;
                nicknameTextView.setText(userInfo.getResult().getNickName());
            } else {
                // A null nickname shows the default nickname string in the item only; the large
                // nickname text is left as it was.
                nicknameItem.setRightText(getResources().getString(R.string.personalcenter_default_nickname));
            }
            updateHeadPortrait(userInfo);
        }
    }

    private void updateOliveCamIdItem(UserInfo userInfo) {
        String olivecamId = userInfo.getResult().getOliveId();
        String uId = userInfo.getResult().getUid();
        // Only when both values are present; otherwise the item keeps what it showed before.
        if (uId != null && olivecamId != null) {
            oliveCamIdItem.setOliveIdName(olivecamId);
            // The id can still be changed only while it equals the uid. In that case the arrow and
            // dark text are shown; otherwise the text is gray with no arrow, and
            // openModifyOliveCamIdActivity checks the same condition.
            if (olivecamId.equals(uId)) {
                oliveCamIdItem.setShowRightArrow(true);
                oliveCamIdItem.setOliveIdNameColor(getResources().getColor(R.color.color_353535));
            } else {
                oliveCamIdItem.setShowRightArrow(false);
                oliveCamIdItem.setOliveIdNameColor(getResources().getColor(R.color.colorLightGray));
            }
        }
    }

    private void updateLoginNameItem(UserInfo userInfo) {
        // An isUserd value of 1 marks the login name with red text and alert images, and only then
        // does the item open mail verification.
        if (userInfo.getResult().getIsUserd() == 1) {
            loginNameItem.setIsShowRightImage(true);
            loginNameItem.setRightTextColor(R.color.color_ec5a58);
            loginNameItem.setIsShowRightAlertImage(true);
        } else {
            loginNameItem.setIsShowRightImage(false);
            loginNameItem.setRightTextColor(R.color.color_999999);
            loginNameItem.setIsShowRightAlertImage(false);
        }
    }

    private void showCachedHeadPortrait() {
        // The cached bitmap is used only if the account's cache record has a network URL. The post
        // delays showing it until the view's message queue runs.
        UserCenterInfoManager.UserInfo localUserInfo = UserCenterInfoManager.getInstance().findByAccount(userName, areaCode);
        if (localUserInfo != null && localUserInfo.getImageNetUrl() != null) {
            final Bitmap bitmap = UserCenterInfoManager.getInstance().getUserImage(userName, areaCode);
            if (bitmap != null) {
                headPortraitView.post(new Runnable() {
                    @Override
                    public void run() {
                        showBlurredHeadPortrait(bitmap);
                    }
                });
            }
        }
    }

    /**
     * Decides whether to download the portrait. If the server URL is empty, any cached image is
     * deleted and the view is left alone. If the file names taken from the cached and server URLs
     * are equal and an image is cached, nothing is done. In every other case the server image is
     * downloaded. For example, cached ".../ab-1.jpg" and server ".../ab-1.jpg" skip the download.
     */
    private void updateHeadPortrait(UserInfo userInfo) {
        if (userInfo != null) {
            UserCenterInfoManager.UserInfo localUserInfo = UserCenterInfoManager.getInstance().findByAccount(userName, areaCode);
            String serverPicUrl = userInfo.getResult().getHeaderPicUrl();
            String localPicUrl;
            if (localUserInfo != null) {
                localPicUrl = localUserInfo.getImageNetUrl();
            } else {
                localPicUrl = null;
            }
            if (serverPicUrl == null || serverPicUrl.equals("")) {
                if (UserCenterInfoManager.getInstance().hasUserImage(userName, areaCode)) {
                    UserCenterInfoManager.getInstance().deleteUserImage(userName, areaCode);
                }
                return;
            }
            if (localPicUrl != null) {
                // If either name cannot be extracted, the comparison is skipped and the picture is
                // downloaded.
                String localPicName = extractFileNameByExt(localPicUrl, "jpg");
                String serverPicName = extractFileNameByExt(serverPicUrl, "jpg");
                if (localPicName != null && serverPicName != null) {
                    if (localPicName.equals(serverPicName) && UserCenterInfoManager.getInstance().hasUserImage(userName, areaCode)) {
                        return;
                    }
                }
            }
            downloadHeadPortrait(serverPicUrl);
        }
    }

    private String extractFileNameByExt(String url, String extension) {
        String pattern = "[\\w-]*." + extension;
        Pattern p = Pattern.compile(pattern);
        Matcher matcher = p.matcher(url);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }

    /**
     * A null bitmap leaves both views unchanged.
     */
    private void showBlurredHeadPortrait(final Bitmap bitmap) {
        if (bitmap != null) {
            headPortraitView.setImageBitmap(bitmap);
            // The blur runs in the next pre-draw pass, when the blur view has its laid-out size.
            // The listener removes itself first so the blur runs once per call.
            headPortraitBlurView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public boolean onPreDraw() {
                    headPortraitBlurView.getViewTreeObserver().removeOnPreDrawListener(this);
                    BitmapDrawable bd = FastBlurUtil.blur(tabHomeActivity, bitmap, headPortraitBlurView, 10F, false);
                    // If the blur returns null, the blur view keeps its previous image.
                    if (bd != null) {
                        headPortraitBlurView.setImageDrawable(bd);
                    }
                    return true;
                }
            });
        }
    }

    private void showModifyHeadPortraitDialog() {
        ModifyHeadPortraitDialog dialog = new ModifyHeadPortraitDialog();
        dialog.setChoiceListener(new ModifyHeadPortraitDialog.OnSourceSelectedListener() {
            @Override
            public void onCameraClick() {
                // Runtime permission is checked only on Android M and later; older versions open
                // the camera directly. Request code 1 here matches the camera branch of
                // onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // -1: refused, 0: not requested yet, 1: granted
                    switch (PermissionUtil.getCameraPermissionStatus()) {
                        case -1: {
                            final NormalAlertDialog dialog = new NormalAlertDialog();
                            dialog.setNormalAlertDialog(NormalAlertDialog.ID_NONE, R.string.no_camera_authority,
                                    R.string.dialog_confim, new NormalAlertDialog.OnNormalAlertListener() {
                                        @Override
                                        public void onNormalAlertComplete() {
                                            dialog.dismiss();
                                        }
                                    });
                            dialog.show(tabHomeActivity, "CameraPermissionRequest");
                            break;
                        }
                        case 0: {
                            PermissionUtil.requestAccessCamera(tabHomeActivity, 1);
                            break;
                        }
                        case 1: {
                            takePhoto();
                            break;
                        }
                    }
                } else {
                    takePhoto();
                }
            }

            @Override
            public void onGalleryClick() {
                // The gallery needs the write-external-storage permission on M and later; request
                // code 2 matches the gallery branch of onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    pickPhoto(101);
                } else {
                    switch (PermissionUtil.getWriteExternalStoragePermissionStatus()) {
                        case -1: {
                            final NormalAlertDialog dialog = new NormalAlertDialog();
                            dialog.setNormalAlertDialog(NormalAlertDialog.ID_NONE, R.string.no_write_external_storage_authority,
                                    R.string.dialog_confim, new NormalAlertDialog.OnNormalAlertListener() {
                                        @Override
                                        public void onNormalAlertComplete() {
                                            dialog.dismiss();
                                        }
                                    });
                            dialog.show(tabHomeActivity, "WriteExternalStoragePermissionRequest");
                            break;
                        }
                        case 0: {
                            PermissionUtil.requestAccessWriteExternalStorage(tabHomeActivity, 2);
                            break;
                        }
                        case 1: {
                            pickPhoto(101);
                            break;
                        }
                    }
                }
            }
        });
        // Shown through the host activity's fragment manager under a fixed tag.
        dialog.show(tabHomeActivity.getFragmentManager(), "ModifyHeadPortraitDialog");
    }

    private void openMessageActivity() {
        Intent i = new Intent(tabHomeActivity, MessageActivity.class);
        startActivity(i);
    }

    private void openModifyOliveCamIdActivity() {
        // Same rule as updateOliveCamIdItem: the screen opens only while the id still equals the
        // uid, and its result returns as request 107.
        if (userInfo != null && userInfo.getResult().getOliveId() != null && userInfo.getResult().getOliveId().equals(userInfo.getResult().getUid())) {
            Intent i = new Intent(tabHomeActivity, ModifyOliveCamIdActivity.class);
            String oliveCamId = userInfo.getResult().getOliveId();
            i.putExtra("OLIVE_CAM_ID", oliveCamId);
            i.putExtra("USER_NAME", userName);
            i.putExtra("AREA_CODE", areaCode);
            startActivityForResult(i, 107);
        }
    }

    private void openModifyNickNameActivity() {
        Intent i = new Intent(tabHomeActivity, ModifyNickNameActivity.class);
        String oldNickName;
        if (userInfo != null) {
            oldNickName = userInfo.getResult().getNickName();
        } else {
            oldNickName = null;
        }
        // The screen gets an empty string instead of null when no nickname is known yet.
        i.putExtra("NICK_NAME", oldNickName == null ? "" : oldNickName);
        i.putExtra("USER_NAME", userName);
        i.putExtra("AREA_CODE", areaCode);
        startActivityForResult(i, 105);
    }

    private void openMailVerificationActivity() {
        // Only opens for accounts whose isUserd value is 1; the user name is passed as the address
        // to verify.
        if (userInfo != null && userInfo.getResult().getIsUserd() == 1) {
            Intent i = new Intent(tabHomeActivity, MailVerificationActivity.class);
            i.putExtra("EMAIL_ADDRESS", userName);
            startActivityForResult(i, 102);
        }
    }

    private void onLoginNameClick() {
        modifyPassword();
    }

    private void openSystemSettingActivity() {
        Intent i = new Intent(tabHomeActivity, SystemSettingActivity.class);
        if (userInfo != null) {
            // The app version from user info is passed under the "newVersionIntent" extra only
            // when user info has loaded.
            i.putExtra("newVersionIntent", userInfo.getResult().getAppVersion());
        }
        startActivity(i);
    }

    private void openBuyCameraPage() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("ifOwner", TrackInfo.getIfOwner());
        tabHomeActivity.trackEventWithOpenIDAndTime("clickTobuy", "order", map);

        String goodsUrl = SquareLinkManager.getInstance().getGoods();

        // If the goods URL is not loaded yet, the user gets a toast and a refresh is started; they
        // must tap again once it has loaded.
        if (null == goodsUrl) {
            ToastUtil.showShortToast(CamApplication.Instance(), CamApplication.Instance().getString(R.string.getting_data_from_server_try_later));
            SquareLinkManager.getInstance().refreshDataFromServer();
        } else {
            BuyCameraWebActivity.launchWebActivity(tabHomeActivity, goodsUrl, R.string.home_buycamera_title);
        }
    }

    private void openAboutOlivecam() {
        AboutOlivecamActivity.start(getActivity());
    }

    private void showLogoutDialog() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("ifOwner", TrackInfo.getIfOwner());
        tabHomeActivity.trackEventWithOpenIDAndTime("clickLogOut", "Personal", map);

        final NormalSelectDialog mNormalAlertDialog = new NormalSelectDialog();
        mNormalAlertDialog.setNormalSelectDialog(NormalSelectDialog.ID_NONE,
                R.string.personalcenter_logoutaskdialog_tip,
                R.string.personalcenter_logoutaskdialog_confirm_btntxt,
                R.string.personalcenter_logoutaskdialog_cancel_btntxt,
                new NormalSelectDialog.OnNormalSelectListener() {
                    @Override
                    public void OnNormalSelectConfirm() {
                        // The server logout request is sent with no listener, and the local
                        // session is cleared right away whatever the result. The posted event
                        // reaches this fragment's onEvent and any other subscribers, which switch
                        // to the logged-out state.
                        new PersonalCenterAction().requestLogout(userName, areaCode, null);
                        GlobalSessionManager.getInstance().loginOut();
                        EventBus.getDefault().post(new RefreshActivityOrFragmentEvent());
                    }

                    @Override
                    public void OnNormalSelectCancel() {
                    }
                });
        mNormalAlertDialog.show(tabHomeActivity, "mNormalAlertDialog");
    }

    /**
     * Does nothing if the path is null, empty or not an existing regular file. The crop result
     * returns as request 106, and the second argument tells the crop screen whether the source is
     * the camera (103) or the gallery (104).
     */
    private void cropPicture(String filepath, int originalPicsConstance) {
        if (filepath != null && !filepath.equals("")) {
            File file = new File(filepath);
            if (file.exists() && file.isFile()) {
                Intent intent = new Intent(tabHomeActivity, CropPicActivity.class);
                intent.putExtra("IMAGE_PATH", filepath);
                intent.putExtra("FROM", originalPicsConstance);
                startActivityForResult(intent, 106);
            }
        }
    }


    /**
     * True only when external storage reports the mounted state.
     */
    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    private void takePhoto() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
// 判断存储卡是否可以用，可用进行存储
        if (isSdCardMounted()) {
            // The capture file is named by the current time in milliseconds inside the app's
            // external cache directory. The path is kept in photoPath so the result-100 branch can
            // find the file.
            photoPath = CamApplication.Instance().getExternalCacheDir().getPath() + "/"
                    + System.currentTimeMillis() + ".png";
            i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
            // Starts only when some installed app can handle image capture; otherwise the tap has
            // no visible effect.
            if (i.resolveActivity(CamApplication.Instance().getPackageManager()) != null) {
                startActivityForResult(i, 100);
            }
        } else {
            ToastUtil.showToast(tabHomeActivity, R.string.no_sd_card);
        }
    }

    private void pickPhoto(int requestCODE) {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // The picker is wrapped in a chooser and started only if some app can handle ACTION_PICK
        // on the external images collection.
        if (i.resolveActivity(CamApplication.Instance().getPackageManager()) != null) {
            startActivityForResult(Intent.createChooser(i, getResources().getString(R.string.select_picture_title)), requestCODE);
        }
    }

    private void loadUserInfo(String userName, String areaCode) {
        // personalCenterAction is created in onCreateView, so calls made before that return
        // without a request or any flag change.
        if (personalCenterAction != null) {
            isLoadingUserInfo = true;
            personalCenterAction.requestUserInfoData(userName, areaCode, new CommonResponseListener() {
                @Override
                public void onSuccessListener(Object object) {
                    handleUserInfo((UserInfo) object);
                }

                // Truncates the nickname to at most 20 characters; for example a 25-character name
                // keeps its first 20 characters. It then posts a sticky NickNameProvider, so
                // subscribers that register later still get the data, and refreshes the views.
                public void handleUserInfo(UserInfo userInfo) {
                    isLoadingUserInfo = false;
                    hasLoadedUserInfo = true;
                    PersonalCenterFragment.this.userInfo = userInfo;
                    if(PersonalCenterFragment.this.userInfo.getResult().getNickName()!=null){
                        int count = Math.min(PersonalCenterFragment.this.userInfo.getResult().getNickName().length(),20);
                        PersonalCenterFragment.this.userInfo.getResult().setNickName(PersonalCenterFragment.this.userInfo.getResult().getNickName().substring(0,count));
                    }
                    EventBus.getDefault().postSticky(new NickNameProvider(PersonalCenterFragment.this.userInfo));
                    refreshUserInfoView();
                }

                @Override
                public void onFailedListener(VolleyError error) {
                    // A failed load leaves hasLoadedUserInfo false, so loadUserInfoIfNeeded can
                    // try again; the error message from ErrorProcessor is shown as a toast.
                    isLoadingUserInfo = false;
                    String errorInfo = ErrorProcessor.getErrorMsg(error);
                    ToastUtil.showToast(tabHomeActivity, errorInfo);
                }
            });
        }
    }

    private void downloadHeadPortrait(final String url) {
        CommonResponseListener commonResponseListener = new CommonResponseListener() {
            @Override
            public void onSuccessListener(Object object) {
                handleHeadPortrait((Bitmap) object);
            }

            // Shows the new portrait at once and writes it to the cache on a background thread.
            // The server URL is stored with it so the next updateHeadPortrait can skip the
            // download.
            public void handleHeadPortrait(final Bitmap bitmap) {
                showBlurredHeadPortrait(bitmap);
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        UserCenterInfoManager.getInstance().updateUserImage(userName, areaCode, bitmap, url);
                    }
                });
                t.start();
            }

            // A failed download is ignored, so the cached or default portrait stays on screen.
            @Override
            public void onFailedListener(VolleyError error) {
            }

        };
        personalCenterAction.requestHeadPortrait(url, commonResponseListener);
    }


    private void uploadHeadPortraitWhenReady(final String userName, final String areaCode) {
        // Only when both the portrait's width and the blur view's height are still zero does the
        // upload wait for the next global layout. The listener removes itself so it uploads once.
        if (headPortraitView.getWidth() == 0 && headPortraitBlurView.getHeight() == 0) {
            headPortraitView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    headPortraitView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    uploadHeadPortrait(userName, areaCode);
                }
            });
        } else {
            uploadHeadPortrait(userName, areaCode);
        }
    }

    private void uploadHeadPortrait(final String userName, final String areaCode) {
        showLoadingDialog();
        byte[] imagebytes;
        // Scales the cropped bitmap down to at most twice the portrait view's size; for example a
        // 100-by-100 view gives a 200-by-200 bound. The cropped bitmap is then recycled, so each
        // crop can be uploaded only once.
        final Bitmap bitmap = ImageUtil.decodeSampledBitmapFromBitmap(CropPicActivity.croppedBitmap, 80, headPortraitView.getWidth() * 2, headPortraitView.getHeight() * 2);
        ImageUtil.recycleBitmap(CropPicActivity.croppedBitmap);
        imagebytes = ImageUtil.getBitmapByte(bitmap);
        // A loading dialog stays up until the callback; success and failure both dismiss it.
        personalCenterAction.requestUploadHeadPortrait(userName, areaCode, imagebytes, new CommonResponseListener() {
            @Override
            public void onSuccessListener(Object object) {
                handleUploadResult((DefaultData) object);
            }

            public void handleUploadResult(DefaultData defaultData) {
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The cache entry is written on a background thread, keyed by the
                        // fragment's account fields and storing the header URL currently held in
                        // userInfo, or null before any load.
                        UserCenterInfoManager.getInstance().updateUserImage(
                                PersonalCenterFragment.this.userName,
                                PersonalCenterFragment.this.areaCode,
                                bitmap,
                                userInfo != null ? userInfo.getResult().getHeaderPicUrl() : null);
                    }
                });
                t.start();
                showBlurredHeadPortrait(bitmap);
                dismissLoadingDialog();
            }

            @Override
            public void onFailedListener(VolleyError error) {
                dismissLoadingDialog();
                ToastUtil.showToast(tabHomeActivity, R.string.personalcenter_updateheadportrait_failed);
            }
        });
    }

    /**
     * Returns null for a null context or Uri. For content Uris, the fixed photos authority returns
     * its last path segment and any other authority queries the DATA column. File and any other
     * scheme return the Uri's path.
     */
    public static String getPathFromUri(final Context context, Uri uri) {
        String path = null;
        if (context == null || uri == null) {
            return path;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            if (isGooglePhotosUri(uri)) {
                path = uri.getLastPathSegment();
            } else {
                path = queryDataColumn(context, uri, null, null);
            }
            return path;
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return uri.getPath();
    }

    /**
     * Returns null if the query gives no cursor or no rows; otherwise it returns the DATA column
     * of the first row. The cursor is closed in finally on every path, including when
     * getColumnIndexOrThrow throws for a missing column.
     */
    public static String queryDataColumn(Context context, Uri uri,
                                         String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.Images.Media.DATA;
        String[] projection = { column };
        try {
            cursor = context.getContentResolver().query(uri, projection,
                    selection, selectionArgs, null);

            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }

            int column_index = cursor.getColumnIndexOrThrow(column);
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Matches only when the Uri's authority equals this fixed string exactly.
     */
    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1 and 2 are the ones requested in the portrait dialog. A denial or an empty result
        // does nothing, so the user has to tap again.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickPhoto(101);
                }
                break;
            }
        }
    }

    @Override
    public void onRedPointDataChanged(RedPointManager.RedPointData newData, RedPointManager.RedPointData oldData) {
        updateSystemSettingRedPoint(newData, oldData);
    }

    /**
     * Shows the red dot only when compareVersion puts the new data's app version above the old
     * one; equal or lower versions hide it.
     */
    public void updateSystemSettingRedPoint(RedPointManager.RedPointData newData, RedPointManager.RedPointData oldData) {
        if (StringUtil.compareVersion(newData.getAppVersion(), oldData.getAppVersion()) > 0) {
            systemSettingItem.setRedPointVisible(true);
        } else {
            systemSettingItem.setRedPointVisible(false);
        }
    }

    private void modifyPassword() {
        // The password-change page URL is fetched from the server each time the item is tapped.
        modifyPasswordWebAction.requestModifyPassword(new CommonResponseListener() {
            @Override
            public void onSuccessListener(Object object) {
                handleModifyPasswordInfo((YixinModifyPasswordWebInfo) object);
            }

            public void handleModifyPasswordInfo(final YixinModifyPasswordWebInfo yixinModifyPasswordWebInfo) {
                if (yixinModifyPasswordWebInfo != null) {
                    // Only a non-null response with code 200 opens the web screen, with its result
                    // as the URL; anything else falls through to the toast. Network errors show a
                    // separate toast.
                    if (yixinModifyPasswordWebInfo.getCode() == 200) {
                        String url = yixinModifyPasswordWebInfo.getResult();
                        ChangeOrResetPasswordWebActivity.start(PersonalCenterFragment.this.getContext(), ChangeOrResetPasswordWebActivity.FUNC_TYPE.CHANGE_PASSWORD, url, R.string.change_password_webview_title);
                        return;
                    }
                }
                ToastUtil.showShortToast(PersonalCenterFragment.this.getContext(), R.string.get_yixin_modify_password_webpage_url_failed_200code);
            }

            @Override
            public void onFailedListener(VolleyError error) {
                error.printStackTrace();
                ToastUtil.showShortToast(PersonalCenterFragment.this.getContext(), R.string.get_yixin_modify_password_webpage_url_failed_network_error);
            }
        });
    }
}
