/*
 * Captures Java crashes, caught exceptions and user logs, and uploads each one as an encoded,
 * encrypted JSON report; native code feeds its reports in through a static bridge. A singleton
 * installs itself as the default uncaught-exception handler in init. init must run first, because
 * enqueueReport and sendReportsToServer return false while no context is set. Each report becomes
 * a CrashReport handled by CrashHandleThread, either on the pool (enqueueReport) or started and
 * joined with a timeout (sendReportsToServer, used for fatal crashes). That thread posts the head,
 * sdkversion and data fields, saves the body under the crashlog path through ReportStore when the
 * post fails, and caps ordinary crashes per day through the CrashTimes preferences.
 */
package com.netease.nis.bugrpt;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton crash handler; the user strategy is static, so it is shared by all callers and set by
 * the first init that runs.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String MODULE_NAME = "bugrpt";
    public static final String SDK_VERSION = "3.6.14";
    /**
     * Daily cap on counted reports; only tags that contain neither -userlog nor -catched count
     * against it, see CrashHandleThread.run.
     */
    private static final int MAX_CRASHES_PER_DAY = 1000;
    private static CrashHandler instance = null;
    private static UserStrategy userStrategy = null;
    private static String cachedVersion = null;
    Context context;
    /**
     * Set in init to the app files directory plus /crashlog; unsent reports are saved there and
     * uploaded from there on a later init.
     */
    String crashLogPath;
    /**
     * Maps component name to version and is sent as the sdkversion field; filled by setSdkVersion
     * from init and from the bridge tag.
     */
    JSONObject sdkVersions;
    /**
     * The handler that was installed before init; each crash is passed on to it after reporting.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Set in init and sent as STARTTIME, so CRASHTIME minus STARTTIME gives the time since init.
     */
    private long startTime;
    /**
     * Keeps init from installing the handler or uploading pending reports more than once per
     * instance.
     */
    private boolean initialized;
    private ExecutorService executor;
    private CrashFileMonitor crashFileMonitor;

    private CrashHandler() {
        this.crashFileMonitor = null;
        this.sdkVersions = new JSONObject();
        this.initialized = false;
        // Two worker threads, so up to two queued non-fatal reports are sent at the same time.
        this.executor = Executors.newFixedThreadPool(2);
    }

    /**
     * Collects device and runtime details into a JSON string; an exception stops the filling but
     * still returns whatever was already put.
     */
    private String buildMachineInfo(Context context) {
        JSONObject machineData = new JSONObject();
        try {
            machineData.put("", "android");
            machineData.put("STARTTIME", this.startTime);
            machineData.put("CRASHTIME", System.currentTimeMillis());
            machineData.put("FILEHASH", AppInfo.getFileHash(context));
            machineData.put("IMEI", new DeviceInfo().getImei(context));
            machineData.put("DEVICEID", DeviceInfo.getDeviceId(context));
            // collectDeviceFields returns true when it had to ask the native layer for a missing
            // Build value, or when that call threw; the java entry then records fail.
            if (collectDeviceFields(machineData, context)) {
                machineData.put("java", "fail");
            }
            machineData.put("MemoryInfo", DeviceInfo.getMemoryInfo(context));
            machineData.put("CpuUsage", DeviceInfo.getCpuUsage());
            machineData.put("IsRoot", DeviceInfo.isRoot());
        } catch (Exception cause) {
            cause.printStackTrace();
        }
        return machineData.toString();
    }

    /**
     * Adds thread, syslog and ANR details; catching Throwable as well means even an Error from a
     * reader yields the partial object instead of escaping.
     */
    private static String buildCrashExtendsInfo(Context context, CrashReport crash) {
        JSONObject extend = new JSONObject();
        try {
            extend.put("ThreadInfo", crash.getThreadInfo());
            extend.put("Syslog", SysLogReader.read(context));
            extend.put("AnrMessage", crash.getAnrMessage());
            extend.put("AnrTrace", crash.getAnrTrace());
            return extend.toString();
        } catch (Exception e) {
            return extend.toString();
        } catch (Throwable t) {
            return extend.toString();
        }
    }

    /**
     * Builds the data field: crash text, app identity, tag and exception type, plus the extends,
     * machine and extra JSON strings and the user params. The whole string is encrypted when
     * secure is true. Because payload is assigned last, any exception leaves it empty.
     */
    private String buildReportJson(CrashReport crash, boolean secure) {
        String payload = "";
        try {
            JSONObject root = new JSONObject();
            Context ctx = this.context;
            String appName = AppInfo.getAppName(ctx);
            String versionName = AppInfo.getVersionName(ctx);
            String packageName = ctx.getPackageName();
            root.put("crashinfo", crash.getCrashInfo());
            root.put("appname", appName);
            root.put("version", versionName);
            root.put("packagename", packageName);
            String crashTag = crash.getTag();
            // Any tag that contains java, such as java-catched or java-userlog, is sent as plain
            // java, and the finer kind goes into exceptiontype instead.
            boolean isJavaCrash = crashTag != null && crashTag.contains("java");
            if (isJavaCrash) {
                root.put("tag", "java");
            } else {
                root.put("tag", crashTag);
            }
            boolean isUserLog = crashTag != null && crashTag.contains("-userlog");
            boolean isEmptyTag = crashTag != null && crashTag.contains("");
            // -catched is tested first, so a tag that holds both markers is reported as
            // catchedexception.
            String errorType = (crashTag != null && crashTag.contains("-catched")) ? "catchedexception" : (isUserLog ? "userlog" : (isEmptyTag ? "" : "exception"));
            root.put("exceptiontype", errorType);
            root.put("crashinfoExtends", buildCrashExtendsInfo(ctx, crash));
            root.put("machineInfo", buildMachineInfo(ctx));
            root.put("extraInfo", buildExtraInfo(ctx));
            // A null value leaves userParam out, since JSONObject.put with null removes the key.
            root.put("userParam", userStrategy != null ? userStrategy.getUserDefineParam() : null);
            payload = secure ? encryptData(root.toString()) : root.toString();
        } catch (Exception e) {
            // Ignore
        }
        return payload;
    }

    /**
     * Maps a tag to its exception type the same way buildReportJson does inline.
     */
    private static String exceptionType(String type) {
        boolean isUserLog = type != null && type.contains("-userlog");
        boolean isEmptyTag = type != null && type.contains("");
        return (type != null && type.contains("-catched")) ? "catchedexception" : (isUserLog ? "userlog" : (isEmptyTag ? "" : "exception"));
    }

    /**
     * Static form used by CrashHandleThread; unlike buildReportMap, it always builds the secure
     * head and encrypts the data.
     */
    static Map buildReportMapStatic(CrashHandler handler, CrashReport crash) {
        Map result = new HashMap();
        String head = RequestUtil.buildHead(handler.getAppID(), true);
        result.put("head", head);
        String sdkVersion = handler.sdkVersions.toString();
        result.put("sdkversion", sdkVersion);
        String data = handler.buildReportJson(crash, true);
        result.put("data", data);
        return result;
    }

    /**
     * Returns whether today's count has reached the cap. The stored date is compared as a
     * yyyy-MM-dd string, so the first check on a new day resets the count to 0 and returns false.
     * For example, a stored date of the previous day with count 1000 is reset and the report is
     * sent. Any exception also yields false.
     */
    final boolean isCrashLimitReached() {
        boolean reached = false;
        ReentrantLock lock = new ReentrantLock();
        lock.lock();
        try {
            SharedPreferences prefs = this.context.getSharedPreferences("CrashTimes", Context.MODE_PRIVATE);
            String savedDate = prefs.getString("date", "");
            int crashCount = prefs.getInt("crashTimes", 0);
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            String todayDate = sdf.format(cal.getTime());
            if (savedDate.equals(todayDate)) {
                reached = crashCount >= MAX_CRASHES_PER_DAY;
            } else {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("date", todayDate);
                editor.putInt("crashTimes", 0);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        return reached;
    }

    /**
     * Formats the throwable, then each cause in turn, and sends the text synchronously with tag
     * java; null input sends nothing and returns false.
     */
    private boolean reportThrowable(Throwable throwable) {
        if (throwable == null) {
            return false;
        }
        StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        for (Throwable cause = throwable.getCause(); cause != null; cause = cause.getCause()) {
            cause.printStackTrace(pw);
        }
        pw.close();
        sendReportsToServer(sw.toString(), "java");
        return true;
    }

    /**
     * Copies every static field of Build into obj by name, joining the ABI arrays into one string.
     * For a value that is null or the text null, it fetches native device info once and copies the
     * key of the same name from it, if present. Returns true once that fallback was fetched, or
     * when fetching it threw; any other exception ends the loop and returns the flag as it stands.
     */
    private static boolean collectDeviceFields(JSONObject obj, Context ctx) {
        boolean usedJniFallback = false;
        String jniInfo = null;
        try {
            obj.put("OSVERSION", Build.VERSION.RELEASE);
            Field[] fields = Build.class.getDeclaredFields();
            if (fields != null) {
                for (Field field : fields) {
                    // Lets the loop read fields that are not public.
                    field.setAccessible(true);
                    String fieldName = field.getName();
                    String fieldValue = field.get(null).toString();
                    boolean isAbiField = fieldName.equalsIgnoreCase("SUPPORTED_32_BIT_ABIS") ||
                                         fieldName.equalsIgnoreCase("SUPPORTED_64_BIT_ABIS") ||
                                         fieldName.equalsIgnoreCase("SUPPORTED_ABIS");
                    if (isAbiField) {
                        // Array fields would otherwise print as an array reference, so they are
                        // replaced by their joined contents.
                        fieldValue = DeviceInfo.joinArray(field.get(null));
                    }
                    boolean hasValue = fieldValue != null && !fieldValue.equalsIgnoreCase("null");
                    if (hasValue) {
                        obj.put(fieldName, fieldValue);
                    } else {
                        // Missing Build values are taken from the native device info, fetched once
                        if (!usedJniFallback) {
                            try {
                                jniInfo = NativeCrashHandler.collectJniDeviceInfo(ctx, null);
                                // The flag is set even when the result is null, so a null result
                                // is not fetched again, and later missing fields simply get no
                                // value.
                                usedJniFallback = true;
                            } catch (Exception jniEx) {
                                // A failing native call ends the whole collection and makes the
                                // caller mark java as fail.
                                return true;
                            }
                        }
                        if (jniInfo != null) {
                            // The native JSON is parsed again for each missing field.
                            JSONObject jniJson = new JSONObject(jniInfo);
                            if (jniJson.has(fieldName)) {
                                obj.put(fieldName, jniJson.getString(fieldName));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return usedJniFallback;
    }

    /**
     * Like the other user setters below, this does nothing until init has set a strategy.
     */
    public static void addUserParam(String key, String value) {
        if (userStrategy != null) {
            userStrategy.addUserDefinedParam(key, value);
        }
    }

    /**
     * Gathers user-supplied context from the strategy. The channel falls back to the app's own
     * channel when the strategy has none or init has not run. The other fields stay null and are
     * then left out of the JSON.
     */
    private static String buildExtraInfo(Context ctx) {
        String channel = null;
        String userId = null;
        String userTag = null;
        String scene = null;
        String userLog = null;
        JSONObject extra = new JSONObject();
        if (userStrategy != null) {
            channel = userStrategy.getChannel();
            userId = userStrategy.getUserId();
            userTag = userStrategy.getUserTag();
            scene = userStrategy.getScene();
            userLog = userStrategy.getTrackLog();
        }
        if (channel == null) {
            channel = AppInfo.getChannel(ctx);
        }
        try {
            extra.put("Channel", channel);
            extra.put("UserId", userId);
            extra.put("UserTag", userTag);
            extra.put("Scene", scene);
            extra.put("UserLog", userLog);
            return extra.toString();
        } catch (Exception e) {
            return extra.toString();
        } catch (Throwable t) {
            return extra.toString();
        }
    }

    /**
     * Returns an empty string when encryption raises a security exception, so the report's data
     * field is then empty.
     */
    private static String encryptData(String data) {
        String encrypted = "";
        try {
            String key = CipherUtil.buildKey("");
            encrypted = CipherUtil.encrypt(key, data);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    /**
     * Same trace-plus-causes text as reportThrowable, but the text is returned instead of sent.
     */
    private static String stackTraceToString(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        Throwable cause = throwable.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        return sw.toString();
    }

    /**
     * Instance form in which secure picks both the head variant and whether the data is encrypted.
     */
    private Map buildReportMap(CrashReport crash, boolean secure) {
        Map result = new HashMap();
        String head = RequestUtil.buildHead(getAppID(), secure);
        result.put("head", head);
        String sdkVersion = this.sdkVersions.toString();
        result.put("sdkversion", sdkVersion);
        String data = buildReportJson(crash, secure);
        result.put("data", data);
        return result;
    }

    /**
     * Adds one to the stored count without touching the date, so it relies on isCrashLimitReached
     * having reset the count for today first.
     */
    private void incrementCrashTimes() {
        ReentrantLock lock = new ReentrantLock();
        lock.lock();
        try {
            SharedPreferences prefs = this.context.getSharedPreferences("CrashTimes", Context.MODE_PRIVATE);
            int currentCount = prefs.getInt("crashTimes", 0);
            int newCount = currentCount + 1;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("crashTimes", newCount);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    private String getSdkVersionString() {
        return this.sdkVersions.toString();
    }

    /**
     * Prints only the top-level trace, with no walk over the causes.
     */
    private static String throwableToString(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * Static twin of incrementCrashTimes, called by CrashHandleThread after a counted report was
     * posted.
     */
    static void incrementCrashTimesStatic(CrashHandler handler) {
        ReentrantLock lock = new ReentrantLock();
        lock.lock();
        try {
            SharedPreferences prefs = handler.context.getSharedPreferences("CrashTimes", Context.MODE_PRIVATE);
            int currentCount = prefs.getInt("crashTimes", 0);
            int newCount = currentCount + 1;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("crashTimes", newCount);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    private static String getUserDefineParam() {
        return userStrategy != null ? userStrategy.getUserDefineParam() : null;
    }

    /**
     * Looks up an optional wrapper class by reflection and returns its static getVersion result.
     * This runs only for this exact class, not for subclasses; any failure, including a missing
     * class, yields an empty string.
     */
    private String getWrapperVersion() {
        try {
            if (getClass().getName().equals("com.netease.nis.bugrpt.CrashHandler")) {
                // Class.forName throws rather than returning null, so a missing wrapper lands in
                // the catch.
                Class wrapperClass = Class.forName("com.netease.nis.wrapper.MyApplication");
                if (wrapperClass != null) {
                    java.lang.reflect.Method getVersionMethod = wrapperClass.getMethod("getVersion");
                    return (String) getVersionMethod.invoke(null);
                }
            }
        } catch (Exception ex) {
        }
        return "";
    }

    /**
     * Scans this process's memory map for the module's native library to tell whether it is
     * already loaded. Subclasses always get false, and a read error also yields false.
     */
    private boolean isNativeLibLoaded() {
        boolean loaded = false;
        if (getClass().getName().equals("com.netease.nis.bugrpt.CrashHandler")) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader("/proc/self/maps"));
                while (true) {
                    String mapEntry = reader.readLine();
                    if (mapEntry == null) {
                        break;
                    } else if (mapEntry.contains("libbugrpt.so")) {
                        loaded = true;
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                    }
                }
            }
        }
        return loaded;
    }

    /**
     * Creates the single instance on the first call; later calls return the same object.
     */
    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * Forwards to the instance init with no strategy, so a default one is created from the
     * context.
     */
    public static void init(Context context) {
        CrashHandler handler = getInstance();
        if (handler != null) {
            handler.init(context, null, "");
        }
    }

    public static void init(Context context, UserStrategy strategy) {
        CrashHandler handler = getInstance();
        if (handler != null) {
            handler.init(context, strategy, "");
        }
    }

    /**
     * Appends a breadcrumb to the track log through trackBreadcrumb, with its length limits.
     */
    public static void leaveBreadcrumb(String userLog) {
        CrashHandler handler = getInstance();
        if (handler != null) {
            handler.trackBreadcrumb(userLog);
        }
    }

    /**
     * Entry point for reports that come from outside Java. A tag of the form name&version records
     * the version under that name before queuing. For example, native&1.2 stores native as 1.2 and
     * queues the report with tag native. tag must not be null.
     */
    public static boolean sendReportsBridge(String crashInfo, String tag) {
        boolean result = false;
        CrashHandler handler = getInstance();
        if (handler != null) {
            int separatorIndex = tag.indexOf("&");
            if (separatorIndex != -1) {
                String crashTag = tag.substring(0, separatorIndex);
                String sdkVersion = tag.substring(separatorIndex + 1);
                handler.setSdkVersion(crashTag, sdkVersion);
                tag = crashTag;
            }
            result = handler.createAndEnqueueReport(crashInfo, tag);
        }
        return result;
    }

    public static void setUserScene(String scene) {
        if (userStrategy != null) {
            userStrategy.setScene(scene);
        }
    }

    public static void setUserTag(String tag) {
        if (userStrategy != null) {
            userStrategy.setUserTag(tag);
        }
    }

    public static void setUserTrackLog(String log) {
        if (userStrategy != null) {
            userStrategy.setTrackLog(log);
        }
    }

    /**
     * Uses the application context for both the strategy and init, with the given app id set on
     * the strategy.
     */
    public static void u3dInit(Context context, String appId) {
        CrashHandler handler = getInstance();
        if (handler != null) {
            Context appContext = context.getApplicationContext();
            UserStrategy strategy = new UserStrategy(appContext);
            strategy.setAppId(appId);
            handler.init(appContext, strategy, "");
        }
    }

    /**
     * Queues a caught exception with tag java-catched, which skips the daily cap and is not
     * counted.
     */
    public static void uploadCatchedException(Throwable throwable) {
        CrashHandler handler = getInstance();
        if (handler != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            String stackTrace = sw.toString();
            if (stackTrace != null && stackTrace.compareTo("") != 0) {
                handler.createAndEnqueueReport(stackTrace, "java-catched");
            }
        }
    }

    /**
     * Cuts the record to 1024 characters and appends the caller's current stack, one tab-indented
     * frame per line; a null record is ignored.
     */
    public static void uploadTrackRecord(String trackInfo) {
        CrashHandler handler = getInstance();
        if (handler != null && trackInfo != null) {
            int maxLength = 1024;
            String msg = "User Track Record:\n\t" + (trackInfo.length() > maxLength ? trackInfo.substring(0, maxLength) : trackInfo);
            StringBuilder sb = new StringBuilder();
            sb.append(msg);
            sb.append("\nCurrent stack trace:\n");
            msg = sb.toString();
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            for (int i = 0; i < stackTrace.length; i++) {
                msg = msg + "\t";
                msg = msg + stackTrace[i].toString();
                msg = msg + "\n";
            }
            handler.createAndEnqueueReport(msg, "java-userlog");
        }
    }

    /**
     * Null arguments and names over 50 characters are dropped silently; the callstack is cut to
     * 1024 characters.
     */
    public static void uploadUserDefineLog(String name, String callstack) {
        CrashHandler handler = getInstance();
        if (handler != null && name != null && callstack != null && name.length() <= 50) {
            int maxLength = 1024;
            String stackTrace = callstack.length() > maxLength ? callstack.substring(0, maxLength) : callstack;
            String msg = "name=" + name;
            msg = msg + "\ncomment=this is a user-defined exception\n";
            msg = msg + "\ncallstack=\n";
            msg = msg + stackTrace;
            handler.createAndEnqueueReport(msg, "java-userlog");
        }
    }

    /**
     * Runs the report on the pool without waiting. Returns false only before init has set a
     * context, and true otherwise, even if sending later fails.
     */
    protected final boolean enqueueReport(CrashReport report) {
        if (this.context == null) {
            return false;
        }
        CrashHandleThread task = new CrashHandleThread(this, report);
        this.executor.execute(task);
        return true;
    }

    protected final boolean createAndEnqueueReport(String crashInfo, String tag) {
        CrashReport report = new CrashReport(crashInfo, tag);
        return enqueueReport(report);
    }

    /**
     * Prefers the strategy's app id and falls back to the one from app info; userStrategy is set
     * in init, so call this only after init.
     */
    public String getAppID() {
        String appId = userStrategy.getAppId();
        if (appId == null) {
            appId = AppInfo.getAppId(this.context);
        }
        return appId;
    }

    /**
     * Does all setup once; later calls are ignored, even with another context or strategy. The
     * context and strategy are set first because the version, wrapper and upload steps below use
     * them. The uncaught handler is installed before native init and the pending upload.
     */
    public void init(Context context, UserStrategy strategy, String arg) {
        if (!this.initialized) {
            this.context = context;
            if (strategy != null) {
                userStrategy = strategy;
            } else {
                userStrategy = new UserStrategy(this.context);
            }
            setSdkVersion("java", "bugrpt3.6.14");
            String wrapperVersion = getWrapperVersion();
            // Replaces any user tag the caller set on the strategy with the wrapper version, which
            // is empty when there is no wrapper.
            userStrategy.setUserTag(wrapperVersion);
            // Saved before it is replaced, so uncaughtException can chain to it.
            this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
            // Native crash handling is started only when the native library is not already mapped
            // into the process.
            if (!isNativeLibLoaded()) {
                String nativeVersion = NativeCrashHandler.initNative(context);
                if (nativeVersion != null) {
                    // Without an opening parenthesis nothing is recorded. For x 1 (2.0), the text
                    // between the parentheses, 2.0, is the version, and the text up to the
                    // character before the parenthesis, x 1, is prefixed with native.
                    int openParen = nativeVersion.indexOf("(");
                    if (openParen != -1) {
                        int closeParen = nativeVersion.indexOf(")", openParen);
                        if (closeParen != -1) {
                            String sdkVersion = nativeVersion.substring(openParen + 1, closeParen);
                            setSdkVersion("", sdkVersion);
                        }
                        String nativePrefix = nativeVersion.substring(0, openParen - 1);
                        String nativeTag = "native" + nativePrefix;
                        setSdkVersion("", nativeTag);
                    }
                }
            }
            this.startTime = System.currentTimeMillis();
            String filesDir = this.context.getFilesDir().getAbsolutePath();
            this.crashLogPath = filesDir + "/crashlog";
            this.crashFileMonitor = new CrashFileMonitor(this.context);
            CrashFileMonitor monitor = this.crashFileMonitor;
            monitor.observer = new CrashFileObserver(monitor, "");
            // Drop the observer if it cannot start watching
            try {
                if (monitor.observer != null) {
                    monitor.observer.startWatching();
                }
            } catch (Throwable t) {
                monitor.observer = null;
            }
            // Reports that earlier failed to send are uploaded from the crashlog path once storage
            // is available.
            if (ReportStore.isAvailable(this.context)) {
                ReportStore.getInstance().uploadPending(this.crashLogPath);
            }
            NativeBridge.getInstance().init(context);
            this.initialized = true;
        }
    }

    /**
     * Sends with no tag, so the report counts toward the daily cap.
     */
    public boolean sendReportsToServer(String crashInfo) {
        return sendReportsToServer(crashInfo, null);
    }

    /**
     * Synchronous path for fatal crashes: the report thread is started and joined for at most
     * RequestUtil.TIMEOUT milliseconds. flush then saves the encoded body unless the post
     * succeeded or a save already succeeded. An interrupted wait skips flush. Returns true
     * whenever a context is set.
     */
    public boolean sendReportsToServer(String crashInfo, String crashTag) {
        if (this.context == null) {
            return false;
        }
        try {
            CrashReport report = new CrashReport(crashInfo, crashTag);
            CrashHandleThread sendThread = new CrashHandleThread(this, report);
            sendThread.start();
            sendThread.join(RequestUtil.TIMEOUT);
            sendThread.flush();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Entries are keyed by component, so a second call for the same component replaces its
     * version.
     */
    public void setSdkVersion(String component, String version) {
        if (component != "" && version != "") {
            try {
                this.sdkVersions.put(component, version);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Appends to the strategy's track log while holding the instance lock. The whole entry is
     * dropped when the combined length, counted before truncation, would pass 100 KiB; otherwise
     * the entry is cut to 200 characters. For example, an existing 102,300 plus a new 300 makes
     * 102,600, which is over 102,400, so the entry is dropped.
     */
    public void trackBreadcrumb(String userLog) {
        synchronized (this) {
            if (userLog != null) {
                if (userStrategy != null) {
                    int logLength = userLog.length();
                    String existingLog = userStrategy.getTrackLog();
                    if (existingLog != null) {
                        logLength += existingLog.length();
                    }
                    int maxLength = 100 * 1024;
                    if (logLength <= maxLength) {
                        if (userLog.length() > 200) {
                            userLog = userLog.substring(0, 200);
                        }
                        userStrategy.setTrackLog(existingLog != null ? existingLog + userLog : userLog);
                    }
                }
            }
        }
    }

    /**
     * Reports synchronously before chaining, so the post or disk save finishes before the previous
     * handler runs. With no previous handler, it opens the home screen and kills its own process.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (throwable != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            for (Throwable cause = throwable.getCause(); cause != null; cause = cause.getCause()) {
                cause.printStackTrace(pw);
            }
            pw.close();
            sendReportsToServer(sw.toString(), "java");
        }
        if (this.defaultHandler != null) {
            this.defaultHandler.uncaughtException(thread, throwable);
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            this.context.startActivity(intent);
            int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);
            ActivityManager am = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(this.context.getPackageName());
        }
    }

    /**
     * Sends one report: it checks the cap, builds and encodes the request, posts it, and saves it
     * locally when the post fails. Once a save succeeds, pendingFlush turns false, so a later
     * flush from sendReportsToServer does not write the body again.
     */
    static class CrashHandleThread extends Thread implements Runnable {
        private CrashReport report;
        private boolean pendingFlush = true;
        private String reportJson = "";
        final CrashHandler crashHandler;

        public CrashHandleThread(CrashHandler handler, CrashReport crash) {
            this.crashHandler = handler;
            this.report = crash;
        }

        public void flush() {
            if (this.pendingFlush) {
                this.pendingFlush = !ReportStore.getInstance().save(this.reportJson, this.crashHandler.crashLogPath);
            }
        }

        @Override
        public void run() {
            // Caught exceptions and user logs skip the daily cap and are not counted.
            boolean unlimited = false;
            String crashTag = report.getTag();
            if (crashTag != null) {
                if (crashTag.contains("-userlog") || crashTag.contains("-catched")) {
                    unlimited = true;
                }
            }

            if (unlimited || !crashHandler.isCrashLimitReached()) {
                StringBuilder sb = new StringBuilder();
                sb.append(Thread.currentThread().getName());
                sb.append(" is runing");

                Map reportParams = CrashHandler.buildReportMapStatic(crashHandler, report);
                // The encoded body is kept in a field so flush, called from here or from
                // sendReportsToServer, can save the same text.
                this.reportJson = RequestUtil.encodeParams(reportParams, "UTF-8");

                boolean sent = RequestUtil.post(this.reportJson, ServerConfig.REPORT_URL);
                if (!sent) {
                    flush();
                } else {
                    // A successful post clears pendingFlush, so the flush in sendReportsToServer
                    // does not store a report that already reached the server.
                    this.pendingFlush = false;
                    if (!unlimited) {
                        // Only counted reports that reached the server raise today's count; failed
                        // ones are saved but not counted.
                        CrashHandler.incrementCrashTimesStatic(crashHandler);
                    }
                }
            }
        }
    }
}
