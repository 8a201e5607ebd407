// Part of the stand-in for the app's cloud server (which cannot be had here): accounts (login scheme, registration, user info, passwords, profile, feedback, app version).
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandInServer.ApiError;
import standin.server.StandInServer.Raw;
import standin.server.StandInServer.Req;

/**
 * Part of the stand-in for the app's cloud server: accounts. The login scheme, registration with SMS
 * codes, password reset (captcha or SMS, then the login-style crypto) and change, user info, nickname,
 * app id, head picture upload, e-mail activation, language, the single-login check, logout, and the
 * system-settings answers (feedback, version check, the free-data page). The change/reset password
 * and mail-activation web pages are served here as well.
 */
public final class AccountApi {
    public static final int CODE_AUTH_EXPIRED = 1220000;
    public static final int CODE_BAD_PARAM = 1220001;
    public static final int CODE_NOT_ACTIVATED = 1220004;
    public static final int CODE_CODE_WRONG = 1220007;
    public static final int CODE_CODE_EXPIRED = 1220008;
    public static final int CODE_NO_PERMISSION = 1220014;
    public static final int CODE_BAD_NICKNAME = 1220018;
    public static final int CODE_LOGIN_BY_OTHER = 1220020;

    /** A login session lasts this long; then the app's requests are answered 1220000 (re-login). */
    static final long SESSION_MILLIS = 7L * 24 * 3600 * 1000;
    /** A checkPassCanReset grant for resetUserPass lasts this long. */
    static final long RESET_MILLIS = 30L * 60 * 1000;

    private static final Pattern NICKNAME = Pattern.compile("[a-zA-Z0-9\\u4e00-\\u9fa5]{1,20}");
    private static final Pattern OLIVE_ID = Pattern.compile("[a-zA-Z0-9]{1,15}");
    private static final Pattern PASSWORD = Pattern.compile("[a-zA-Z0-9]{6,20}");
    private static final Pattern CAPTCHA_COOKIE = Pattern.compile("captcha=([0-9a-f]+)");

