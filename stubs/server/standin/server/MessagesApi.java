// Part of the stand-in for the app's cloud server: the message centre (alarm clips of the cameras,
// system messages such as share invitations and watch requests) and the red-point info.
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import standin.server.StandInServer.ApiError;
import standin.server.StandInServer.Req;

/**
 * Alarm messages (one per GIF clip a camera recorded) are kept per camera; a user sees those of his
 * own cameras and of the cameras shared with him with the GIF-alert permission on, minus the ones he
 * deleted. System messages are kept per user, newest last; the share endpoints ({@link ShareApi}) and
 * other areas post them with {@link #postSystem}.
 */
public final class MessagesApi {
    /** System message kinds (the app's PushNotificationType sub types). */
    public static final String SUB_DEFAULT = "default";
    public static final String SUB_SHARE = "share";
    public static final String SUB_REQUEST = "request";
    public static final String SUB_SHARE_REPLY = "SHAREREPLY";
    public static final String SUB_REQUEST_REPLY = "REQUESTREPLY";
    public static final String SUB_VERIFY = "VERIFY";
    public static final String SUB_VERIFY_REPLY = "VERIFYREPLY";
    public static final String SUB_MARKETING = "MARKETING";

    /** Share states of an invitation/request message: pending, accepted, failed (withdrawn or rejected). */
    public static final int SHARE_PENDING = 0;
    public static final int SHARE_ACCEPTED = 1;
    public static final int SHARE_FAILED = -2;

    private static final String IMG_HOST = "http://img.camera.example";
    private static final Map<State, MessagesApi> INSTANCES = new WeakHashMap<>();

    /** One alarm clip of a camera. */
    static final class Alarm {
        final int id;
        final String deviceId;
        final long time;

        Alarm(int id, String deviceId, long time) {
            this.id = id;
            this.deviceId = deviceId;
            this.time = time;
        }
    }

    private final State state;
    /** All alarm clips, in the order they were recorded. */
    private final List<Alarm> alarms = new ArrayList<>();
    /** Alarm ids each user (yiXinId) deleted. */
    private final Map<String, Set<Integer>> deletedAlarms = new HashMap<>();
    /** System messages of each user (yiXinId), oldest first. */
    private final Map<String, List<JSONObject>> systemMessages = new HashMap<>();
    /** Users who got the seeded notices. */
    private final Set<String> noticed = new HashSet<>();
    private int nextAlarmId = 1;
    private long lastMessageTime;

    private MessagesApi(State state) {
        this.state = state;
    }

    /** The message store of a server's state (made on first use, so areas may post in any order). */
    public static MessagesApi of(State state) {
        synchronized (INSTANCES) {
            MessagesApi api = INSTANCES.get(state);
            if (api == null) {
                api = new MessagesApi(state);
                INSTANCES.put(state, api);
            }
            return api;
        }
    }

    static void register(StandInServer server) {
        MessagesApi api = of(server.state);
        server.route("/yiXinApp/message/alarmList", api::alarmList);
        server.route("/yiXinApp/message/deleteAlarm", api::deleteAlarm);
        server.route("/yiXinApp/message/systemList", api::systemList);
        server.route("/yiXinApp/system/getRedPointInfo", api::redPointInfo);
        api.seed();
    }

    /** Alarms on the seeded public camera and the notices every seeded user has. */
    private void seed() {
        synchronized (state) {
            long now = System.currentTimeMillis();
            State.Device live = state.device("160000000000001");
            if (live != null) {
                for (int i = 0; i < 6; i++) {
                    addAlarm(live.id, now - 3600000L * (5 + 9 * i));
                }
            }
            for (State.User u : new ArrayList<>(state.usersByAccount.values())) {
                seedNotices(u, now);
            }
        }
    }

    /** The welcome notice and the marketing message a seeded user has (once per user). */
    void seedNotices(State.User u, long now) {
        synchronized (state) {
            if (!noticed.add(u.yiXinId)) {
                return;
            }
            JSONObject welcome = postSystem(u, SUB_DEFAULT, null, null,
                    text(u, "欢迎使用摄像机", "Welcome"),
                    text(u, "在这里查看摄像机分享、请求和系统通知。", "Shares, requests and notices arrive here."), null,
                    now - 3L * 86400000L);
            welcome.put("author", text(u, "系统通知", "Notice"));
            JSONObject promo = postSystem(u, SUB_MARKETING, null, null, text(u, "新款摄像机上市", "A new camera is out"),
                    text(u, "点击查看详情", "Tap for details"), null, now - 2L * 86400000L);
            promo.put("wapUrl", SystemApi.LINK_HOST + "/promo.html");
            promo.put("picUrl", IMG_HOST + "/marketing/new-camera.png");
        }
    }

