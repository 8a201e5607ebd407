// Part of the stand-in for the app's cloud server (which cannot be had here): the live square, going live and live settings.
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer.ApiError;
import standin.server.StandInServer.Req;

/**
 * Part of the stand-in for the app's cloud server: the live square (tags, banners, the cameras of a tag,
 * the public cameras a user marked), going live and a live camera's settings (introduction, who may
 * watch, followers, stopping). Public cameras are the devices whose publicFlag is not -1; a camera that
 * stops being public leaves every tag's page; its followers are the State.Device followers that
 * user/focus (CameraApi) fills.
 */
final class SquareApi {
    /** Sensitive words in a name or an introduction. */
    static final int CODE_RUBBISH = 1220032;
    static final int CODE_DEVICE_NOT_EXIST = 1220010;
    static final int CODE_NO_RIGHT = 1220014;
    /** The tag whose cameras come nearest first from the user's location. */
    static final String NEAREST = "离我最近";
    /** Who may watch (publicType): all, part, those the owner verified. */
    static final int TYPE_ALL = 0;
    static final int TYPE_PART = 1;
    static final int TYPE_VERIFY = 2;
    private static final String IMG_HOST = "http://img.camera.example";

    static final class Tag {
        final long id;
        final String name;
        final int orderNo;
        /** Public camera ids under this tag, in order (the nearest tag holds all public cameras). */
        final List<String> cameras = new ArrayList<>();

        Tag(long id, String name, int orderNo) {
            this.id = id;
            this.name = name;
            this.orderNo = orderNo;
        }
    }

    private final StandInServer server;
    private final State state;
    final List<Tag> tags = new ArrayList<>();
    /** Banners of the square's index page: picType to {sort, picUrl, redirectUrl}. */
    private final Map<Integer, List<JSONObject>> banners = new HashMap<>();
    /** Where public cameras stand: device id to {lat, lng}. */
    private final Map<String, double[]> places = new HashMap<>();
    /** Who may watch each public camera (publicType); absent means from needVerify. */
    private final Map<String, Integer> publicTypes = new HashMap<>();

    private SquareApi(StandInServer server) {
        this.server = server;
        this.state = server.state;
    }

    static void register(StandInServer server) {
        SquareApi api = new SquareApi(server);
        api.seed(server.state);
        server.route("/yiXinApp/square/tagList", api::tagList);
        server.route("/yiXinApp/square/adList", api::adList);
        server.route("/yiXinApp/square/index", api::index);
        server.route("/yiXinApp/user/followersList", api::followersList);
        server.route("/yiXinApp/user/focusList", api::focusList);
        server.route("/yiXinApp/camera/checkAbstract", api::checkAbstract);
        server.route("/yiXinApp/camera/saveAbstract", api::saveAbstract);
        server.route("/yiXinApp/camera/setAsPublic", api::setAsPublic);
        server.route("/yiXinApp/camera/setAsPrivate", api::setAsPrivate);
        server.route("/yiXinApp/camera/setPublicType", api::setPublicType);
        server.route("/yiXinApp/camera/getPublicCameraInfo", api::publicCameraInfo);
    }

