// Part of the stand-in for the app's cloud server: watching cameras (own, shared and public), their
// live streams, heartbeats and stops, the public camera's page, marks, viewer verification, comments,
// reports and ads, push-to-talk voice clips, and the cloud-record package with its activation codes.
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer.ApiError;
import standin.server.StandInServer.Raw;
import standin.server.StandInServer.Req;

/**
 * A user who may see a camera (owner, shared with, or anyone for a public one) asks for its stream
 * and gets a play session; the stream address is served here while the session lives (heartbeats
 * keep it, a stop ends it). Comments, voice clips, reports, play counts and cloud-record packages
 * are kept per camera; a package or an activation code comes only from a test (it is bought).
 */
public final class CameraApi {
    /** Error codes the camera screens handle. */
    static final int CODE_OFFLINE = 3000;
    static final int CODE_SHARE_OFF = 3001;
    static final int CODE_VERIFY_NEEDED = 202;
    /** The viewer's verification changed (he must be verified, or was): the page reloads. */
    static final int CODE_VERIFY_CHANGED = 1220030;
    static final int CODE_PARAM_INVALID = 1220001;
    static final int CODE_NO_RIGHT = 1220014;
    static final int CODE_CODE_USED = 1220024;
    static final int CODE_DEVICE_NOT_EXIST = 1220027;
    static final int CODE_DEVICE_GONE = 1220028;
    static final int CODE_CODE_EXPIRED = 1220035;
    static final int CODE_CODE_OTHER_DEVICE = 1220036;

    /** switchType of device/getSwitch and setSwitch: 3 cloud upload, 11 flow census. */
    static final int SWITCH_UPLOAD = 3;
    static final int SWITCH_FLOW = 11;
    /** A play session without a heartbeat for this long is over. */
    static final long SESSION_TTL = 90_000L;
    static final String LIVE_HOST = "http://live.camera.example";
    static final String STREAM_PATH = "/live/stream";
    static final String CHAT_PICTURE_PATH = "/yiXinApp/squareChat/picture";
    private static final long DAY = 86_400_000L;
    private static final String IMG_HOST = "http://img.camera.example";

    /** A play session: who watches which camera since when, and the last heartbeat. */
    static final class Session {
        final String token;
        final String deviceId;
        final String userId;
        final boolean square;
        long lastBeat;

        Session(String token, String deviceId, String userId, boolean square) {
            this.token = token;
            this.deviceId = deviceId;
            this.userId = userId;
            this.square = square;
            this.lastBeat = System.currentTimeMillis();
        }
    }

    /** An activation code of a cloud-record package. */
    static final class ActivationCode {
        final int recordDay;
        /** Months of service it gives. */
        final int durationTime;
        final long expires;
        /** The device type it is meant for, 0 for any. */
        final int deviceType;
        String usedBy;

        ActivationCode(int recordDay, int durationTime, long expires, int deviceType) {
            this.recordDay = recordDay;
            this.durationTime = durationTime;
            this.expires = expires;
            this.deviceType = deviceType;
        }
    }

    private final State state;
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    /** Comments of public cameras, oldest first. */
    private final Map<String, List<JSONObject>> comments = new HashMap<>();
    /** Screenshot comment pictures by name. */
    private final Map<String, byte[]> chatPictures = new HashMap<>();
    /** Voice clips sent to each camera, oldest first (the camera plays them). */
    private final Map<String, List<byte[]>> voiceClips = new HashMap<>();
    /** Viewers who asked an owner to verify them: device id to (yiXinId to message). */
    private final Map<String, Map<String, String>> verifyRequests = new HashMap<>();
    /** End of each camera's cloud-record package in ms (-1 = forever). */
    private final Map<String, Long> packageExpiry = new HashMap<>();
    private final Map<String, ActivationCode> activationCodes = new LinkedHashMap<>();
    /** The live-page ads: id, name, link, picture, duration (s), probability, valid from/to. */
    private final List<JSONObject> ads = new ArrayList<>();
    private int nextPicture = 1;

    private CameraApi(State state) {
        this.state = state;
    }

