// Part of the stand-in for the app's cloud server (which cannot be had here): adding a camera (it plays the camera's part in pairing).
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.server.StandInServer.ApiError;
import standin.server.StandInServer.Req;

/**
 * Part of the stand-in for the app's cloud server: adding a camera. The stand-in also plays the
 * camera's part in pairing: once the app has sent the camera's details (init/preSendInfo), the
 * camera "joins the Wi-Fi" and reports itself, so a later init/check finds it online and bound to
 * the user.
 */
final class AddDeviceApi {
    static final int CODE_DEVICE_NOT_EXIST = 1220010;
    static final int CODE_DEVICE_BOUND_BY_OTHER = 1220011;
    /** Words a camera name may not hold (the server's spam check). */
    static final String[] BANNED = {"赌博", "色情", "spam"};

    /** A pairing under way: what preSendInfo carried, and how often the app has asked since. */
    static final class Pairing {
        final State.User user;
        final String name;
        final String timeZone;
        int checks;

        Pairing(State.User user, String name, String timeZone) {
            this.user = user;
            this.name = name;
            this.timeZone = timeZone;
        }
    }

    private final State state;
    /** Pairings by device id. */
    final Map<String, Pairing> pairings = new ConcurrentHashMap<>();

    private AddDeviceApi(State state) {
        this.state = state;
    }

    static void register(StandInServer server) {
        seed(server.state);
        AddDeviceApi api = new AddDeviceApi(server.state);
        server.route("/yiXinApp/device/checkIsBindByUser", api::checkIsBindByUser);
        server.route("/yiXinApp/device/checkDeviceName", api::checkDeviceName);
        server.route("/yiXinApp/init/preSendInfo", api::preSendInfo);
        server.route("/yiXinApp/init/check", api::check);
    }

    /**
     * Cameras in their boxes, waiting to be added, one per way of pairing: Wi-Fi by smart config
     * (163501..., 163301...), by sound wave and smart config (163291...), by sound wave and Realtek
     * SimpleConfig (189...).
     */
    private static void seed(State s) {
        s.addDevice("163501000000001", "SC32 camera", null).status = 1;
        s.addDevice("163301000000001", "SC30 camera", null).status = 1;
        s.addDevice("163291700000001", "Wave camera", null).status = 1;
        s.addDevice("189000000000001", "Realtek camera", null).status = 1;
    }

    /** The device, which must exist and not belong to another user. */
    private State.Device device(Req req, State.User u) throws ApiError {
        State.Device d = state.device(req.required("deviceId"));
        if (d == null) {
            throw new ApiError(CODE_DEVICE_NOT_EXIST, "no such camera");
        }
        if (d.owner != null && d.owner != u) {
            throw new ApiError(CODE_DEVICE_BOUND_BY_OTHER, "camera added by another account");
        }
        return d;
    }

    private static JSONObject success(Object result) {
        JSONObject json = AccountApi.reply(result);
        json.put("message", "success");
        return json;
    }

    /** result: whether the camera is already this user's. */
    private JSONObject checkIsBindByUser(Req req) throws ApiError {
        State.User u = req.requireUser();
        return success(device(req, u).owner == u);
    }

    /** result: whether the name may be used (not blank, at most 32 characters, no banned word). */
    private JSONObject checkDeviceName(Req req) throws ApiError {
        req.requireUser();
        String name = req.param("name");
        boolean ok = name != null && !name.trim().isEmpty() && name.length() <= 32;
        for (String w : BANNED) {
            ok &= name == null || !name.toLowerCase().contains(w);
        }
        return success(ok);
    }

    /** The app hands the camera's name, short key, time zone and place over before sending the Wi-Fi details. */
    private JSONObject preSendInfo(Req req) throws ApiError {
        State.User u = req.requireUser();
        State.Device d = device(req, u);
        pairings.put(d.id, new Pairing(u, req.param("name"), req.param("timeZone")));
        return success(null);
    }

    /**
     * devStatus 0 while the camera is not there yet (no details sent, or it is still joining the
     * Wi-Fi at the first ask); 1 once it has come online, now bound to the user with the sent name and time zone.
     */
    private JSONObject check(Req req) throws ApiError {
        State.User u = req.requireUser();
        State.Device d = device(req, u);
        Pairing p = pairings.get(d.id);
        JSONObject json = success(null);
        int devStatus = 0;
        if (p != null && p.user == u && p.checks++ > 0) {
            synchronized (state) {
                d.owner = u;
                if (p.name != null && !p.name.isEmpty()) {
                    d.name = p.name;
                }
                if (p.timeZone != null && !p.timeZone.isEmpty()) {
                    d.config.put("timeZone", p.timeZone);
                }
                d.status = 0;
                d.groupId = 0;
                d.sharedWith.remove(u.yiXinId);
            }
            pairings.remove(d.id);
            devStatus = 1;
        }
        json.put("devStatus", devStatus);
        if (devStatus == 1) {
            String model = DeviceSettingApi.model(d.id);
            json.put("model", model);
            json.put("modelEn", model);
            DeviceSettingApi.putServicePkg(json, d);
        }
        return json;
    }
}
