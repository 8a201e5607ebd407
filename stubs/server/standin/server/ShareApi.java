// Part of the stand-in for the app's cloud server: sharing a camera with other users (invitations,
// watch requests, permissions, Yixin friends, the face-to-face QR code) and the owner's approval of
// a follower of a public camera.
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.server.StandInServer.ApiError;
import standin.server.StandInServer.Raw;
import standin.server.StandInServer.Req;

/**
 * A camera's owner invites users (by search or among his Yixin friends); an invited user accepts
 * from his system messages and is then in {@link State.Device#sharedWith} with the permissions the
 * owner set: a JSONObject with the booleans canViewRecord, canSendVoice and canGetGif. A user who
 * scanned a camera's share QR code may ask the owner to let him watch; the owner approves from his
 * messages. Pending invitations and requests are kept here.
 */
final class ShareApi {
    static final int CODE_PARAM_INVALID = 1220001;
    static final int CODE_DEVICE_NOT_EXIST = 1220010;
    static final int CODE_NO_RIGHT = 1220014;
    static final int CODE_SHARE_LIMIT = 1220021;
    static final int CODE_ALREADY_SHARED = 1220022;
    static final int CODE_INVITE_EXPIRED = 1220023;
    static final int CODE_USER_NOT_EXIST = 1220025;
    static final int CODE_ALREADY_WATCHING = 1220026;
    static final int CODE_QR_INVALID = 1220027;
    static final int CODE_QR_DEVICE_GONE = 1220028;
    static final int CODE_FOLLOWER_LIMIT = 1220037;

    /** Users one camera may be shared with (shared and invited together). */
    static final int MAX_SHARES = 20;
    /** Followers one public camera may have. */
    static final int MAX_FOLLOWERS = 100;
    /** Where the share QR pictures are served (any host reaches the stand-in). */
    static final String QR_PATH = "/qr/share.png";
    private static final String IMG_HOST = "http://img.camera.example";
    private static final String[] POWER_KEYS = {"canViewRecord", "canSendVoice", "canGetGif"};

    private final State state;
    private final MessagesApi messages;
    /** Pending invitations: device id to (invitee yiXinId to the permissions he will get). */
    private final Map<String, Map<String, JSONObject>> invites = new HashMap<>();
    /** Pending watch requests: device id to the yiXinIds of the users asking. */
    private final Map<String, Set<String>> watchRequests = new HashMap<>();
    /** Yixin friends: yiXinId to the friends' yiXinIds (both ways). */
    private final Map<String, Set<String>> friends = new HashMap<>();

    private ShareApi(State state) {
        this.state = state;
        this.messages = MessagesApi.of(state);
    }

    static void register(StandInServer server) {
        ShareApi api = new ShareApi(server.state);
        server.route("/yiXinApp/share/getShareList", api::shareList);
        server.route("/yiXinApp/share/createUserQrPic", api::createQrPic);
        server.route(QR_PATH, api::qrPicture);
        server.route("/yiXinApp/share/searchYixinUser", api::search);
        server.route("/yiXinApp/share/yiXinShareInvite", api::invite);
        server.route("/yiXinApp/share/getUserFriends", api::userFriends);
        server.route("/yiXinApp/share/getSharePower", api::sharePower);
        server.route("/yiXinApp/share/powerSet", api::powerSet);
        server.route("/yiXinApp/share/inviteCancel", api::inviteCancel);
        server.route("/yiXinApp/share/acceptOrReject", api::acceptOrReject);
        server.route("/yiXinApp/share/askForWatchCamera", api::askForWatch);
        server.route("/yiXinApp/share/ownerAcceptOrReject", api::ownerAcceptOrReject);
        server.route("/yiXinApp/share/getUserByQrpic", api::userByQrPic);
        server.route("/yiXinApp/user/ownerAcceptVerify", api::ownerAcceptVerify);
        api.seed();
    }

