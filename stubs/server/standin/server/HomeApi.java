// Part of the stand-in for the app's cloud server (which cannot be had here): the camera list, groups, search and user switches.
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer.ApiError;
import standin.server.StandInServer.Req;

/** Part of the stand-in for the app's cloud server: the camera list, groups, search and user switches. */
final class HomeApi {
    private final State state;
    /** The app-wide switches: AUTO_SWITCH, HAND_SWITCH ("on"/"off"). */
    final String[] globeSwitch = {"on", "off"};

    private HomeApi(State state) {
        this.state = state;
    }

    static void register(StandInServer server) {
        HomeApi api = new HomeApi(server.state);
        seed(server.state);
        server.route("/yiXinApp/device/list", api::list);
        server.route("/yiXinApp/device/groups", api::groups);
        server.route("/yiXinApp/device/groupCameras", api::groupCameras);
        server.route("/yiXinApp/device/searchOwnerCameras", api::search);
        server.route("/yiXinApp/device/getGlobeSwitch", api::globeSwitch);
        server.route("/yiXinApp/user/getUserConfig", api::userConfig);
    }

    /** Phone of the seeded user whose cameras fill a group, the ungrouped list and a share. */
    static final String KEEPER = "13800000005";

    /**
     * A user with a group "Home" (one camera online, one offline), an ungrouped camera of their own,
     * and a camera a neighbour shares with them.
     */
    private static void seed(State s) {
        String md5 = Crypto.md5(Seed.PASSWORD);
        State.User keeper = s.addUser(KEEPER, "86", md5);
        keeper.nickName = "Camera keeper";
        State.User neighbour = s.addUser("13800000006", "86", md5);
        neighbour.nickName = "Neighbour";
        s.groups.put(1L, "Home");
        s.addDevice("163329000000051", "Front door", keeper).groupId = 1L;
        State.Device kitchen = s.addDevice("163329000000052", "Kitchen", keeper);
        kitchen.groupId = 1L;
        kitchen.status = 1;
        s.addDevice("163329000000053", "Backyard", keeper);
        State.Device shop = s.addDevice("163329000000054", "Shop front", neighbour);
        shop.status = 1;
        JSONObject powers = new JSONObject();
        powers.put("canViewRecord", true);
        powers.put("canSendVoice", false);
        powers.put("canGetGif", true);
        shop.sharedWith.put(keeper.yiXinId, powers);
    }

    /** A camera as the lists carry it, seen by the given user. */
    static JSONObject camera(State.Device d, State.User u) {
        JSONObject c = new JSONObject();
        boolean mine = d.owner == u;
        JSONObject perms = mine ? null : d.sharedWith.get(u.yiXinId);
        c.put("name", DeviceSettingApi.nameFor(d, u));
        c.put("deviceId", d.id);
        c.put("owner", d.owner == null ? null : d.owner.yiXinId);
        c.put("status", d.status);
        c.put("snapshot", d.snapshot);
        c.put("blurSnapshot", d.snapshot);
        c.put("publicFlag", d.publicFlag);
        c.put("uploadSwitch", d.uploadSwitch);
        c.put("canViewRecord", mine || perms.getBooleanValue("canViewRecord"));
        c.put("canSendVoice", mine || perms.getBooleanValue("canSendVoice"));
        c.put("canGetGif", mine || perms.getBooleanValue("canGetGif"));
        c.put("isShare", mine ? 0 : 1);
        c.put("groupId", d.groupId);
        c.put("isPublic", d.publicFlag != -1);
        c.put("recordPkgDays", d.recordPkgDays);
        c.put("mine", mine);
        c.put("deviceType", d.deviceType);
        c.put("freeRecordUse", d.freeRecordUse);
        c.put("flowSupport", 1);
        return c;
    }

    private JSONObject list(Req req) throws ApiError {
        State.User u = req.requireUser();
        JSONObject json = AccountApi.reply(null);
        JSONArray list = new JSONArray();
        for (State.Device d : state.camerasOf(u)) {
            list.add(camera(d, u));
        }
        json.put("message", "success");
        json.put("list", list);
        json.put("buyUrl", SystemApi.LINK_HOST + "/goods.html");
        return json;
    }

    private JSONObject groups(Req req) throws ApiError {
        State.User u = req.requireUser();
        int limit = (int) req.longParam("limit", 10);
        int offset = (int) req.longParam("offset", 0);
        List<State.Device> ungrouped = new ArrayList<>();
        Map<Long, JSONArray> byGroup = new java.util.LinkedHashMap<>();
        for (State.Device d : state.camerasOf(u)) {
            if (d.groupId != 0 && d.owner == u) {
                byGroup.computeIfAbsent(d.groupId, k -> new JSONArray()).add(camera(d, u));
            } else {
                ungrouped.add(d);
            }
        }
        JSONArray cams = new JSONArray();
        for (int i = offset; i < Math.min(ungrouped.size(), offset + limit); i++) {
            cams.add(camera(ungrouped.get(i), u));
        }
        JSONArray groups = new JSONArray();
        for (Map.Entry<Long, JSONArray> e : byGroup.entrySet()) {
            JSONObject g = new JSONObject();
            g.put("id", e.getKey());
            g.put("groupName", state.groups.get(e.getKey()));
            g.put("cameraList", e.getValue());
            groups.add(g);
        }
        JSONObject result = new JSONObject();
        result.put("ungroupTotal", ungrouped.size());
        result.put("ungroupCameras", cams);
        result.put("groups", groups);
        return AccountApi.reply(result);
    }

    /** Group 0 is the ungrouped cameras. */
    private JSONObject groupCameras(Req req) throws ApiError {
        State.User u = req.requireUser();
        long groupId = Long.parseLong(req.required("groupId"));
        List<State.Device> in = new ArrayList<>();
        for (State.Device d : state.camerasOf(u)) {
            long g = d.owner == u ? d.groupId : 0;
            if (g == groupId) {
                in.add(d);
            }
        }
        return page(in, u, (int) req.longParam("limit", 10), (int) req.longParam("offset", 0));
    }

    /** Own and shared cameras whose name holds the keyword. */
    private JSONObject search(Req req) throws ApiError {
        State.User u = req.requireUser();
        String keyword = req.required("keyword").trim().toLowerCase();
        List<State.Device> found = new ArrayList<>();
        for (State.Device d : state.camerasOf(u)) {
            if (d.name.toLowerCase().contains(keyword)) {
                found.add(d);
            }
        }
        return page(found, u, (int) req.longParam("limit", 10), (int) req.longParam("offset", 0));
    }

    private static JSONObject page(List<State.Device> all, State.User u, int limit, int offset) {
        JSONArray out = new JSONArray();
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
            out.add(camera(all.get(i), u));
        }
        JSONObject json = AccountApi.reply(out);
        json.put("total", all.size());
        return json;
    }

    /** App-wide: asked for with or without a login. */
    private JSONObject globeSwitch(Req req) {
        String[] s = globeSwitch;
        JSONObject result = new JSONObject();
        result.put("AUTO_SWITCH", s[0]);
        result.put("HAND_SWITCH", s[1]);
        JSONObject json = AccountApi.reply(result);
        json.put("message", "success");
        return json;
    }

    /** Asked for with or without a login; no user has no free data flow. */
    private JSONObject userConfig(Req req) {
        JSONObject result = new JSONObject();
        result.put("isDataFree", req.user == null ? 0 : req.user.dataFree);
        JSONObject json = AccountApi.reply(result);
        json.put("message", "success");
        return json;
    }
}
