/*
 * Drives the app through two mail-account flows against the test server: logging in on the mail
 * screen reached from the phone login, and registering a new mail account. openMailLogin walks
 * from the home screen's tab 3 through the phone login to the mail login, and openRegister
 * continues from there to the register screen, so every test starts from a fresh app. Assertions
 * read both the screen (toasts, visible texts, tagged dialogs) and the server's own records, such
 * as stored users, sent activation mails and their links. count tallies the mails sent to an
 * address, so a test can check exactly how many requests reached the server.
 */
package com.netease.camera.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.loginRegister.activity.login.LoginMailActivity;
import com.netease.camera.loginRegister.activity.login.LoginTelActivity;
import com.netease.camera.loginRegister.activity.register.RegisterMailActivity;
import com.netease.camera.loginRegister.activity.register.RegisterMailSuccessActivity;
import com.netease.camera.start.AppDriver;
import com.netease.camera.start.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.AccountApi;

/** Mail accounts: logging in from the phone login's mail link, and registering by mail. */
@RunWith(RobolectricTestRunner.class)
public class MailAccountTest extends AppTestBase {

    /**
     * Each step waits up to 2000 ms for the next screen; tab 3 is where the button leading to the
     * login is shown while logged out.
     */
    private LoginMailActivity openMailLogin() {
        TabHomeActivity home = startApp();
        selectTab(home, 3);
        app.click(home, R.id.fragment_not_login_jump_to_login_or_register_btn);
        LoginTelActivity tel = app.waitFor(LoginTelActivity.class, 2000);
        app.click(tel, R.id.tel_login_userMailToLogin_layout);
        return app.waitFor(LoginMailActivity.class, 2000);
    }

    /** Types as a user does: the field gets the focus, so leaving it runs the screen's checks. */
    private void typeFocused(Activity a, int id, String text) {
        TextView v = (TextView) a.findViewById(id);
        // Focus is requested before the text is set, so the change happens in a focused field.
        v.requestFocus();
        v.setText(text);
    }

