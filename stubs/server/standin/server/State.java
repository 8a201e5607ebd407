// Part of the stand-in for the app's cloud server (which cannot be had here): its in-memory state.
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in server's memory: users, sessions, verify codes and what the app writes.
 * It seeds itself with a small world at start; every answer reads from here.
 */
public final class State {
    public static final int CODE_OK = 200;
    public static final int CODE_NOT_FOUND = 404;
    public static final int CODE_PARAM = 400;
    public static final int CODE_NOT_LOGINED = 1220038;
    public static final int CODE_USER_NOT_EXIST = 1220003;
    public static final int CODE_WRONG_PASSWORD = 1220005;
    public static final int CODE_USER_EXISTS = 1220006;
    public static final int CODE_NONCE_STALE = 1220016;

    /** The app version the server announces. */
    public String appVersion = "2.4.0";

    public static final class User {
        public final String yiXinId;
        public final String openId;
        public final String userName;
        /** Area code without "+" for a phone account, null for a mail account. */
        public final String phoneArea;
        public String md5Password;
        public String nickName;
        public String oliveId;
        public String headerPicUrl = "";
        public boolean mailActivated;
        public String language = "zh";
        public boolean loggedIn;
        public boolean firstLoginDone;
        /** 1 when the operator's free data flow is on (getUserConfig's isDataFree). */
        public int dataFree;

        User(String yiXinId, String openId, String userName, String phoneArea, String md5Password) {
            this.yiXinId = yiXinId;
            this.openId = openId;
            this.userName = userName;
            this.phoneArea = phoneArea;
            this.md5Password = md5Password;
            this.oliveId = yiXinId;
        }
    }

    /** Whether public cameras may be shared outside the app (getSquareLink's isCanShare "0"). */
    public boolean shareAllowed = true;
    /** Start-up ads: picture URL, link, title. */
    public final List<String[]> startUpAds = new ArrayList<>();

    /** A camera. Owned when owner is set; waiting to be added (bound) while owner is null. */
    public static final class Device {
        public final String id;
        public String name;
        public User owner;
        /** 0 online, 1 offline. */
        public int status;
        public int deviceType = 1;
        public String snapshot;
        /** -1 private; otherwise the public (live) type. */
        public int publicFlag = -1;
        public int recordPkgDays;
        public int freeRecordUse;
        public int uploadSwitch = 1;
        public long groupId;
        public String firmwareVersion = "1.0.3";
        /** The camera's settings, as getConfig/setConfig carry them. */
        public final JSONObject config = new JSONObject();
        /** Users it is shared with (yiXinId to their permissions). */
        public final Map<String, JSONObject> sharedWith = new LinkedHashMap<>();
        /** Users following it as a public camera (yiXinIds, in the order they followed). */
        public final java.util.Set<String> followers = new java.util.LinkedHashSet<>();
        /** A public camera's page: 1 when viewers must be approved by the owner; where; what; views. */
        public int needVerify;
        public String city = "";
        public String abstractInfo = "";
        public int playCount;

        Device(String id, String name) {
            this.id = id;
            this.name = name;
            this.snapshot = "http://img.camera.example/snapshot/" + id + ".jpg";
        }

        public boolean visibleTo(User u) {
            return u != null && (u == owner || sharedWith.containsKey(u.yiXinId));
        }
    }

    public final Map<String, Device> devices = new LinkedHashMap<>();
    /** Camera groups: id to name. */
    public final Map<Long, String> groups = new LinkedHashMap<>();

    /** Nonce handed out with a login token by getEncryptData. */
    public final Map<String, String> nonceByToken = new ConcurrentHashMap<>();
    public final Map<String, User> usersByAccount = new LinkedHashMap<>();
    /** Verify codes sent by "SMS", by account key; also kept as the last sent for the start and tests. */
    public final Map<String, String> verifyCodes = new ConcurrentHashMap<>();
    /** Activation mails sent, by address. */
    public final List<String> mailsSent = new ArrayList<>();

    final SecureRandom random = new SecureRandom();
    private long nextUserId = 100001;

    State() {
        Seed.fill(this);
    }

    /** "86/13800000000" for a phone account, the bare mail otherwise (as the app keys its accounts). */
    public static String accountKey(String userName, String phoneArea) {
        return phoneArea == null || phoneArea.isEmpty() ? userName : phoneArea + "/" + userName;
    }

    public synchronized User user(String userName, String phoneArea) {
        return usersByAccount.get(accountKey(userName, phoneArea));
    }

    public synchronized User userByOpenId(String openId) {
        if (openId == null) {
            return null;
        }
        for (User u : usersByAccount.values()) {
            if (u.openId.equals(openId)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userById(String yiXinId) {
        for (User u : usersByAccount.values()) {
            if (u.yiXinId.equals(yiXinId)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User addUser(String userName, String phoneArea, String md5Password) {
        String id = String.valueOf(nextUserId++);
        User u = new User(id, hex(16), userName, phoneArea == null || phoneArea.isEmpty() ? null : phoneArea, md5Password);
        u.nickName = phoneArea == null ? userName.split("@")[0] : userName;
        usersByAccount.put(accountKey(userName, phoneArea), u);
        return u;
    }

    /** The code last sent to this account by sendVerifyCode (what the user reads on the phone). */
    public String lastVerifyCode(String userName, String phoneArea) {
        return verifyCodes.get(accountKey(userName, phoneArea));
    }

    public synchronized Device addDevice(String id, String name, User owner) {
        Device d = new Device(id, name);
        d.owner = owner;
        devices.put(id, d);
        return d;
    }

    public synchronized Device device(String id) {
        return id == null ? null : devices.get(id);
    }

    /** The cameras a user sees: own first, then shared with them, in the order they were added. */
    public synchronized List<Device> camerasOf(User u) {
        List<Device> own = new ArrayList<>();
        List<Device> shared = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.owner == u) {
                own.add(d);
            } else if (d.visibleTo(u)) {
                shared.add(d);
            }
        }
        own.addAll(shared);
        return own;
    }

    public String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Crypto.hex(b);
    }

    public String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
