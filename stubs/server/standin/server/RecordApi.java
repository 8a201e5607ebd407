// Part of the stand-in for the app's cloud server (which cannot be had here): cloud recordings and the SD-card replay WebSocket relay.
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_10;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer.ApiError;
import standin.server.StandInServer.Raw;
import standin.server.StandInServer.Req;

/**
 * Part of the stand-in for the app's cloud server: a camera's cloud recordings (timeline, clips, thumbnails,
 * deletion, download) and the SD-card relay: live/getTransferUrl hands out the address of a WebSocket server
 * started here on a free loopback port, which plays the camera's part for the app's SD commands (file list 6001
 * of the whole days from startTime's through endTime's, file data 6002, day states 6003, delete days 6005, push a
 * file as a stream 6006, stop pushing 6007).
 * A camera's recordings are made the first time they are asked for (a few clips / files in the last hours)
 * and then live in memory: what a delete removes, later reads no longer show.
 */
public final class RecordApi {
    static final int CODE_NO_DEVICE = 1220010;
    static final int CODE_NOT_ALLOWED = 1220014;
    static final String CLIP_HOST = "http://video.camera.example";
    static final String CLIP_PATH = "/video/clip.mp4";
    static final String STREAM_HOST = "rtmp://live.camera.example";
    static final long CLIP_MS = 10 * 60 * 1000L;
    static final int CLIP_BYTES = 16 * 1024;

    /** One cloud clip (ms). */
    public static final class Clip {
        public final long from;
        public final long to;

        Clip(long from, long to) {
            this.from = from;
            this.to = to;
        }
    }

    /** One file on a camera's SD card (seconds). */
    public static final class SdFile {
        public final String filePath;
        public final long startTime;
        public final long endTime;
        public final long fileSize;

        SdFile(String filePath, long startTime, long endTime, long fileSize) {
            this.filePath = filePath;
            this.startTime = startTime;
            this.endTime = endTime;
            this.fileSize = fileSize;
        }
    }

    private final State state;
    /** Cloud clips by device, keyed by their start. */
    private final Map<String, TreeMap<Long, Clip>> clips = new ConcurrentHashMap<>();
    /** SD files by device, in time order. */
    private final Map<String, List<SdFile>> sdFiles = new ConcurrentHashMap<>();
    /** What each camera pushes as a stream now (the file path), absent when it pushes nothing. */
    public final Map<String, String> pushing = new ConcurrentHashMap<>();
    private Relay relay;

    private static final Map<StandInServer, RecordApi> BY_SERVER = new ConcurrentHashMap<>();

    private RecordApi(State state) {
        this.state = state;
    }

    static void register(StandInServer server) {
        seed(server.state);
        RecordApi api = new RecordApi(server.state);
        BY_SERVER.put(server, api);
        server.route("/yiXinApp/video/timeline", api::timeline);
        server.route("/yiXinApp/video/records", api::records);
        server.route("/yiXinApp/video/deleteRecords", api::deleteRecords);
        server.route("/yiXinApp/video/recordDownload", api::recordDownload);
        server.route(CLIP_PATH, api::clipFile);
        server.route("/live/getTransferUrl", api::transferUrl);
        api.relay = new Relay(api);
        api.relay.begin();
        // the debug console's WebSocket address (JavaWebSocketClientActivity)
        System.setProperty("camera.ws.host", "127.0.0.1");
        System.setProperty("camera.ws.port", String.valueOf(api.relay.getPort()));
    }

    /** Phone of the seeded user whose camera has recordings (its id is the debug screen's default). */
    static final String KEEPER = "13800000017";
    static final String CAMERA = "163291605300100";

    private static void seed(State s) {
        State.User keeper = s.addUser(KEEPER, "86", Crypto.md5(Seed.PASSWORD));
        keeper.nickName = "Replay keeper";
        // a cloud package is bought: only a test gives Garden one (CameraApi.setPackage)
        s.addDevice(CAMERA, "Garden", keeper);
        // no SD card
        s.addDevice(BARE_CAMERA, "Porch", keeper);
    }

    static final String BARE_CAMERA = "163291605300101";
    /** Cameras without an SD card. */
    private final java.util.Set<String> noCard = java.util.Collections.singleton(BARE_CAMERA);

    /** The recordings part of a server (for the start and the tests to read its state). */
    public static RecordApi of(StandInServer server) {
        return BY_SERVER.get(server);
    }

    // ---------------------------------------------------------------- cloud recordings

