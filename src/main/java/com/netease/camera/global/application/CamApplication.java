/*
 * Sets up the application and holds shared state. onCreate stores the singleton and caches screen
 * metrics in static fields. It then installs crash reporting, LeakCanary and the push service,
 * registers a connectivity receiver, adds a foreground listener and applies a Samsung clipboard
 * step. Push registration at startup is retried once. Account binding is guarded by a flag that a
 * successful bind sets and a successful cancel clears, and it reuses the domain, key and version
 * saved during registration. Each return to the foreground rechecks login permission, refreshes
 * red points, sends pending alarm deletions and tries to bind the push account. The class also
 * holds a live view, a snapshot Drawable and a share Bitmap through plain getters and setters.
 */
package com.netease.camera.global.application;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.netease.camera.global.actions.SingleLoginPermissionAction;
import com.netease.camera.global.constant.AppConfig;
import com.netease.camera.global.manager.BackgroundManager;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.receiver.NetBroadcastReceiver;
import com.netease.camera.global.util.DeviceUtil;
import com.netease.camera.global.util.InstallUtil;
import com.netease.camera.global.view.ijk.HLSRealTimeView;
import com.netease.camera.messages.fragment.AlarmMessageFragment;
import com.netease.camera.redPoint.manager.RedPointManager;
import com.netease.htlog.HTLog;
import com.netease.htlog.logtools.HTConsoleLogTool;
import com.netease.nis.bugrpt.CrashHandler;
import com.netease.pushservice.core.ServiceManager;
import com.netease.pushservice.event.Event;
import com.netease.pushservice.event.EventHandler;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import java.lang.reflect.Method;

/**
 * APP全局applcation
 *
 */
public class CamApplication extends Application {
    /**
     * Assigned in onCreate, so Instance() returns null before that.
     */
    private static CamApplication INSTANCE;
    /**
     * These are filled once in onCreate from DeviceUtil and stay zero until then.
     */
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    public static float SCREEN_DENSITY;
    public static int STATUS_BAR_HEIGHT;
    public static int TOOL_BAR_HEIGHT;
    private ServiceManager mServiceManager;
    private String mDomain;
    private String mProductKey;
    private String mProductVersion;
    private HLSRealTimeView mHLSRealTimeView;
    private Drawable mSnapDrawable;
    private Bitmap mShareBitmap;
    /**
     * Set true only by a successful bind callback, which blocks further binds until a successful
     * cancel clears it.
     */
    private boolean isAlreadyBindCount = false;
    /**
     * Guards against adding the network-change listener more than once.
     */
    private boolean isAlreadyAddCheckUserLoginNetWork = false;

    /**
     * 网络状态变化监听器
     */
    private NetBroadcastReceiver.NetEventHandler mNetWorkChangeLister;

    public static CamApplication Instance() {
        return INSTANCE;
    }

    /**
     * Casts the application context, and the result is null until onCreate has installed
     * LeakCanary.
     */
    public static RefWatcher getRefWatcher(Context context) {
        CamApplication application = (CamApplication) context.getApplicationContext();
        return application.refWatcher;
    }

