/*
 * Drives the settings screens through the `app` driver against a test server whose state the tests
 * read and change. The areas covered are language switching, sending feedback, the version check,
 * the about page, the free-data page and opening a pushed message. Most tests log a new phone user
 * in with startLoggedIn, open settings through openSettings, then pump until the server state or
 * the screen shows the expected result. Tests that depend on the latest version set
 * server.state.appVersion themselves, and one restores 2.4.0 in a finally block so its change does
 * not outlast it.
 */
package com.netease.camera.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;

import com.netease.camera.R;
import com.netease.camera.accountCenter.activity.OliveMessageDetailActivity;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.pushNotification.receiver.MessageBroadcastReceiver;
import com.netease.camera.pushNotification.receiver.NotificationReceiver;
import com.netease.camera.start.AppDriver;
import com.netease.camera.systemSetting.activity.AboutAPKInfoActivity;
import com.netease.camera.systemSetting.activity.AboutOlivecamActivity;
import com.netease.camera.systemSetting.activity.FeedbackActivity;
import com.netease.camera.systemSetting.activity.LanguageSettingActivity;
import com.netease.camera.systemSetting.activity.NewVersionUpdateActivity;
import com.netease.camera.systemSetting.activity.SystemSettingActivity;
import com.netease.camera.systemSetting.activity.TelecomFree3GActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

import standin.server.AccountApi;
import standin.server.State;