    /**
     * Tags 11 风景 (scenery), 12 萌宠 (pets), 13 离我最近 (nearest). Square owner (86/13800000001) owns
     * 160000000000001, 160000000000002 and 160000000000003 (public; ids of digits, as the app opens them). Live host (86/13800000021, nick "Live host") owns Garden (163329000000211,
     * private, online) and Rooftop (160000000000004, public to all, "Roofs and sky") that Square owner, Camera
     * keeper (13800000005) and demo@mail.example follow; Live host follows Mountain lake (160000000000002).
     */
    private void seed(State s) {
        State.User owner = s.user("13800000001", "86");
        Tag scenery = new Tag(11, "风景", 1);
        Tag pets = new Tag(12, "萌宠", 2);
        tags.add(scenery);
        tags.add(pets);
        tags.add(new Tag(13, NEAREST, 3));
        scenery.cameras.add("160000000000001");
        for (int i = 2; i <= 3; i++) {
            State.Device d = s.addDevice("16000000000000" + i, i == 2 ? "Mountain lake" : "Cat corner", owner);
            d.publicFlag = 1;
            d.playCount = i == 2 ? 25000 : 310;
            (i == 2 ? scenery : pets).cameras.add(d.id);
        }
        State.User host = s.addUser("13800000021", "86", Crypto.md5(Seed.PASSWORD));
        host.nickName = "Live host";
        s.addDevice("163329000000211", "Garden", host);
        State.Device roof = s.addDevice("160000000000004", "Rooftop", host);
        roof.publicFlag = 1;
        roof.abstractInfo = "Roofs and sky";
        roof.playCount = 42;
        pets.cameras.add(roof.id);
        roof.followers.add(owner.yiXinId);
        State.User keeper = s.user(HomeApi.KEEPER, "86");
        if (keeper != null) {
            roof.followers.add(keeper.yiXinId);
        }
        roof.followers.add(s.user("demo@mail.example", null).yiXinId);
        s.device("160000000000002").followers.add(host.yiXinId);
        places.put("160000000000001", new double[] {22.28, 114.16});
        places.put("160000000000002", new double[] {30.25, 120.15});
        places.put("160000000000003", new double[] {39.90, 116.40});
        places.put("160000000000004", new double[] {31.23, 121.47});
        List<JSONObject> index = new ArrayList<>();
        index.add(banner(2, IMG_HOST + "/banner/buy.png", SystemApi.LINK_HOST + "/goods.html"));
        index.add(banner(1, IMG_HOST + "/banner/lake.png", SystemApi.LINK_HOST + "/live/public/channel?id=160000000000002"));
        banners.put(1, index);
    }

    private static JSONObject banner(int sort, String picUrl, String redirectUrl) {
        JSONObject b = new JSONObject();
        b.put("sort", sort);
        b.put("picUrl", picUrl);
        b.put("redirectUrl", redirectUrl);
        return b;
    }

    // ---- the square ---------------------------------------------------------------------------------

    private JSONObject tagList(Req req) {
        JSONArray list = new JSONArray();
        for (Tag t : tags) {
            list.add(tagJson(t));
        }
        JSONObject result = new JSONObject();
        result.put("list", list);
        return AccountApi.reply(result);
    }

    private static JSONObject tagJson(Tag t) {
        JSONObject o = new JSONObject();
        o.put("id", t.id);
        o.put("tagName", t.name);
        o.put("orderNo", t.orderNo);
        o.put("iconUrl2", IMG_HOST + "/tag/" + t.id + ".png");
        return o;
    }

    private JSONObject adList(Req req) throws ApiError {
        String type = req.param("picType");
        List<JSONObject> list;
        try {
            list = banners.get(Integer.parseInt(type == null ? "1" : type));
        } catch (NumberFormatException e) {
            throw new ApiError(State.CODE_PARAM, "bad picType");
        }
        return AccountApi.reply(list == null ? new JSONArray() : new JSONArray(new ArrayList<Object>(list)));
    }

    /** One page of a tag's live cameras: {tag, resultList, count}; the nearest tag sorts by distance from "lat,lng". */
    private JSONObject index(Req req) throws ApiError {
        long id = req.longParam("id");
        int limit = (int) req.longParam("limit");
        int offset = (int) req.longParam("offset");
        Tag tag = null;
        for (Tag t : tags) {
            if (t.id == id) {
                tag = t;
            }
        }
        if (tag == null) {
            throw new ApiError(State.CODE_PARAM, "no such tag");
        }
        synchronized (state) {
            List<State.Device> cams = new ArrayList<>();
            if (NEAREST.equals(tag.name)) {
                double[] from = location(req.param("location"));
                for (State.Device d : state.devices.values()) {
                    if (isPublic(d) && places.containsKey(d.id)) {
                        cams.add(d);
                    }
                }
                if (from != null) {
                    cams.sort((a, b) -> Double.compare(distance(from, places.get(a.id)), distance(from, places.get(b.id))));
                }
            } else {
                for (String deviceId : tag.cameras) {
                    State.Device d = state.device(deviceId);
                    if (isPublic(d)) {
                        cams.add(d);
                    }
                }
            }
            JSONArray list = new JSONArray();
            for (int i = Math.max(offset, 0); i < cams.size() && i < offset + limit; i++) {
                JSONObject c = card(cams.get(i));
                c.put("id", tag.id * 1000 + i);
                list.add(c);
            }
            JSONObject result = new JSONObject();
            result.put("tag", tagJson(tag));
            result.put("resultList", list);
            result.put("count", cams.size());
            return AccountApi.reply(result);
        }
    }

