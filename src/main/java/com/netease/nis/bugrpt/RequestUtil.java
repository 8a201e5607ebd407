/*
 * Builds and sends a crash report request. buildHead makes the JSON head, taking the SDK name and
 * version from CrashHandler. encodeParams turns a parameter map into a form body, and post sends
 * that body to a URL. post reports success only when the server answers HTTP 200. Failures in all
 * three methods are logged under the "bugrpt" tag and never thrown.
 */
package com.netease.nis.bugrpt;

import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * The report request: a head naming the app and SDK, the parameters form-encoded, and the POST.
 */
public class RequestUtil {

    private static final String TAG = "bugrpt";

    /** How long a report may take to send, in milliseconds. */
    public static final long TIMEOUT = 10000;

    private RequestUtil() {
    }

    /** The report head: app id, SDK and version, platform, whether data is encrypted, time. */
    public static String buildHead(String appId, boolean secure) {
        JSONObject head = new JSONObject();
        // A JSONException is logged, and the head is still returned with whatever keys were put
        // before it.
        try {
            head.put("appid", appId);
            head.put("sdk", CrashHandler.MODULE_NAME);
            head.put("sdkver", CrashHandler.SDK_VERSION);
            head.put("platform", "android");
            head.put("osver", Build.VERSION.RELEASE);
            // The flag is sent as the number 1 or 0, not as a JSON boolean.
            head.put("secure", secure ? 1 : 0);
            // The time is in milliseconds since the epoch, taken when the head is built.
            head.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            Log.w(TAG, "buildHead", e);
        }
        return head.toString();
    }

    /** key=value pairs joined by '&', keys and values URL-encoded in the charset. */
    public static String encodeParams(Map params, String charset) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            // A null map gives an empty body rather than throwing.
            return "";
        }
        try {
            for (Iterator it = params.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                // Entries with a null key are dropped. A null value still gives "key=" with
                // nothing after it, so {a: "x y", b: null} in UTF-8 becomes "a=x+y&b=".
                if (entry.getKey() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), charset));
                sb.append('=');
                if (entry.getValue() != null) {
                    sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), charset));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // If the charset is unknown, the pairs built before the failure are returned as a
            // partial body.
            Log.w(TAG, "encodeParams", e);
        }
        return sb.toString();
    }

    /** POSTs the form-encoded body; true when the server answers HTTP 200. */
    public static boolean post(String body, String url) {
        // An empty or null body, or a null URL, is refused before any connection is opened.
        if (body == null || body.length() == 0 || url == null) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            byte[] bytes = body.getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The cast happens before the division, so the connect and read limits are 5000 ms
            // each, which adds up to TIMEOUT.
            connection.setConnectTimeout((int) TIMEOUT / 2);
            connection.setReadTimeout((int) TIMEOUT / 2);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The exact byte length is declared up front, so the body streams without being
            // buffered.
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            // Status codes of 400 and above deliver their body through the error stream, which may
            // be null.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                byte[] buffer = new byte[1024];
                while (in.read(buffer) > 0) {
                    // drain the answer so the connection can be reused
                }
                in.close();
            }
            // Only exactly 200 counts as taken. A 204 or a redirect code returns false, and the
            // caller keeps the report.
            return code == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            Log.w(TAG, "report not sent: " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
