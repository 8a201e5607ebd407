/*
 * Drives the app under Robolectric from the square to a public camera's share sheet and checks
 * what each share channel reports. openPublicCamera starts the app, taps the Mountain lake card
 * and waits until sharing is enabled. shareTo then opens the sheet, taps one channel and hands
 * back the next intent the app started. drain empties Robolectric's queue of started intents
 * before taps, so the intent read afterwards comes from those taps. Three tests check the success
 * toast; the Yixin test checks a log line instead.
 */
package com.netease.camera.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.netease.camera.R;
import com.netease.camera.ThirdPartyShare.SinaWeiboShareActivity;
import com.netease.camera.cameraRelated.publicCamera.activity.PublicCameraActivity;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.start.AppDriver;
import com.netease.camera.start.AppTestBase;
import com.netease.camera.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The share SDKs registered at start carry a public camera's link to WeChat, Yixin, Weibo and QQ. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h1600dp")
public class ThirdPartyShareTest extends AppTestBase {

    /** Square → Mountain lake → share → WeChat friend; the WeChat stand-in answers through WXEntryActivity: success. */
    @Test
    public void weixinFriendShareOfPublicCamera() {
        PublicCameraActivity cam = openPublicCamera();
        Intent wx = shareTo(cam, R.id.share_weixin_friend);
        assertNotNull("WeChat answered nothing", wx);
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        // The reply intent is started as WXEntryActivity, which must then show the success toast
        // and finish itself.
        Activity entry = app.start(wx);
        app.pump(200);
        assertEquals(cam.getString(R.string.share_error_success), ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    /** Share → Yixin friend; the Yixin stand-in (it calls nothing back) receives the webpage request. */
    @Test
    public void yixinFriendShareOfPublicCamera() {
        PublicCameraActivity cam = openPublicCamera();
        shareTo(cam, R.id.share_yixin_friend);
        // Nothing replies on this channel, so the only proof of sending is a log line under that
        // tag that begins with the webpage request text.
        assertTrue(ShadowLog.getLogsForTag("YXApiStandIn").stream().anyMatch(l -> l.msg.startsWith("sent request webpage")));
    }

    /** Share → Weibo opens SinaWeiboShareActivity; the Weibo stand-in answers it: success, and it closes. */
    @Test
    public void weiboShareOfPublicCamera() {
        PublicCameraActivity cam = openPublicCamera();
        Intent weibo = shareTo(cam, R.id.share_sina_weibo);
        assertEquals(SinaWeiboShareActivity.class.getName(), weibo.getComponent().getClassName());
        // setup() takes the activity through create, start and resume with the share intent; the
        // intent it starts next, read below, is the reply that newIntent hands back to this same
        // instance.
        ActivityController<SinaWeiboShareActivity> c = Robolectric.buildActivity(SinaWeiboShareActivity.class, weibo).setup();
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("Weibo answered nothing", answer);
        c.newIntent(answer);
        app.pump(100);
        assertEquals(cam.getString(R.string.share_error_success), ShadowToast.getTextOfLatestToast());
        assertTrue(c.get().isFinishing());
    }

    /** Share → QQ friend; the QQ stand-in answers the app's listener: success. */
    @Test
    public void qqFriendShareOfPublicCamera() {
        PublicCameraActivity cam = openPublicCamera();
        shareTo(cam, R.id.share_QQ_friend);
        // The intent shareTo returns is not needed here, because the reply comes back through a
        // listener; only the latest toast is checked.
        assertEquals(cam.getString(R.string.share_error_success), ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers -----------------------------------------------------------------------------------

    private PublicCameraActivity openPublicCamera() {
        TabHomeActivity home = startApp();
        // The card can only be found once the square lists Mountain lake; the drain after it drops
        // the intents queued during start-up.
        assertTrue(app.pumpUntil(5000, () -> AppDriver.visibleTexts(home).contains("Mountain lake")));
        drain();
        // card returns the parent of the visible name label, and the cover image inside that
        // parent is the tap target.
        card(home.getWindow().getDecorView(), "Mountain lake").findViewById(R.id.live_square_index_page_live_cover_iv).performClick();
        PublicCameraActivity cam = app.waitFor(PublicCameraActivity.class, 3000);
        // shareTo taps this layout next, so it must be enabled before returning.
        assertTrue(app.pumpUntil(4000, () -> cam.findViewById(R.id.publiccamera_share_layout).isEnabled()));
        return cam;
    }

    /** Taps share, then the channel in the sheet; returns the next screen the app (or an SDK) asked for. */
    private Intent shareTo(FragmentActivity cam, int channel) {
        // Emptying the queue first means the intent returned at the end was started by the taps
        // below, not by earlier screens.
        drain();
        app.click(cam, R.id.publiccamera_share_layout);
        app.pump(300);
        // The sheet is a DialogFragment kept under the tag "share Dialog"; the pump above gives it
        // time to be added, and the channel buttons live in its Dialog's views, not in the
        // activity's.
        DialogFragment sheet = (DialogFragment) cam.getSupportFragmentManager().findFragmentByTag("share Dialog");
        assertNotNull("no share sheet", sheet);
        sheet.getDialog().findViewById(channel).performClick();
        app.pump(500);
        // Null when neither the channel nor anything it called started a screen.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The shown square card that holds the camera name. */
    private static android.view.View card(android.view.View v, String name) {
        // A match needs the name label's id, exactly this text and some part on screen;
        // getGlobalVisibleRect is false for a view wholly out of view, so a card scrolled away is
        // skipped.
        if (v.getId() == R.id.live_square_index_page_cam_name_tv && name.contentEquals(((android.widget.TextView) v).getText())
                && v.getGlobalVisibleRect(new android.graphics.Rect())) {
            return (android.view.View) v.getParent();
        }
        // Children are searched depth-first in order, so the first visible match wins; null comes
        // back when no view matches.
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View found = card(((android.view.ViewGroup) v).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void drain() {
        // getNextStartedActivity removes and returns the oldest queued started intent and gives
        // null once the queue is empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop the screens opened so far
        }
    }
}
