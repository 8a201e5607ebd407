package standin.server;

import com.alibaba.fastjson.JSONObject;

import standin.server.StandInServer.ApiError;
import standin.server.StandInServer.Req;

/** Accounts: the login scheme, registration with SMS codes, user info and logout. */
final class AccountApi {
    private final State state;
    private final Crypto crypto = new Crypto();

    private AccountApi(State state) {
        this.state = state;
    }

    static void register(StandInServer server) {
        AccountApi api = new AccountApi(server.state);
        server.route("/yiXinApp/user/getEncryptData", req -> api.encryptData());
        server.route("/yiXinApp/user/login", api::login);
        server.route("/yiXinApp/user/yiXinValid", api::valid);
        server.route("/yiXinApp/user/sendVerifyCode", api::sendVerifyCode);
        server.route("/yiXinApp/user/register", api::register);
        server.route("/yiXinApp/user/getAppUserInfo", api::userInfo);
        server.route("/yiXinApp/user/loginOut", api::logout);
    }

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
        String nonce = state.nonceByToken.get(req.param("loginToken"));
        if (nonce == null) {
            throw new ApiError(State.CODE_NONCE_STALE, "login token unknown or expired");
        }
        String md5 = crypto.passwordMd5(nonce, req.required("userPass"), req.required("clientNonce"));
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
        return reply(result);
    }

    /** result true: the name is free (no such account). */
    private JSONObject valid(Req req) throws ApiError {
        return reply(state.user(req.required("userName"), req.param("phoneArea")) == null);
    }

    private JSONObject sendVerifyCode(Req req) throws ApiError {
        String name = req.required("userName");
        String area = req.param("phoneArea");
        String code = state.digits(6);
        state.verifyCodes.put(State.accountKey(name, area), code);
        System.out.println("[stand-in] SMS to +" + area + " " + name + ": verify code " + code);
        return reply(null);
    }

    private JSONObject register(Req req) throws ApiError {
        String name = req.required("userName");
        String area = req.param("phoneArea");
        if (state.user(name, area) != null) {
            throw new ApiError(State.CODE_USER_EXISTS, "account exists");
        }
        if (area != null) {
            String sent = state.verifyCodes.get(State.accountKey(name, area));
            if (sent == null || !sent.equals(req.param("verifyCode"))) {
                throw new ApiError(State.CODE_VERIFY_CODE_WRONG, "wrong verify code");
            }
            state.verifyCodes.remove(State.accountKey(name, area));
        }
        String md5 = sentPassword(req);
        State.User u = state.addUser(name, area, md5);
        u.language = req.param("language") != null ? req.param("language") : u.language;
        return reply(null);
    }

    private JSONObject userInfo(Req req) throws ApiError {
        State.User u = req.requireUser();
        JSONObject result = new JSONObject();
        result.put("nickName", u.nickName);
        result.put("oliveId", u.oliveId);
        result.put("uid", u.yiXinId);
        result.put("isUserd", u.phoneArea == null && !u.mailActivated ? 1 : 0);
        result.put("headerPicUrl", u.headerPicUrl);
        result.put("appVersion", state.appVersion);
        result.put("buyUrl", "http://shop.example/buy.html");
        return reply(result);
    }

    private JSONObject logout(Req req) {
        if (req.user != null) {
            req.user.loggedIn = false;
        }
        return reply(null);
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