    /**
     * Two more users with Yixin friends, three private cameras, shares, an invitation and a watch
     * request in each direction, a follower waiting for verification, and alarm clips.
     */
    private void seed() {
        synchronized (state) {
            long now = System.currentTimeMillis();
            long hour = 3600000L;
            State.User owner = state.user("13800000001", "86");
            State.User demo = state.user("demo@mail.example", null);
            State.User lilei = Seed.user(state, "13800000002", "李雷");
            State.User han = Seed.user(state, "13800000003", "Han Meimei");
            befriend(owner, lilei);
            befriend(owner, han);
            befriend(owner, demo);
            befriend(lilei, han);
            State.Device living = seedDevice("163329000000001", "Living room", owner);
            State.Device garden = seedDevice("163329000000002", "Garden", lilei);
            State.Device shop = seedDevice("163329000000003", "Shop", lilei);
            if (living != null && han != null) {
                living.sharedWith.put(han.yiXinId, defaultPowers());
            }
            if (garden != null && owner != null) {
                garden.sharedWith.put(owner.yiXinId, defaultPowers());
            }
            if (living != null && demo != null) {
                addInvite(owner, living, demo, now - 20 * hour);
            }
            if (shop != null && owner != null) {
                addInvite(lilei, shop, owner, now - 6 * hour);
            }
            if (living != null && lilei != null) {
                addWatchRequest(lilei, living, now - 4 * hour);
            }
            State.Device live = state.device("160000000000001");
            if (live != null && live.owner != null && demo != null) {
                messages.postSystem(live.owner, MessagesApi.SUB_VERIFY, demo, live,
                        MessagesApi.text(live.owner, "关注验证", "Follow request"),
                        MessagesApi.text(live.owner, demo.nickName + " 请求关注你的摄像机「" + live.name + "」",
                                demo.nickName + " asks to follow your camera \"" + live.name + "\""),
                        "Hello!", now - 2 * hour);
            }
            for (int i = 0; living != null && i < 14; i++) {
                messages.addAlarm(living.id, now - hour - i * 5 * hour);
            }
            for (int i = 0; garden != null && i < 4; i++) {
                messages.addAlarm(garden.id, now - 2 * hour - i * 11 * hour);
            }
            for (State.User u : new ArrayList<>(state.usersByAccount.values())) {
                messages.seedNotices(u, now);
            }
        }
    }

    private State.Device seedDevice(String id, String name, State.User owner) {
        if (owner == null) {
            return null;
        }
        State.Device d = state.device(id);
        return d != null ? d : state.addDevice(id, name, owner);
    }

    private void befriend(State.User a, State.User b) {
        if (a == null || b == null) {
            return;
        }
        friendsOf(a).add(b.yiXinId);
        friendsOf(b).add(a.yiXinId);
    }

    private Set<String> friendsOf(State.User u) {
        Set<String> set = friends.get(u.yiXinId);
        if (set == null) {
            set = new LinkedHashSet<>();
            friends.put(u.yiXinId, set);
        }
        return set;
    }

    private static JSONObject defaultPowers() {
        JSONObject p = new JSONObject();
        p.put("canViewRecord", true);
        p.put("canSendVoice", false);
        p.put("canGetGif", true);
        return p;
    }

    private Map<String, JSONObject> invitesOf(State.Device d) {
        Map<String, JSONObject> m = invites.get(d.id);
        if (m == null) {
            m = new LinkedHashMap<>();
            invites.put(d.id, m);
        }
        return m;
    }

    private Set<String> requestsOf(State.Device d) {
        Set<String> s = watchRequests.get(d.id);
        if (s == null) {
            s = new LinkedHashSet<>();
            watchRequests.put(d.id, s);
        }
        return s;
    }

    /** Shared and invited users of a camera together. */
    private int shareCount(State.Device d) {
        return d.sharedWith.size() + invitesOf(d).size();
    }

