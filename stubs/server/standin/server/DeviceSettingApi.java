// Part of the stand-in for the app's cloud server: a camera's settings (the configuration the
// settings screens read and write, name, removal, hardware info, the camera's Wi-Fi networks, the
// alarm area), a guest leaving a shared camera, and the camera's flow census (its count per hour or day).
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import standin.server.StandInServer.ApiError;
import standin.server.StandInServer.Req;

/**
 * A camera's configuration lives in {@link State.Device#config} under the app's own key names
 * (the camera screens read audioSwitch and flowSwitch from there too); the cloud upload switch is
 * {@link State.Device#uploadSwitch} and the name {@link State.Device#name}. Keys never written
 * read as the camera's factory settings. Only the owner writes the configuration; a user the camera
 * is shared with keeps his own alarm switch and his own name for the camera in his share entry
 * ({@link State.Device#sharedWith}). Wi-Fi lists are kept here per camera.
 */
public final class DeviceSettingApi {
    static final int CODE_PARAM_INVALID = 1220001;
    static final int CODE_DEVICE_NOT_EXIST = 1220010;
    static final int CODE_NO_RIGHT = 1220014;
    /** A camera name the server refuses (the app says it holds improper words). */
    static final int CODE_NAME_REFUSED = 406;
    /** Longest camera name (the app's field holds as many). */
    static final int MAX_NAME = 20;
    /** Networks a camera remembers. */
    static final int MAX_WIFI = 5;
    private static final String[] REFUSED_WORDS = {"fuck", "shit", "傻逼"};
    private static final String IMG_HOST = "http://img.camera.example";

    /** Values the app uses as indexes into its choice lists: 0..2. */
    private static final String[] INDEX_KEYS = {"deviceSwitch", "clarity", "alertSensitivity", "alarmSwitch",
            "uploadSwitch", "volume", "exposure", "nightVisionSwitch"};
    /** On/off values. */
    private static final String[] FLAG_KEYS = {"rotateSwitch", "lightSwitch", "audioSwitch", "isRemind"};
    private static final String[] TIMER_KEYS = {"deviceonofftime", "alarmonofftime", "recordonofftime"};

    private final State state;
    /** The networks each camera knows, in its order of preference: ssid, pwd, isUsing. */
    private final Map<String, JSONArray> wifi = new HashMap<>();

    private static final Map<StandInServer, DeviceSettingApi> BY_SERVER =
            java.util.Collections.synchronizedMap(new java.util.WeakHashMap<StandInServer, DeviceSettingApi>());

    private DeviceSettingApi(State state) {
        this.state = state;
    }

    /** The networks a camera of this server knows (ssid, pwd, isUsing), for the tests. */
    public static JSONArray wifiList(StandInServer server, String deviceId) {
        DeviceSettingApi api = BY_SERVER.get(server);
        synchronized (api.state) {
            return JSON.parseArray(api.wifiOf(api.state.device(deviceId)).toJSONString());
        }
    }

    static void register(StandInServer server) {
        DeviceSettingApi api = new DeviceSettingApi(server.state);
        BY_SERVER.put(server, api);
        server.route("/yiXinApp/device/getConfig", api::getConfig);
        server.route("/yiXinApp/device/setConfig", api::setConfig);
        server.route("/yiXinApp/device/setCameraName", api::setCameraName);
        server.route("/yiXinApp/device/removeDevice", api::removeDevice);
        server.route("/yiXinApp/device/getAbout", api::getAbout);
        server.route("/yiXinApp/device/getWiFiList", api::getWiFiList);
        server.route("/yiXinApp/device/setWiFiList", api::setWiFiList);
        server.route("/yiXinApp/device/setAlarmArea", api::setAlarmArea);
        server.route("/yiXinApp/share/cancelShare", api::cancelShare);
        server.route("/yiXinApp/camera/flowStatistics", api::flowStatistics);
        seed(server.state);
    }

    /** The seeded owner's "Living room" counts its traffic. */
    private static void seed(State s) {
        State.Device living = s.device("163329000000001");
        if (living != null) {
            living.config.put("flowSwitch", 1);
        }
    }

