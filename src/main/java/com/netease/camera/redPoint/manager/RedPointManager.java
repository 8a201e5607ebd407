package com.netease.camera.redPoint.manager;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.netease.camera.global.http.volley.FastJsonRequest;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.preference.PrefeHelper;
import com.netease.camera.global.util.AppContextUtil;
import com.netease.camera.global.util.InstallUtil;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 红点：newData 是服务器上最新的（最新版本号、最新报警消息时间、最新系统消息时间），
 * oldData 是用户已经看过的（存在本地，按账号分开）。new 比 old 新的地方显示红点。
 * 看过以后调用 update* 把 old 更新，数据变化时通知所有监听者。
 */
public class RedPointManager {
    private static final String URL_RED_POINT_INFO = "/yiXinApp/system/getRedPointInfo";

    private static final String PREF_APP_VERSION = "redPoint_appVersion";
    private static final String PREF_ALARM_TIME = "redPoint_alarmMessageTime_";
    private static final String PREF_OLIVECAM_TIME = "redPoint_oliveCamMessageTime_";

    private static RedPointManager sInstance;

    private final CopyOnWriteArrayList<RedPointDataChangedListener> mListeners = new CopyOnWriteArrayList<RedPointDataChangedListener>();
    private RedPointData mNewData = new RedPointData();
    private RedPointData mOldData;
    private String mOldDataOpenId;
    private boolean mHasGetRedPointInfoFromNet = false;
    private FastJsonRequest<RedPointInfoData> mRequest;

    public interface RedPointDataChangedListener {
        void onRedPointDataChanged(RedPointData newData, RedPointData oldData);
    }

    public static synchronized RedPointManager getInstance() {
        if (sInstance == null) {
            sInstance = new RedPointManager();
        }
        return sInstance;
    }

    private RedPointManager() {
    }

    public void registerListener(RedPointDataChangedListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterListener(RedPointDataChangedListener listener) {
        mListeners.remove(listener);
    }

    public boolean hasGetRedPointInfoFromNet() {
        return mHasGetRedPointInfoFromNet;
    }

    public RedPointData getNewData() {
        return mNewData;
    }

    public RedPointData getOldData() {
        String openId = GlobalSessionManager.getInstance().getOpenId();
        if (mOldData == null || !equalsOpenId(openId, mOldDataOpenId)) {
            mOldData = loadOldData(openId);
            mOldDataOpenId = openId;
        }
        return mOldData;
    }

    private static boolean equalsOpenId(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * 向服务器取最新的红点数据，成功后通知监听者
     */
    public void requestRedPointInfo() {
        if (mRequest != null) {
            return;
        }
        Context context = AppContextUtil.getContext();
        RequestQueue queue = RequestQueueManager.getRequestQueue(context);
        mRequest = new FastJsonRequest<RedPointInfoData>(Method.GET, URL_RED_POINT_INFO, RedPointInfoData.class, null,
                new Response.Listener<RedPointInfoData>() {
                    @Override
                    public void onResponse(RedPointInfoData response) {
                        mRequest = null;
                        if (response != null && response.getResult() != null) {
                            mHasGetRedPointInfoFromNet = true;
                            RedPointData result = response.getResult();
                            mNewData.setAppVersion(result.getAppVersion());
                            mNewData.setAlarmMessageTime(result.getAlarmMessageTime());
                            mNewData.setOliveCamMessageTime(result.getOliveCamMessageTime());
                            notifyDataChanged();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mRequest = null;
                    }
                });
        queue.add(mRequest);
    }

    /**
     * 已看过的最新报警消息时间；-1 表示已看过当前所有报警消息
     */
    public void updateAlarmMessageTime(long time) {
        RedPointData oldData = getOldData();
        if (time == -1) {
            time = mNewData.getAlarmMessageTime();
        } else if (time > mNewData.getAlarmMessageTime()) {
            mNewData.setAlarmMessageTime(time);
        }
        if (time > oldData.getAlarmMessageTime()) {
            oldData.setAlarmMessageTime(time);
            PrefeHelper.putString(AppContextUtil.getContext(), PREF_ALARM_TIME + mOldDataOpenId, String.valueOf(time));
        }
        notifyDataChanged();
    }

    /**
     * 已看过的最新系统消息时间；-1 表示已看过当前所有系统消息
     */
    public void updateOlivecamMessageTime(long time) {
        RedPointData oldData = getOldData();
        if (time == -1) {
            time = mNewData.getOliveCamMessageTime();
        } else if (time > mNewData.getOliveCamMessageTime()) {
            mNewData.setOliveCamMessageTime(time);
        }
        if (time > oldData.getOliveCamMessageTime()) {
            oldData.setOliveCamMessageTime(time);
            PrefeHelper.putString(AppContextUtil.getContext(), PREF_OLIVECAM_TIME + mOldDataOpenId, String.valueOf(time));
        }
        notifyDataChanged();
    }

    /**
     * 用户已看过的新版本号
     */
    public void updateAppVersion(String appVersion) {
        RedPointData oldData = getOldData();
        oldData.setAppVersion(appVersion);
        PrefeHelper.putString(AppContextUtil.getContext(), PREF_APP_VERSION, appVersion);
        notifyDataChanged();
    }

    /**
     * 退出登录时清空服务器数据，下次需要重新获取
     */
    public void clearNewPointData() {
        mNewData = new RedPointData();
        mOldData = null;
        mOldDataOpenId = null;
        mHasGetRedPointInfoFromNet = false;
        notifyDataChanged();
    }

    private RedPointData loadOldData(String openId) {
        Context context = AppContextUtil.getContext();
        RedPointData data = new RedPointData();
        data.setAppVersion(PrefeHelper.getString(context, PREF_APP_VERSION, InstallUtil.getVersionName(context)));
        data.setAlarmMessageTime(parseLong(PrefeHelper.getString(context, PREF_ALARM_TIME + openId, null)));
        data.setOliveCamMessageTime(parseLong(PrefeHelper.getString(context, PREF_OLIVECAM_TIME + openId, null)));
        return data;
    }

    private static long parseLong(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void notifyDataChanged() {
        RedPointData oldData = getOldData();
        for (RedPointDataChangedListener listener : mListeners) {
            listener.onRedPointDataChanged(mNewData, oldData);
        }
    }

    /**
     * 红点数据：最新版本号、最新报警消息时间、最新系统消息时间（毫秒）
     */
    public static class RedPointData {
        private String appVersion;
        private long alarmMessageTime;
        private long oliveCamMessageTime;

        public RedPointData() {
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public long getAlarmMessageTime() {
            return alarmMessageTime;
        }

        public void setAlarmMessageTime(long alarmMessageTime) {
            this.alarmMessageTime = alarmMessageTime;
        }

        public long getOliveCamMessageTime() {
            return oliveCamMessageTime;
        }

        public void setOliveCamMessageTime(long oliveCamMessageTime) {
            this.oliveCamMessageTime = oliveCamMessageTime;
        }
    }

    /**
     * 服务器返回：{"code":200,"result":{"appVersion":"2.3.1","alarmMessageTime":0,"oliveCamMessageTime":0}}
     */
    public static class RedPointInfoData {
        private int code;
        private RedPointData result;

        public RedPointInfoData() {
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public RedPointData getResult() {
            return result;
        }

        public void setResult(RedPointData result) {
            this.result = result;
        }
    }
}
