/*
 * Feeds URLs straight to OliveUrlUtils.handleUrlJump from the home screen and checks where the app
 * goes, plus the web screens reached from registration and the personal center. follow wraps the
 * call with pumps and app.followStarts and returns whatever screen is current, and tab reads the
 * home's ViewPager page. Camera links need devices in the server state, so tests add them with
 * owners and shares before logging in. Outside links are checked through the activity starts
 * Robolectric records after the leave-the-app dialog's yes is clicked. The last test clears a
 * device's owner behind the app's back and follows a refresh to the gone dialog.
 */
package com.netease.camera.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.netease.camera.R;
import com.netease.camera.account.AccountTestBase;
import com.netease.camera.cameraRelated.personalCamera.activity.PersonalCameraActivity;
import com.netease.camera.cameraRelated.publicCamera.activity.PublicCameraActivity;
import com.netease.camera.cameraRelated.shareCamera.activity.ShareCameraActivity;
import com.netease.camera.global.activity.BuyCameraWebActivity;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.global.activity.WebActivity;
import com.netease.camera.global.manager.OliveUrlUtils;
import com.netease.camera.global.view.refresh.BGARefreshLayout;
import com.netease.camera.loginRegister.activity.login.LoginTelActivity;
import com.netease.camera.loginRegister.activity.register.RegisterTelActivity;
import com.netease.camera.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.GlobalApi;
import standin.server.State;

/**
 * Links as a scanned code or a square banner hands them to OliveUrlUtils.handleUrlJump: in-app links
 * select the square or open a camera, other links leave the app after asking; and the web pages.
 */
@RunWith(RobolectricTestRunner.class)
public class LinksTest extends AccountTestBase {
    /** The in-app link host the stand-in announces (getSquareLink). */
    private static final String HOST = "http://m.camera.example";

    /**
     * Pumps before and after following the started activities so both the jump's work and the new
     * screen get to run; the cast assumes the link ends on a home screen.
     */
    private TabHomeActivity follow(TabHomeActivity from, String url) {
        OliveUrlUtils.handleUrlJump(url, from);
        app.pump(300);
        app.followStarts();
        app.pump(300);
        return (TabHomeActivity) app.current();
    }

    /**
     * The page the home shows; the square links are expected to land on page 2.
     */
    private static int tab(TabHomeActivity home) {
        return ((ViewPager) home.findViewById(R.id.home_viewpager)).getCurrentItem();
    }

    @Test
    public void squareListAndChannelLinksSelectTheSquareAndOpenThePublicCamera() {
        // A camera owned by a fresh user with publicFlag set, so the channel link further down has
        // a device to open.
        server.state.addDevice("20000001", "Lake live", newPhoneUser()).publicFlag = 1;
        TabHomeActivity home = startApp();
        selectTab(home, 0);
        // The same square link also works from the home without a login.
        assertEquals(2, tab(follow(home, HOST + "/live/public/square")));
        TabHomeActivity list = follow(home, HOST + "/live/public/list?menuId=12");
        assertEquals(2, tab(list));
        // the one home (singleTask) gets the link and its square shows the asked tag
        assertTrue(list == home && app.alive(TabHomeActivity.class) == 1);
        // The selected tag tab's custom view holds the title; within 3 s it must show the tag that
        // menuId=12 asks for.
        TabLayout tags = (TabLayout) list.findViewById(R.id.live_square_title_tl);
        assertTrue(app.pumpUntil(3000, () -> "萌宠".equals(((TextView) tags.getTabAt(tags.getSelectedTabPosition()).getCustomView()
                .findViewById(R.id.live_square_tablayout_title_tv)).getText().toString())));
        OliveUrlUtils.handleUrlJump(HOST + "/live/public/channel?id=20000001", list);
        PublicCameraActivity camera = app.waitFor(PublicCameraActivity.class, 3000);
        // The channel link passes its id through as the deviceId extra.
        assertEquals("20000001", camera.getIntent().getStringExtra("deviceId"));
    }

    @Test
    public void privateCameraLinkOpensOwnOrSharedCamera() {
        // Two users: the owner's own Porch and the guest's Garden shared with the owner (records
        // viewable, voice off), so one login covers both kinds of private link.
        State.User owner = newPhoneUser();
        State.User guest = newPhoneUser();
        server.state.addDevice("LNK00001", "Porch", owner);
        JSONObject perms = new JSONObject();
        perms.put("canViewRecord", true);
        perms.put("canSendVoice", false);
        server.state.addDevice("LNK00002", "Garden", guest).sharedWith.put(owner.yiXinId, perms);
        TabHomeActivity home = startLoggedIn(owner);
        // The same link form picks the screen by the device's relation to the logged-in user: an
        // own camera opens the personal screen.
        OliveUrlUtils.handleUrlJump(HOST + "/private/camera?id=LNK00001", home);
        app.pump(300);
        app.followStarts();
        PersonalCameraActivity own = app.waitFor(PersonalCameraActivity.class, 5000);
        // The extras are matched as one string because only the id's presence matters, not the key
        // it sits under.
        assertTrue(own.getIntent().getExtras().toString().contains("LNK00001"));
        own.finish();
        OliveUrlUtils.handleUrlJump(HOST + "/private/camera?id=LNK00002", home);
        app.pump(300);
        app.followStarts();
        // A camera shared with the user opens the shared camera screen instead.
        ShareCameraActivity shared = app.waitFor(ShareCameraActivity.class, 5000);
        assertTrue(shared.getIntent().getExtras().toString().contains("LNK00002"));
    }

