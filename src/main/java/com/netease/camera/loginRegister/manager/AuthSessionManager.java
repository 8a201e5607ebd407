/*
 * Runs the login sequence: authFlow checks arguments, then logs in at once if encryption data is
 * cached or fetches it first. loginFlow encrypts the password with that data and sends the login
 * request. Error 1220016 sends it back to refetch the data and retry, while other errors and fetch
 * failures go to the listener. On success, loginSuccess stores the session header, push
 * registration and saved user before the listener hears of it. The shared mListener belongs to the
 * latest authFlow caller, so a new call or cancel redirects or drops pending callbacks.
 */
package com.netease.camera.loginRegister.manager;

import com.android.volley.VolleyError;
import com.netease.camera.accountCenter.manager.UserCenterInfoManager;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.http.volley.HttpDataError;
import com.netease.camera.global.http.volley.HttpHeaders;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.preference.RegisterLoginPrefeHelper;
import com.netease.camera.global.util.Encrypt.MD5;
import com.netease.camera.loginRegister.action.EncryptActionManager;
import com.netease.camera.loginRegister.action.LoginAction;
import com.netease.camera.loginRegister.datainfo.EncryptData;
import com.netease.camera.loginRegister.datainfo.LoginData;

import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * 登录流程的管理类
 */
public class AuthSessionManager {

    private LoginAction mLoginAction;
    private EncryptActionManager mEncryptActionManager;
    /**
     * One listener for the whole singleton: replaced by each authFlow, cleared by cancel, and
     * checked for null before every callback.
     */
    private CommonResponseListener<LoginData> mListener;
    private static AuthSessionManager manager;


    private AuthSessionManager(){
        mLoginAction = new LoginAction();
        mEncryptActionManager = EncryptActionManager.getInstance();
    }

    /**
     * Synchronized so concurrent first calls build only one instance.
     */
    public synchronized static AuthSessionManager getInstance() {
        if (manager == null) {
            manager = new AuthSessionManager();
        }
        return manager;
    }

    /** 如果本地没有加密数据，异步加载获取。 **/
    public void preLoadEncryptData(){
        if(mEncryptActionManager.getEncryptData()==null){
            // No listener is passed, so the fetched data is reported to no one here.
            mEncryptActionManager.requestEncryptData(null);

        }
    }

    public long getStartTime(){
       return mLoginAction.getStartTime();
    }

    /** 开始执行认证流程。 **/
    public void authFlow(String accountName, String areaCode, String password, boolean isMd5, boolean isAutoLogin, CommonResponseListener<LoginData> listener){

        // Rejected before mListener is replaced, so an in-flight login keeps its listener; the
        // error goes straight to the listener given here.
        if (accountName==null || password==null){
            if(listener!=null){
                listener.onFailedListener(new HttpDataError(1220012));
            }
            return;
        }

        mListener = listener;

        // request to check
        if(mEncryptActionManager.getEncryptData()!=null){
            loginFlow(accountName,areaCode,password,isMd5,isAutoLogin);
        }else{
            reGetEncryptDataFlow(accountName,areaCode,password,isMd5,isAutoLogin);
        }


    }

    /** mListener 置空 **/
    public void cancel(){
        mLoginAction.cancel();
        mEncryptActionManager.cancel();
        mListener = null;
    }