    private RefWatcher refWatcher;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here, before onCreate, makes classes in secondary dex files loadable
        // during startup.
        MultiDex.install(this);
    }

    /**
     * 应用初始化方法
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because later steps, such as registerPushService, call Instance().
        INSTANCE = this;
        HTLog.install(this, new HTConsoleLogTool("DEBUG"));

        SCREEN_WIDTH = DeviceUtil.getScreenWidthPx(this);
        SCREEN_HEIGHT = DeviceUtil.getScreenHeightPx(this);
        SCREEN_DENSITY = DeviceUtil.getDensity(this);
        STATUS_BAR_HEIGHT = DeviceUtil.getStatusBarHeight(this);
        TOOL_BAR_HEIGHT = DeviceUtil.getToolBarHeight(this);
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());

        refWatcher = LeakCanary.install(this);
        // This must run before any bind or cancel, because it fills mDomain, mProductKey and
        // mProductVersion, which those calls pass on.
        registerPushService();
        // The receiver is registered in code for connectivity changes; listeners are attached
        // through NetBroadcastReceiver's static addListener.
        registerReceiver(new NetBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        appEnterForeground();
        registerClipboardUIManage();
    }



    public HLSRealTimeView getmHLSRealTimeView() {
        return mHLSRealTimeView;
    }

    public void setmHLSRealTimeView(HLSRealTimeView mHLSRealTimeView) {
        this.mHLSRealTimeView = mHLSRealTimeView;
    }

    public Drawable getmSnapDrawable() {
        return mSnapDrawable;
    }

    public void setmSnapDrawable(Drawable mSnapDrawable) {
        this.mSnapDrawable = mSnapDrawable;
    }

    public Bitmap getmShareBitmap() {
        return mShareBitmap;
    }

    public void setmShareBitmap(Bitmap mShareBitmap) {
        this.mShareBitmap = mShareBitmap;
    }

    private void registerPushService() {
        /**
         * 第三方推送，初始化并启动推送服务，然后注册，注册失败时重试一次。
         */
        mServiceManager = ServiceManager.getInstance();
        String appName = AppConfig.getPushUrl();
        mServiceManager.init(appName, 6002, this);

        mServiceManager.startService(this);
        mServiceManager.setLoggerLevel(0);

        // Read after startService, then stored for later register, bind and cancel calls.
        mDomain = mServiceManager.getProperty("NETEASE_DOMAIN");
        mProductKey = AppConfig.getProductKey();
        mProductVersion = InstallUtil.getVersionName(Instance());
        // If the first callback reports failure, the same registration is sent again. A failure of
        // that second attempt just returns, so there is at most one retry.
        mServiceManager.register(this, mDomain, mProductKey, mProductVersion, null, new EventHandler() {
            @Override
            public void processEvent(Event event) {
                /**
                 * 推送服务初始化
                 */
                if (!event.isSuccess()) {
                    mServiceManager.register(CamApplication.this, mDomain, mProductKey, mProductVersion, null, new EventHandler() {
                        @Override
                        public void processEvent(Event event) {
                            /**
                             * 推送服务初始化
                             */
                            if (!event.isSuccess()) {
                                return;
                            }
                        }
                    });
                    return;
                }
            }
        });

    }



    /**
     * 绑定推送服务的帐号
     * @param openId          绑定帐号
     * @param pushSignature   服务器签名
     * @param pushNonce       推送服务的专属值
     * @param pushExpireTime  推送服务的过期时间
     * @param isPersonalSpace 是否进入个人中心空间
     */
    public void pushServiceBindAccount(String openId, String pushSignature,
                                       String pushNonce, String pushExpireTime, final boolean isPersonalSpace) {
        // Does nothing if already bound or if any credential is null. Foreground calls made before
        // a session has these values therefore have no effect.
        if (isAlreadyBindCount || openId == null
                || pushSignature == null || pushNonce == null || pushExpireTime == null) {
            return;
        }
        mServiceManager.startService(this);
        // The fifth-from-last argument is false. The callback only changes state on success; a
        // failure leaves the flag false, so the next foreground event tries again.
        mServiceManager.bindAccount(this, openId, mDomain, mProductKey, mProductVersion,
                pushSignature, pushNonce, pushExpireTime, false, null, new EventHandler() {
                    @Override
                    public void processEvent(Event event) {
                        if (event.isSuccess()) {
                            isAlreadyBindCount = true;
                            if (isPersonalSpace) {
                            }
                        }
                    }
                });
    }

    /**
     * 取消推送服务的绑定帐号
     */
    public void pushServiceCancelAccount(String openId) {
        mServiceManager.startService(this);
        mServiceManager.cancelBind(this, mDomain, openId, new EventHandler() {
            @Override
            public void processEvent(Event event) {
                // On success, this removes the handlers registered for this context and clears the
                // flag, so a later foreground event can bind again.
                if (event.isSuccess()) {
                    mServiceManager.removeEventHandler(CamApplication.this);
                    isAlreadyBindCount = false;
                }
            }
        });
    }
    public void registerUserLoginPermissionWhenNetChanged() {
        // A second call is a no-op until unRegister runs. The listener object is created once and
        // reused across register and unregister cycles.
        if (!isAlreadyAddCheckUserLoginNetWork) {
            isAlreadyAddCheckUserLoginNetWork = true;
            if (mNetWorkChangeLister == null) {
                /**
                 * 网络切换的回调，在某种条件下也属于onForeground
                 */
                mNetWorkChangeLister = new NetBroadcastReceiver.NetEventHandler() {
                    @Override
                    public void onNetChange() {
                        SingleLoginPermissionAction singleLoginPermissionAction = new SingleLoginPermissionAction();
                        // Runs on every network change with the current session name and area
                        // code. Unlike the foreground path, it does not skip an empty name.
                        singleLoginPermissionAction.requestCheckUserLoginPerssion(GlobalSessionManager.getInstance().getUserName(), GlobalSessionManager.getInstance().getAreaCode());
                    }
                };
            }
            NetBroadcastReceiver.addListener(mNetWorkChangeLister);
        }
    }

    public void unRegisterUserLoginPermissionWhenNetChanged() {
        // Clearing the flag after removal lets a later register call add the same listener again.
        NetBroadcastReceiver.removeListener(mNetWorkChangeLister);
        isAlreadyAddCheckUserLoginNetWork = false;
    }

    /**
     * 三星部分系统版本上提前初始化ClipboardUIManager
     */
    public void registerClipboardUIManage() {
        try {
            // Applies only to Samsung devices with SDK 19–21 (KITKAT through LOLLIPOP). It calls
            // the static getInstance(Context) by reflection with the application context. Any
            // Throwable, such as a missing class, is caught and printed, so startup continues.
            if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    Class<?> clazz = Class.forName("android.sec.clipboard.ClipboardUIManager");
                    Method method = clazz.getDeclaredMethod("getInstance", Context.class);
                    method.setAccessible(true);
                    method.invoke(null, this.getApplicationContext());
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 注册APP进入前后台的回调
     */
    public void appEnterForeground() {
        // Registered once from onCreate. The login check runs only for a non-empty user name, and
        // the push bind at the end returns early when the account is already bound or its
        // credentials are missing.
        BackgroundManager.getsInstance().registerListener(new BackgroundManager.BackgroundListener() {
            @Override
            public void onBecameForeground() {
                String name = GlobalSessionManager.getInstance().getUserName();
                String areaCode = GlobalSessionManager.getInstance().getAreaCode();
                if (name != null && !name.equals("")) {
                    SingleLoginPermissionAction singleLoginPermissionAction = new SingleLoginPermissionAction();
                    singleLoginPermissionAction.requestCheckUserLoginPerssion(name, areaCode);
                }
                RedPointManager.getInstance().requestRedPointInfo();

                AlarmMessageFragment.checkHasAlarmDeletedMessageNeedToSendServer();
                CamApplication.Instance().pushServiceBindAccount(GlobalSessionManager.getInstance().getOpenId(), GlobalSessionManager.getInstance().getPushSignature(), GlobalSessionManager.getInstance().getPushNonce(), GlobalSessionManager.getInstance().getPushExpireTime(), false);
            }

            @Override
            public void onBecameBackground() {
            }
        });
    }
}
