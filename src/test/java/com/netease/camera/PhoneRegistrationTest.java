package com.netease.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.loginRegister.activity.login.LoginTelActivity;
import com.netease.camera.loginRegister.activity.register.RegisterTelActivity;
import com.netease.camera.loginRegister.activity.register.RegisterTelSuccessActivity;
import com.netease.camera.start.AppDriver;
import com.netease.camera.start.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registering a phone account with the code the server sends, then its empty camera list and its account. */
@RunWith(RobolectricTestRunner.class)
public class PhoneRegistrationTest extends AppTestBase {

    @Test
    public void registerByPhoneThenSeeOwnEmptyListAndAccount() {
        TabHomeActivity home = startApp();
        selectTab(home, 3);
        app.click(home, R.id.fragment_not_login_jump_to_login_or_register_btn);
        LoginTelActivity login = app.waitFor(LoginTelActivity.class, 2000);
        app.click(login, R.id.tel_login_register_textView);
        RegisterTelActivity register = app.waitFor(RegisterTelActivity.class, 2000);

        app.type(register, R.id.telRegister_telNumber_editText, "13900000077");
        app.click(register, R.id.telRegister_verifyCode_Button);
        // The verify code is requested asynchronously, so the test polls the server state for up
        // to 5000 ms until a code for this number and country code "86" is recorded.
        assertTrue(app.pumpUntil(5000, () -> server.state.lastVerifyCode("13900000077", "86") != null));
        // The code is typed exactly as the server stored it, which is what the register screen
        // sends back for checking.
        app.type(register, R.id.telRegister_verifyCode_editText, server.state.lastVerifyCode("13900000077", "86"));
        app.type(register, R.id.telRegister_password_editText, "pass1234");
        app.click(register, R.id.telRegister_register_button);

        // Registration involves more server round trips than login, so it gets a longer 8000 ms
        // wait.
        RegisterTelSuccessActivity success = app.waitFor(RegisterTelSuccessActivity.class, 8000);
        // The user must exist on the server side as well, not only on the success screen.
        assertNotNull(server.state.user("13900000077", "86"));
        app.click(success, R.id.telRegisterSuccess_success_button);
        TabHomeActivity home2 = app.waitFor(TabHomeActivity.class, 3000);
        app.pump(1500);
        // A new account should land on page 0 (the camera list), unlike the logged-out start on
        // page 2.
        assertEquals(0, ((ViewPager) home2.findViewById(R.id.home_viewpager)).getCurrentItem());
        // The empty refresh layout being shown means the new account has no cameras.
        assertTrue(AppDriver.visibleTexts(home2).toString(), home2.findViewById(R.id.home_emptyrefreshlayout).isShown());
        selectTab(home2, 3);
        // The number is checked against the joined text, so it may appear inside a longer label.
        assertTrue(AppDriver.visibleTexts(home2).toString(),
                app.pumpUntil(3000, () -> AppDriver.visibleTexts(home2).toString().contains("13900000077")));
    }
}
