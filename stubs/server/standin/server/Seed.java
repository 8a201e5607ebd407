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
        for (int i = 1; i <= 3; i++) {
            s.addDevice("NEW0000" + i, "Camera " + i, null).status = 1;
        }
        State.Device live = s.addDevice("PUB00001", "Harbour view", owner);
        live.publicFlag = 1;
        s.startUpAds.add(new String[] {"http://img.camera.example/ads/welcome.png", SystemApi.LINK_HOST + "/welcome.html", "Welcome"});
    }
}