    /** The name a user sees for a camera: a guest's own name for it, else the owner's. */
    static String nameFor(State.Device d, State.User u) {
        JSONObject share = u == null ? null : d.sharedWith.get(u.yiXinId);
        return share != null && share.getString("name") != null ? share.getString("name") : d.name;
    }

    // ----------------------------------------------------------------------------------------------

    private State.Device device(Req req) throws ApiError {
        State.Device d = state.device(req.required("deviceId"));
        if (d == null || d.owner == null) {
            throw new ApiError(CODE_DEVICE_NOT_EXIST, "no such camera");
        }
        return d;
    }

    private State.Device visibleDevice(Req req, State.User u) throws ApiError {
        State.Device d = device(req);
        if (!d.visibleTo(u)) {
            throw new ApiError(CODE_NO_RIGHT, "not your camera");
        }
        return d;
    }

    private State.Device ownedDevice(Req req, State.User u) throws ApiError {
        State.Device d = device(req);
        if (d.owner != u) {
            throw new ApiError(CODE_NO_RIGHT, "not the owner of this camera");
        }
        return d;
    }

    /** The camera's settings as the app reads them, seen by the given user. */
    private JSONObject config(State.Device d, State.User u) {
        JSONObject c = new JSONObject();
        c.put("deviceId", d.id);
        c.put("name", nameFor(d, u));
        c.put("onlineStatus", d.status == 0 ? 1 : -1);
        c.put("deviceVersion", d.firmwareVersion);
        c.put("userKey", u.openId);
        c.put("timeZone", "GMT+08:00");
        c.put("liveStatus", d.publicFlag != -1 ? "1" : "0");
        c.put("openStatus", d.publicFlag != -1 ? 1 : 0);
        c.put("uploadSwitch", d.uploadSwitch);
        c.put("recordType", 1);
        c.put("loopType", 1);
        c.put("canOpenRecord", 0);
        c.put("canScheduleRecord", 1);
        c.put("alarmArea", true);
        // factory settings, then what the owner (or the camera screens) wrote
        c.put("deviceSwitch", 1);
        c.put("alarmSwitch", 1);
        c.put("alertSensitivity", 1);
        c.put("clarity", 1);
        c.put("rotateSwitch", 0);
        c.put("lightSwitch", 1);
        c.put("audioSwitch", 1);
        c.put("isRemind", 0);
        c.put("nightVisionSwitch", 1);
        c.put("exposure", 0);
        c.put("volume", 1);
        c.put("flowSwitch", 0);
        c.put("areaList", new JSONArray());
        for (String k : TIMER_KEYS) {
            c.put(k, new JSONArray());
        }
        for (Map.Entry<String, Object> e : d.config.entrySet()) {
            if (c.containsKey(e.getKey())) {
                c.put(e.getKey(), e.getValue());
            }
        }
        JSONObject share = d.owner == u ? null : d.sharedWith.get(u.yiXinId);
        if (share == null) {
            c.put("shareGif", 1);
        } else {
            c.put("shareGif", share.getBooleanValue("canGetGif") ? 1 : 0);
            c.put("alarmSwitch", share.containsKey("alarmSwitch") ? share.getIntValue("alarmSwitch") : 1);
        }
        return c;
    }

    private JSONObject getConfig(Req req) throws ApiError {
        State.User u = req.requireUser();
        synchronized (state) {
            State.Device d = visibleDevice(req, u);
            JSONObject json = AccountApi.reply(null);
            json.put("message", "ok");
            json.put("config", config(d, u));
            return json;
        }
    }