/** The system settings reached from the personal centre, the about page, and a pushed message's page. */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingsTest extends AccountTestBase {

    /**
     * Taps the settings row of the personal centre on the given home screen and waits up to 2000
     * ms for the settings activity it starts.
     */
    private SystemSettingActivity openSettings(TabHomeActivity home) {
        app.click(home, R.id.personalcenter_systemsetting_redPointitem);
        return app.waitFor(SystemSettingActivity.class, 2000);
    }

    /**
     * Reads a string resource as it reads in the given locale without touching the running app's
     * configuration. It copies the current configuration, sets only the locale on the copy and
     * reads through a configuration context built from it. The assertions can then compare against
     * the translated resource instead of a hard-coded text.
     */
    private static String inLanguage(int id, Locale locale) {
        Configuration c = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        c.setLocale(locale);
        return RuntimeEnvironment.getApplication().createConfigurationContext(c).getString(id);
    }

    /**
     * Opens the language screen, taps the given row and saves through the menu item, then pumps
     * 300 ms. Saving must finish both the language screen and the settings screen under it, so
     * callers then wait for a new home activity.
     */
    private void chooseLanguage(SystemSettingActivity settings, int row) {
        app.click(settings, R.id.systemsetting_language_layout);
        LanguageSettingActivity lang = app.waitFor(LanguageSettingActivity.class, 2000);
        app.click(lang, row);
        lang.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        app.pump(300);
        assertTrue(lang.isFinishing() && settings.isFinishing());
    }

    @Test
    public void switchLanguageToEnglishAndBack() {
        State.User u = newPhoneUser();
        TabHomeActivity home = startLoggedIn(u);
        chooseLanguage(openSettings(home), R.id.languagesetting_english_layout);
        // The chosen language is stored on the server's user record, so the test polls up to 3000
        // ms until the save request has reached it.
        assertTrue(app.pumpUntil(3000, () -> "en".equals(u.language)));
        // A new home activity is awaited because chooseLanguage finished the earlier screens. Tab
        // 0 must then show the English word Camera, and tab 3 holds the settings row that
        // openSettings taps.
        TabHomeActivity shown = app.waitFor(TabHomeActivity.class, 2000);
        selectTab(shown, 0);
        assertTrue(AppDriver.visibleTexts(shown).toString(), AppDriver.visibleTexts(shown).contains("Camera"));
        selectTab(shown, 3);
        // The expected English logout text comes from resources, so the check follows the
        // translation file rather than a literal.
        String logoutEn = inLanguage(R.string.personalcenter_logout, Locale.ENGLISH);
        SystemSettingActivity english = openSettings(shown);
        assertTrue(AppDriver.visibleTexts(english).toString(), AppDriver.visibleTexts(english).contains(logoutEn));

        // Switching back also finishes both screens, so settings are opened again from the next
        // home activity.
        chooseLanguage(english, R.id.languagesetting_chinese_layout);
        assertTrue(app.pumpUntil(3000, () -> "zh".equals(u.language)));
        SystemSettingActivity chinese = openSettings(app.waitFor(TabHomeActivity.class, 2000));
        assertTrue(AppDriver.visibleTexts(chinese).contains(inLanguage(R.string.personalcenter_logout, Locale.SIMPLIFIED_CHINESE)));
    }

    @Test
    public void feedbackIsSentAndEmptyFeedbackCannotBe() {
        State.User u = newPhoneUser();
        SystemSettingActivity settings = openSettings(startLoggedIn(u));
        app.click(settings, R.id.systemsetting_feedback_layout);
        FeedbackActivity feedback = app.waitFor(FeedbackActivity.class, 2000);
        // The send button is disabled while the text is empty and is enabled by typing; this is
        // how empty feedback is refused.
        assertFalse(feedback.findViewById(R.id.feedback_send_button).isEnabled());
        app.type(feedback, R.id.feedback_edt, "The night view is too dark");
        assertTrue(feedback.findViewById(R.id.feedback_send_button).isEnabled());
        app.click(feedback, R.id.feedback_send_button);
        // Sending finishes the feedback screen once done. returnResult then hands its result to
        // the settings activity, which shows the success toast.
        assertTrue(app.pumpUntil(3000, feedback::isFinishing));
        app.returnResult(settings, feedback);
        assertTrue(ShadowToast.showedToast(settings.getString(R.string.feedback_succeed)));
        // The server stores each feedback as a JSON object. Index 0 is this test's only entry,
        // holding the typed content and the sender's yiXinId.
        assertEquals("The night view is too dark", AccountApi.of(server).feedback.get(0).getString("content"));
        assertEquals(u.yiXinId, AccountApi.of(server).feedback.get(0).getString("user"));
    }

    @Test
    public void aNewerVersionShowsItsNotes() {
        // The server's latest version 2.4.0 is newer than the installed 2.3.0 that the about page
        // shows, so the red point and the V2.4.0 label are expected.
        server.state.appVersion = "2.4.0";
        TabHomeActivity home = startLoggedIn(newPhoneUser());
        // the me tab keeps its red point across the login
        assertEquals(View.VISIBLE, ((TabLayout) home.findViewById(R.id.home_tab_layout)).getTabAt(3).getCustomView()
                .findViewById(R.id.home_tablayout_red_point_iv).getVisibility());
        SystemSettingActivity settings = openSettings(home);
        assertTrue(AppDriver.visibleTexts(settings).contains("V2.4.0"));
        app.click(settings, R.id.systemsetting_new_version_update_layout);
        NewVersionUpdateActivity update = app.waitFor(NewVersionUpdateActivity.class, 2000);
        // The release notes are loaded after the update screen opens, so the test polls for
        // AccountApi's releaseNotes text before checking the version label.
        assertTrue(app.pumpUntil(3000, () -> AppDriver.visibleTexts(update).contains(AccountApi.of(server).releaseNotes)));
        assertTrue(AppDriver.visibleTexts(update).contains("V2.4.0"));
    }

    @Test
    public void theInstalledVersionIsShownAsLatest() {
        // With the server's version equal to the installed 2.3.0, the row shows the no-new-version
        // text instead of a version label.
        server.state.appVersion = "2.3.0";
        SystemSettingActivity again = openSettings(startLoggedIn(newPhoneUser()));
        assertTrue(AppDriver.visibleTexts(again).contains(again.getString(R.string.personalcenter_new_version_update_content_non_new)));
    }

    @Test
    public void anAnswerWithoutAVersionShowsTheRetryTip() {
        SystemSettingActivity settings = openSettings(startLoggedIn(newPhoneUser()));
        // The version is removed only after settings has opened, so the missing version hits the
        // update screen's own request. The finally block puts 2.4.0 back in the shared server
        // state.
        server.state.appVersion = null;
        try {
            app.click(settings, R.id.systemsetting_new_version_update_layout);
            NewVersionUpdateActivity update = app.waitFor(NewVersionUpdateActivity.class, 2000);
            assertTrue(app.pumpUntil(3000, () -> AppDriver.visibleTexts(update).contains("数据加载失败\n点击重新获取数据")));
            // Once the retry text shows, no loading dialog fragment may be left behind.
            assertNull(update.getSupportFragmentManager().findFragmentByTag("LoadingFDialog"));
        } finally {
            server.state.appVersion = "2.4.0";
        }
    }

    @Test
    public void aboutPageAgreementAndFiveTapsOnTheLogo() {
        // This test runs logged out: the about entry it taps belongs to the not-logged-in personal
        // centre on tab 3.
        TabHomeActivity home = startApp();
        selectTab(home, 3);
        app.click(home, R.id.not_logined_personalcenter_about_olive_tv);
        AboutOlivecamActivity about = app.waitFor(AboutOlivecamActivity.class, 2000);
        app.click(about, R.id.aboutolivecam_usage_agreement_layout);
        WebView web = (WebView) about.findViewById(R.id.aboutolivecam_webview);
        assertTrue(web.isShown());
        // The agreement loads inside the about page's own WebView, and the shadow records the last
        // URL it loaded.
        assertEquals("http://service.example/src/html/serviceagreement.html", shadowOf(web).getLastLoadedUrl());
        // Five taps on the logo open the package info screen, which must show the installed
        // version 2.3.0.
        for (int i = 0; i < 5; i++) {
            app.click(about, R.id.aboutolivecam_logo_imageview);
        }
        AboutAPKInfoActivity info = app.waitFor(AboutAPKInfoActivity.class, 2000);
        assertTrue(AppDriver.visibleTexts(info).toString().contains("2.3.0"));
    }

    @Test
    public void telecomFreeDataPageAndItsSwitch() {
        SystemSettingActivity settings = openSettings(startLoggedIn(newPhoneUser()));
        app.click(settings, R.id.systemsetting_telecom_free_3g_layout);
        TelecomFree3GActivity free = app.waitFor(TelecomFree3GActivity.class, 3000);
        WebView web = (WebView) free.findViewById(R.id.telecom_free_3g_webview);
        // The free-data page is loaded as HTML data with a base URL, and that data must contain
        // the web:freeFlowOn link the switch uses.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("web:freeFlowOn"));
        // Calling the WebView client's shouldOverrideUrlLoading directly stands for the page
        // following a link. The on link sets the session's free switch to 1 and the off link sets
        // it back to 0.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "web:freeFlowOn");
        assertEquals(1, GlobalSessionManager.getInstance().getFreeSwitch());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "web:freeFlowOff");
        assertEquals(0, GlobalSessionManager.getInstance().getFreeSwitch());
    }

    @Test
    public void tappingAPushedMessageShowsItsPage() {
        TabHomeActivity home = startApp();
        // The message content is itself JSON and is nested as a string value, so JSON.toJSONString
        // escapes it before it goes into the broadcast's message array.
        String content = "{\"messageType\":\"SYSTEM\",\"messageContent\":{\"content\":\"Spring sale\"},"
                + "\"wapUrl\":\"http://m.camera.example/news/spring.html\"}";
        Intent push = new Intent().putExtra("topic", "broadcast")
                .putExtra("message", "[{\"type\":1,\"message\":{\"content\":" + com.alibaba.fastjson.JSON.toJSONString(content) + "}}]");
        // Calling the broadcast receiver directly posts a notification, and the first one held by
        // the shadow NotificationManager is taken as this push's.
        new MessageBroadcastReceiver().onReceive(home, push);
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // the app is running (its task, as the system reports it); the user taps the notification
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(home, TabHomeActivity.class);
        task.topActivity = task.baseActivity;
        shadowOf((android.app.ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // The receiver gets the intent saved inside the notification's PendingIntent, as a tap
        // would deliver it. It must open the message detail screen, whose WebView loads the
        // message's wapUrl.
        new NotificationReceiver().onReceive(home, shadowOf(n.contentIntent).getSavedIntent());
        OliveMessageDetailActivity detail = app.waitFor(OliveMessageDetailActivity.class, 2000);
        WebView web = (WebView) detail.findViewById(R.id.oliveMessage_content_webView);
        assertEquals("http://m.camera.example/news/spring.html", shadowOf(web).getLastLoadedUrl());
    }
}