    static void register(StandInServer server) {
        CameraApi api = new CameraApi(server.state);
        api.seed();
        synchronized (INSTANCES) {
            INSTANCES.put(server.state, api);
        }
        server.route("/yiXinApp/video/go", api::go);
        server.route("/yiXinApp/private/play", api::privatePlay);
        server.route("/yiXinApp/private/heart", api::privateHeart);
        server.route("/yiXinApp/private/stop", api::privateStop);
        server.route("/yiXinApp/device/refresh", api::refresh);
        server.route("/yiXinApp/device/getSwitch", api::getSwitch);
        server.route("/yiXinApp/device/setSwitch", api::setSwitch);
        server.route("/yiXinApp/device/getDeviceUploadSwich", api::uploadSwitch);
        server.route("/yiXinApp/device/sendVoice", api::sendVoice);
        server.route("/yiXinApp/device/setAudioSwitch", api::setAudioSwitch);
        server.route("/yiXinApp/square/cameraDetail", api::cameraDetail);
        server.route("/yiXinApp/square/play", api::squarePlay);
        server.route("/yiXinApp/square/heart", api::squareHeart);
        server.route("/yiXinApp/square/stop", api::squareStop);
        server.route("/yiXinApp/squareChat/chatList", api::chatList);
        server.route("/yiXinApp/squareChat/chat", api::chat);
        server.route(CHAT_PICTURE_PATH, api::chatPicture);
        server.route("/yiXinApp/user/focus", api::focus);
        server.route("/yiXinApp/user/removeFocus", api::removeFocus);
        server.route("/yiXinApp/user/sendVerifyMsg", api::sendVerifyMsg);
        server.route("/yiXinApp/cameraReport/index", api::reportPage);
        server.route("/yiXinApp/cameraReport/submit", api::reportSubmit);
        server.route("/yiXinApp/system/getLiveAds", api::liveAds);
        server.route("/yiXinApp/device/checkUploadSwith", api::checkPackage);
        server.route("/yiXinApp/user/checkDeviceAndActivation", api::checkActivation);
        server.route("/yiXinApp/user/activeDeviceRecord", api::activate);
        server.route(STREAM_PATH, api::stream);
    }

    /**
     * Watcher (13800000015) owns Front door (online), Back yard (offline) and Street
     * (public); Neighbour (13800000016) owns Porch (shared with Watcher, talk allowed), Bakery (public,
     * viewers verified) and Riverside (public, with comments and a screenshot). Ids are digits, as the app wants them.
     */
    private void seed() {
        synchronized (state) {
            long now = System.currentTimeMillis();
            State.User watcher = Seed.user(state, "13800000015", "Watcher");
            State.User neighbour = Seed.user(state, "13800000016", "Neighbour");
            seedDevice("150000000000001", "Front door", watcher);
            seedDevice("150000000000002", "Back yard", watcher).status = 1;
            State.Device street = seedDevice("150000000000006", "Street", watcher);
            street.publicFlag = 1;
            street.city = "Ningbo";
            street.abstractInfo = "The street in front of the house";
            State.Device porch = seedDevice("150000000000003", "Porch", neighbour);
            JSONObject powers = new JSONObject();
            powers.put("canViewRecord", true);
            powers.put("canSendVoice", true);
            powers.put("canGetGif", true);
            porch.sharedWith.put(watcher.yiXinId, powers);
            State.Device bakery = seedDevice("150000000000004", "Bakery", neighbour);
            bakery.publicFlag = 1;
            bakery.needVerify = 1;
            bakery.city = "Hangzhou";
            bakery.abstractInfo = "Fresh bread every morning";
            bakery.playCount = 12;
            State.Device river = seedDevice("150000000000005", "Riverside", neighbour);
            river.publicFlag = 1;
            river.city = "Suzhou";
            river.abstractInfo = "Boats on the river";
            river.playCount = 1234;
            addComment(river.id, neighbour, 0, "Welcome to the river", now - 3 * 3_600_000L);
            addComment(river.id, watcher, 0, "Nice view", now - 2 * 3_600_000L);
            addComment(river.id, watcher, 1, IMG_HOST + "/comments/river-shot.jpg", now - 3_600_000L);

            JSONObject ad = new JSONObject();
            ad.put("status", 1);
            ad.put("id", 1);
            ad.put("name", "Camera sale");
            ad.put("webLink", SystemApi.LINK_HOST + "/ads/sale.html");
            ad.put("effectiveTime", now - DAY);
            ad.put("expireTime", now + 365 * DAY);
            ad.put("probability", 100);
            ad.put("adUrl", IMG_HOST + "/ads/sale.png");
            ad.put("adType", 1);
            ad.put("platformType", 3);
            ad.put("adDuration", 5);
            ads.add(ad);
        }
    }

    private State.Device seedDevice(String id, String name, State.User owner) {
        State.Device d = state.device(id);
        return d != null ? d : state.addDevice(id, name, owner);
    }

