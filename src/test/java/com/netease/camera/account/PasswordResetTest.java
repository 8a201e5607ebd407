/*
 * Exercises the phone login's country-code picker and both ways of recovering a forgotten
 * password, against the test server. Each test sets up any account it needs in server.state, opens
 * the phone login from a fresh app and, where a password changes, ends by calling login to confirm
 * which passwords the server now accepts. The mail path reads the captcha answer from the server
 * through the cookie the app keeps in its preferences, so the test can type a known wrong code and
 * then the right one. The phone path reads the SMS code the server recorded, then sets a new
 * password.
 */
package com.netease.camera.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.global.preference.CommonPrefeHelper;
import com.netease.camera.global.util.LanguageUtil;
import com.netease.camera.loginRegister.activity.CountryCodeActivity;
import com.netease.camera.loginRegister.activity.forgotPassword.ForgotPasswordMailActivity;
import com.netease.camera.loginRegister.activity.forgotPassword.ForgotPasswordPhoneAuthActivity;
import com.netease.camera.loginRegister.activity.forgotPassword.ForgotPasswordPhoneResetActivity;
import com.netease.camera.loginRegister.activity.login.LoginMailActivity;
import com.netease.camera.loginRegister.activity.login.LoginTelActivity;
import com.netease.camera.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import standin.server.AccountApi;