    /**
     * The owner's settings screen sends the whole configuration; a guest's sends it too, but only
     * his alarm switch is his to set.
     */
    private JSONObject setConfig(Req req) throws ApiError {
        State.User u = req.requireUser();
        JSONObject b = req.body;
        synchronized (state) {
            State.Device d = visibleDevice(req, u);
            if (d.owner != u) {
                int alarm = range(b, "alarmSwitch", 0, 1);
                d.sharedWith.get(u.yiXinId).put("alarmSwitch", alarm);
                return AccountApi.reply(null);
            }
            JSONObject next = new JSONObject();
            for (String k : INDEX_KEYS) {
                if (b.containsKey(k) && b.get(k) != null) {
                    next.put(k, range(b, k, 0, 2));
                }
            }
            for (String k : FLAG_KEYS) {
                if (b.containsKey(k)) {
                    next.put(k, range(b, k, 0, 1));
                }
            }
            if (b.containsKey("flowSwitch")) {
                next.put("flowSwitch", range(b, "flowSwitch", -1, 1));
            }
            for (String k : TIMER_KEYS) {
                if (b.containsKey(k)) {
                    next.put(k, timers(b, k));
                }
            }
            if (b.containsKey("areaList")) {
                next.put("areaList", areas(b.get("areaList")));
            }
            String name = b.getString("name");
            if (name != null) {
                checkName(name);
            }
            Integer upload = next.getInteger("uploadSwitch");
            next.remove("uploadSwitch");
            d.config.putAll(next);
            if (upload != null) {
                d.uploadSwitch = upload;
            }
            if (name != null) {
                d.name = name.trim();
            }
            return AccountApi.reply(null);
        }
    }

    private static int range(JSONObject b, String key, int min, int max) throws ApiError {
        Integer v;
        try {
            v = b.getInteger(key);
        } catch (RuntimeException e) {
            v = null;
        }
        if (v == null || v < min || v > max) {
            throw new ApiError(CODE_PARAM_INVALID, "bad " + key);
        }
        return v;
    }

    /** A schedule: periods {from:{hour,min}, to:{hour,min}, days:[7 x 0/1], isEnable}. */
    private static JSONArray timers(JSONObject b, String key) throws ApiError {
        JSONArray in = b.getJSONArray(key);
        JSONArray out = new JSONArray();
        for (int i = 0; in != null && i < in.size(); i++) {
            JSONObject t = in.getJSONObject(i);
            JSONObject from = t.getJSONObject("from");
            JSONObject to = t.getJSONObject("to");
            JSONArray days = t.getJSONArray("days");
            if (from == null || to == null || days == null || days.size() != 7) {
                throw new ApiError(CODE_PARAM_INVALID, "bad " + key);
            }
            JSONObject p = new JSONObject();
            p.put("from", time(from, key));
            p.put("to", time(to, key));
            JSONArray d = new JSONArray();
            for (int k = 0; k < 7; k++) {
                d.add(days.getIntValue(k) == 1 ? 1 : 0);
            }
            p.put("days", d);
            p.put("isEnable", t.getIntValue("isEnable") == 1 ? 1 : 0);
            out.add(p);
        }
        return out;
    }

    private static JSONObject time(JSONObject t, String key) throws ApiError {
        int hour = t.getIntValue("hour");
        int min = t.getIntValue("min");
        if (hour < 0 || hour > 23 || min < 0 || min > 59) {
            throw new ApiError(CODE_PARAM_INVALID, "bad time in " + key);
        }
        JSONObject o = new JSONObject();
        o.put("hour", hour);
        o.put("min", min);
        return o;
    }

    /** Alarm areas in cells of the 22 x 15 grid (a JSON array, or its text). */
    private static JSONArray areas(Object value) throws ApiError {
        JSONArray in = value instanceof JSONArray ? (JSONArray) value
                : value == null || String.valueOf(value).isEmpty() ? new JSONArray() : JSON.parseArray(String.valueOf(value));
        JSONArray out = new JSONArray();
        for (int i = 0; i < in.size(); i++) {
            JSONObject a = in.getJSONObject(i);
            int left = a.getIntValue("left");
            int top = a.getIntValue("top");
            int right = a.getIntValue("right");
            int bottom = a.getIntValue("bottom");
            if (left < 0 || top < 0 || right > 22 || bottom > 15 || left >= right || top >= bottom) {
                throw new ApiError(CODE_PARAM_INVALID, "bad alarm area");
            }
            JSONObject o = new JSONObject();
            o.put("left", left);
            o.put("top", top);
            o.put("right", right);
            o.put("bottom", bottom);
            out.add(o);
        }
        return out;
    }

    private static void checkName(String name) throws ApiError {
        String n = name.trim();
        if (n.isEmpty() || n.length() > MAX_NAME) {
            throw new ApiError(CODE_PARAM_INVALID, "bad name");
        }
        for (String w : REFUSED_WORDS) {
            if (n.toLowerCase().contains(w)) {
                throw new ApiError(CODE_NAME_REFUSED, "improper name");
            }
        }
    }