    /**
     * The camera's cloud clips, made on first use for a camera with a cloud package: an hour of 10-minute clips
     * ending an hour before now, and the same one and two days before.
     */
    public synchronized TreeMap<Long, Clip> clipsOf(String deviceId) {
        TreeMap<Long, Clip> m = clips.get(deviceId);
        State.Device d = state.device(deviceId);
        if (m == null && (d == null || d.recordPkgDays <= 0)) {
            m = new TreeMap<>();
            clips.put(deviceId, m);
        } else if (m == null) {
            m = new TreeMap<>();
            long base = System.currentTimeMillis() / 60000L * 60000L;
            for (int day = 0; day < 3; day++) {
                // one hour of contiguous clips, ending an hour before now (and the same a day, two days before)
                long end = base - 3600000L - day * 86400000L;
                for (long f = end - 6 * CLIP_MS; f < end; f += CLIP_MS) {
                    m.put(f, new Clip(f, f + CLIP_MS));
                }
            }
            clips.put(deviceId, m);
        }
        return m;
    }

    private State.Device viewable(Req req) throws ApiError {
        State.User u = req.requireUser();
        State.Device d = state.device(req.required("deviceId"));
        if (d == null) {
            throw new ApiError(CODE_NO_DEVICE, "no such camera");
        }
        JSONObject perms = d.sharedWith.get(u.yiXinId);
        if (d.owner != u && (perms == null || !perms.getBooleanValue("canViewRecord"))) {
            throw new ApiError(CODE_NOT_ALLOWED, "not allowed");
        }
        return d;
    }

    /** Contiguous runs of clips that overlap [start, end]. */
    private JSONObject timeline(Req req) throws ApiError {
        State.Device d = viewable(req);
        long start = req.longParam("start", Long.MIN_VALUE);
        long end = req.longParam("end", Long.MAX_VALUE);
        JSONArray list = new JSONArray();
        JSONObject run = null;
        synchronized (this) {
            for (Clip c : clipsOf(d.id).values()) {
                if (c.to <= start || c.from >= end) {
                    continue;
                }
                if (run != null && run.getLongValue("to") == c.from) {
                    run.put("to", c.to);
                } else {
                    run = new JSONObject();
                    run.put("from", c.from);
                    run.put("to", c.to);
                    list.add(run);
                }
            }
        }
        JSONObject timeline = new JSONObject();
        timeline.put("list", list);
        JSONObject json = AccountApi.reply(null);
        json.put("timeline", timeline);
        return json;
    }

    static String clipUrl(String deviceId, long from) {
        return CLIP_HOST + CLIP_PATH + "?deviceId=" + deviceId + "&from=" + from;
    }

    private JSONObject records(Req req) throws ApiError {
        State.Device d = viewable(req);
        long from = req.longParam("from", Long.MIN_VALUE);
        long to = req.longParam("to", Long.MAX_VALUE);
        JSONArray records = new JSONArray();
        synchronized (this) {
            for (Clip c : clipsOf(d.id).values()) {
                if (c.to > from && c.from < to) {
                    JSONObject r = new JSONObject();
                    r.put("from", c.from);
                    r.put("to", c.to);
                    r.put("url", clipUrl(d.id, c.from));
                    r.put("prevImgUrl", clipUrl(d.id, c.from) + "&vframe&resize=224x126&offset=0");
                    r.put("fileSize", CLIP_BYTES);
                    records.add(r);
                }
            }
        }
        JSONObject json = AccountApi.reply(null);
        json.put("message", "success");
        json.put("records", records);
        return json;
    }

    /** Owner only: removes the clips that start within [startDate, endDate]. */
    private JSONObject deleteRecords(Req req) throws ApiError {
        State.Device d = viewable(req);
        if (d.owner != req.user) {
            throw new ApiError(CODE_NOT_ALLOWED, "only the owner deletes");
        }
        long from = req.longParam("startDate", -1);
        long to = req.longParam("endDate", -1);
        if (from < 0 || to < from) {
            throw new ApiError(State.CODE_PARAM, "bad range");
        }
        synchronized (this) {
            clipsOf(d.id).subMap(from, true, to, true).clear();
        }
        JSONObject json = AccountApi.reply(null);
        json.put("message", "success");
        return json;
    }

    /** The address of the clip that covers startTime (the app reads nothing but the code). */
    private JSONObject recordDownload(Req req) throws ApiError {
        State.Device d = viewable(req);
        long start = req.longParam("startTime", -1);
        if (start < 0 || req.longParam("endTime", -1) < start) {
            throw new ApiError(State.CODE_PARAM, "bad range");
        }
        Map.Entry<Long, Clip> e;
        synchronized (this) {
            e = clipsOf(d.id).floorEntry(start);
        }
        if (e == null || e.getValue().to <= start) {
            throw new ApiError(State.CODE_NOT_FOUND, "no recording there");
        }
        JSONObject json = AccountApi.reply(null);
        json.put("message", "success");
        json.put("url", clipUrl(d.id, e.getKey()));
        return json;
    }

