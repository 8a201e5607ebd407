/*
 * Uses AccountApi on the server to move a user's session to another device and the
 * CONNECTIVITY_ACTION broadcast to set off the app's single-login check, then waits for the login
 * screen and its kicked-out message. The language test makes the server's record differ from the
 * app's language and starts the app again with the saved account, polling until the home has
 * written the app's language back.
 */
package com.netease.camera.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import com.netease.camera.R;
import com.netease.camera.account.AccountTestBase;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.util.LanguageUtil;
import com.netease.camera.loginRegister.activity.login.LoginTelActivity;
import com.netease.camera.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.AccountApi;
import standin.server.State;

/** The single-login check on a network change (and on return, see SessionTest) and the language sync at the home's start. */
@RunWith(RobolectricTestRunner.class)
public class SingleLoginTest extends AccountTestBase {

    @Test
    public void aNetworkChangeAfterALoginElsewhereLogsOut() {
        State.User u = newPhoneUser();
        startLoggedIn(u);
        // still this phone's login: the check passes
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.pump(1000);
        // The session is still valid after the check.
        assertTrue(GlobalSessionManager.getInstance().isLogined());

        // From here the server treats another device as this user's login, so the next check
        // fails.
        AccountApi.of(server).signInElsewhere(u);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        LoginTelActivity login = app.waitFor(LoginTelActivity.class, 5000);
        // The message is accepted with the number as "+86 number" or as the bare number, whichever
        // the screen fills in.
        String kicked = String.format(login.getString(R.string.login_byOthers), "+86 " + u.userName);
        String kickedPlain = String.format(login.getString(R.string.login_byOthers), u.userName);
        assertTrue(AppDriver.visibleTexts(login).toString(), app.pumpUntil(2000,
                () -> AppDriver.visibleTexts(login).contains(kicked) || AppDriver.visibleTexts(login).contains(kickedPlain)));
        assertFalse(GlobalSessionManager.getInstance().isLogined());
    }

    @Test
    public void theHomeTellsTheServerTheAppLanguage() {
        State.User u = newPhoneUser();
        TabHomeActivity home = startLoggedIn(u);
        String lang = LanguageUtil.getLanguage();
        // Set to the other of zh and en so the update shows: with app language zh the server holds
        // en until the home sends zh.
        u.language = "zh".equals(lang) ? "en" : "zh";
        // the user leaves the app (Back twice on the one home) and starts it again with the saved account: the home sends its language
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A new start with the saved account, during which the home sends its language.
        startApp();
        assertTrue(app.pumpUntil(3000, () -> lang.equals(u.language)));
        // The value must stay the app's language once the poll has seen it.
        assertEquals(lang, u.language);
    }
}