    /** The owner renames the camera for everyone; a guest names it for himself. */
    private JSONObject setCameraName(Req req) throws ApiError {
        State.User u = req.requireUser();
        String name = req.required("name");
        checkName(name);
        synchronized (state) {
            State.Device d = visibleDevice(req, u);
            if (d.owner == u) {
                d.name = name.trim();
            } else {
                d.sharedWith.get(u.yiXinId).put("name", name.trim());
            }
            return AccountApi.reply(null);
        }
    }

    /** The owner unbinds the camera: it waits to be added again, with factory settings and no shares. */
    private JSONObject removeDevice(Req req) throws ApiError {
        State.User u = req.requireUser();
        synchronized (state) {
            State.Device d = ownedDevice(req, u);
            d.owner = null;
            d.sharedWith.clear();
            d.followers.clear();
            d.publicFlag = -1;
            d.config.clear();
            d.uploadSwitch = 1;
            d.groupId = 0;
            wifi.remove(d.id);
            return AccountApi.reply(null);
        }
    }

    /** A user leaves a camera shared with him. */
    private JSONObject cancelShare(Req req) throws ApiError {
        State.User u = req.requireUser();
        State.User named = state.user(req.required("userName"), req.param("phoneArea"));
        if (named != u) {
            throw new ApiError(CODE_NO_RIGHT, "not your share");
        }
        synchronized (state) {
            State.Device d = device(req);
            if (d.sharedWith.remove(u.yiXinId) == null) {
                throw new ApiError(CODE_NO_RIGHT, "the camera is not shared with you");
            }
            return AccountApi.reply(null);
        }
    }

    /** Model by serial prefix; the service package from the camera's cloud-record days. */
    private JSONObject getAbout(Req req) throws ApiError {
        State.User u = req.requireUser();
        synchronized (state) {
            State.Device d = visibleDevice(req, u);
            String model = model(d.id);
            JSONObject json = AccountApi.reply(null);
            json.put("message", "ok");
            json.put("model", model);
            json.put("modelEn", model);
            json.put("deviceVersion", d.firmwareVersion);
            json.put("picUrl", IMG_HOST + "/model/" + model + ".png");
            putServicePkg(json, d);
            return json;
        }
    }

    /** The camera's service package, as its cloud-record days stand ("none" without a bought package). */
    static void putServicePkg(JSONObject json, State.Device d) {
        json.put("servicePkg", d.recordPkgDays > 0 ? d.recordPkgDays + "天循环云录像" : "无");
        json.put("servicePkgEn", d.recordPkgDays > 0 ? d.recordPkgDays + "-day cloud recording" : "None");
    }

    static String model(String id) {
        String p = id.length() >= 5 ? id.substring(0, 5) : id;
        switch (p) {
            case "16330":
            case "16334":
                return "SC30-A";
            case "16331":
                return "SC30-B";
            case "16332":
            case "16335":
                return "SC30-C";
            case "16333":
                return "SC30-D";
            case "16350":
                return "SC32-A";
            case "16351":
                return "SC32-B";
            case "16352":
                return "SC32-C";
            case "16353":
                return "SC32-D";
            case "16354":
                return "SC32-E";
            case "18923":
                return "SC18-B";
            default:
                return "C10";
        }
    }

    private JSONArray wifiOf(State.Device d) {
        JSONArray list = wifi.get(d.id);
        if (list == null) {
            list = new JSONArray();
            JSONObject home = new JSONObject();
            home.put("ssid", "Home-" + d.id.substring(d.id.length() - 4));
            home.put("pwd", "12345678");
            home.put("isUsing", true);
            list.add(home);
            wifi.put(d.id, list);
        }
        return list;
    }

    private JSONObject getWiFiList(Req req) throws ApiError {
        State.User u = req.requireUser();
        synchronized (state) {
            State.Device d = ownedDevice(req, u);
            JSONObject json = AccountApi.reply(null);
            json.put("message", "ok");
            json.put("list", JSON.parseArray(wifiOf(d).toJSONString()));
            return json;
        }
    }