    /** A clip's file, or with "resize" a thumbnail picture of it; 404 once the clip is deleted. */
    private Object clipFile(Req req) {
        String deviceId = req.query.get("deviceId");
        Clip c = null;
        try {
            synchronized (this) {
                TreeMap<Long, Clip> m = deviceId == null ? null : clips.get(deviceId);
                c = m == null ? null : m.get(Long.parseLong(req.query.get("from")));
            }
        } catch (NumberFormatException e) {
            c = null;
        }
        if (c == null) {
            return new Raw(404, "text/plain", "no such clip".getBytes(StandardCharsets.UTF_8));
        }
        if (req.query.containsKey("resize")) {
            return new Raw(200, "image/png", StandInServer.picture(req.path + deviceId + c.from + req.query.get("offset")));
        }
        byte[] body = new byte[CLIP_BYTES];
        byte[] head = ("\0\0\0\030ftypmp42" + deviceId + "@" + c.from).getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(head, 0, body, 0, Math.min(head.length, body.length));
        return new Raw(200, "video/mp4", body);
    }

    // ---------------------------------------------------------------- SD card

    /** The camera's SD files, made on first use: a 30-minute file at the start of each of the last 6 hours. */
    public synchronized List<SdFile> sdFilesOf(String deviceId) {
        List<SdFile> list = sdFiles.get(deviceId);
        if (list == null) {
            list = new ArrayList<>();
            long hour = System.currentTimeMillis() / 1000L / 3600L * 3600L;
            for (int k = 6; k >= 1; k--) {
                long s = hour - k * 3600L;
                list.add(new SdFile("/mnt/sd/record/" + s + ".flv", s, s + 1800, 1800L * 64 * 1024));
            }
            sdFiles.put(deviceId, list);
        }
        return list;
    }