    /** "lat,lng" as sent by the app; null when missing or the unknown "0,0". */
    private static double[] location(String s) {
        if (s == null) {
            return null;
        }
        String[] p = s.split(",");
        try {
            double[] l = {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
            return l[0] == 0 && l[1] == 0 ? null : l;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double distance(double[] a, double[] b) {
        double dLat = a[0] - b[0];
        double dLng = (a[1] - b[1]) * Math.cos(Math.toRadians((a[0] + b[0]) / 2));
        return dLat * dLat + dLng * dLng;
    }

    private static boolean isPublic(State.Device d) {
        return d != null && d.owner != null && d.publicFlag != -1;
    }

    private static JSONObject card(State.Device d) {
        JSONObject c = new JSONObject();
        c.put("deviceId", d.id);
        c.put("name", d.name);
        c.put("playCount", d.playCount);
        c.put("coverFileName", d.snapshot);
        c.put("ownerId", d.owner.yiXinId);
        c.put("onlineStatus", d.status);
        return c;
    }

    /** The public cameras the user marked (followed), newest mark last: {total, list}. */
    private JSONObject followersList(Req req) throws ApiError {
        State.User u = req.requireUser();
        int limit = (int) req.longParam("limit");
        int offset = (int) req.longParam("offset");
        synchronized (state) {
            List<State.Device> marked = new ArrayList<>();
            for (State.Device d : state.devices.values()) {
                if (isPublic(d) && d.followers.contains(u.yiXinId)) {
                    marked.add(d);
                }
            }
            JSONArray list = new JSONArray();
            for (int i = Math.max(offset, 0); i < marked.size() && i < offset + limit; i++) {
                list.add(card(marked.get(i)));
            }
            JSONObject result = new JSONObject();
            result.put("total", marked.size());
            result.put("list", list);
            return AccountApi.reply(result);
        }
    }

    // ---- going live and the live settings ----------------------------------------------------------

    /** The camera the request names, which must be the user's own. */
    private State.Device own(Req req) throws ApiError {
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

    /** The rubbish check: the words device/checkDeviceName refuses (AddDeviceApi.BANNED). */
    private static void checkWords(String text) throws ApiError {
        String lower = text == null ? "" : text.toLowerCase();
        for (String w : AddDeviceApi.BANNED) {
            if (lower.contains(w)) {
                throw new ApiError(CODE_RUBBISH, "sensitive words");
            }
        }
    }

    private JSONObject checkAbstract(Req req) throws ApiError {
        synchronized (state) {
            own(req);
            checkWords(req.param("abstractInfo"));
            return AccountApi.reply(null);
        }
    }

    private JSONObject saveAbstract(Req req) throws ApiError {
        synchronized (state) {
            State.Device d = own(req);
            String text = req.param("abstractInfo");
            checkWords(text);
            d.abstractInfo = text == null ? "" : text;
            return AccountApi.reply(null);
        }
    }

    private int publicType(State.Device d) {
        Integer t = publicTypes.get(d.id);
        return t != null ? t : d.needVerify == 1 ? TYPE_VERIFY : TYPE_ALL;
    }

    private void setType(State.Device d, int type) {
        publicTypes.put(d.id, type);
        d.needVerify = type == TYPE_VERIFY ? 1 : 0;
    }

    /** Makes the camera public (on its tags, or the first tag) with its name, introduction and who may watch. */
    private JSONObject setAsPublic(Req req) throws ApiError {
        synchronized (state) {
            State.Device d = own(req);
            String name = req.param("name");
            String info = req.param("abstractInfo");
            checkWords(name);
            checkWords(info);
            int canView = (int) req.longParam("canView");
            int needVerify = (int) req.longParam("needVerify");
            if (name != null && !name.trim().isEmpty()) {
                d.name = name;
            }
            d.abstractInfo = info == null ? "" : info;
            if (!req.body.getBooleanValue("recoverFans")) {
                d.followers.clear();
            }
            d.publicFlag = 1;
            setType(d, canView == 1 ? TYPE_ALL : needVerify == 1 ? TYPE_VERIFY : TYPE_PART);
            boolean tagged = false;
            for (Tag t : tags) {
                tagged |= t.cameras.contains(d.id);
            }
            if (!tagged) {
                tags.get(0).cameras.add(d.id);
            }
            JSONObject r = new JSONObject();
            r.put("qrCodePicUrl", IMG_HOST + "/qr/public-" + d.id + ".png");
            CameraApi cameras = CameraApi.of(server);
            r.put("onlineNumber", cameras == null ? 0 : cameras.watching(d.id));
            r.put("focusNumber", d.followers.size());
            r.put("focusTotalSize", d.followers.size());
            r.put("canView", canView);
            r.put("needVerify", needVerify);
            r.put("deviceId", d.id);
            r.put("userToken", req.param("userToken"));
            return AccountApi.reply(r);
        }
    }

    private JSONObject setAsPrivate(Req req) throws ApiError {
        synchronized (state) {
            State.Device d = own(req);
            d.publicFlag = -1;
            return AccountApi.reply(null);
        }
    }

    private State.Device ownPublic(Req req) throws ApiError {
        State.Device d = own(req);
        if (d.publicFlag == -1) {
            throw new ApiError(State.CODE_PARAM, "the camera is not public");
        }
        return d;
    }

    private JSONObject setPublicType(Req req) throws ApiError {
        synchronized (state) {
            State.Device d = ownPublic(req);
            int type = (int) req.longParam("publicType");
            if (type < TYPE_ALL || type > TYPE_VERIFY) {
                throw new ApiError(State.CODE_PARAM, "bad publicType");
            }
            setType(d, type);
            return AccountApi.reply(null);
        }
    }

    /** The live settings: introduction, who may watch, QR picture, follower count and the first followers. */
    private JSONObject publicCameraInfo(Req req) throws ApiError {
        synchronized (state) {
            State.Device d = ownPublic(req);
            JSONArray list = new JSONArray();
            for (String id : d.followers) {
                State.User f = state.userById(id);
                if (f != null && list.size() < 5) {
                    JSONObject p = new JSONObject();
                    p.put("headPicUrl", f.headerPicUrl);
                    p.put("nickName", f.nickName);
                    list.add(p);
                }
            }
            JSONObject r = new JSONObject();
            r.put("abstractInfo", d.abstractInfo);
            r.put("publicType", publicType(d));
            r.put("qrCodePicUrl", IMG_HOST + "/qr/public-" + d.id + ".png");
            r.put("focusCount", d.followers.size());
            r.put("list", list);
            return AccountApi.reply(r);
        }
    }

    /**
     * A page of the camera's followers for its owner, grouped under the first letter of their nicknames:
     * {hasMore, list[{list[{tag, nickname, imgUrl, userToken (the account key user/removeFocus takes)}]}]}.
     */
    private JSONObject focusList(Req req) throws ApiError {
        int offset = (int) req.longParam("offset");
        int limit = (int) req.longParam("limit");
        synchronized (state) {
            State.Device d = own(req);
            List<State.User> fans = new ArrayList<>();
            for (String id : d.followers) {
                State.User f = state.userById(id);
                if (f != null) {
                    fans.add(f);
                }
            }
            fans.sort((a, b) -> {
                int c = letter(a).compareTo(letter(b));
                return c != 0 ? c : String.valueOf(a.nickName).compareToIgnoreCase(String.valueOf(b.nickName));
            });
            Map<String, JSONArray> groups = new LinkedHashMap<>();
            for (int i = Math.max(offset, 0); i < fans.size() && i < offset + limit; i++) {
                State.User f = fans.get(i);
                JSONObject p = new JSONObject();
                p.put("tag", letter(f));
                p.put("nickname", f.nickName);
                p.put("imgUrl", f.headerPicUrl);
                p.put("userToken", State.accountKey(f.userName, f.phoneArea));
                groups.computeIfAbsent(letter(f), k -> new JSONArray()).add(p);
            }
            JSONArray list = new JSONArray();
            for (JSONArray g : groups.values()) {
                JSONObject e = new JSONObject();
                e.put("list", g);
                list.add(e);
            }
            JSONObject json = AccountApi.reply(null);
            json.put("hasMore", offset + limit < fans.size());
            json.put("list", list);
            return json;
        }
    }

    /** The index letter of a follower: the nickname's first letter (Chinese by its pinyin), "#" for anything else. */
    private static String letter(State.User u) {
        return ShareApi.firstLetter(u.nickName == null ? null : u.nickName.trim());
    }
}
