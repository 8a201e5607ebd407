/*
 * Sends a Volley request with either a JSON body or a multipart form body, and maps the reply onto
 * a given class with fastjson. The constructor copies headers from the caller or from the shared
 * HttpHeaders defaults and serialises the body map to bytes. For form-data requests it also fills
 * a MultipartEntity with file and text parts. When Volley sends, getHeaders, getBodyContentType
 * and getBody read that state. parseNetworkResponse saves any returned cookie and checks the JSON
 * "code" field, and deliverError routes some server codes to session handling before the normal
 * error listener.
 */
package com.netease.camera.global.http.volley;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.netease.camera.cameraRelated.publicCamera.activity.PublicCameraActivity;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.constant.UrlConstant;
import com.netease.camera.global.event.KickedByOthersEvent;
import com.netease.camera.global.manager.CameraDismissManager;
import com.netease.camera.global.manager.ActivityManager;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.manager.LoginByOthersManager;
import com.netease.camera.global.preference.RegisterLoginPrefeHelper;
import com.netease.camera.loginRegister.activity.login.LoginBaseActivity;
import com.netease.camera.loginRegister.event.RefreshActivityOrFragmentEvent;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public final class FastJsonRequest<T> extends Request<T>
{
    /**
     * Default charset handed to HttpHeaderParser.parseCharset, used when the reply's Content-Type
     * names no charset.
     */
    private static final String DEFAULT_JSON_DECODING = "UTF-8";
    /**
     * 20000 ms, given to DefaultRetryPolicy through setTimeOut with zero retries, so one attempt
     * may take up to 20 seconds.
     */
    private static final int DEFAULT_TIMEOUT_MS = 20000;

    /**
     * Target class for JSON.parseObject, used only when the reply's code equals CODE_SUCCESS.
     */
    private final Class<T> mObjectClass;
    /**
     * Set to null in onFinish; deliverResponse checks for null, so a delivery after that does
     * nothing.
     */
    private Response.Listener mListener;
    private Map<String, String> mHeaders;
    /**
     * Starts as true, is copied by cloneRequest and is read by package code through getNeedOpenId.
     */
    private boolean mIsNeedOpenId;
    // json body
    private Map<String, String> mBody;
    /**
     * Bytes sent for non-form requests; addBody and setBody(Map) recompute them from mBody, and
     * setBody(byte[]) replaces them outright.
     */
    private byte[] mBodyData;
    // file list
    private List<File> mFilePartList;
    private long mStartTime;

    // 还有一个flag表示是普通json request还是formdata，很多操作(cloneRequest)需要用到
    private boolean isFormDataRequest = false;
    /**
     * Holds every multipart part; parts are only ever added, so each addBody or setBody(Map) on a
     * form request appends more parts to those already present.
     */
    private MultipartEntity entity = new MultipartEntity();
    /**
     * In the constructor this points at the caller's body map itself; buildMultipartEntity turns
     * each entry into a text part.
     */
    private Map<String, String> mStringBody = new HashMap<>();

    /**
     * When false, parseNetworkResponse skips JSON, judges success by HTTP status and hands back
     * the raw NetworkResponse cast to T.
     */
    private boolean needClassConvertByFastjson = true;

    /**
     * GET with no headers or body, so the JSON defaults from HttpHeaders apply.
     */
    public FastJsonRequest(String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener)
    {
        this(Method.GET, url, clazz, null, null, listener, errorListener);
    }

    public FastJsonRequest(String url, Class<T> clazz, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener)
    {
        this(Method.GET, url, clazz, headers, null, listener, errorListener);
    }

    public FastJsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener)
    {
        this(method, url, clazz, null, headers, listener, errorListener);
    }

    /**
     * Plain JSON request with no files; every other constructor ends in the one below.
     */
    public FastJsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers, Map<String, String> body, Response.Listener<T> listener, Response.ErrorListener errorListener)
    {
        this(method, url, false, null, clazz, headers, body, listener, errorListener);
    }

    public FastJsonRequest(int method, String url, boolean isFormDataRequest, List<File> files, Class<T> clazz, Map<String, String> headers, Map<String, String> body, Response.Listener<T> listener, Response.ErrorListener errorListener)
    {
        // The url passes through UrlConstant.getUrl before Volley stores it; cloneRequest passes
        // getUrl() back into this constructor, so a clone's url goes through UrlConstant.getUrl a
        // second time.
        super(method, UrlConstant.getUrl(url), errorListener);
        // Both branches copy into a fresh HashMap, so later puts on mHeaders never reach the
        // caller's map or the shared defaults.
        mHeaders = headers;
        if (mHeaders == null)
        {
            // FORM_DATA_HEADER has no Content-Type entry; for form requests the type, boundary
            // included, comes from getBodyContentType.
            if (isFormDataRequest)
                mHeaders = new HashMap<String, String>(HttpHeaders.FORM_DATA_HEADER);
            else
                mHeaders = new HashMap<String, String>(HttpHeaders.DEFAULT_HEADER);
        }
        else mHeaders = new HashMap<String, String>(headers);
        mIsNeedOpenId = true;

        this.isFormDataRequest = isFormDataRequest;
        mFilePartList = files;
        mBody = body;
        if (mBody == null)
        {
            mBody = new HashMap<>();
        }
        // Serialises mBody, so the bytes are computed after the empty-map default takes effect.
        mBodyData = JSON.toJSONString(mBody).getBytes();
        mObjectClass = clazz;
        mListener = listener;
        // Caching is off, so every call goes to the network.
        setShouldCache(false);
        setTimeOut(DEFAULT_TIMEOUT_MS);

        // mBodyData is still built for form requests, but getBody ignores it; the wire body is the
        // entity, with file parts first and then text parts.
        if (isFormDataRequest)
        {
            mStringBody = body;
            buildMultipartEntity();
        }
    }

    public boolean isNeedClassConvertByFastjson() {
        return needClassConvertByFastjson;
    }

    public void setNeedClassConvertByFastjson(boolean needClassConvertByFastjson) {
        this.needClassConvertByFastjson = needClassConvertByFastjson;
    }

    /**
     * Returns null if reading the headers or body throws. The new request starts as a JSON
     * request; the form fields are then assigned directly, so the entity, file list and string map
     * are the same objects as this request's. For example, an addBody on the clone of a form
     * request adds parts to this request's entity too.
     */
    public FastJsonRequest cloneRequest()
    {
        FastJsonRequest ret = new FastJsonRequest(getMethod(), getUrl(), mObjectClass, null, null, mListener, getErrorListener());
        try
        {
            // getHeaders fills in a missing user key and cookie first, so the clone receives them;
            // setHeaders copies the map.
            ret.setHeaders(getHeaders());
            // getBody returns byte[], so the byte overload runs; for a form request these are the
            // already serialised multipart bytes.
            ret.setBody(getBody());
        }
        catch (AuthFailureError | RuntimeException authFailureError)
        {
            authFailureError.printStackTrace();
            return null;
        }
        ret.setNeedOpenId(mIsNeedOpenId);
        ret.setStartTime(getStartTime());
        // With zero retries the policy's timeout stays at its initial value, so this carries over
        // the value last given to setTimeOut.
        ret.setTimeOut(getTimeoutMs());
        ret.setTag(getTag());

        // 复制formdata字段
        ret.isFormDataRequest = isFormDataRequest;
        ret.mStringBody = mStringBody;
        ret.entity = entity;
        ret.mFilePartList = mFilePartList;

        return ret;
    }

    public void setTimeOut(int timeOut)
    {
        // Zero retries and a backoff of 1.0 give a single attempt limited to timeOut ms.
        setRetryPolicy(new DefaultRetryPolicy(timeOut, 0, 1.0F));
    }

    /**
     * Unlike getHeaders, this overwrites the user key and cookie with the current session values
     * even when they are already set. A null value is put into the map as null rather than
     * removed.
     */
    void refreshHeaderUserkey()
    {
    	Map<String, String> headerMap = new HashMap<String, String>();
    	String openId = GlobalSessionManager.getInstance().getOpenId();
    	String cookie = RegisterLoginPrefeHelper.getLastLoginCookie(CamApplication.Instance());
    	headerMap.put(
        		HttpHeaders.USER_KEY,
        		openId);
    	headerMap.put(HttpHeaders.COOKIE_KEY, cookie);
    	addHeaders(headerMap);
    }

    void setStartTime(long startTime)
    {
        mStartTime = startTime;
    }

    public long getStartTime()
    {
        return mStartTime;
    }

    public void setNeedOpenId(boolean needOpenId)
    {
        mIsNeedOpenId = needOpenId;
    }
    boolean getNeedOpenId()
    {
        return mIsNeedOpenId;
    }

    // 外面传进来的全部做clone操作
    public void setHeaders(Map<String, String> headers)
    {
        // A null map is ignored, and the current headers stay.
        if (headers != null)
        {
            mHeaders = new HashMap(headers);
        }
    }

    /**
     * Merges into the existing copy; keys already present are overwritten. A null map is ignored.
     */
    public void addHeaders(Map<String, String> headers)
    {
        if (headers != null)
            mHeaders.putAll(headers);
    }

    /**
     * The body must be non-null, since putAll runs before the null check below. mBody may be the
     * map the caller passed to the constructor, so the entries are written into it too.
     */
    public void addBody(Map<String, String> body)
    {
        mBody.putAll(body);
        mBodyData = JSON.toJSONString(mBody).getBytes();

        // For form requests each entry is also appended as a UTF-8 plain-text part; parts from
        // earlier calls stay in the entity.
        if (isFormDataRequest && null != body)
        {
            try
            {
                for (String key : body.keySet())
                {
                    entity.addPart(key, new StringBody(
                            body.get(key),
                            "text/plain",
                            Charset.forName("UTF-8")));
                }
            } catch (UnsupportedEncodingException e)
            {
                VolleyLog.e("UnsupportedEncodingException");
            }
        }
    }

    /**
     * Replaces the JSON map and reserialises it; for form requests the entries are appended to the
     * existing entity, not swapped for its parts.
     */
    public void setBody(Map<String, String> body)
    {
        mBody = body;
        mBodyData = JSON.toJSONString(mBody).getBytes();

        if (isFormDataRequest && null != body)
        {
            try
            {
                for (String key : body.keySet())
                {
                    entity.addPart(key, new StringBody(
                            body.get(key),
                            "text/plain",
                            Charset.forName("UTF-8")));
                }
            } catch (UnsupportedEncodingException e)
            {
                VolleyLog.e("UnsupportedEncodingException");
            }
        }
    }

    /**
     * Used as is by getBody for JSON requests. mBody is not touched, so a later addBody or
     * setBody(Map) reserialises mBody and overwrites these bytes.
     */
    public void setBody(byte[] bodyData)
    {
        mBodyData = bodyData;
    }


    /**
     * Each file becomes its own part under the fixed name "picture"; text parts follow as UTF-8
     * plain text.
     */
    private void buildMultipartEntity()
    {
        if (null != mFilePartList)
        {
            for (File file : mFilePartList)
                entity.addPart("picture", new FileBody(file, "multipart/form-data"));
        }

        try
        {
            if (null != mStringBody)
            {
                for (String key : mStringBody.keySet())
                {
                    entity.addPart(key, new StringBody(
                            mStringBody.get(key),
                            "text/plain",
                            Charset.forName("UTF-8")));
                }
            }
        } catch (UnsupportedEncodingException e)
        {
            VolleyLog.e("UnsupportedEncodingException");
        }
    }

    /**
     * Fills the user key and cookie only when they are missing or empty. A value found is also
     * pushed into the shared HttpHeaders maps. For example, with no userKey and a session openId
     * of "abc", both mHeaders and all three shared maps get userKey "abc", so requests built later
     * from the defaults carry it.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        if (mHeaders != null) {
            String userKey = mHeaders.get(HttpHeaders.USER_KEY);
            String cookie = mHeaders.get(HttpHeaders.COOKIE_KEY);
        	if (userKey == null || userKey.equals("")) {
                String openId = GlobalSessionManager.getInstance().getOpenId();
                if (openId != null) {
                    HttpHeaders.putUserKey(openId);
                    mHeaders.put(HttpHeaders.USER_KEY, openId);
                }
	        }

            if (cookie == null || cookie.equals("")) {
                String cookieNew = RegisterLoginPrefeHelper.getLastLoginCookie(CamApplication.Instance());
                if (cookieNew != null) {
                    HttpHeaders.putCookie(cookieNew);
                    mHeaders.put(HttpHeaders.COOKIE_KEY, cookieNew);
                }
            }
        }

        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    /**
     * For form requests the entity's type is rebuilt with the first segment forced to
     * multipart/form-data. For example, "multipart/form-data; boundary=abc" splits into
     * "multipart/form-data" and " boundary=abc". That gives "multipart/form-data; boundary=abc;",
     * and the trailing ';' is then dropped.
     */
    @Override
    public String getBodyContentType()
    {
        String ret;
        if (!isFormDataRequest) ret = super.getBodyContentType();
        else
        {
            String head = entity.getContentType().getValue();
            String[] splitN = head.split(";");
            ret = "";
            for (int i = 0; i < splitN.length; ++i)
            {
                if (0 == i) ret += "multipart/form-data;";
                else ret += splitN[i] + ";";
            }
            if (ret.charAt(ret.length() - 1) == ';')
                ret = ret.substring(0, ret.length() - 1);
        }
        return ret;
    }

    // formdata请求的body格式特殊处理
    @Override
    public byte[] getBody() throws AuthFailureError
    {
        byte[] ret;
        // JSON requests send mBodyData, falling back to Volley's default only when it is null.
        if (!isFormDataRequest) ret = mBodyData != null ? mBodyData : super.getBody();
        else
        {
            // The whole entity is written into memory on each call.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try
            {
                // An IOException fails the request instead of sending a truncated body.
                entity.writeTo(bos);
            } catch (IOException e)
            {
                VolleyLog.e("IOException writing to ByteArrayOutputStream");
                throw new RuntimeException("IOException writing multipart body", e);
            }
            ret = bos.toByteArray();
        }
        return ret;
    }

    /**
     * The cookie is saved to the shared headers and prefs before the code is checked, so it is
     * kept even when the reply carries an error code. For example, a body of {"code":1220000}
     * yields HttpDataError(1220000), which deliverError sends to re-authentication.
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response)
    {
        try
        {
            if (needClassConvertByFastjson) {
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, DEFAULT_JSON_DECODING));
                // 保存返回的cookie
                String cookie = response.headers.get("Set-Cookie");
                if (cookie != null) {
                    HttpHeaders.putCookie(cookie);
                    RegisterLoginPrefeHelper.putLastLoginCookie(CamApplication.Instance(), cookie);
                }
                // A body that is not a JSON object throws here and becomes a ParseError below.
                int code = JSON.parseObject(jsonString).getIntValue("code");
                if (code == HttpDataError.CODE_SUCCESS) {
                    // The whole reply is mapped onto mObjectClass, not just one field of it.
                    T obj = JSON.parseObject(jsonString, mObjectClass);
                    return Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    return Response.error(new HttpDataError(code));
                }
            }
            else
            {
                // Raw mode compares the HTTP status with 200 and returns the NetworkResponse
                // itself, so T must be NetworkResponse for listeners to receive the right type.
                if (response.statusCode == HttpDataError.CODE_SUCCESS)
                    return Response.success((T) response, HttpHeaderParser.parseCacheHeaders(response));
                else
                    return Response.error(new HttpDataError(response.statusCode));
            }
        } catch (Exception e)
        {

            // Any decode or parse failure becomes a ParseError, which deliverError passes straight
            // to the error listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response)
    {
        if (mListener != null)
            mListener.onResponse(response);
    }

    /** The server's answer for a camera that no longer exists (removed from its account). */
    private static final int CODE_CAMERA_GONE = 1220028;

    /**
     * Only HttpDataError codes get special handling. The auth-expired and kicked-out branches
     * return without calling the error listener. The other matched codes run their side effect and
     * then still fall through to super.deliverError.
     */
    @Override
    public void deliverError(VolleyError error)
    {
        if (error instanceof HttpDataError) {
            int code = ((HttpDataError) error).getErrorCode();
            if (code == HttpDataError.CODE_AUTH_EXPIRED) {
                // This request is handed to AfreshAuthManager, and the caller's error listener is
                // not called here.
                AfreshAuthManager.getInstance().authExpiredProcessor(this);
                return;
            } else if (code == HttpDataError.CODE_LOGIN_BY_OTHER_V2
                    || code == HttpDataError.CODE_TOKEN_INVALID) {
                // The filter returns true for every request, so everything in the shared queue is
                // cancelled, not just this one.
                RequestQueueManager.getInstance(CamApplication.Instance()).getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true;
                    }
                });
                // After the queue is emptied, the auth manager's pending requests are dropped,
                // then the kicked-out event is posted and the logout is processed.
                AfreshAuthManager.getInstance().removeAllRequests();

                EventBus.getDefault().post(new KickedByOthersEvent());
                LoginByOthersManager.getInstance().logoutByOthersProcess(error);
                return;
            } else if (code == HttpDataError.CODE_TOKEN_LOSE) {
                EventBus.getDefault().post(new RefreshActivityOrFragmentEvent(true));
            } else if (code == CODE_CAMERA_GONE && !(ActivityManager.getInstance().getTopActivity() instanceof PublicCameraActivity)) {
                // The camera was removed from the account: the camera-gone dialog, then the
                // screen that watches it (or the home list) takes over. A public camera's screen
                // answers the code itself.
                CameraDismissManager.getInstance().cameraDismissProcess(error);
            } else if (code == HttpDataError.CODE_NOT_LOGINED) {
                // 强制退出再重新登录
                GlobalSessionManager.getInstance().loginOut();
                // The top activity is passed both as the starting context and as the last
                // argument.
                LoginBaseActivity.startLoginActivity(ActivityManager.getInstance().getTopActivity(), false, false, ActivityManager.getInstance().getTopActivity());
            }
        }
        super.deliverError(error);
    }

    @Override
    protected void onFinish()
    {
        // The listener is dropped after Volley's own finish handling, so a late deliverResponse
        // does nothing.
        super.onFinish();

        mListener = null;
    }

}