    // ----------------------------------------------------------------------------------------------
    // Used by the other areas of the stand-in.

    /** Records an alarm clip of a camera at the given time (ms); returns its id. */
    public int addAlarm(String deviceId, long time) {
        synchronized (state) {
            Alarm a = new Alarm(nextAlarmId++, deviceId, time);
            alarms.add(a);
            return a.id;
        }
    }

    /**
     * Posts a system message to a user and returns it (callers may adjust its fields).
     * from: the user it comes from (author, picture, inviteId), or null for a notice.
     * device: the camera it is about, or null. time: ms, or 0 for now.
     */
    public JSONObject postSystem(State.User to, String subType, State.User from, State.Device device,
                                 String title, String content, String description, long time) {
        synchronized (state) {
            if (time <= 0) {
                // Distinct times: the app keys its stored messages by (user, time, subType).
                time = Math.max(System.currentTimeMillis(), lastMessageTime + 1);
                lastMessageTime = time;
            }
            JSONObject m = new JSONObject();
            m.put("title", title);
            m.put("messageTime", time);
            m.put("type", "SYSTEM");
            m.put("subType", subType);
            m.put("picUrl", from != null && from.headerPicUrl != null && !from.headerPicUrl.isEmpty()
                    ? from.headerPicUrl : device != null ? device.snapshot : IMG_HOST + "/notice/system.png");
            m.put("author", from != null ? from.nickName : title);
            m.put("content", content);
            m.put("description", description == null ? "" : description);
            m.put("wapUrl", "");
            m.put("deviceId", device != null ? device.id : "");
            m.put("inviteId", from != null ? from.yiXinId : "");
            m.put("shareState", SHARE_PENDING);
            List<JSONObject> list = systemMessages.get(to.yiXinId);
            if (list == null) {
                list = new ArrayList<>();
                systemMessages.put(to.yiXinId, list);
            }
            list.add(m);
            return m;
        }
    }

    /** Sets the share state of the user's pending messages of that kind about that camera from that user. */
    public void settle(State.User to, String subType, String deviceId, String fromId, int shareState) {
        synchronized (state) {
            List<JSONObject> list = systemMessages.get(to.yiXinId);
            if (list == null) {
                return;
            }
            for (JSONObject m : list) {
                if (subType.equals(m.getString("subType")) && deviceId.equals(m.getString("deviceId"))
                        && (fromId == null || fromId.equals(m.getString("inviteId")))
                        && m.getIntValue("shareState") == SHARE_PENDING) {
                    m.put("shareState", shareState);
                }
            }
        }
    }

    /** How many alarm clips the user sees now (his own cameras' and those shared with him, not deleted). */
    public int alarmCount(State.User u) {
        synchronized (state) {
            return alarmsOf(u).size();
        }
    }

    /** The system messages the user has now, oldest first (copies). */
    public List<JSONObject> systemMessagesOf(State.User u) {
        synchronized (state) {
            List<JSONObject> out = new ArrayList<>();
            List<JSONObject> list = systemMessages.get(u.yiXinId);
            if (list != null) {
                for (JSONObject m : list) {
                    out.add(new JSONObject(new java.util.LinkedHashMap<>(m)));
                }
            }
            return out;
        }
    }

    /** A text in the user's language. */
    static String text(State.User u, String zh, String en) {
        return u != null && u.language != null && u.language.startsWith("en") ? en : zh;
    }

    // ----------------------------------------------------------------------------------------------
    // Endpoints.