    private void addInvite(State.User owner, State.Device d, State.User invitee, long time) {
        Map<String, JSONObject> m = invitesOf(d);
        if (!m.containsKey(invitee.yiXinId)) {
            m.put(invitee.yiXinId, defaultPowers());
        }
        messages.postSystem(invitee, MessagesApi.SUB_SHARE, owner, d,
                MessagesApi.text(invitee, "摄像机共享", "Camera shared"),
                MessagesApi.text(invitee, owner.nickName + " 把摄像机「" + d.name + "」共享给你",
                        owner.nickName + " shares the camera \"" + d.name + "\" with you"),
                "", time);
    }

    private void addWatchRequest(State.User asking, State.Device d, long time) {
        requestsOf(d).add(asking.yiXinId);
        messages.postSystem(d.owner, MessagesApi.SUB_REQUEST, asking, d,
                MessagesApi.text(d.owner, "查看请求", "Watch request"),
                MessagesApi.text(d.owner, asking.nickName + " 请求查看你的摄像机「" + d.name + "」",
                        asking.nickName + " asks to watch your camera \"" + d.name + "\""),
                "", time);
    }

    // ----------------------------------------------------------------------------------------------

    private State.Device device(Req req) throws ApiError {
        State.Device d = state.device(req.required("deviceId"));
        if (d == null) {
            throw new ApiError(CODE_DEVICE_NOT_EXIST, "no such camera");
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

    private State.User otherUser(String yiXinId) throws ApiError {
        State.User u = state.userById(yiXinId);
        if (u == null) {
            throw new ApiError(CODE_USER_NOT_EXIST, "no such user");
        }
        return u;
    }

    /** -1 not shared, 0 shared, 1 invited. */
    private int shareStatus(State.Device d, State.User u) {
        if (d.sharedWith.containsKey(u.yiXinId)) {
            return 0;
        }
        return invitesOf(d).containsKey(u.yiXinId) ? 1 : -1;
    }

    /** A user as the share screens show him; his account is also his Yixin openId. */
    private static JSONObject userInfo(State.User u, int shareStatus) {
        JSONObject o = new JSONObject();
        o.put("uid", u.yiXinId);
        o.put("userAccount", u.userName);
        o.put("nickName", u.nickName);
        o.put("oliveId", u.oliveId);
        o.put("headPicUrl", u.headerPicUrl);
        o.put("shareStatus", shareStatus);
        o.put("phoneNumber", u.phoneArea != null ? u.userName : "");
        return o;
    }

    private JSONObject shareList(Req req) throws ApiError {
        State.User u = req.requireUser();
        synchronized (state) {
            State.Device d = ownedDevice(req, u);
            JSONArray list = new JSONArray();
            for (String id : d.sharedWith.keySet()) {
                State.User s = state.userById(id);
                if (s != null) {
                    list.add(userInfo(s, 0));
                }
            }
            for (String id : invitesOf(d).keySet()) {
                State.User s = state.userById(id);
                if (s != null) {
                    list.add(userInfo(s, 1));
                }
            }
            JSONObject result = new JSONObject();
            result.put("size", list.size());
            result.put("list", list);
            return AccountApi.reply(result);
        }
    }

    private JSONObject createQrPic(Req req) throws ApiError {
        State.User u = req.requireUser();
        synchronized (state) {
            State.Device d = ownedDevice(req, u);
            return AccountApi.reply(IMG_HOST + QR_PATH + "?deviceId=" + d.id);
        }
    }

    /** The share QR code of a camera: a real QR picture holding "deviceId|<id>". */
    private Object qrPicture(Req req) {
        String id = req.query.get("deviceId");
        if (state.device(id) == null) {
            return new Raw(404, "text/plain", "no such camera".getBytes(StandardCharsets.UTF_8));
        }
        try {
            BitMatrix m = new QRCodeWriter().encode("deviceId|" + id, BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
                }
            }
            return new Raw(200, "image/png", StandInServer.png(img));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Users whose Olive id (any case) or phone number is the keyword, with their state for the camera. */
    private JSONObject search(Req req) throws ApiError {
        State.User u = req.requireUser();
        String keyword = req.required("keyword").trim();
        synchronized (state) {
            State.Device d = ownedDevice(req, u);
            JSONArray result = new JSONArray();
            for (State.User s : state.usersByAccount.values()) {
                if (s == u) {
                    continue;
                }
                boolean byOliveId = s.oliveId != null && s.oliveId.equalsIgnoreCase(keyword);
                boolean byPhone = s.phoneArea != null && s.userName.equals(keyword);
                boolean byMail = s.phoneArea == null && s.userName.equalsIgnoreCase(keyword);
                if (byOliveId || byPhone || byMail) {
                    result.add(userInfo(s, shareStatus(d, s)));
                }
            }
            return AccountApi.reply(result);
        }
    }

    /** Invites users (by uid) to a camera; each gets a share message to accept. */
    private JSONObject invite(Req req) throws ApiError {
        State.User u = req.requireUser();
        JSONArray uids = req.body.getJSONArray("shareList");
        synchronized (state) {
            State.Device d = ownedDevice(req, u);
            if (uids == null || uids.isEmpty()) {
                throw new ApiError(CODE_PARAM_INVALID, "empty shareList");
            }
            List<State.User> targets = new ArrayList<>();
            int added = 0;
            for (Object uid : uids) {
                State.User t = otherUser(String.valueOf(uid));
                if (t == u) {
                    throw new ApiError(CODE_PARAM_INVALID, "cannot share with yourself");
                }
                if (d.sharedWith.containsKey(t.yiXinId)) {
                    throw new ApiError(CODE_ALREADY_SHARED, "already shared with " + t.yiXinId);
                }
                if (!targets.contains(t)) {
                    targets.add(t);
                    if (!invitesOf(d).containsKey(t.yiXinId)) {
                        added++;
                    }
                }
            }
            if (shareCount(d) + added > MAX_SHARES) {
                throw new ApiError(CODE_SHARE_LIMIT, "share limit reached");
            }
            for (State.User t : targets) {
                addInvite(u, d, t, 0);
            }
            return AccountApi.reply(null);
        }
    }

    /** The caller's Yixin friends; openId is the friend's account (the userAccount of the share list). */
    private JSONObject userFriends(Req req) throws ApiError {
        State.User u = req.requireUser();
        synchronized (state) {
            JSONArray result = new JSONArray();
            for (String id : friendsOf(u)) {
                State.User f = state.userById(id);
                if (f == null) {
                    continue;
                }
                JSONObject o = new JSONObject();
                o.put("uid", f.yiXinId);
                o.put("openId", f.userName);
                o.put("nickName", f.nickName);
                o.put("headUrl", f.headerPicUrl);
                o.put("firstLetter", firstLetter(f.nickName));
                result.add(o);
            }
            return AccountApi.reply(result);
        }
    }

    /** 'A' to 'Z' from the name's first letter (Chinese by its pinyin), '#' otherwise. */
    static String firstLetter(String name) {
        if (name == null || name.isEmpty()) {
            return "#";
        }
        String s = name;
        try {
            s = PinyinHelper.getShortPinyin(name);
        } catch (Exception e) {
            // keep the name itself
        }
        char c = s.isEmpty() ? '#' : Character.toUpperCase(s.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    private JSONObject powersOf(State.Device d, String yiXinId) throws ApiError {
        JSONObject p = d.sharedWith.get(yiXinId);
        if (p == null) {
            p = invitesOf(d).get(yiXinId);
        }
        if (p == null) {
            throw new ApiError(CODE_PARAM_INVALID, "camera not shared with " + yiXinId);
        }
        return p;
    }

    private JSONObject sharePower(Req req) throws ApiError {
        State.User u = req.requireUser();
        String target = req.required("inviteUid");
        synchronized (state) {
            JSONObject p = powersOf(ownedDevice(req, u), target);
            JSONObject result = new JSONObject();
            for (String key : POWER_KEYS) {
                result.put(key, p.getBooleanValue(key) ? 1 : 0);
            }
            return AccountApi.reply(result);
        }
    }

    /** powerType 0 view records, 1 two-way talk, 2 GIF alerts; setOpen 1 on, 0 off. */
    private JSONObject powerSet(Req req) throws ApiError {
        State.User u = req.requireUser();
        String target = req.required("targetUserId");
        int type;
        try {
            type = Integer.parseInt(req.required("powerType"));
        } catch (NumberFormatException e) {
            type = -1;
        }
        if (type < 0 || type >= POWER_KEYS.length) {
            throw new ApiError(CODE_PARAM_INVALID, "bad powerType");
        }
        boolean open = "1".equals(req.required("setOpen")) || "true".equals(req.param("setOpen"));
        synchronized (state) {
            powersOf(ownedDevice(req, u), target).put(POWER_KEYS[type], open);
            return AccountApi.reply(null);
        }
    }

    /** Withdraws an invitation or ends a share. */
    private JSONObject inviteCancel(Req req) throws ApiError {
        State.User u = req.requireUser();
        String target = req.required("inviteUid");
        synchronized (state) {
            State.Device d = ownedDevice(req, u);
            if (invitesOf(d).remove(target) != null) {
                State.User t = state.userById(target);
                if (t != null) {
                    messages.settle(t, MessagesApi.SUB_SHARE, d.id, u.yiXinId, MessagesApi.SHARE_FAILED);
                }
            }
            d.sharedWith.remove(target);
            return AccountApi.reply(null);
        }
    }

    /** The invited caller accepts (or rejects) the invitation to a camera. */
    private JSONObject acceptOrReject(Req req) throws ApiError {
        State.User u = req.requireUser();
        boolean accept = !"false".equalsIgnoreCase(req.param("acceptOrReject"));
        synchronized (state) {
            State.Device d = device(req);
            if (accept && d.sharedWith.containsKey(u.yiXinId)) {
                return AccountApi.reply(null);
            }
            JSONObject powers = invitesOf(d).remove(u.yiXinId);
            if (powers == null || d.owner == null) {
                throw new ApiError(CODE_INVITE_EXPIRED, "no invitation to this camera");
            }
            String ownerId = d.owner.yiXinId;
            if (!accept) {
                messages.settle(u, MessagesApi.SUB_SHARE, d.id, ownerId, MessagesApi.SHARE_FAILED);
                return AccountApi.reply(null);
            }
            d.sharedWith.put(u.yiXinId, powers);
            requestsOf(d).remove(u.yiXinId);
            messages.settle(u, MessagesApi.SUB_SHARE, d.id, ownerId, MessagesApi.SHARE_ACCEPTED);
            messages.postSystem(d.owner, MessagesApi.SUB_SHARE_REPLY, u, d,
                    MessagesApi.text(d.owner, "共享已接受", "Share accepted"),
                    MessagesApi.text(d.owner, u.nickName + " 接受了你共享的摄像机「" + d.name + "」",
                            u.nickName + " accepted your camera \"" + d.name + "\""),
                    "", 0);
            return AccountApi.reply(null);
        }
    }

    /** The caller (who scanned the camera's QR code) asks its owner to share it with him. */
    private JSONObject askForWatch(Req req) throws ApiError {
        State.User u = req.requireUser();
        synchronized (state) {
            State.Device d = state.device(req.required("deviceId"));
            if (d == null) {
                throw new ApiError(CODE_QR_DEVICE_GONE, "no such camera");
            }
            if (d.owner == null) {
                throw new ApiError(CODE_QR_INVALID, "camera not bound");
            }
            if (d.visibleTo(u)) {
                throw new ApiError(CODE_ALREADY_WATCHING, "already watching");
            }
            if (shareCount(d) >= MAX_SHARES) {
                throw new ApiError(CODE_SHARE_LIMIT, "share limit reached");
            }
            if (!requestsOf(d).contains(u.yiXinId)) {
                addWatchRequest(u, d, 0);
            }
            return AccountApi.reply(null);
        }
    }

    /** The owner approves (or turns down) a user's request to watch his camera. */
    private JSONObject ownerAcceptOrReject(Req req) throws ApiError {
        State.User u = req.requireUser();
        String asking = req.required("inviteUid");
        boolean accept = !"false".equalsIgnoreCase(req.param("acceptOrReject"));
        synchronized (state) {
            State.Device d = ownedDevice(req, u);
            State.User t = otherUser(asking);
            if (accept && d.sharedWith.containsKey(t.yiXinId)) {
                return AccountApi.reply(null);
            }
            if (!requestsOf(d).contains(t.yiXinId)) {
                throw new ApiError(CODE_INVITE_EXPIRED, "no request from this user");
            }
            if (!accept) {
                requestsOf(d).remove(t.yiXinId);
                messages.settle(u, MessagesApi.SUB_REQUEST, d.id, t.yiXinId, MessagesApi.SHARE_FAILED);
                return AccountApi.reply(null);
            }
            JSONObject powers = invitesOf(d).remove(t.yiXinId);
            if (powers == null && shareCount(d) >= MAX_SHARES) {
                throw new ApiError(CODE_SHARE_LIMIT, "share limit reached");
            }
            requestsOf(d).remove(t.yiXinId);
            d.sharedWith.put(t.yiXinId, powers != null ? powers : defaultPowers());
            messages.settle(u, MessagesApi.SUB_REQUEST, d.id, t.yiXinId, MessagesApi.SHARE_ACCEPTED);
            messages.settle(t, MessagesApi.SUB_SHARE, d.id, u.yiXinId, MessagesApi.SHARE_ACCEPTED);
            messages.postSystem(t, MessagesApi.SUB_REQUEST_REPLY, u, d,
                    MessagesApi.text(t, "请求已同意", "Request approved"),
                    MessagesApi.text(t, u.nickName + " 同意你查看摄像机「" + d.name + "」",
                            u.nickName + " lets you watch the camera \"" + d.name + "\""),
                    "", 0);
            return AccountApi.reply(null);
        }
    }

    /** What a scanned share QR code stands for, seen from the scanning user. */
    private JSONObject userByQrPic(Req req) throws ApiError {
        State.User u = req.requireUser();
        synchronized (state) {
            State.Device d = state.device(req.required("deviceId"));
            if (d == null) {
                throw new ApiError(CODE_QR_DEVICE_GONE, "no such camera");
            }
            if (d.owner == null) {
                throw new ApiError(CODE_QR_INVALID, "camera not bound");
            }
            JSONObject result = new JSONObject();
            result.put("mine", d.owner == u);
            result.put("shared", d.sharedWith.containsKey(u.yiXinId));
            result.put("deviceId", d.id);
            result.put("headPic", d.owner.headerPicUrl);
            result.put("nickName", d.owner.nickName);
            result.put("oliveAppId", d.owner.oliveId);
            result.put("cameraName", d.name);
            return AccountApi.reply(result);
        }
    }

    /** The owner of a public camera lets a user who asked (sendVerifyMsg) follow it. */
    private JSONObject ownerAcceptVerify(Req req) throws ApiError {
        State.User u = req.requireUser();
        String asking = req.required("inviteUid");
        synchronized (state) {
            State.Device d = ownedDevice(req, u);
            State.User t = otherUser(asking);
            if (!d.followers.contains(t.yiXinId)) {
                if (d.followers.size() >= MAX_FOLLOWERS) {
                    throw new ApiError(CODE_FOLLOWER_LIMIT, "follower limit reached");
                }
                d.followers.add(t.yiXinId);
                messages.postSystem(t, MessagesApi.SUB_VERIFY_REPLY, u, d,
                        MessagesApi.text(t, "关注验证已通过", "Follow request approved"),
                        MessagesApi.text(t, u.nickName + " 通过了你关注摄像机「" + d.name + "」的请求",
                                u.nickName + " approved your request to follow \"" + d.name + "\""),
                        "", 0);
            }
            messages.settle(u, MessagesApi.SUB_VERIFY, d.id, t.yiXinId, MessagesApi.SHARE_ACCEPTED);
            return AccountApi.reply(null);
        }
    }
}