    /**
     * The owner's new list, in order of preference. The camera stays on the network it uses while
     * that one is still listed; otherwise it joins the first.
     */
    private JSONObject setWiFiList(Req req) throws ApiError {
        State.User u = req.requireUser();
        JSONArray in = req.body.getJSONArray("list");
        if (in == null || in.size() > MAX_WIFI) {
            throw new ApiError(CODE_PARAM_INVALID, "bad list");
        }
        synchronized (state) {
            State.Device d = ownedDevice(req, u);
            String using = null;
            for (int i = 0; i < wifiOf(d).size(); i++) {
                if (wifiOf(d).getJSONObject(i).getBooleanValue("isUsing")) {
                    using = wifiOf(d).getJSONObject(i).getString("ssid");
                }
            }
            JSONArray out = new JSONArray();
            java.util.Set<String> seen = new java.util.HashSet<>();
            boolean stays = false;
            for (int i = 0; i < in.size(); i++) {
                String ssid = in.getJSONObject(i).getString("ssid");
                String pwd = in.getJSONObject(i).getString("pwd");
                if (ssid == null || ssid.isEmpty() || !seen.add(ssid)) {
                    throw new ApiError(CODE_PARAM_INVALID, "bad ssid");
                }
                JSONObject w = new JSONObject();
                w.put("ssid", ssid);
                w.put("pwd", pwd == null ? "" : pwd);
                w.put("isUsing", ssid.equals(using));
                stays |= ssid.equals(using);
                out.add(w);
            }
            if (!stays && !out.isEmpty()) {
                out.getJSONObject(0).put("isUsing", true);
            }
            wifi.put(d.id, out);
            return AccountApi.reply(null);
        }
    }

    private JSONObject setAlarmArea(Req req) throws ApiError {
        State.User u = req.requireUser();
        synchronized (state) {
            State.Device d = ownedDevice(req, u);
            d.config.put("areaList", areas(req.body.get("areaList")));
            return AccountApi.reply(null);
        }
    }

    /**
     * The camera's flow census: one record per hour (type 1) or per day (type 2) between startTime and
     * endTime (seconds). Hours the camera counted (census on, in the past) carry its figure.
     */
    private JSONObject flowStatistics(Req req) throws ApiError {
        State.User u = req.requireUser();
        long start = Long.parseLong(req.required("startTime"));
        long end = Long.parseLong(req.required("endTime"));
        int type = Integer.parseInt(req.required("type"));
        if (end < start || end - start > 31L * 86400 || (type != 1 && type != 2)) {
            throw new ApiError(CODE_PARAM_INVALID, "bad range");
        }
        synchronized (state) {
            State.Device d = ownedDevice(req, u);
            long now = System.currentTimeMillis() / 1000;
            long step = type == 1 ? 3600 : 86400;
            JSONArray result = new JSONArray();
            for (long t = start; t <= end; t += step) {
                long sum = 0;
                for (long h = t; h < t + step && h <= end; h += 3600) {
                    sum += h + 3600 <= now ? hourFlow(d, h / 3600) : 0;
                }
                JSONObject r = new JSONObject();
                r.put("dataTime", t);
                r.put("flowCount", sum);
                result.add(r);
            }
            JSONObject json = AccountApi.reply(result);
            json.put("message", "ok");
            return json;
        }
    }

    /** The camera's count from start to end (seconds, both included), as the statistics add it up; for the tests. */
    public static long flow(StandInServer server, String deviceId, long start, long end) {
        State.Device d = server.state.device(deviceId);
        long now = System.currentTimeMillis() / 1000;
        long sum = 0;
        for (long h = start; h <= end; h += 3600) {
            sum += h + 3600 <= now ? hourFlow(d, h / 3600) : 0;
        }
        return sum;
    }

    /** The camera's count for one hour: none while its census is off, else its own figure. */
    private static long hourFlow(State.Device d, long hour) {
        if (d.config.getIntValue("flowSwitch") != 1) {
            return 0;
        }
        long x = (d.id.hashCode() * 31L + hour) * 0x9E3779B97F4A7C15L;
        return 100 + ((x >>> 40) % 900);
    }
}