    /** The alarms the user sees, newest first. */
    private List<Alarm> alarmsOf(State.User u) {
        Set<Integer> deleted = deletedAlarms.get(u.yiXinId);
        List<Alarm> out = new ArrayList<>();
        for (Alarm a : alarms) {
            State.Device d = state.device(a.deviceId);
            if (d == null || (deleted != null && deleted.contains(a.id))) {
                continue;
            }
            boolean visible = d.owner == u;
            if (!visible && d.sharedWith.containsKey(u.yiXinId)) {
                visible = d.sharedWith.get(u.yiXinId).getBooleanValue("canGetGif");
            }
            if (visible) {
                out.add(a);
            }
        }
        out.sort((x, y) -> Long.compare(y.time, x.time));
        return out;
    }

    private JSONObject alarmList(Req req) throws ApiError {
        State.User u = req.requireUser();
        long startTime = req.longParam("startTime", 0);
        int count = (int) req.longParam("count", 20);
        JSONArray result = new JSONArray();
        synchronized (state) {
            for (Alarm a : alarmsOf(u)) {
                if (result.size() >= count) {
                    break;
                }
                if (startTime > 0 && a.time >= startTime) {
                    continue;
                }
                State.Device d = state.device(a.deviceId);
                String key = "alarm/" + a.deviceId + "/" + a.id;
                JSONObject o = new JSONObject();
                o.put("id", a.id);
                o.put("deviceId", a.deviceId);
                o.put("time", a.time);
                o.put("preImgUrl", IMG_HOST + "/" + key + ".jpg");
                o.put("gifUrl", IMG_HOST + "/" + key + ".gif");
                o.put("shortKey", key + ".jpg");
                o.put("gifKey", key + ".gif");
                o.put("cameraName", d.name);
                result.add(o);
            }
        }
        return AccountApi.reply(result);
    }

    private JSONObject deleteAlarm(Req req) throws ApiError {
        State.User u = req.requireUser();
        JSONArray messages = req.body.getJSONArray("messages");
        if (messages == null) {
            throw new ApiError(State.CODE_PARAM, "missing messages");
        }
        synchronized (state) {
            Set<Integer> deleted = deletedAlarms.get(u.yiXinId);
            if (deleted == null) {
                deleted = new HashSet<>();
                deletedAlarms.put(u.yiXinId, deleted);
            }
            for (int i = 0; i < messages.size(); i++) {
                JSONObject m = messages.getJSONObject(i);
                int id = m.getIntValue("id");
                long time = m.getLongValue("time");
                for (Alarm a : alarms) {
                    // By id; a message the app has only by its time is found by the time.
                    if (a.id == id || (id == 0 && a.time == time)) {
                        deleted.add(a.id);
                    }
                }
            }
        }
        return AccountApi.reply(null);
    }

    private JSONObject systemList(Req req) throws ApiError {
        State.User u = req.requireUser();
        long startTime = req.longParam("startTime", 0);
        int count = (int) req.longParam("count", 10);
        JSONArray result = new JSONArray();
        synchronized (state) {
            List<JSONObject> list = systemMessages.get(u.yiXinId);
            if (list != null) {
                List<JSONObject> sorted = new ArrayList<>(list);
                sorted.sort((x, y) -> Long.compare(y.getLongValue("messageTime"), x.getLongValue("messageTime")));
                for (JSONObject m : sorted) {
                    if (result.size() >= count) {
                        break;
                    }
                    if (startTime > 0 && m.getLongValue("messageTime") >= startTime) {
                        continue;
                    }
                    result.add(new JSONObject(new java.util.LinkedHashMap<>(m)));
                }
            }
        }
        return AccountApi.reply(result);
    }

    /** Newest app version and the newest message times; both times are 0 for a visitor. */
    private JSONObject redPointInfo(Req req) {
        JSONObject result = new JSONObject();
        result.put("appVersion", state.appVersion);
        long alarmTime = 0;
        long systemTime = 0;
        if (req.user != null) {
            synchronized (state) {
                List<Alarm> own = alarmsOf(req.user);
                alarmTime = own.isEmpty() ? 0 : own.get(0).time;
                List<JSONObject> list = systemMessages.get(req.user.yiXinId);
                if (list != null) {
                    for (JSONObject m : list) {
                        systemTime = Math.max(systemTime, m.getLongValue("messageTime"));
                    }
                }
            }
        }
        result.put("alarmMessageTime", alarmTime);
        result.put("oliveCamMessageTime", systemTime);
        return AccountApi.reply(result);
    }
}