    private static final Map<StandInServer, AccountApi> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<StandInServer, AccountApi>());

    private final State state;
    private final Crypto crypto = new Crypto();

    /** Session end by openId, set at login. */
    private final Map<String, Long> sessionEnds = new ConcurrentHashMap<>();
    /** The deviceKey header of each user's latest login, by openId. */
    private final Map<String, String> loginDevices = new ConcurrentHashMap<>();
    /** Captcha text by the cookie value handed out with its picture. */
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    /** Accounts allowed to reset their password (checkPassCanReset passed), to the grant's end. */
    private final Map<String, Long> resetGrants = new ConcurrentHashMap<>();
    /** Web page tickets: change/reset password pages and mail links. */
    private final Map<String, Ticket> tickets = new ConcurrentHashMap<>();
    /** Uploaded head pictures by file name. */
    private final Map<String, byte[]> headerPics = new ConcurrentHashMap<>();
    private int headerPicCount;

    /** Password-reset mails sent: address to the reset link in the last one. */
    public final Map<String, String> resetMails = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** Activation mails sent: address to the activation link in the last one (addresses also in state.mailsSent). */
    public final Map<String, String> activationMails = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** Feedback received: content, osInfo, phoneType, appVersion, user (yiXinId or null), time. */
    public final List<JSONObject> feedback = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Notes and release time of the version the server announces (state.appVersion). */
    public volatile String releaseNotes = "1. Smoother live view\n2. Faster camera list\n3. Fixes";
    public volatile long releaseTime = 1765929600000L;

    private static final class Ticket {
        final String kind;
        final State.User user;

        Ticket(String kind, State.User user) {
            this.kind = kind;
            this.user = user;
        }
    }

    private AccountApi(State state) {
        this.state = state;
    }

    /** The account part of a running stand-in (for the start and the tests). */
    public static AccountApi of(StandInServer server) {
        return BY_SERVER.get(server);
    }

    static void register(StandInServer server) {
        AccountApi api = new AccountApi(server.state);
        BY_SERVER.put(server, api);
        seed(server.state);
        server.route("/yiXinApp/user/getEncryptData", req -> api.encryptData());
        server.route("/yiXinApp/user/login", api::login);
        server.route("/yiXinApp/user/yiXinValid", api::valid);
        server.route("/yiXinApp/user/sendVerifyCode", api::sendVerifyCode);
        server.route("/yiXinApp/user/register", api::register);
        server.route("/yiXinApp/user/getAppUserInfo", api::userInfo);
        server.route("/yiXinApp/user/loginOut", api::logout);
        server.route("/yiXinApp/user/getImgVerifyCode", req -> api.captchaPicture());
        server.route("/yiXinApp/user/checkPassCanReset", api::checkPassCanReset);
        server.route("/yiXinApp/user/resetUserPass", api::resetUserPass);
        server.route("/yiXinApp/user/updateUserNickName", api::updateNickName);
        server.route("/yiXinApp/user/changeOliveId", api::changeOliveId);
        server.route("/yiXinApp/user/changeUserPass", api::changeUserPass);
        server.route("/yiXinApp/user/addOrUpdateHeaderPic", api::uploadHeaderPic);
        server.route("/yiXinApp/user/headerPic", api::headerPic);
        server.route("/yiXinApp/user/getYixinChangeWeb", api::changeWeb);
        server.route("/yiXinApp/user/getYixinResetWeb", api::resetWeb);
        server.route("/yiXinApp/user/sendActiveMail", api::sendActiveMail);
        server.route("/yiXinApp/user/checkLoginPermission", api::checkLoginPermission);
        server.route("/yiXinApp/user/changeLanguage", api::changeLanguage);
        server.route("/yiXinApp/user/feedback", api::feedback);
        server.route("/yiXinApp/user/checkAppVersion", api::checkAppVersion);
        server.route("/yiXinApp/user/checkUserCanFree", api::checkUserCanFree);
        server.route("/yiXinApp/web/changePassword", api::changePasswordPage);
        server.route("/yiXinApp/web/resetPassword", api::resetPasswordPage);
        server.route("/yiXinApp/web/activateMail", api::activateMailPage);
    }

    /** A mail account whose address is not verified yet (password as the other seeded accounts). */
    static void seed(State s) {
        if (s.user("new@mail.example", null) == null) {
            s.addUser("new@mail.example", null, Crypto.md5(Seed.PASSWORD));
        }
    }

    // ---- what the tests and the start read or arrange -------------------------------------------

    /** The text of the captcha picture handed out with this cookie (a Cookie header or its value). */
    public String captchaFor(String cookie) {
        Matcher m = CAPTCHA_COOKIE.matcher(cookie == null ? "" : cookie);
        return m.find() ? captchas.get(m.group(1)) : null;
    }

    /** Ends the user's session now: the next request of the app is answered 1220000. */
    public void expireSession(State.User u) {
        sessionEnds.put(u.openId, 0L);
    }

    /** The account logs in on another phone: this phone's next single-login check is answered 1220020. */
    public void signInElsewhere(State.User u) {
        loginDevices.put(u.openId, "other-" + state.hex(8));
    }

    // ---- login scheme ----------------------------------------------------------------------------

    private JSONObject encryptData() {
        String token = state.hex(16);
        String nonce = state.hex(8);
        state.nonceByToken.put(token, nonce);
        JSONObject result = new JSONObject();
        result.put("nonce", nonce);
        result.put("modulus", crypto.modulusHex());
        result.put("pubKey", crypto.exponentHex());
        result.put("loginToken", token);
        return reply(result);
    }

    /** The MD5 of the password the request carries, checked against the nonce of its login token. */
    private String sentPassword(Req req) throws ApiError {
        return sentPassword(req, "userPass");
    }

    /** The MD5 of the password in the given field (login-style crypto with the request's clientNonce). */
    private String sentPassword(Req req, String field) throws ApiError {
        String nonce = state.nonceByToken.get(req.param("loginToken"));
        if (nonce == null) {
            throw new ApiError(State.CODE_NONCE_STALE, "login token unknown or expired");
        }
        String md5 = crypto.passwordMd5(nonce, req.required(field), req.required("clientNonce"));
        if (md5 == null) {
            throw new ApiError(State.CODE_NONCE_STALE, "password does not decrypt");
        }
        return md5;
    }

    private JSONObject login(Req req) throws ApiError {
        String md5 = sentPassword(req);
        State.User u = state.user(req.required("userName"), req.param("phoneArea"));
        if (u == null) {
            throw new ApiError(State.CODE_USER_NOT_EXIST, "account does not exist");
        }
        if (!u.md5Password.equals(md5)) {
            throw new ApiError(State.CODE_WRONG_PASSWORD, "wrong password");
        }
        JSONObject result = new JSONObject();
        result.put("openId", u.openId);
        result.put("platform", "1");
        result.put("pushToken", state.hex(8));
        result.put("pushNonce", state.hex(4));
        result.put("pushExpire", String.valueOf(System.currentTimeMillis() + 86400000L));
        result.put("isFirstLogin", u.firstLoginDone ? "0" : "1");
        result.put("yiXinId", u.yiXinId);
        u.firstLoginDone = true;
        u.loggedIn = true;
        sessionEnds.put(u.openId, System.currentTimeMillis() + SESSION_MILLIS);
        String device = req.headers.get("devicekey");
        if (device != null) {
            loginDevices.put(u.openId, device);
        } else {
            loginDevices.remove(u.openId);
        }
        return reply(result);
    }

    /** The user of the userKey header, whose session must still run. */
    private State.User sessionUser(Req req) throws ApiError {
        State.User u = req.requireUser();
        Long end = sessionEnds.get(u.openId);
        if (end != null && System.currentTimeMillis() > end) {
            throw new ApiError(CODE_AUTH_EXPIRED, "session expired");
        }
        return u;
    }

    /** The account named by userName/phoneArea, else the user of the userKey header. */
    private State.User namedUser(Req req) throws ApiError {
        String name = req.param("userName");
        State.User u = name != null && !name.isEmpty() ? state.user(name, req.param("phoneArea")) : req.user;
        if (u == null) {
            throw new ApiError(State.CODE_USER_NOT_EXIST, "account does not exist");
        }
        return u;
    }

    /** result true: the name is free (no such account). */
    private JSONObject valid(Req req) throws ApiError {
        return reply(state.user(req.required("userName"), req.param("phoneArea")) == null);
    }

    private JSONObject sendVerifyCode(Req req) throws ApiError {
        String name = req.required("userName");
        sendSms(name, req.param("phoneArea"));
        return reply(null);
    }

    /** "Sends" a new verify code to the account by SMS: it is kept (and printed) for the user to read. */
    private void sendSms(String name, String area) {
        String code = state.digits(6);
        state.verifyCodes.put(State.accountKey(name, area), code);
        System.out.println("[stand-in] SMS to +" + area + " " + name + ": verify code " + code);
    }

    private JSONObject register(Req req) throws ApiError {
        String name = req.required("userName");
        String area = req.param("phoneArea");
        if (state.user(name, area) != null) {
            throw new ApiError(State.CODE_USER_EXISTS, "account exists");
        }
        // decrypted first: a stale login token (1220016) is retried by the app and must not use up the code
        String md5 = sentPassword(req);
        if (area != null) {
            checkSmsCode(name, area, req.param("verifyCode"));
        }
        State.User u = state.addUser(name, area, md5);
        u.language = req.param("language") != null ? req.param("language") : u.language;
        if (u.phoneArea == null) {
            sendActivationMail(req, u);
        }
        return reply(null);
    }

    private JSONObject userInfo(Req req) throws ApiError {
        State.User u = sessionUser(req);
        JSONObject result = new JSONObject();
        result.put("nickName", u.nickName);
        result.put("oliveId", u.oliveId);
        result.put("uid", u.yiXinId);
        result.put("isUserd", u.phoneArea == null && !u.mailActivated ? 1 : 0);
        result.put("headerPicUrl", u.headerPicUrl);
        result.put("appVersion", state.appVersion);
        result.put("buyUrl", "http://service.example/src/html/buy.html");
        return reply(result);
    }

    private JSONObject logout(Req req) {
        if (req.user != null) {
            req.user.loggedIn = false;
            sessionEnds.remove(req.user.openId);
            loginDevices.remove(req.user.openId);
        }
        return reply(null);
    }

    /** Answered when the phone returns to the foreground: 1220020 when the account has since logged in elsewhere. */
    private JSONObject checkLoginPermission(Req req) throws ApiError {
        State.User u = namedUser(req);
        String device = req.headers.get("devicekey");
        String latest = loginDevices.get(u.openId);
        if (device != null && latest != null && !latest.equals(device)) {
            throw new ApiError(CODE_LOGIN_BY_OTHER, "logged in on another device");
        }
        return reply(null);
    }

    private JSONObject changeLanguage(Req req) throws ApiError {
        State.User u = namedUser(req);
        String language = req.required("language");
        if (!"zh".equals(language) && !"en".equals(language)) {
            throw new ApiError(CODE_BAD_PARAM, "language must be zh or en");
        }
        u.language = language;
        return reply(null);
    }

    // ---- password reset ----------------------------------------------------------------------------

    /** The captcha picture for the mail reset: four digits, its text kept under the cookie it sets. */
    private Raw captchaPicture() {
        String id = state.hex(12);
        String text = state.digits(4);
        captchas.put(id, text);
        Raw raw = new Raw(200, "image/png", digitsPicture(text));
        raw.headers.put("Set-Cookie", "captcha=" + id + "; Path=/");
        return raw;
    }

    /**
     * By mail: the captcha of the Cookie header must match; an activated account gets a reset mail.
     * By phone (phoneArea given): the SMS code must match; the account may then resetUserPass.
     */
    private JSONObject checkPassCanReset(Req req) throws ApiError {
        String name = req.required("userName");
        String area = req.param("phoneArea");
        String code = req.required("verifyCode");
        if (area == null || area.isEmpty()) {
            String cookie = req.headers.get("cookie");
            Matcher m = CAPTCHA_COOKIE.matcher(cookie == null ? "" : cookie);
            String expected = m.find() ? captchas.remove(m.group(1)) : null;
            if (expected == null) {
                throw new ApiError(CODE_CODE_EXPIRED, "captcha expired");
            }
            if (!expected.equals(code)) {
                throw new ApiError(CODE_CODE_WRONG, "wrong captcha");
            }
            State.User u = state.user(name, null);
            if (u == null) {
                throw new ApiError(State.CODE_USER_NOT_EXIST, "account does not exist");
            }
            if (!u.mailActivated) {
                throw new ApiError(CODE_NOT_ACTIVATED, "account not activated");
            }
            String link = pageUrl(req, "/yiXinApp/web/resetPassword", newTicket("reset", u));
            resetMails.put(u.userName, link);
            System.out.println("[stand-in] mail to " + u.userName + ": reset your password at " + link);
            return reply(null);
        }
        State.User u = state.user(name, area);
        if (u == null) {
            throw new ApiError(State.CODE_USER_NOT_EXIST, "account does not exist");
        }
        checkSmsCode(name, area, code);
        resetGrants.put(State.accountKey(name, area), System.currentTimeMillis() + RESET_MILLIS);
        return reply(null);
    }

    private void checkSmsCode(String name, String area, String code) throws ApiError {
        String key = State.accountKey(name, area);
        String sent = state.verifyCodes.get(key);
        if (sent == null) {
            throw new ApiError(CODE_CODE_EXPIRED, "no verify code sent");
        }
        if (!sent.equals(code)) {
            throw new ApiError(CODE_CODE_WRONG, "wrong verify code");
        }
        state.verifyCodes.remove(key);
    }

    /** The new password of an account that passed checkPassCanReset (once, within the grant's time). */
    private JSONObject resetUserPass(Req req) throws ApiError {
        String name = req.required("userName");
        String area = req.param("phoneArea");
        State.User u = state.user(name, area);
        if (u == null) {
            throw new ApiError(State.CODE_USER_NOT_EXIST, "account does not exist");
        }
        String key = State.accountKey(name, area);
        Long until = resetGrants.get(key);
        if (until == null || System.currentTimeMillis() > until) {
            resetGrants.remove(key);
            throw new ApiError(CODE_NO_PERMISSION, "verify the account first");
        }
        u.md5Password = sentPassword(req);
        resetGrants.remove(key);
        return reply(null);
    }

    // ---- profile -----------------------------------------------------------------------------------

    private JSONObject updateNickName(Req req) throws ApiError {
        State.User u = sessionUser(req);
        String nick = req.required("nickName");
        if (!NICKNAME.matcher(nick).matches()) {
            throw new ApiError(CODE_BAD_NICKNAME, "nickname not allowed");
        }
        u.nickName = nick;
        return reply(null);
    }

    /** The app id may be chosen once (while it is still the uid) and must be free. */
    private JSONObject changeOliveId(Req req) throws ApiError {
        State.User u = sessionUser(req);
        String id = req.required("oliveId");
        if (!OLIVE_ID.matcher(id).matches()) {
            throw new ApiError(CODE_BAD_PARAM, "id must be 1-15 letters or digits");
        }
        if (!u.yiXinId.equals(u.oliveId)) {
            throw new ApiError(CODE_NO_PERMISSION, "id already changed");
        }
        synchronized (state) {
            for (State.User other : state.usersByAccount.values()) {
                if (other != u && (id.equalsIgnoreCase(other.oliveId) || id.equals(other.yiXinId))) {
                    throw new ApiError(State.CODE_USER_EXISTS, "id taken");
                }
            }
            u.oliveId = id;
        }
        return reply(null);
    }

    /** userPass (new) and oldPass come with the same clientNonce; oldPass must be the current password. */
    private JSONObject changeUserPass(Req req) throws ApiError {
        State.User u = sessionUser(req);
        String md5New = sentPassword(req, "userPass");
        String md5Old = sentPassword(req, "oldPass");
        if (!u.md5Password.equals(md5Old)) {
            throw new ApiError(State.CODE_WRONG_PASSWORD, "wrong old password");
        }
        u.md5Password = md5New;
        return reply(null);
    }

    /** Multipart: text parts userName, phoneArea; the picture in part headerPic. */
    private JSONObject uploadHeaderPic(Req req) throws ApiError {
        State.User u = sessionUser(req);
        Map<String, byte[]> parts = multipart(req);
        byte[] pic = parts.get("headerPic");
        if (pic == null || pic.length == 0) {
            throw new ApiError(CODE_BAD_PARAM, "missing headerPic");
        }
        String name;
        synchronized (this) {
            name = u.yiXinId + "-" + (++headerPicCount) + ".jpg";
        }
        headerPics.put(name, pic);
        u.headerPicUrl = pageUrl(req, "/yiXinApp/user/headerPic", null) + "?name=" + name;
        return reply(null);
    }

    private Object headerPic(Req req) {
        byte[] pic = headerPics.get(String.valueOf(req.query.get("name")));
        if (pic == null) {
            return new Raw(404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
        }
        boolean png = pic.length > 3 && pic[0] == (byte) 0x89 && pic[1] == 'P';
        return new Raw(200, png ? "image/png" : "image/jpeg", pic);
    }

    // ---- e-mail activation ---------------------------------------------------------------------------

    private JSONObject sendActiveMail(Req req) throws ApiError {
        State.User u = state.user(req.required("userName"), null);
        if (u == null) {
            throw new ApiError(State.CODE_USER_NOT_EXIST, "account does not exist");
        }
        if (!u.mailActivated) {
            sendActivationMail(req, u);
        }
        return reply(null);
    }

    private void sendActivationMail(Req req, State.User u) {
        String link = pageUrl(req, "/yiXinApp/web/activateMail", newTicket("activate", u));
        activationMails.put(u.userName, link);
        synchronized (state.mailsSent) {
            state.mailsSent.add(u.userName);
        }
        System.out.println("[stand-in] mail to " + u.userName + ": activate your account at " + link);
    }

    private Raw activateMailPage(Req req) {
        Ticket t = tickets.remove(String.valueOf(req.query.get("ticket")));
        if (t == null || !"activate".equals(t.kind)) {
            return page(404, "Link expired", "<p>This activation link is no longer valid.</p>");
        }
        t.user.mailActivated = true;
        return page(200, "Account activated", "<p>" + esc(t.user.userName) + " is now activated.</p>");
    }

    // ---- password web pages --------------------------------------------------------------------------

    /** result: the URL of the change-password page for the signed-in user. */
    private JSONObject changeWeb(Req req) throws ApiError {
        State.User u = sessionUser(req);
        return reply(pageUrl(req, "/yiXinApp/web/changePassword", newTicket("change", u)));
    }

    /** result: the URL of the reset-password page (account, SMS code, new password). */
    private JSONObject resetWeb(Req req) {
        return reply(pageUrl(req, "/yiXinApp/web/resetPassword", null));
    }

    /** GET: the form; POST (form-encoded oldPass, newPass, newPass2): changes it, then navigates to web:modifyPswOk. */
    private Raw changePasswordPage(Req req) {
        String ticketId = String.valueOf(req.query.get("ticket"));
        Ticket t = tickets.get(ticketId);
        if (t == null || !"change".equals(t.kind)) {
            return page(404, "Link expired", "<p>Open the page from the app again.</p>");
        }
        String error = null;
        if ("POST".equals(req.method)) {
            Map<String, String> f = form(req.bytes);
            String newPass = f.get("newPass");
            if (!Crypto.md5(String.valueOf(f.get("oldPass"))).equals(t.user.md5Password)) {
                error = "The current password is wrong.";
            } else if (newPass == null || !PASSWORD.matcher(newPass).matches()) {
                error = "Use 6-20 letters or digits.";
            } else if (!newPass.equals(f.get("newPass2"))) {
                error = "The two new passwords differ.";
            } else {
                t.user.md5Password = Crypto.md5(newPass);
                tickets.remove(ticketId);
                return signalPage("Password changed", "web:modifyPswOk");
            }
        }
        return page(200, "Change password", (error != null ? "<p class=\"error\">" + esc(error) + "</p>" : "")
                + "<form method=\"post\" action=\"?ticket=" + ticketId + "\">"
                + "<p>Account: " + esc(t.user.userName) + "</p>"
                + "<p><input type=\"password\" name=\"oldPass\" placeholder=\"Current password\"></p>"
                + "<p><input type=\"password\" name=\"newPass\" placeholder=\"New password\"></p>"
                + "<p><input type=\"password\" name=\"newPass2\" placeholder=\"New password again\"></p>"
                + "<p><button type=\"submit\">Change</button></p></form>");
    }

    /**
     * With a mail ticket: new password only. Without: phoneArea, userName and the SMS code (action=sendCode
     * sends one), then the new password. Success navigates to web:resetPswOk.
     */
    private Raw resetPasswordPage(Req req) {
        String ticketId = req.query.get("ticket");
        Ticket t = ticketId != null ? tickets.get(ticketId) : null;
        if (ticketId != null && (t == null || !"reset".equals(t.kind))) {
            return page(404, "Link expired", "<p>Ask for a new reset mail in the app.</p>");
        }
        String error = null;
        String info = null;
        Map<String, String> f = "POST".equals(req.method) ? form(req.bytes) : new LinkedHashMap<String, String>();
        if ("POST".equals(req.method)) {
            State.User u = t != null ? t.user : state.user(String.valueOf(f.get("userName")), f.get("phoneArea"));
            String newPass = f.get("newPass");
            if (u == null) {
                error = "No such account.";
            } else if (t == null && "sendCode".equals(f.get("action"))) {
                sendSms(u.userName, u.phoneArea);
                info = "A code was sent.";
            } else if (newPass == null || !PASSWORD.matcher(newPass).matches()) {
                error = "Use 6-20 letters or digits.";
            } else if (!newPass.equals(f.get("newPass2"))) {
                error = "The two new passwords differ.";
            } else {
                if (t == null) {
                    try {
                        checkSmsCode(u.userName, u.phoneArea, String.valueOf(f.get("verifyCode")));
                    } catch (ApiError e) {
                        error = "The code is wrong or expired.";
                    }
                }
                if (error == null) {
                    u.md5Password = Crypto.md5(newPass);
                    if (t != null) {
                        tickets.remove(ticketId);
                    }
                    return signalPage("Password reset", "web:resetPswOk");
                }
            }
        }
        String action = t != null ? "?ticket=" + ticketId : "";
        StringBuilder body = new StringBuilder();
        if (error != null) {
            body.append("<p class=\"error\">").append(esc(error)).append("</p>");
        }
        if (info != null) {
            body.append("<p>").append(esc(info)).append("</p>");
        }
        body.append("<form method=\"post\" action=\"").append(action).append("\">");
        if (t != null) {
            body.append("<p>Account: ").append(esc(t.user.userName)).append("</p>");
        } else {
            body.append("<p><input name=\"phoneArea\" value=\"").append(esc(val(f, "phoneArea", "86"))).append("\"> ")
                    .append("<input name=\"userName\" placeholder=\"Phone number\" value=\"").append(esc(val(f, "userName", "")))
                    .append("\"> <button name=\"action\" value=\"sendCode\">Send code</button></p>")
                    .append("<p><input name=\"verifyCode\" placeholder=\"SMS code\"></p>");
        }
        body.append("<p><input type=\"password\" name=\"newPass\" placeholder=\"New password\"></p>")
                .append("<p><input type=\"password\" name=\"newPass2\" placeholder=\"New password again\"></p>")
                .append("<p><button name=\"action\" value=\"reset\">Reset</button></p></form>");
        return page(200, "Reset password", body.toString());
    }

    // ---- system settings ---------------------------------------------------------------------------

    private JSONObject feedback(Req req) throws ApiError {
        String content = req.required("content");
        JSONObject entry = new JSONObject();
        entry.put("content", content);
        entry.put("osInfo", req.param("osInfo"));
        entry.put("phoneType", req.param("phoneType"));
        entry.put("appVersion", req.param("appVersion"));
        entry.put("user", req.user != null ? req.user.yiXinId : null);
        entry.put("time", System.currentTimeMillis());
        feedback.add(entry);
        return reply(null);
    }

    /** The version the server announces, its release time, notes and the APK to download; no result when it announces none. */
    private JSONObject checkAppVersion(Req req) {
        String version = state.appVersion;
        if (version == null) {
            return reply(null);
        }
        JSONObject result = new JSONObject();
        result.put("VERSION", version);
        result.put("UPDATE_TIME", releaseTime);
        result.put("DOWNLOAD_URL", pageUrl(req, GlobalApi.apkPath(version), null));
        result.put("CONTENT", releaseNotes);
        return reply(result);
    }

    /**
     * The free-data page (HTML, read raw by the app). Phone accounts of area 86 may use free data and
     * get the links web:freeFlowOn / web:freeFlowOff; others are told they cannot.
     */
    private Raw checkUserCanFree(Req req) {
        State.User u = req.user;
        if (u == null) {
            return page(200, "Free data", "<p>Log in to check the free data offer.</p>");
        }
        if (!"86".equals(u.phoneArea)) {
            return page(200, "Free data", "<p>The free data offer is for mobile numbers of +86 only.</p>");
        }
        return page(200, "Free data", "<p>+" + esc(u.phoneArea) + " " + esc(u.userName)
                + " may watch live video without using mobile data.</p>"
                + "<p><a id=\"on\" href=\"web:freeFlowOn\">Turn free data on</a></p>"
                + "<p><a id=\"off\" href=\"web:freeFlowOff\">Turn free data off</a></p>");
    }

    // ---- helpers -----------------------------------------------------------------------------------

    private String newTicket(String kind, State.User u) {
        String id = state.hex(12);
        tickets.put(id, new Ticket(kind, u));
        return id;
    }

    /** An absolute URL on the host the request came to (the app's server host). */
    static String pageUrl(Req req, String path, String ticket) {
        String host = req.host != null && !req.host.isEmpty() ? req.host : "api.example";
        return "http://" + host + path + (ticket != null ? "?ticket=" + ticket : "");
    }

    private static Raw page(int status, String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
        return new Raw(status, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A page that tells the app it is done by navigating to its pseudo-URL (a link as well, without script). */
    private static Raw signalPage(String title, String signal) {
        return page(200, title, "<p><a id=\"done\" href=\"" + signal + "\">OK</a></p>"
                + "<script>window.location.href='" + signal + "';</script>");
    }

    private static String val(Map<String, String> f, String key, String def) {
        String v = f.get(key);
        return v != null ? v : def;
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A form-encoded body. */
    static Map<String, String> form(byte[] bytes) {
        Map<String, String> out = new LinkedHashMap<>();
        String text = new String(bytes, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return out;
        }
        for (String kv : text.split("&")) {
            int i = kv.indexOf('=');
            try {
                if (i > 0) {
                    out.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                } else if (!kv.isEmpty()) {
                    out.put(URLDecoder.decode(kv, "UTF-8"), "");
                }
            } catch (Exception e) {
                // a malformed pair is skipped
            }
        }
        return out;
    }

    /** The parts of a multipart/form-data body by name (text parts as their UTF-8 bytes). */
    static Map<String, byte[]> multipart(Req req) throws ApiError {
        byte[] b = req.bytes;
        String boundary = null;
        String type = req.headers.get("content-type");
        if (type != null && type.contains("boundary=")) {
            boundary = type.substring(type.indexOf("boundary=") + 9);
            int semi = boundary.indexOf(';');
            boundary = (semi >= 0 ? boundary.substring(0, semi) : boundary).trim().replace("\"", "");
        }
        if (boundary == null && b.length > 2 && b[0] == '-' && b[1] == '-') {
            int eol = indexOf(b, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (eol > 2) {
                boundary = new String(b, 2, eol - 2, StandardCharsets.ISO_8859_1);
            }
        }
        if (boundary == null) {
            throw new ApiError(CODE_BAD_PARAM, "not a multipart body");
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(b, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(b, crlf2, start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (m.find()) {
                int from = headEnd + 4;
                int to = Math.max(from, next - 2);
                byte[] content = new byte[to - from];
                System.arraycopy(b, from, content, 0, content.length);
                parts.put(m.group(1), content);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Digits drawn as seven-segment figures, dark on light (no fonts needed). */
    static byte[] digitsPicture(String digits) {
        // segments a..g of 0-9
        int[] masks = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
        int cw = 24;
        int ch = 40;
        BufferedImage img = new BufferedImage(cw * digits.length() + 8, ch + 8, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(0xee, 0xee, 0xe0));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(new java.awt.Color(0x20, 0x30, 0x60));
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(i) - '0';
            if (d < 0 || d > 9) {
                continue;
            }
            int x = 4 + i * cw + 3;
            int y = 4 + 2;
            int w = cw - 8;
            int h = (ch - 4) / 2;
            int t = 3;
            int mask = masks[d];
            if ((mask & 0x01) != 0) g.fillRect(x, y, w, t);
            if ((mask & 0x02) != 0) g.fillRect(x + w - t, y, t, h);
            if ((mask & 0x04) != 0) g.fillRect(x + w - t, y + h, t, h);
            if ((mask & 0x08) != 0) g.fillRect(x, y + 2 * h - t, w, t);
            if ((mask & 0x10) != 0) g.fillRect(x, y + h, t, h);
            if ((mask & 0x20) != 0) g.fillRect(x, y, t, h);
            if ((mask & 0x40) != 0) g.fillRect(x, y + h - t / 2, w, t);
        }
        g.dispose();
        return StandInServer.png(img);
    }

    static JSONObject reply(Object result) {
        JSONObject json = new JSONObject();
        json.put("code", State.CODE_OK);
        json.put("msg", "ok");
        if (result != null) {
            json.put("result", result);
        }
        return json;
    }
}
