package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Part of the stand-in for the app's cloud server: the live square's tags and their public cameras. */
final class SquareApi {
    static final class Tag {
        final long id;
        final String name;
        final int orderNo;
        /** Public camera ids under this tag, in order. */
        final List<String> cameras = new ArrayList<>();

        Tag(long id, String name, int orderNo) {
            this.id = id;
            this.name = name;
            this.orderNo = orderNo;
        }
    }

    final List<Tag> tags = new ArrayList<>();

    private SquareApi() {
    }

    static void register(StandInServer server) {
        SquareApi api = new SquareApi();
        api.seed(server.state);
        server.route("/yiXinApp/square/tagList", req -> {
            JSONArray list = new JSONArray();
            for (Tag t : api.tags) {
                JSONObject o = new JSONObject();
                o.put("id", t.id);
                o.put("tagName", t.name);
                o.put("orderNo", t.orderNo);
                o.put("iconUrl2", "http://img.camera.example/tag/" + t.id + ".png");
                list.add(o);
            }
            JSONObject result = new JSONObject();
            result.put("list", list);
            return AccountApi.reply(result);
        });
    }

    private void seed(State s) {
        State.User owner = s.user("13800000001", "86");
        Tag scenery = new Tag(11, "风景", 1);
        Tag pets = new Tag(12, "萌宠", 2);
        tags.add(scenery);
        tags.add(pets);
        scenery.cameras.add("PUB00001");
        for (int i = 2; i <= 3; i++) {
            State.Device d = s.addDevice("PUB0000" + i, i == 2 ? "Mountain lake" : "Cat corner", owner);
            d.publicFlag = 1;
            (i == 2 ? scenery : pets).cameras.add(d.id);
        }
    }
}
