/*
 * Drives the app through Robolectric with AppDriver. It opens the phone login from the "me" tab
 * and first enters a wrong password, expecting the error dialog while the login screen stays in
 * front. It then enters "abc123" and expects the screen to finish and the home screen to show the
 * account and its camera.
 */
package com.netease.camera;

import static org.junit.Assert.assertTrue;

import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.loginRegister.activity.login.LoginTelActivity;
import com.netease.camera.start.AppDriver;
import com.netease.camera.start.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Phone login: a wrong password shows the app's dialog and stays; the right one lands on the cameras tab. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Test
    public void wrongThenRightPassword() {
        TabHomeActivity home = startApp();
        selectTab(home, 3);
        app.click(home, R.id.fragment_not_login_jump_to_login_or_register_btn);
        // waitFor gives the login activity up to 2000 ms to appear.
        LoginTelActivity login = app.waitFor(LoginTelActivity.class, 2000);
        app.type(login, R.id.tel_login_telNumber_editText, "13800000001");
        app.type(login, R.id.tel_login_password_editText, "wrong99");
        app.click(login, R.id.tel_login_login_button);
        String wrong = login.getString(R.string.error_code_1220005);
        // The error text is looked up from the app's own resources, so the check holds in any
        // locale.
        assertTrue(app.pumpUntil(5000, () -> AppDriver.visibleTexts(login).contains(wrong)));
        assertTrue(app.current() instanceof LoginTelActivity);

        app.type(login, R.id.tel_login_password_editText, "abc123");
        app.click(login, R.id.tel_login_login_button);
        // The login screen finishing is the only sign of a successful login that the test relies
        // on.
        assertTrue(app.pumpUntil(5000, login::isFinishing));
        app.followStarts();
        app.pump(1000);
        TabHomeActivity shown = (TabHomeActivity) app.current();
        // Passing the visible texts as the message shows what was on screen if the check fails.
        assertTrue(AppDriver.visibleTexts(shown).toString(), AppDriver.visibleTexts(shown).contains("+86 13800000001"));
        selectTab(shown, 0);
        // Tab 0 lists the account's cameras, which load asynchronously, so the test polls for up
        // to 3000 ms.
        assertTrue(AppDriver.visibleTexts(shown).toString(), app.pumpUntil(3000, () -> AppDriver.visibleTexts(shown).contains("Harbour view")));
    }
}