    /**
     * Expects encryption data to be present; both callers reach it only when that data is held or
     * has just been fetched.
     */
    private void loginFlow(final String accountName, final String areaCode, final String password, final boolean isMd5, final boolean isAutoLogin){
        // 生成密文
        Map<String,String> resultMap = EncryptActionManager.encryptPasswordAndGetCNonce(mEncryptActionManager.getEncryptData(),password,isMd5);
        // Both values come from the same call, so the nonce matches this password's ciphertext.
        final String encryptedPassword = resultMap.get("encryptPassword");
        final String encryptedCNonce = resultMap.get("encryptCNonce");
        String loginToken = EncryptActionManager.getInstance().getEncryptData().getResult().getLoginToken();

        // 登录
        mLoginAction.requestLoginData(accountName, areaCode, encryptedPassword, encryptedCNonce, loginToken, isAutoLogin, new CommonResponseListener<LoginData>() {
            @Override
            public void onSuccessListener(LoginData response) {
                // State is saved before the caller is notified, so the caller can rely on the
                // header and the stored user.
                loginSuccess(response,accountName,areaCode,password,isMd5);

                // callback
                if (mListener!=null){
                    mListener.onSuccessListener(response);
                }
            }

            @Override
            public void onFailedListener(VolleyError error) {
                // Only a HttpDataError with code 1220016 retries; the retry reuses the original
                // arguments and mListener, so the caller sees just the final outcome.
                if(error instanceof HttpDataError && ((HttpDataError) error).getErrorCode()==1220016){
                    //登录返回1220016时，重新获取加密数据后再登录
                    reGetEncryptDataFlow(accountName, areaCode, password, isMd5, isAutoLogin);
                }else{
                    if (mListener!=null){
                        mListener.onFailedListener(error);
                    }
                }
            }
        });

    }

    private void loginSuccess(LoginData response,String accountName, String areaCode, String password, boolean isMd5){
        // http 报头添加 openid
        HttpHeaders.putUserKey(response.getResult().getOpenId());

        // 存储最后一次登录成功的用户id
        RegisterLoginPrefeHelper.putLastLoginOpenId(CamApplication.Instance(),response.getResult().getOpenId());
        RegisterLoginPrefeHelper.putLoginPlateForm(CamApplication.Instance(),response.getResult().getPlatform());

        // Push setup is skipped only when the platform is "8".
        if (!response.getResult().getPlatform().equals("8")) {

            //推送平台key
            GlobalSessionManager.getInstance().setPushDataInfo(response.getResult().getPushToken(), response.getResult().getPushNonce(), response.getResult().getPushExpire());

            //向推送平台注册
            boolean isFirstLogin = Integer.parseInt(response.getResult().getIsFirstLogin()) == 1;
            CamApplication.Instance().pushServiceBindAccount(response.getResult().getOpenId(), response.getResult().getPushToken(), response.getResult().getPushNonce(), response.getResult().getPushExpire(),isFirstLogin);
        }

        // 密码需要MD5
        String password1 = password;
        // Passwords not already hashed are hashed with MD5 before storage; isMd5 true means the
        // caller supplied the hash.
        if(!isMd5){
            try {
                password1 = MD5.getMD5(password);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        // 存储用户信息
        UserCenterInfoManager.UserInfo user = UserCenterInfoManager.getInstance().findByAccount(accountName,areaCode);
        // The lookup is by account and area code. When none matches, any stored user with the same
        // openId is removed first, so one openId is not kept twice. The new user then starts with
        // no image URL.
        if (user==null){
            UserCenterInfoManager.UserInfo userByOpenId = UserCenterInfoManager.getInstance().findByOpenId(response.getResult().getOpenId());
            if(userByOpenId!=null){
                UserCenterInfoManager.getInstance().removeUser(userByOpenId);
            }

            user = new UserCenterInfoManager.UserInfo(accountName,areaCode,password1,response.getResult().getOpenId(),response.getResult().getYiXinId(),null);
            UserCenterInfoManager.getInstance().saveUser(user);
        }else{
            // An existing user is rebuilt with fresh credentials and ids but keeps its image URL.
            user = new UserCenterInfoManager.UserInfo(accountName,areaCode,password1,response.getResult().getOpenId(),response.getResult().getYiXinId(),user.getImageNetUrl());
            UserCenterInfoManager.getInstance().updateUser(user);
        }


    }

    private void reGetEncryptDataFlow(final String accountName, final String areaCode, final String password, final boolean isMd5, final boolean isAuthLogin){
        // 获取加密数据
        mEncryptActionManager.requestEncryptData(new CommonResponseListener<EncryptData>() {
            @Override
            public void onSuccessListener(EncryptData response) {

                // 计算密文并登录
                loginFlow(accountName,areaCode,password,isMd5,isAuthLogin);

            }

            @Override
            public void onFailedListener(VolleyError error) {
                // A failed fetch ends the flow without a retry.
                if(mListener!=null){
                    mListener.onFailedListener(error);
                }
            }
        });
    }


}
