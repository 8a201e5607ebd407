package com.netease.camera.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.camera.R;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.loginRegister.activity.login.LoginTelActivity;
import com.netease.camera.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.AccountApi;
import standin.server.State;

/**
 * The account logs in on another phone; back in the app (foreground check) this phone is logged out.
 * Alone in its class: the app's foreground watcher is registered once per process, on the first application.
 */
@RunWith(RobolectricTestRunner.class)
public class KickedOutTest extends AccountTestBase {

    @Test
    public void loggedInElsewhereThenBackToTheAppShowsTheLoginWithTheKickedOutDialog() {
        State.User u = newPhoneUser();
        startLoggedIn(u);
        AccountApi.of(server).signInElsewhere(u);
        app.leaveAndReturn();
        LoginTelActivity login = app.waitFor(LoginTelActivity.class, 5000);
        String kicked = String.format(login.getString(R.string.login_byOthers), "+86 " + u.userName);
        String kickedPlain = String.format(login.getString(R.string.login_byOthers), u.userName);
        assertTrue(AppDriver.visibleTexts(login).toString(), app.pumpUntil(2000,
                () -> AppDriver.visibleTexts(login).contains(kicked) || AppDriver.visibleTexts(login).contains(kickedPlain)));
        assertFalse(GlobalSessionManager.getInstance().isLogined());
    }
}
