// Part of the stand-in for the app's cloud server (which cannot be had here): redirects, crash reports and downloadable files.
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import standin.server.StandInServer.ApiError;
import standin.server.StandInServer.Raw;
import standin.server.StandInServer.Req;

/**
 * Part of the stand-in for the app's cloud server: the app-wide answers. The login-free redirect
 * (301 with Location), the crash-report endpoint of the bugrpt package (reports are kept), and the
 * files the download jobs fetch (the new version's APK, a sample clip).
 */
public final class GlobalApi {
    /** Path of ServerConfig.REPORT_URL (http://bugrpt.example/bugrpt/report). */
    static final String REPORT_PATH = "/bugrpt/report";
    /** Name of the crash SDK, the seed of its data key (CipherUtil.buildKey("")). */
    static final String BUGRPT_MODULE = "bugrpt";
    /** A sample video clip for the download jobs. */
    public static final String SAMPLE_CLIP_PATH = "/download/sample-clip.mp4";
    /** Where the APKs are; each version's is made when asked for. */
    private static final String APK_PREFIX = "/download/camera-app-";

    private static final Map<StandInServer, GlobalApi> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<StandInServer, GlobalApi>());

    /** Files served for download, by path. */
    private final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    /** Crash reports received: head (JSON), the app id it names, sdkversion (JSON), data (the report JSON, decrypted), secure, time. */
    public final List<JSONObject> crashReports = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** While set, the crash-report service is down (503) and the app must keep its reports. */
    public volatile boolean refuseReports;
    /** Redirects answered: the decoded targets, in order. */
    public final List<String> redirects = Collections.synchronizedList(new ArrayList<String>());

    private GlobalApi() {
    }

    /** The app-wide part of a running stand-in (for the start and the tests). */
    public static GlobalApi of(StandInServer server) {
        return BY_SERVER.get(server);
    }

    /** The path of the APK of a version. */
    public static String apkPath(String version) {
        return APK_PREFIX + version + ".apk";
    }

    static void register(StandInServer server) {
        GlobalApi api = new GlobalApi();
        BY_SERVER.put(server, api);
        api.files.put(SAMPLE_CLIP_PATH, fileBytes(SAMPLE_CLIP_PATH, 256 * 1024));
        server.route("/yiXinApp/system/redirect", api::redirect);
        server.route(REPORT_PATH, api::crashReport);
        server.route(SAMPLE_CLIP_PATH, api::download);
        server.route(APK_PREFIX + "*", api::download);
    }

    /** The bytes of a file: its name as a header line, then bytes drawn from a generator seeded by the name. */
    private static byte[] fileBytes(String name, int size) {
        byte[] b = new byte[size];
        new Random(name.hashCode()).nextBytes(b);
        byte[] head = ("stand-in file " + name + "\n").getBytes(StandardCharsets.UTF_8);
        System.arraycopy(head, 0, b, 0, Math.min(head.length, size));
        return b;
    }

    /** The bytes the stand-in serves at a download path (the APK of any version), or null. */
    public byte[] file(String path) {
        if (path.startsWith(APK_PREFIX) && path.endsWith(".apk")) {
            return files.computeIfAbsent(path, p -> fileBytes(p, 384 * 1024));
        }
        return files.get(path);
    }

    private Raw download(Req req) {
        byte[] b = file(req.path);
        if (b == null) {
            return new Raw(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        }
        String type = req.path.endsWith(".apk") ? "application/vnd.android.package-archive"
                : req.path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        return new Raw(200, type, b);
    }

    /** GET ?url=<base64 of the target> → 301 with Location: the target (http or https only). */
    private Raw redirect(Req req) throws ApiError {
        String encoded = req.query.get("url");
        if (encoded == null || encoded.trim().isEmpty()) {
            throw new ApiError(State.CODE_PARAM, "missing url");
        }
        String target;
        try {
            target = new String(Base64.getMimeDecoder().decode(encoded.trim().replace(' ', '+')), StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            throw new ApiError(State.CODE_PARAM, "url is not base64");
        }
        if (!target.startsWith("http://") && !target.startsWith("https://")) {
            throw new ApiError(State.CODE_PARAM, "not a web address: " + target);
        }
        redirects.add(target);
        String html = "<html><body><a href=\"" + AccountApi.esc(target) + "\">" + AccountApi.esc(target) + "</a></body></html>";
        Raw raw = new Raw(301, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        raw.headers.put("Location", target);
        return raw;
    }

    /**
     * A crash report (form-encoded head, sdkversion, data). With head.secure 1 the data is
     * Base64 of AES/ECB/PKCS5 under MD5("bugrpt"); it is kept decrypted. HTTP 200 means taken.
     */
    private Object crashReport(Req req) {
        if (refuseReports) {
            return new Raw(503, "text/plain", "report service unavailable".getBytes(StandardCharsets.UTF_8));
        }
        Map<String, String> f = AccountApi.form(req.bytes);
        String head = f.get("head");
        String data = f.get("data");
        if (!"POST".equals(req.method) || head == null || data == null || data.isEmpty()) {
            return new Raw(400, "text/plain", "head and data expected".getBytes(StandardCharsets.UTF_8));
        }
        JSONObject report = new JSONObject();
        JSONObject headJson = parse(head);
        report.put("head", headJson != null ? headJson : head);
        report.put("appid", headJson != null ? headJson.getString("appid") : null);
        String sdk = f.get("sdkversion");
        JSONObject sdkJson = sdk != null ? parse(sdk) : null;
        report.put("sdkversion", sdkJson != null ? sdkJson : sdk);
        boolean secure = headJson != null && headJson.getIntValue("secure") == 1;
        String plain = secure ? decrypt(data) : data;
        if (plain == null) {
            return new Raw(400, "text/plain", "data does not decrypt".getBytes(StandardCharsets.UTF_8));
        }
        JSONObject dataJson = parse(plain);
        report.put("data", dataJson != null ? dataJson : plain);
        report.put("secure", secure);
        report.put("time", System.currentTimeMillis());
        crashReports.add(report);
        System.out.println("[stand-in] crash report " + crashReports.size() + " received"
                + (dataJson != null ? ": " + firstLine(dataJson.getString("crashinfo")) : ""));
        return AccountApi.reply(null);
    }

    private static JSONObject parse(String s) {
        try {
            Object o = JSON.parse(s);
            return o instanceof JSONObject ? (JSONObject) o : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String decrypt(String base64) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(BUGRPT_MODULE.getBytes(StandardCharsets.UTF_8));
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(aes.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String firstLine(String s) {
        if (s == null) {
            return "";
        }
        int i = s.indexOf('\n');
        return i >= 0 ? s.substring(0, i) : s;
    }
}
