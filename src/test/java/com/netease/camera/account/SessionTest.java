/*
 * Covers logging out and recovery from a session the server ended, on the personal centre tab of a
 * user from newPhoneUser. Results are checked both in the app, through GlobalSessionManager and
 * the home's views, and in the server's user record.
 */
package com.netease.camera.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.camera.R;
import com.netease.camera.accountCenter.activity.ModifyNickNameActivity;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.AccountApi;
import standin.server.State;

/** Logging out, and the silent re-login when the session ends (a login elsewhere: KickedOutTest). */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends AccountTestBase {

    @Test
    public void logOutShowsTheLoggedOutTab() {
        State.User u = newPhoneUser();
        TabHomeActivity home = startLoggedIn(u);
        app.click(home, R.id.personalcenter_logout_button);
        app.clickText(home, home.getString(R.string.personalcenter_logoutaskdialog_confirm_btntxt));
        // findViewById may return null until the logged-out button is in place, so the wait checks
        // for null before isShown.
        assertTrue(app.pumpUntil(3000, () -> home.findViewById(R.id.fragment_not_login_jump_to_login_or_register_btn) != null
                && home.findViewById(R.id.fragment_not_login_jump_to_login_or_register_btn).isShown()));
        assertFalse(GlobalSessionManager.getInstance().isLogined());
        // The server learns of the logout asynchronously, so its loggedIn flag is awaited rather
        // than read once.
        assertTrue(app.pumpUntil(3000, () -> !u.loggedIn));
    }

    @Test
    public void questionsCloseWhenThePhoneTurnsAndLogOutIsAskedAgain() {
        State.User u = newPhoneUser();
        TabHomeActivity home = startLoggedIn(u);
        app.click(home, R.id.personalcenter_logout_button);
        String confirm = home.getString(R.string.personalcenter_logoutaskdialog_confirm_btntxt);
        // the location notice showing beside it closes too, not rebuilt as an unknown error
        assertTrue(AppDriver.visibleTexts(home).contains(home.getString(R.string.adddevice_locationerror_title)));
        // rotate hands back a new TabHomeActivity, and every check after it runs on that instance.
        TabHomeActivity turned = (TabHomeActivity) app.rotate(home);
        // Neither the logout question nor an unknown-error dialog may be rebuilt on the turned
        // screen.
        assertFalse(AppDriver.visibleTexts(turned).contains(confirm));
        assertFalse(AppDriver.visibleTexts(turned).contains(turned.getString(R.string.dialog_unknow_error)));
        // The question is asked again on the new instance, and its confirm still logs out.
        app.click(turned, R.id.personalcenter_logout_button);
        app.clickText(turned, confirm);
        assertTrue(app.pumpUntil(3000, () -> !u.loggedIn));
    }

    @Test
    public void anEndedSessionLogsInAgainSilentlyAndTheRequestGoesThrough() {
        State.User u = newPhoneUser();
        TabHomeActivity home = startLoggedIn(u);
        // The server ends the session without telling the app, so the next request meets an ended
        // session.
        AccountApi.of(server).expireSession(u);
        app.click(home, R.id.personalcenter_nickname_keyvalueitem);
        ModifyNickNameActivity edit = app.waitFor(ModifyNickNameActivity.class, 2000);
        app.type(edit, R.id.modifynickname_nickname_edittext, "Max9");
        edit.getCustomRightText().performClick();
        app.pump(200);
        // The save still succeeds, the server holds the new nickname, and the app remains logged
        // in.
        assertTrue(app.pumpUntil(5000, edit::isFinishing));
        assertEquals("Max9", u.nickName);
        app.returnResult(home, edit);
        assertTrue(AppDriver.visibleTexts(home).contains("Max9"));
        assertTrue(GlobalSessionManager.getInstance().isLogined());
    }
}
