// Part of the stand-in for the app's cloud server (which cannot be had here): the small world it starts with.
package standin.server;

/** The small world the stand-in starts with. */
final class Seed {
    /** Password of the seeded accounts. */
    static final String PASSWORD = "abc123";

    private Seed() {
    }

    static void fill(State s) {
        String md5 = Crypto.md5(PASSWORD);
        State.User owner = s.addUser("13800000001", "86", md5);
        owner.nickName = "Square owner";
        State.User mail = s.addUser("demo@mail.example", null, md5);
        mail.mailActivated = true;
        State.Device live = s.addDevice("160000000000001", "Harbour view", owner);
        live.publicFlag = 1;
        s.startUpAds.add(new String[] {"http://img.camera.example/ads/welcome.png", SystemApi.LINK_HOST + "/welcome.html", "Welcome"});
    }

    /** The seeded +86 account of this phone, made (with the nickname and a head picture) when missing. */
    static State.User user(State s, String phone, String nickName) {
        State.User u = s.user(phone, "86");
        if (u == null) {
            u = s.addUser(phone, "86", Crypto.md5(PASSWORD));
            u.nickName = nickName;
            u.headerPicUrl = "http://img.camera.example/head/" + u.yiXinId + ".png";
        }
        return u;
    }
}
