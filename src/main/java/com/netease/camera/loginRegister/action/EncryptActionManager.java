/*
 * Fetches the server's encryption data (a nonce plus an RSA modulus and public key) with a POST,
 * keeps the latest response in a process-wide singleton, and turns plain passwords into the
 * encrypted fields that login, register and reset calls send. requestEncryptData must succeed
 * before getEncryptData returns anything but null, and the two static encryptPasswordAndGetCNonce
 * overloads need that EncryptData passed in explicitly. Each password is MD5-hashed, run through
 * AES.encrypt with the server nonce, then again with a fresh client nonce; the client nonce itself
 * is reversed and RSA-encrypted so the server can recover it.
 */
package com.netease.camera.loginRegister.action;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.util.ClientNonceUtil;
import com.netease.camera.global.util.Encrypt.AES;
import com.netease.camera.global.util.Encrypt.MD5;
import com.netease.camera.global.util.Encrypt.RSA;
import com.netease.camera.loginRegister.datainfo.EncryptData;

import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;

public class EncryptActionManager {
    /**
     * Keys of the map returned by encryptPasswordAndGetCNonce; callers read the encrypted values
     * back under these names.
     */
    public static final String ENCRYPT_PASSWORD = "encryptPassword";
    public static final String ENCRYPT_OLD_PASSWORD = "encryptOldPassword";
    public static final String ENCRYPT_CNONCE = "encryptCNonce";
    private Context mContext;
    private static EncryptActionManager sManager;
    /**
     * Last successful response from requestEncryptData; stays null until one arrives and is not
     * cleared when a later request fails.
     */
    private EncryptData mEncryptData;
    /**
     * The in-flight request, kept so cancel and the next requestEncryptData can drop it.
     */
    FastJsonRequest<EncryptData> mRequest;

    /**
     * Synchronized so two threads racing on the first call still end up sharing a single instance.
     */
    public static synchronized EncryptActionManager getInstance() {
        if (sManager == null) {
            sManager = new EncryptActionManager();
        }
        return sManager;
    }

    private EncryptActionManager() {
        mContext = CamApplication.Instance().getApplicationContext();
    }

    public EncryptData getEncryptData() {
        return mEncryptData;
    }

    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
            mRequest = null;
        }
    }

    /**
     * With passHaveEncrypt true the caller's pass is taken as already MD5-hashed and the hash step
     * is skipped. Any exception, for example a null result inside pData, is caught, so the method
     * then returns null and callers must check for it.
     */
    public static Map<String, String> encryptPasswordAndGetCNonce(EncryptData pData, String pass, boolean passHaveEncrypt) {
        Map<String, String> result = null;
        try {
            if (!passHaveEncrypt) {
                pass = MD5.getMD5(pass);
            }
            String passWord = AES.encrypt(pData.getResult().getNonce(), pass);
            // A new client nonce is made on every call, so two calls with the same password give
            // different ciphertexts.
            String cnonce = ClientNonceUtil.getClientNonce(16, System.currentTimeMillis());
            // The second layer uses the client nonce, which is why that nonce must reach the
            // server through the RSA step below.
            String retPassWord = AES.encrypt(cnonce, passWord);

            // The client nonce is sent reversed and RSA-encrypted with the server's public key
            RSAPublicKey publicKey = RSA.getRSAPublicKey(pData.getResult().getModulus(), pData.getResult().getPubKey());
            String retCNonce = RSA.encrypt(publicKey, new StringBuilder(cnonce).reverse().toString());

            result = new HashMap<String, String>();
            result.put(ENCRYPT_PASSWORD, retPassWord);
            result.put(ENCRYPT_CNONCE, retCNonce);
        } catch (Exception e) {
            // The error is only printed; result is still null at this point and is returned as is.
            e.printStackTrace();
        }
        return result;

    }

    /**
     * 获取加密后的密码和客户端CNonce，新密码和旧密码都加密
     *
     * @param oldPass 用户当前密码
     * @param newPass 用户重置后的新密码
     */
    public static Map<String, String> encryptPasswordAndGetCNonce(EncryptData pData, String oldPass, String newPass) {
        // Same null-on-failure rule as the single-password overload, but here both passwords are
        // always hashed, with no already-hashed flag.
        Map<String, String> result = null;
        try {
            newPass = MD5.getMD5(newPass);
            String passWord = AES.encrypt(pData.getResult().getNonce(), newPass);
            String cnonce = ClientNonceUtil.getClientNonce(16, System.currentTimeMillis());
            String retPassWord = AES.encrypt(cnonce, passWord);


            oldPass = MD5.getMD5(oldPass);
            // The old password gets the same two layers and reuses the same cnonce, so one
            // RSA-encrypted nonce serves both passwords.
            String retOldPwd = AES.encrypt(cnonce, AES.encrypt(pData.getResult().getNonce(), oldPass));


            RSAPublicKey publicKey = RSA.getRSAPublicKey(pData.getResult().getModulus(), pData.getResult().getPubKey());
            String retCNonce = RSA.encrypt(publicKey, new StringBuilder(cnonce).reverse().toString());

            result = new HashMap<String, String>();
            result.put(ENCRYPT_PASSWORD, retPassWord);
            result.put(ENCRYPT_OLD_PASSWORD, retOldPwd);
            result.put(ENCRYPT_CNONCE, retCNonce);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Any request still pending is cancelled first, so only the newest response can overwrite
     * mEncryptData or reach a listener.
     */
    public void requestEncryptData(final CommonResponseListener<EncryptData> encryptActionListener) {
        RequestQueue requestQueue = RequestQueueManager.getRequestQueue(mContext);
        if (mRequest != null) {
            mRequest.cancel();
            mRequest = null;
        }
        mRequest = new FastJsonRequest<>(Request.Method.POST, "/yiXinApp/user/getEncryptData",
                EncryptData.class, null, new Response.Listener<EncryptData>() {
            @Override
            public void onResponse(EncryptData encryptData) {
                // Cached before the listener runs, so the listener can already read it through
                // getEncryptData.
                mEncryptData = encryptData;
                if (encryptActionListener != null) {
                    encryptActionListener.onSuccessListener(encryptData);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (encryptActionListener != null) {
                    encryptActionListener.onFailedListener(volleyError);
                }
            }
        });
        mRequest.setNeedOpenId(false);
        requestQueue.add(mRequest);
    }
}