    @Test
    public void outsideLinksAskThenOpenTheBrowser() {
        TabHomeActivity home = startApp();
        OliveUrlUtils.handleUrlJump("http://www.example.org/news", home);
        app.pump(200);
        // Yes on the leave-the-app dialog; the VIEW intent is only started after this click.
        app.clickText(home, home.getString(R.string.dialog_yes));
        // The recorded start carries the link unchanged as its data.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.example.org/news", view.getDataString());

        // a page on the app's own host that is no in-app link: the server's redirect names the address
        OliveUrlUtils.handleUrlJump(HOST + "/about/team.html", home);
        // The server's redirect endpoint must see this address before the dialog is looked for;
        // then 300 ms are pumped so the dialog shows.
        assertTrue(app.pumpUntil(3000, () -> GlobalApi.of(server).redirects.contains(HOST + "/about/team.html")));
        app.pump(300);
        app.clickText(home, home.getString(R.string.dialog_yes));
        // The address the redirect names is what opens in the browser.
        assertEquals(HOST + "/about/team.html", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /** Turning the phone while the leave-the-app question shows closes it; the link asks again and leaves. */
    @Test
    public void outsideLinkQuestionClosesOnRotation() {
        TabHomeActivity home = startApp();
        OliveUrlUtils.handleUrlJump("http://www.example.org/news", home);
        app.pump(200);
        assertTrue(AppDriver.visibleTexts(home).contains(home.getString(R.string.jump_out_of_app_msg)));
        // rotate returns the recreated home, so the reference is replaced; the dialog of the old
        // instance does not come back on the new one.
        home = (TabHomeActivity) app.rotate(home);
        assertFalse(AppDriver.visibleTexts(home).contains(home.getString(R.string.jump_out_of_app_msg)));
        // The new home handles the same link and asks again.
        OliveUrlUtils.handleUrlJump("http://www.example.org/news", home);
        app.pump(200);
        app.clickText(home, home.getString(R.string.dialog_yes));
        assertEquals("http://www.example.org/news", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void webPagesLoadAndTheBuyPageFollowsTheRedirect() {
        TabHomeActivity home = startApp();
        LoginTelActivity login = openLogin(home);
        app.click(login, R.id.tel_login_register_textView);
        RegisterTelActivity register = app.waitFor(RegisterTelActivity.class, 2000);
        TextView privacy = (TextView) register.findViewById(R.id.telRegister_privacy_TextView);
        // The first clickable span in the privacy text is taken as the service agreement link.
        ClickableSpan[] links = ((Spanned) privacy.getText()).getSpans(0, privacy.getText().length(), ClickableSpan.class);
        links[0].onClick(privacy);
        WebActivity web = app.waitFor(WebActivity.class, 2000);
        // Robolectric's WebView shadow records the last URL loaded instead of rendering it.
        assertEquals("http://service.example/src/html/serviceagreement.html", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // Finished in reverse order of opening, then pumped so the home resumes before the me tab
        // is chosen.
        web.finish();
        register.finish();
        login.finish();

        app.pump(200);
        selectTab(home, 3);
        // The buy link is on the personal center shown to users who are not logged in.
        app.click(home, R.id.not_logined_personalcenter_buy_tv);
        BuyCameraWebActivity buy = app.waitFor(BuyCameraWebActivity.class, 2000);
        WebView page = (WebView) buy.findViewById(R.id.webView);
        // The buy page ends on the goods page of the link host, and the server must have recorded
        // that redirect.
        assertTrue(app.pumpUntil(3000, () -> (HOST + "/goods.html").equals(shadowOf(page).getLastLoadedUrl())));
        assertTrue(GlobalApi.of(server).redirects.contains(HOST + "/goods.html"));
    }

    @Test
    public void aCameraRemovedWhileWatchedShowsTheGoneDialogAndReturnsToTheList() {
        State.User owner = newPhoneUser();
        // Kept so its owner can be cleared while its screen is open.
        State.Device attic = server.state.addDevice("LNK00003", "Attic", owner);
        TabHomeActivity home = startLoggedIn(owner);
        OliveUrlUtils.handleUrlJump(HOST + "/private/camera?id=LNK00003", home);
        app.pump(300);
        app.followStarts();
        PersonalCameraActivity camera = app.waitFor(PersonalCameraActivity.class, 5000);
        // the camera is reset and so leaves the account; the user pulls to refresh
        attic.owner = null;
        ((BGARefreshLayout) camera.findViewById(R.id.personcamera_refreshlayout)).beginRefreshing();
        // The expected detail text is the app's string for this error code, compared with the
        // latest alert dialog's detail view.
        String gone = camera.getString(R.string.error_code_1220028);
        assertTrue(app.pumpUntil(3000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && gone.equals(((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.normalalert_detail_txv)).getText().toString())));
        // Confirm must close the camera screen and leave the home as the current screen.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.normalalert_confim_txv).performClick();
        app.pump(500);
        assertTrue(camera.isFinishing());
        assertTrue(String.valueOf(app.current()), app.current() instanceof TabHomeActivity);
    }
}
