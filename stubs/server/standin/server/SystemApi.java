// Part of the stand-in for the app's cloud server (which cannot be had here): links and start-up ads.
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Links, start-up ads and other system-wide answers. */
final class SystemApi {
    /** The host the app's in-app links live on, and the older hosts it still recognises. */
    static final String LINK_HOST = "http://m.camera.example";
    static final String OLD_LINK_HOST = "http://m-old.camera.example";

    private SystemApi() {
    }

    static void register(StandInServer server) {
        State state = server.state;
        server.route("/yiXinApp/system/getSquareLink", req -> {
            JSONObject result = new JSONObject();
            result.put("host", LINK_HOST);
            JSONArray old = new JSONArray();
            old.add(OLD_LINK_HOST);
            result.put("oldHost", old);
            result.put("order", LINK_HOST + "/order.html");
            result.put("goods", LINK_HOST + "/goods.html");
            result.put("publicDetail", LINK_HOST + "/publicDetail.html");
            result.put("isCanShare", state.shareAllowed ? "0" : "1");
            result.put("clouds", LINK_HOST + "/clouds.html");
            return AccountApi.reply(result);
        });
        server.route("/yiXinApp/activity/getSysInfo", req -> {
            JSONObject json = AccountApi.reply(null);
            JSONArray ads = new JSONArray();
            for (String[] ad : state.startUpAds) {
                JSONObject a = new JSONObject();
                a.put("picUrl", ad[0]);
                a.put("link", ad[1]);
                a.put("title", ad[2]);
                ads.add(a);
            }
            json.put("message", "ok");
            json.put("startUpAds", ads);
            return json;
        });
    }
}