    /**
     * Looks the dialog up by tag in the support fragment manager, so it finds only support-library
     * dialogs, and the cast needs a FragmentActivity.
     */
    private static boolean dialogShown(Activity a, String tag) {
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    @Test
    public void mailLoginChecksThenWrongThenRightPassword() {
        LoginMailActivity login = openMailLogin();
        // A single space counts as an empty address: the expected toast is the null-address error,
        // not the format error.
        app.type(login, R.id.mail_login_username_editText, " ");
        app.type(login, R.id.mail_login_password_editText, "abc123");
        app.click(login, R.id.mail_login_login_button);
        assertTrue(ShadowToast.showedToast(login.getString(R.string.email_address_null_error)));
        // With text but no @ sign, the address fails the format check instead.
        app.type(login, R.id.mail_login_username_editText, "demo.mail.example");
        app.click(login, R.id.mail_login_login_button);
        assertTrue(ShadowToast.showedToast(login.getString(R.string.Invalid_Email)));

        // A well-formed address the server already has, with a wrong password: the server's error
        // text for it must appear on screen within 5000 ms.
        app.type(login, R.id.mail_login_username_editText, "demo@mail.example");
        app.type(login, R.id.mail_login_password_editText, "wrong99");
        app.click(login, R.id.mail_login_login_button);
        String wrong = login.getString(R.string.error_code_1220005);
        assertTrue(app.pumpUntil(5000, () -> AppDriver.visibleTexts(login).contains(wrong)));

        app.type(login, R.id.mail_login_password_editText, "abc123");
        app.click(login, R.id.mail_login_login_button);
        // A correct password finishes the login screen; followStarts then runs the activities it
        // started, and after a 500 ms pump the current screen is the home.
        assertTrue(app.pumpUntil(5000, login::isFinishing));
        app.followStarts();
        app.pump(500);
        TabHomeActivity home = (TabHomeActivity) app.current();
        selectTab(home, 3);
        // The visible texts are the failure message, so a failed wait shows what the tab displayed
        // instead of the address.
        assertTrue(AppDriver.visibleTexts(home).toString(),
                app.pumpUntil(3000, () -> AppDriver.visibleTexts(home).contains("demo@mail.example")));
    }

    @Test
    public void registerByMailResendThenHomeAndExistingAccount() {
        RegisterMailActivity register = openRegister();
        // typeFocused is used rather than type, so the screen's focus checks run on each field
        // before registering.
        typeFocused(register, R.id.mailRegister_email_editText, "fresh@mail.example");
        typeFocused(register, R.id.mailRegister_password_editText, "pass1234");
        app.click(register, R.id.mailRegister_register_button);
        RegisterMailSuccessActivity success = app.waitFor(RegisterMailSuccessActivity.class, 8000);
        // The server must hold the new user, looked up with a null area code.
        assertNotNull(server.state.user("fresh@mail.example", null));
        assertTrue(AppDriver.visibleTexts(success).toString().contains("fresh@mail.example"));
        // Counts mails before the resend, so the wait below needs exactly one more, for example 1
        // before and 2 after, whatever registering itself sent.
        int sent = count("fresh@mail.example");
        String firstLink = AccountApi.of(server).activationMails.get("fresh@mail.example");
        app.click(success, R.id.mailRegisterSuccess_mailResend);
        assertTrue(app.pumpUntil(3000, () -> count("fresh@mail.example") == sent + 1));
        // The resend must replace the stored activation link with a different one, not mail the
        // same link again.
        assertTrue(!firstLink.equals(AccountApi.of(server).activationMails.get("fresh@mail.example")));
        assertTrue(ShadowToast.showedToast(success.getString(R.string.send_active_email_success)));
        app.click(success, R.id.mailRegisterSuccess_success_button);
        // the one home shows tab 0, with nothing behind it
        TabHomeActivity home = app.waitFor(TabHomeActivity.class, 3000);
        assertEquals(0, home.mViewPager.getCurrentItem());
        assertEquals(1, app.alive(Activity.class));
    }

    @Test
    public void registerAnExistingMailShowsTheAccountExistsDialog() {
        RegisterMailActivity register = openRegister();
        typeFocused(register, R.id.mailRegister_email_editText, "demo@mail.example");
        typeFocused(register, R.id.mailRegister_password_editText, "pass1234");
        app.click(register, R.id.mailRegister_register_button);
        // The refusal shows as the dialog tagged userNameExistErrorDialog, and the app must stay
        // on the register screen.
        assertTrue(app.pumpUntil(5000, () -> dialogShown(register, "userNameExistErrorDialog")));
        assertTrue(app.current() instanceof RegisterMailActivity);
    }

    @Test
    public void enterOnAHardwareKeyboardRegistersOnce() {
        RegisterMailActivity register = openRegister();
        typeFocused(register, R.id.mailRegister_email_editText, "enter@mail.example");
        typeFocused(register, R.id.mailRegister_password_editText, "pass1234");
        // Here Enter in the password field, not the button, starts registering.
        TextView password = (TextView) register.findViewById(R.id.mailRegister_password_editText);
        // Both the down and the up event are sent, as a hardware key does; if each started a
        // request, the count below would reach 2, and the second would meet an existing account
        // and show the dialog.
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        app.waitFor(RegisterMailSuccessActivity.class, 8000);
        // The extra 1000 ms gives a late second request time to reach the server before counting.
        app.pump(1000);
        assertEquals(1, count("enter@mail.example"));
        assertFalse(dialogShown(register, "userNameExistErrorDialog"));
    }

    private RegisterMailActivity openRegister() {
        // The register link lives on the mail login, so that screen is opened first.
        LoginMailActivity login = openMailLogin();
        app.click(login, R.id.mail_login_register_textView);
        return app.waitFor(RegisterMailActivity.class, 2000);
    }

    private int count(String mail) {
        // Holds the list's lock while iterating, so a writer that locks the same list cannot
        // change it mid-loop; for mails [a, b, a] and mail a it returns 2.
        synchronized (server.state.mailsSent) {
            int n = 0;
            for (String m : server.state.mailsSent) {
                n += m.equals(mail) ? 1 : 0;
            }
            return n;
        }
    }
}