/** The country code of the phone login, and finding a forgotten password by mail (captcha) or by phone (SMS). */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest extends AccountTestBase {

    @Test
    public void pickedCountryCodeIsShownAndSent() {
        // The server stores the MD5 of the password, while the app is given the plain "abc123".
        server.state.addUser("51234567", "852", md5("abc123"));
        LoginTelActivity login = openLogin(startApp());
        app.click(login, R.id.tel_login_areaCode_textView);
        CountryCodeActivity countries = app.waitFor(CountryCodeActivity.class, 2000);
        // The country name depends on the app's language: Chinese text when it reports zh, English
        // otherwise.
        String hongKong = "zh".equals(LanguageUtil.getLanguage()) ? "中国香港" : "Hong Kong, China";
        // The list may fill in after the screen opens, so the test waits up to 3000 ms for the
        // name.
        assertTrue(AppDriver.visibleTexts(countries).toString(), app.pumpUntil(3000, () -> AppDriver.visibleTexts(countries).contains(hongKong)));
        app.clickText(countries, hongKong);
        // Picking a country finishes the picker; returnResult then hands its result to the login
        // screen, which shows the code with a plus sign.
        assertTrue(countries.isFinishing());
        app.returnResult(login, countries);
        assertEquals("+852", ((TextView) login.findViewById(R.id.tel_login_areaCode_textView)).getText().toString());
        // Logging in to the 852 account proves the picked code is sent along with the number.
        assertTrue(login(login, "51234567", "abc123"));
    }

    @Test
    public void forgotPasswordByMailWithCaptcha() {
        LoginTelActivity tel = openLogin(startApp());
        app.click(tel, R.id.tel_login_userMailToLogin_layout);
        LoginMailActivity mail = app.waitFor(LoginMailActivity.class, 2000);
        app.click(mail, R.id.mail_login_forgetPassword_textView);
        ForgotPasswordMailActivity forgot = app.waitFor(ForgotPasswordMailActivity.class, 2000);
        ImageView captcha = (ImageView) forgot.findViewById(R.id.forgotpassword_mail_verificationcode_imagebutton);
        // The captcha loads after the screen opens; a BitmapDrawable in the image button marks the
        // picture as arrived.
        assertTrue(app.pumpUntil(3000, () -> captcha.getDrawable() instanceof BitmapDrawable));
        // The cookie saved in preferences is the key the server uses to find the captcha's answer.
        assertNotNull(AccountApi.of(server).captchaFor(CommonPrefeHelper.getImageVerifyCodeCookie(forgot)));

        app.type(forgot, R.id.forgotpassword_mail_mailaddress_edittext, "demo@mail.example");
        String right = AccountApi.of(server).captchaFor(CommonPrefeHelper.getImageVerifyCodeCookie(forgot));
        // Picks a code sure to be wrong: "1111" when the answer is "0000", otherwise "0000".
        app.type(forgot, R.id.forgotpassword_mail_verificationcode_edittext, right.equals("0000") ? "1111" : "0000");
        app.click(forgot, R.id.forgotpassword_mail_submit_button);
        String wrong = forgot.getString(R.string.error_code_1220007);
        assertTrue(AppDriver.visibleTexts(forgot).toString(), app.pumpUntil(3000, () -> AppDriver.visibleTexts(forgot).contains(wrong)));
        // The error is a support-library DialogFragment tagged SubmitDialogError; its confirm
        // button closes it.
        android.support.v4.app.DialogFragment error = (android.support.v4.app.DialogFragment)
                forgot.getSupportFragmentManager().findFragmentByTag("SubmitDialogError");
        error.getDialog().findViewById(R.id.normalalert_confim_txv).performClick();
        // a new picture (and its cookie) replaces the used one
        assertTrue("enabled=" + captcha.isEnabled() + " texts=" + AppDriver.visibleTexts(forgot),
                app.pumpUntil(5000, () -> CommonPrefeHelper.getImageVerifyCodeCookie(forgot) != null));
        // Reads the answer for the new picture's cookie, not the used one.
        String shown = AccountApi.of(server).captchaFor(CommonPrefeHelper.getImageVerifyCodeCookie(forgot));
        app.type(forgot, R.id.forgotpassword_mail_verificationcode_edittext, shown);
        app.click(forgot, R.id.forgotpassword_mail_submit_button);
        // The confirmation text is the format string with the address filled in, compared whole
        // against the visible texts.
        String sent = String.format(forgot.getString(R.string.forgotPassword_mail_resetDialog), "demo@mail.example");
        assertTrue(app.pumpUntil(3000, () -> AppDriver.visibleTexts(forgot).contains(sent)));
        // The server must hold a reset mail for the address.
        assertNotNull(AccountApi.of(server).resetMails.get("demo@mail.example"));
        // Dismissing the confirmation goes back to the mail login.
        app.clickText(forgot, forgot.getString(R.string.forgotPassword_IKown));
        app.waitFor(LoginMailActivity.class, 2000);
    }

    @Test
    public void forgotPasswordByPhoneThenOnlyTheNewPasswordLogsIn() {
        server.state.addUser("13700000005", "86", md5("abc123"));
        LoginTelActivity tel = openLogin(startApp());
        app.click(tel, R.id.tel_login_forgetPassword_textView);
        ForgotPasswordPhoneAuthActivity auth = app.waitFor(ForgotPasswordPhoneAuthActivity.class, 2000);
        app.type(auth, R.id.forgotpassword_phone_auth_phoneNumber_editText, "13700000005");
        app.click(auth, R.id.forgotpassword_phone_auth_send_button);
        // The send button's request reaches the server asynchronously, so the code is read only
        // once the server has recorded it.
        assertTrue(app.pumpUntil(5000, () -> server.state.lastVerifyCode("13700000005", "86") != null));
        app.type(auth, R.id.forgotpassword_phone_auth_vericode_edittext, server.state.lastVerifyCode("13700000005", "86"));
        app.click(auth, R.id.forgotpassword_phone_auth_confirm_button);

        ForgotPasswordPhoneResetActivity reset = app.waitFor(ForgotPasswordPhoneResetActivity.class, 5000);
        // The two new passwords differ on purpose, so the screen must refuse them with a toast.
        typeFocused(reset, R.id.forgotpassword_phone_reset_password1_edittext, "newpass1");
        typeFocused(reset, R.id.forgotpassword_phone_reset_password2_edittext, "newpass2");
        app.click(reset, R.id.forgotpassword_phone_reset_button);
        assertTrue(ShadowToast.showedToast(reset.getString(R.string.forgotpassword_phone_password_not_same)));
        typeFocused(reset, R.id.forgotpassword_phone_reset_password2_edittext, "newpass1");
        app.click(reset, R.id.forgotpassword_phone_reset_button);
        // Once they match, the reset returns to the phone login and the success toast is shown.
        LoginTelActivity again = app.waitFor(LoginTelActivity.class, 5000);
        assertTrue(ShadowToast.showedToast(reset.getString(R.string.forgotpassword_phone_resetSuccess)));

        // The old password must now fail, and only the new one succeed.
        assertTrue(!login(again, "13700000005", "abc123"));
        assertTrue(login(again, "13700000005", "newpass1"));
    }
}