    // ---- what the tests and the start read --------------------------------------------------------

    /** The camera's ongoing play sessions (heartbeats within the last 90 s). */
    public int watching(String deviceId) {
        synchronized (state) {
            expireSessions();
            int n = 0;
            for (Session s : sessions.values()) {
                if (s.deviceId.equals(deviceId)) {
                    n++;
                }
            }
            return n;
        }
    }

    /** The voice clips the camera got, oldest first. */
    public List<byte[]> voiceClips(String deviceId) {
        synchronized (state) {
            return new ArrayList<>(voiceClips.getOrDefault(deviceId, new ArrayList<>()));
        }
    }

    /** The camera's comments, oldest first (copies). */
    public List<JSONObject> comments(String deviceId) {
        synchronized (state) {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : comments.getOrDefault(deviceId, new ArrayList<>())) {
                out.add((JSONObject) c.clone());
            }
            return out;
        }
    }

    /** End of the camera's cloud-record package in ms, -1 forever, 0 none. */
    public long packageExpiry(String deviceId) {
        synchronized (state) {
            return packageExpiry.getOrDefault(deviceId, 0L);
        }
    }

    // ---- what only the tests set: a package and its codes are bought, the stand-in grants none itself ----

    /** A test's purchase: the camera records for recordDays, its package ending at end (ms, -1 forever). */
    public void setPackage(String deviceId, int recordDays, long end) {
        synchronized (state) {
            state.device(deviceId).recordPkgDays = recordDays;
            packageExpiry.put(deviceId, end);
        }
    }

    /** A test's purchase: an activation code of recordDay days for months, usable until expires, for deviceType (0 any). */
    public void addActivationCode(String code, int recordDay, int months, long expires, int deviceType) {
        synchronized (state) {
            activationCodes.put(code, new ActivationCode(recordDay, months, expires, deviceType));
        }
    }

    /** The camera part of a server (one per server state). */
    public static CameraApi of(StandInServer server) {
        synchronized (INSTANCES) {
            return INSTANCES.get(server.state);
        }
    }

    private static final Map<State, CameraApi> INSTANCES = new java.util.WeakHashMap<>();

    // ---- private cameras ---------------------------------------------------------------------------

    /** The camera the request names; 1220028 when it is gone. */
    private State.Device device(Req req) throws ApiError {
        State.Device d = state.device(req.required("deviceId"));
        if (d == null || d.owner == null) {
            throw new ApiError(CODE_DEVICE_GONE, "no such camera");
        }
        return d;
    }

    /** The camera, seen by its owner or a user it is shared with; 3001 when no longer shared. */
    private State.Device visibleDevice(Req req, State.User u) throws ApiError {
        State.Device d = device(req);
        if (!d.visibleTo(u)) {
            throw new ApiError(CODE_SHARE_OFF, "the camera is not shared with you");
        }
        return d;
    }

    /** Said once a screen has the camera in view; the camera wakes up. Anyone may say it. */
    private JSONObject go(Req req) throws ApiError {
        synchronized (state) {
            device(req);
            return AccountApi.reply(null);
        }
    }

    private JSONObject privatePlay(Req req) throws ApiError {
        State.User u = req.requireUser();
        synchronized (state) {
            State.Device d = visibleDevice(req, u);
            if (d.status != 0) {
                throw new ApiError(CODE_OFFLINE, "the camera is offline");
            }
            Session s = openSession(d, u, false);
            JSONObject json = AccountApi.reply(null);
            streamUrls(json, s);
            json.put("message", "ok");
            json.put("audioSwitch", audioSwitch(d));
            json.put("firstFlag", 0);
            return json;
        }
    }

    private JSONObject privateHeart(Req req) throws ApiError {
        State.User u = req.requireUser();
        synchronized (state) {
            State.Device d = visibleDevice(req, u);
            JSONObject json = AccountApi.reply(null);
            json.put("deviceStatus", d.status);
            Session s = beat(d, u, false);
            if (s != null && d.status == 0) {
                streamUrls(json, s);
            }
            return json;
        }
    }

    private JSONObject privateStop(Req req) throws ApiError {
        State.User u = req.requireUser();
        synchronized (state) {
            State.Device d = device(req);
            closeSessions(d, u, false);
            JSONObject json = AccountApi.reply(null);
            json.put("deviceStatus", d.status);
            return json;
        }
    }

    /** The camera as its screen shows it; a forced refresh takes a new cover picture of an online camera. */
    private JSONObject refresh(Req req) throws ApiError {
        State.User u = req.requireUser();
        synchronized (state) {
            State.Device d = visibleDevice(req, u);
            if ("true".equals(req.param("forceRefresh")) && d.status == 0) {
                d.snapshot = IMG_HOST + "/snapshot/" + d.id + "-" + System.currentTimeMillis() + ".jpg";
            }
            boolean mine = d.owner == u;
            JSONObject perms = mine ? null : d.sharedWith.get(u.yiXinId);
            JSONObject r = new JSONObject();
            r.put("owner", d.owner.yiXinId);
            r.put("snapshot", d.snapshot);
            r.put("deviceType", d.deviceType);
            r.put("status", d.status);
            r.put("recordPkgDays", d.recordPkgDays);
            r.put("name", DeviceSettingApi.nameFor(d, u));
            r.put("canViewRecord", mine || perms.getBooleanValue("canViewRecord"));
            r.put("canSendVoice", mine || perms.getBooleanValue("canSendVoice"));
            r.put("publicFlag", d.publicFlag);
            r.put("freeRecordUse", d.freeRecordUse);
            return AccountApi.reply(r);
        }
    }

    /** switchType 11 (flow census): the camera's config flowSwitch, -1 where the camera has no such count. */
    private JSONObject getSwitch(Req req) throws ApiError {
        req.requireUser();
        synchronized (state) {
            State.Device d = device(req);
            int type = Integer.parseInt(req.required("switchType"));
            int value;
            if (type == SWITCH_UPLOAD) {
                value = d.uploadSwitch;
            } else if (type == SWITCH_FLOW) {
                value = d.config.containsKey("flowSwitch") ? d.config.getIntValue("flowSwitch") : 0;
            } else {
                value = d.config.containsKey("switch" + type) ? d.config.getIntValue("switch" + type) : -1;
            }
            JSONObject json = AccountApi.reply(null);
            json.put("switchValue", value);
            return json;
        }
    }

    /** Only the owner sets a camera's switches. */
    private JSONObject setSwitch(Req req) throws ApiError {
        State.User u = req.requireUser();
        synchronized (state) {
            State.Device d = device(req);
            if (d.owner != u) {
                throw new ApiError(CODE_NO_RIGHT, "not the owner");
            }
            int type = Integer.parseInt(req.required("switchType"));
            int value = Integer.parseInt(req.required("switchValue"));
            if (type == SWITCH_UPLOAD) {
                d.uploadSwitch = value;
            } else if (type == SWITCH_FLOW) {
                d.config.put("flowSwitch", value);
            } else {
                d.config.put("switch" + type, value);
            }
            JSONObject json = AccountApi.reply(null);
            json.put("uploadSwitch", d.uploadSwitch);
            return json;
        }
    }

    private JSONObject uploadSwitch(Req req) throws ApiError {
        State.User u = req.requireUser();
        synchronized (state) {
            State.Device d = visibleDevice(req, u);
            JSONObject json = AccountApi.reply(null);
            json.put("uploadSwitch", d.uploadSwitch);
            return json;
        }
    }

    /** A push-to-talk clip: the owner, or a user allowed to talk, sends it to an online camera whose audio is on. */
    private JSONObject sendVoice(Req req) throws ApiError {
        State.User u = req.requireUser();
        Map<String, byte[]> parts = AccountApi.multipart(req);
        byte[] clip = parts.get("picture");
        byte[] id = parts.get("deviceId");
        if (clip == null || clip.length == 0 || id == null) {
            throw new ApiError(CODE_PARAM_INVALID, "missing voice clip or deviceId");
        }
        synchronized (state) {
            State.Device d = state.device(new String(id, StandardCharsets.UTF_8));
            if (d == null || d.owner == null) {
                throw new ApiError(CODE_DEVICE_GONE, "no such camera");
            }
            if (!d.visibleTo(u) || (d.owner != u && !d.sharedWith.get(u.yiXinId).getBooleanValue("canSendVoice"))) {
                throw new ApiError(CODE_NO_RIGHT, "you may not talk to this camera");
            }
            if (d.status != 0) {
                throw new ApiError(CODE_OFFLINE, "the camera is offline");
            }
            if (audioSwitch(d) != 1) {
                throw new ApiError(CODE_NO_RIGHT, "the camera's audio is off");
            }
            voiceClips.computeIfAbsent(d.id, k -> new ArrayList<>()).add(clip);
            return AccountApi.reply(null);
        }
    }

    private JSONObject setAudioSwitch(Req req) throws ApiError {
        State.User u = req.requireUser();
        synchronized (state) {
            State.Device d = device(req);
            if (d.owner != u) {
                throw new ApiError(CODE_NO_RIGHT, "not the owner");
            }
            d.config.put("audioSwitch", Integer.parseInt(req.required("audioSwitch")));
            return AccountApi.reply(null);
        }
    }

    private static int audioSwitch(State.Device d) {
        return d.config.containsKey("audioSwitch") ? d.config.getIntValue("audioSwitch") : 1;
    }

    // ---- play sessions and the stream --------------------------------------------------------------

    private Session openSession(State.Device d, State.User u, boolean square) {
        expireSessions();
        Session s = new Session(state.hex(8), d.id, u == null ? null : u.yiXinId, square);
        sessions.put(s.token, s);
        return s;
    }

    private Session beat(State.Device d, State.User u, boolean square) {
        expireSessions();
        Session last = null;
        for (Session s : sessions.values()) {
            if (s.deviceId.equals(d.id) && s.square == square && java.util.Objects.equals(s.userId, u == null ? null : u.yiXinId)) {
                s.lastBeat = System.currentTimeMillis();
                last = s;
            }
        }
        return last;
    }

    private void closeSessions(State.Device d, State.User u, boolean square) {
        sessions.values().removeIf(s -> s.deviceId.equals(d.id) && s.square == square
                && java.util.Objects.equals(s.userId, u == null ? null : u.yiXinId));
    }

    private void expireSessions() {
        long now = System.currentTimeMillis();
        sessions.values().removeIf(s -> now - s.lastBeat > SESSION_TTL);
    }

    private static void streamUrls(JSONObject json, Session s) {
        String base = LIVE_HOST + STREAM_PATH + "?deviceId=" + s.deviceId + "&session=" + s.token;
        json.put("rtmpUrl", base + "&format=flv");
        json.put("hlsUrl", base + "&format=m3u8");
        json.put("playUrl", base + "&format=flv");
    }

    /** The live stream of a session that still lives: a stream head naming the camera; 404 otherwise. */
    private Object stream(Req req) {
        synchronized (state) {
            expireSessions();
            Session s = sessions.get(String.valueOf(req.query.get("session")));
            if (s == null || !s.deviceId.equals(req.query.get("deviceId"))) {
                return new Raw(404, "text/plain", "no such stream".getBytes(StandardCharsets.UTF_8));
            }
            boolean hls = "m3u8".equals(req.query.get("format"));
            String head = hls ? "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\nlive-" + s.deviceId + ".ts\n"
                    : "FLV\u0001\u0005camera:" + s.deviceId;
            return new Raw(200, hls ? "application/vnd.apple.mpegurl" : "video/x-flv", head.getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    // ---- public cameras ----------------------------------------------------------------------------

    /** A public camera's page, seen by the user (or a visitor); no detail when it is gone or private. */
    private JSONObject cameraDetail(Req req) throws ApiError {
        synchronized (state) {
            State.Device d = state.device(req.required("deviceId"));
            State.User u = req.user;
            JSONObject result = new JSONObject();
            if (d != null && d.owner != null && d.publicFlag != -1) {
                result.put("cameraDetail", detail(d, u));
            }
            int relateNum = (int) req.longParam("relateNum", 6);
            // related: the same owner's other public cameras first, then the most watched
            List<State.Device> others = new ArrayList<>();
            for (State.Device o : state.devices.values()) {
                if (o.owner != null && o.publicFlag != -1 && o != d) {
                    others.add(o);
                }
            }
            others.sort((a, b) -> d != null && (a.owner == d.owner) != (b.owner == d.owner) ? (a.owner == d.owner ? -1 : 1)
                    : Integer.compare(b.playCount, a.playCount));
            JSONArray relate = new JSONArray();
            for (State.Device o : others) {
                if (relate.size() < relateNum) {
                    JSONObject r = new JSONObject();
                    r.put("coverFileName", o.snapshot);
                    r.put("deviceId", o.id);
                    r.put("name", o.name);
                    r.put("playCount", o.playCount);
                    relate.add(r);
                }
            }
            result.put("relateList", relate);
            result.put("relateCount", relate.size());
            return AccountApi.reply(result);
        }
    }

    private JSONObject detail(State.Device d, State.User u) {
        JSONObject c = new JSONObject();
        boolean follower = u != null && d.followers.contains(u.yiXinId);
        c.put("ownerId", d.owner.yiXinId);
        c.put("needVerify", d.needVerify);
        c.put("verifyStatus", u == d.owner || follower ? 2
                : u != null && verifyRequests.getOrDefault(d.id, new HashMap<>()).containsKey(u.yiXinId) ? 1 : 0);
        c.put("focusStatus", follower ? 1 : 0);
        c.put("coverFileName", d.snapshot);
        c.put("online", d.status);
        c.put("abstractInfo", d.abstractInfo);
        c.put("name", d.name);
        c.put("qrCodePicUrl", IMG_HOST + "/qr/public-" + d.id + ".png");
        c.put("deviceId", d.id);
        c.put("nickName", d.owner.nickName);
        c.put("city", d.city);
        c.put("playCount", d.playCount);
        c.put("headPicUrl", d.owner.headerPicUrl);
        c.put("publicFlag", d.publicFlag);
        return c;
    }

    /** The public camera (2 when gone or no longer public), which a viewer may watch once verified if it asks that. */
    private State.Device publicDevice(Req req) throws ApiError {
        State.Device d = state.device(req.required("deviceId"));
        if (d == null || d.owner == null || d.publicFlag == -1) {
            throw new ApiError(CODE_DEVICE_GONE, "the camera is not public");
        }
        return d;
    }

    private JSONObject squarePlay(Req req) throws ApiError {
        synchronized (state) {
            State.Device d = publicDevice(req);
            State.User u = req.user;
            if (d.needVerify == 1 && u != d.owner && (u == null || !d.followers.contains(u.yiXinId))) {
                throw new ApiError(CODE_VERIFY_CHANGED, "the owner must verify you first");
            }
            if (d.status != 0) {
                throw new ApiError(CODE_OFFLINE, "the camera is offline");
            }
            d.playCount++;
            Session s = openSession(d, u, true);
            JSONObject json = AccountApi.reply(null);
            streamUrls(json, s);
            return json;
        }
    }

    private JSONObject squareHeart(Req req) throws ApiError {
        synchronized (state) {
            State.Device d = publicDevice(req);
            if (d.status != 0) {
                throw new ApiError(CODE_OFFLINE, "the camera is offline");
            }
            beat(d, req.user, true);
            return AccountApi.reply(null);
        }
    }

    private JSONObject squareStop(Req req) throws ApiError {
        synchronized (state) {
            State.Device d = state.device(req.required("deviceId"));
            if (d != null) {
                closeSessions(d, req.user, true);
            }
            return AccountApi.reply(null);
        }
    }

    /** Marks (1) or unmarks (0) a public camera; a camera that verifies viewers takes only verified ones. */
    private JSONObject focus(Req req) throws ApiError {
        State.User u = req.requireUser();
        synchronized (state) {
            State.Device d = publicDevice(req);
            if (d.owner == u) {
                throw new ApiError(CODE_PARAM_INVALID, "the owner does not mark his own camera");
            }
            if ("1".equals(req.required("focusStatus"))) {
                if (d.needVerify == 1 && !d.followers.contains(u.yiXinId)) {
                    throw new ApiError(CODE_VERIFY_CHANGED, "the owner must verify you first");
                }
                if (d.followers.size() >= ShareApi.MAX_FOLLOWERS) {
                    throw new ApiError(ShareApi.CODE_FOLLOWER_LIMIT, "follower limit reached");
                }
                d.followers.add(u.yiXinId);
            } else {
                d.followers.remove(u.yiXinId);
            }
            return AccountApi.reply(null);
        }
    }

    /** The owner removes followers of his camera: all, or those named by their userTokens (account keys). */
    private JSONObject removeFocus(Req req) throws ApiError {
        State.User u = req.requireUser();
        synchronized (state) {
            State.Device d = device(req);
            if (d.owner != u) {
                throw new ApiError(CODE_NO_RIGHT, "not the owner");
            }
            if (req.body.getBooleanValue("deleteAll")) {
                d.followers.clear();
            } else {
                JSONArray list = req.body.getJSONArray("list");
                for (int i = 0; list != null && i < list.size(); i++) {
                    String token = list.getJSONObject(i).getString("userToken");
                    State.User f = token == null ? null : state.usersByAccount.get(token);
                    if (f != null) {
                        d.followers.remove(f.yiXinId);
                    }
                }
            }
            return AccountApi.reply(null);
        }
    }

    /** A viewer asks the owner to verify him: the owner gets a VERIFY message and approves it from there. */
    private JSONObject sendVerifyMsg(Req req) throws ApiError {
        State.User u = req.requireUser();
        synchronized (state) {
            State.Device d = publicDevice(req);
            if (d.needVerify != 1 || d.followers.contains(u.yiXinId) || d.owner == u) {
                throw new ApiError(CODE_VERIFY_NEEDED, "no verification needed");
            }
            String message = req.param("message") == null ? "" : req.param("message");
            verifyRequests.computeIfAbsent(d.id, k -> new LinkedHashMap<>()).put(u.yiXinId, message);
            MessagesApi.of(state).postSystem(d.owner, MessagesApi.SUB_VERIFY, u, d,
                    MessagesApi.text(d.owner, "关注验证", "Follow request"),
                    MessagesApi.text(d.owner, u.nickName + " 请求关注你的摄像机「" + d.name + "」",
                            u.nickName + " asks to follow your camera \"" + d.name + "\""),
                    message, 0);
            return AccountApi.reply(null);
        }
    }

    // ---- comments ----------------------------------------------------------------------------------

    private JSONObject addComment(String deviceId, State.User u, int type, String content, long time) {
        List<JSONObject> list = comments.computeIfAbsent(deviceId, k -> new ArrayList<>());
        if (!list.isEmpty()) {
            time = Math.max(time, list.get(list.size() - 1).getLongValue("createTime") + 1);
        }
        JSONObject c = new JSONObject();
        c.put("ownerId", u.yiXinId);
        c.put("userName", u.nickName);
        c.put("createTime", time);
        c.put("chatContent", content);
        c.put("messageType", type);
        list.add(c);
        return c;
    }

    /** Comments newer than createTime (0 = all), of the given type when one is named. */
    private JSONObject chatList(Req req) throws ApiError {
        synchronized (state) {
            State.Device d = publicDevice(req);
            long after = req.body.getLongValue("createTime");
            String type = req.param("messageType");
            JSONArray out = new JSONArray();
            for (JSONObject c : comments.getOrDefault(d.id, new ArrayList<>())) {
                if (c.getLongValue("createTime") > after && (type == null || type.equals(c.getString("messageType")))) {
                    out.add(c);
                }
            }
            JSONObject json = AccountApi.reply(out);
            json.put("currentTime", System.currentTimeMillis());
            return json;
        }
    }

    /** A text (messageType 0) or screenshot (1, the picture part) comment by a logged-in viewer who may watch. */
    private JSONObject chat(Req req) throws ApiError {
        State.User u = req.requireUser();
        Map<String, byte[]> parts = AccountApi.multipart(req);
        String deviceId = text(parts.get("deviceId"));
        String type = text(parts.get("messageType"));
        synchronized (state) {
            State.Device d = state.device(deviceId);
            if (d == null || d.owner == null || d.publicFlag == -1) {
                throw new ApiError(CODE_DEVICE_GONE, "the camera is not public");
            }
            if (d.needVerify == 1 && d.owner != u && !d.followers.contains(u.yiXinId)) {
                throw new ApiError(CODE_VERIFY_CHANGED, "the owner must verify you first");
            }
            if ("1".equals(type)) {
                byte[] pic = parts.get("picture");
                if (pic == null || pic.length == 0) {
                    throw new ApiError(CODE_PARAM_INVALID, "missing picture");
                }
                String name = (nextPicture++) + ".jpg";
                chatPictures.put(name, pic);
                addComment(d.id, u, 1, LIVE_HOST + CHAT_PICTURE_PATH + "?name=" + name, System.currentTimeMillis());
            } else {
                String content = text(parts.get("chatContent"));
                if (content == null || content.trim().isEmpty() || content.length() > 50) {
                    throw new ApiError(CODE_PARAM_INVALID, "a comment has 1 to 50 characters");
                }
                addComment(d.id, u, 0, content, System.currentTimeMillis());
            }
            return AccountApi.reply(null);
        }
    }

    /** A screenshot comment's picture (the app may add "?imageView&thumbnail=..." to the name). */
    private Object chatPicture(Req req) {
        String name = String.valueOf(req.query.get("name")).split("\\?")[0];
        synchronized (state) {
            byte[] pic = chatPictures.get(name);
            return pic == null ? new Raw(404, "text/plain", new byte[0]) : new Raw(200, "image/jpeg", pic);
        }
    }

    private static String text(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    // ---- reports and ads ---------------------------------------------------------------------------

    /** The report page of a public camera: a form of reasons that posts to cameraReport/submit. */
    private Object reportPage(Req req) throws ApiError {
        synchronized (state) {
            State.Device d = publicDevice(req);
            String html = "<html><head><meta charset=\"utf-8\"><title>举报</title></head><body>"
                    + "<h3>举报摄像机「" + d.name + "」</h3>"
                    + "<form method=\"post\" action=\"/yiXinApp/cameraReport/submit?deviceId=" + d.id + "\">"
                    + "<label><input type=\"radio\" name=\"reason\" value=\"1\">色情低俗</label>"
                    + "<label><input type=\"radio\" name=\"reason\" value=\"2\">侵犯隐私</label>"
                    + "<label><input type=\"radio\" name=\"reason\" value=\"3\">其他</label>"
                    + "<input type=\"submit\" value=\"提交\"></form></body></html>";
            return new Raw(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object reportSubmit(Req req) throws ApiError {
        synchronized (state) {
            publicDevice(req);
            byte[] html = "<html><head><meta charset=\"utf-8\"></head><body><h3>举报已提交</h3></body></html>"
                    .getBytes(StandardCharsets.UTF_8);
            return new Raw(200, "text/html; charset=UTF-8", html);
        }
    }

    /** The ads of a platform (3 = the live page) that run now. */
    private JSONObject liveAds(Req req) {
        synchronized (state) {
            long now = System.currentTimeMillis();
            String platform = req.param("platformType");
            JSONArray out = new JSONArray();
            for (JSONObject ad : ads) {
                if ((platform == null || platform.equals(ad.getString("platformType")))
                        && ad.getLongValue("effectiveTime") <= now && now < ad.getLongValue("expireTime")) {
                    out.add(ad);
                }
            }
            return AccountApi.reply(out);
        }
    }

    // ---- cloud-record package ----------------------------------------------------------------------

    private JSONObject checkPackage(Req req) throws ApiError {
        synchronized (state) {
            State.Device d = device(req);
            long expiry = packageExpiry.getOrDefault(d.id, 0L);
            if (d.recordPkgDays > 0 && expiry > 0 && expiry < System.currentTimeMillis()) {
                d.recordPkgDays = 0;
            }
            JSONObject r = new JSONObject();
            r.put("recordDay", d.recordPkgDays);
            // the app reads the end (ms, -1 forever) only when there is a package
            r.put("expireDate", d.recordPkgDays == 0 ? 0 : expiry);
            return AccountApi.reply(r);
        }
    }

    private ActivationCode usableCode(Req req, State.Device d) throws ApiError {
        ActivationCode c = activationCodes.get(req.required("activationCode").trim());
        if (c == null) {
            throw new ApiError(CODE_PARAM_INVALID, "unknown activation code");
        }
        if (c.usedBy != null) {
            throw new ApiError(CODE_CODE_USED, "the code was used");
        }
        if (c.expires < System.currentTimeMillis()) {
            throw new ApiError(CODE_CODE_EXPIRED, "the code expired");
        }
        if (c.deviceType != 0 && c.deviceType != d.deviceType) {
            throw new ApiError(CODE_CODE_OTHER_DEVICE, "the code is for another camera type");
        }
        return c;
    }

    private State.Device ownPackageDevice(Req req) throws ApiError {
        State.User u = req.requireUser();
        State.Device d = state.device(req.required("deviceId"));
        if (d == null || d.owner == null) {
            throw new ApiError(CODE_DEVICE_NOT_EXIST, "no such camera");
        }
        if (d.owner != u) {
            throw new ApiError(CODE_NO_RIGHT, "not the owner");
        }
        return d;
    }

    private JSONObject checkActivation(Req req) throws ApiError {
        synchronized (state) {
            State.Device d = ownPackageDevice(req);
            ActivationCode c = usableCode(req, d);
            JSONObject r = new JSONObject();
            r.put("recordDay", c.recordDay);
            r.put("durationTime", c.durationTime);
            return AccountApi.reply(r);
        }
    }

    /** Uses the code: the camera gets its record days, and the months are added to the package's end. */
    private JSONObject activate(Req req) throws ApiError {
        synchronized (state) {
            State.Device d = ownPackageDevice(req);
            ActivationCode c = usableCode(req, d);
            c.usedBy = d.id;
            long now = System.currentTimeMillis();
            long from = Math.max(now, packageExpiry.getOrDefault(d.id, 0L));
            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.setTimeInMillis(from);
            cal.add(java.util.Calendar.MONTH, c.durationTime);
            packageExpiry.put(d.id, cal.getTimeInMillis());
            d.recordPkgDays = c.recordDay;
            JSONObject r = new JSONObject();
            r.put("recordDay", d.recordPkgDays);
            r.put("expireDate", cal.getTimeInMillis());
            return AccountApi.reply(r);
        }
    }
}