    /** Midnight (local) of a time in seconds, in seconds. */
    static long dayOf(long sec) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(sec * 1000L);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000L;
    }

    private JSONObject transferUrl(Req req) throws ApiError {
        req.requireUser();
        JSONObject json = AccountApi.reply(null);
        json.put("message", "success");
        json.put("result", "ws://127.0.0.1:" + relay.getPort() + "/ws");
        return json;
    }

    /** The relay between the app and its cameras; here the stand-in answers in the camera's place. */
    static final class Relay extends WebSocketServer {
        private final RecordApi api;
        private final CountDownLatch started = new CountDownLatch(1);
        /** The user (openId from the handshake's "id") and the session of each connection. */
        private final Map<WebSocket, String[]> conns = new ConcurrentHashMap<>();

        Relay(RecordApi api) {
            super(new InetSocketAddress("127.0.0.1", 0), Arrays.<Draft>asList(new Draft_6455(), new Draft_10()));
            this.api = api;
        }

        void begin() {
            Thread t = new Thread(this, "stand-in sd relay");
            t.setDaemon(true);
            t.start();
            try {
                started.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            conns.put(conn, new String[] {handshake.getFieldValue("id"), null, null});
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            conns.remove(conn);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            System.err.println("[stand-in] sd relay: " + ex);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            System.out.println("[stand-in] sd relay got " + message);
            JSONObject req = JSON.parseObject(message);
            String[] c = conns.get(conn);
            if (req == null || c == null) {
                return;
            }
            JSONObject rep = new JSONObject(true);
            String cmd = req.getString("cmd");
            rep.put("cmd", cmd);
            rep.put("reqId", req.getString("reqId"));
            if ("connect".equals(cmd)) {
                State.Device d = api.state.device(req.getString("destId"));
                State.User u = api.state.userByOpenId(c[0]);
                if (d == null) {
                    rep.put("code", "404");
                } else if (!d.visibleTo(u)) {
                    rep.put("code", "403");
                } else {
                    c[1] = api.state.hex(8);
                    c[2] = d.id;
                    rep.put("code", "200");
                    rep.put("sessionId", c[1]);
                }
                conn.send(rep.toJSONString());
                return;
            }
            if ("close".equals(cmd)) {
                c[1] = null;
                conn.send(rep.toJSONString());
                return;
            }
            if (!"send".equals(cmd)) {
                return;
            }
            if (c[1] == null || !c[1].equals(req.getString("sessionId"))) {
                rep.put("code", "405");
                conn.send(rep.toJSONString());
                return;
            }
            JSONObject content = req.getJSONObject("content");
            JSONObject answer = content == null ? null : api.answer(c[2], content, rep);
            if (answer != null) {
                rep.put("content", answer);
                conn.send(rep.toJSONString());
            }
        }
    }

    /** The camera's answer to one SD command, or null when it answers nothing. */
    synchronized JSONObject answer(String deviceId, JSONObject content, JSONObject rep) {
        String code = content.getString("code");
        JSONObject a = new JSONObject(true);
        List<SdFile> files = sdFilesOf(deviceId);
        if (noCard.contains(deviceId) && code != null && code.startsWith("600") && !"6007".equals(code)) {
            a.put("code", "700" + code.substring(3));
            a.put("error", "404");
            return a;
        }
        switch (code == null ? "" : code) {
            case "6001": {
                long start = dayOf(content.getLongValue("startTime"));
                long end = dayOf(content.getLongValue("endTime")) + 86400;
                Map<Long, JSONArray> byDay = new LinkedHashMap<>();
                for (SdFile f : files) {
                    if (f.endTime > start && f.startTime < end) {
                        JSONObject o = new JSONObject(true);
                        o.put("filePath", f.filePath);
                        o.put("startTime", f.startTime);
                        o.put("endTime", f.endTime);
                        o.put("fileSize", f.fileSize);
                        byDay.computeIfAbsent(dayOf(f.startTime), k -> new JSONArray()).add(o);
                    }
                }
                JSONArray days = new JSONArray();
                for (Map.Entry<Long, JSONArray> e : byDay.entrySet()) {
                    JSONObject day = new JSONObject(true);
                    day.put("date", e.getKey());
                    day.put("dateInfoList", e.getValue());
                    days.add(day);
                }
                a.put("code", "7001");
                a.put("error", "200");
                a.put("recordList", days);
                return a;
            }
            case "6002": {
                a.put("code", "7002");
                SdFile f = find(files, content.getString("filePath"));
                long start = content.getLongValue("start");
                if (f == null || start < 0 || start >= f.fileSize) {
                    a.put("error", "406");
                    return a;
                }
                byte[] chunk = new byte[(int) Math.min(51200, f.fileSize - start)];
                Arrays.fill(chunk, (byte) (f.startTime + start));
                JSONObject record = new JSONObject(true);
                record.put("filePath", f.filePath);
                record.put("start", start);
                record.put("length", chunk.length);
                record.put("fileContent", Base64.getEncoder().encodeToString(chunk));
                a.put("error", "200");
                a.put("record", record);
                return a;
            }
            case "6003": {
                long start = dayOf(content.getLongValue("startTime"));
                long end = content.getLongValue("endTime");
                JSONArray states = new JSONArray();
                for (long day = start; day <= end; day += 86400) {
                    int has = 0;
                    for (SdFile f : files) {
                        if (dayOf(f.startTime) == dayOf(day)) {
                            has = 1;
                        }
                    }
                    JSONObject s = new JSONObject(true);
                    s.put("date", day);
                    s.put("state", has);
                    states.add(s);
                }
                a.put("code", "7003");
                a.put("error", "200");
                a.put("stateList", states);
                return a;
            }
            case "6005": {
                JSONArray del = content.getJSONArray("delDateList");
                for (int i = 0; del != null && i < del.size(); i++) {
                    long day = dayOf(del.getJSONObject(i).getLongValue("delDate"));
                    for (Iterator<SdFile> it = files.iterator(); it.hasNext();) {
                        if (dayOf(it.next().startTime) == day) {
                            it.remove();
                        }
                    }
                }
                a.put("code", "7005");
                a.put("error", "200");
                return a;
            }
            case "6006": {
                SdFile f = find(files, content.getString("filePath"));
                long start = Math.max(0, content.getLongValue("start"));
                a.put("code", "7006");
                a.put("filePath", content.getString("filePath"));
                a.put("start", start);
                if (f == null) {
                    a.put("error", "406");
                    return a;
                }
                a.put("error", "200");
                a.put("realStartTime", Math.min(start, f.endTime - f.startTime));
                pushing.put(deviceId, f.filePath);
                rep.put("subCmd", "6006");
                rep.put("rtmp", STREAM_HOST + "/sd/" + deviceId + "?file=" + f.filePath + "&start=" + start);
                return a;
            }
            case "6007":
                pushing.remove(deviceId);
                return null;
            default:
                return null;
        }
    }

    private static SdFile find(List<SdFile> files, String path) {
        for (SdFile f : files) {
            if (f.filePath.equals(path)) {
                return f;
            }
        }
        return null;
    }
}
