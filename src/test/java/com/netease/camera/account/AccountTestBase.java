package com.netease.camera.account;

import android.app.Activity;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.loginRegister.activity.login.LoginTelActivity;
import com.netease.camera.start.AppDriver;
import com.netease.camera.start.AppTestBase;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import standin.server.State;

/** The steps the account tests share: a fresh phone account, the login screen from the "me" tab, logging in. */
public abstract class AccountTestBase extends AppTestBase {
    private static int nextPhone = 1;

    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new +86 account on the stand-in with the password "abc123". */
    protected static State.User newPhoneUser() {
        String phone = String.format("1360000%04d", nextPhone++);
        return server.state.addUser(phone, "86", md5("abc123"));
    }

    protected LoginTelActivity openLogin(TabHomeActivity home) {
        selectTab(home, 3);
        app.click(home, R.id.fragment_not_login_jump_to_login_or_register_btn);
        return app.waitFor(LoginTelActivity.class, 2000);
    }

    /** Logs in on the phone screen; true when it closed (logged in), false when the error dialog showed. */
    protected boolean login(LoginTelActivity login, String phone, String password) {
        app.type(login, R.id.tel_login_telNumber_editText, phone);
        app.type(login, R.id.tel_login_password_editText, password);
        app.click(login, R.id.tel_login_login_button);
        String wrong = login.getString(R.string.error_code_1220005);
        app.pumpUntil(5000, () -> login.isFinishing() || AppDriver.visibleTexts(login).contains(wrong));
        return login.isFinishing();
    }

    /** Starts the app, logs the user in and shows the "me" tab with the account's data loaded. */
    protected TabHomeActivity startLoggedIn(State.User u) {
        TabHomeActivity home = startApp();
        if (!login(openLogin(home), u.userName, "abc123")) {
            throw new AssertionError("login failed");
        }
        app.followStarts();
        app.pump(300);
        TabHomeActivity shown = (TabHomeActivity) app.current();
        selectTab(shown, 3);
        app.pumpUntil(3000, () -> AppDriver.visibleTexts(shown).contains(u.nickName));
        return shown;
    }

    /** Types as a user does: the field gets the focus, so leaving it runs the screen's checks. */
    protected void typeFocused(Activity a, int id, String text) {
        TextView v = (TextView) a.findViewById(id);
        v.requestFocus();
        v.setText(text);
    }
}
