/*
 * Checks the flow census screen and two linked pages under Robolectric, using the login and camera
 * helpers of SettingsTestBase. Expected totals come from DeviceSettingApi.flow over ranges in
 * seconds built from midnight. waitTotal polls until the visible total view shows that number as
 * text. The date pickers are found among the support fragments, and their calendar cells are
 * tapped through day. shownView skips any branch that is not VISIBLE, so an id that also sits in a
 * hidden view does not match.
 */
package com.netease.camera.deviceSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.buyRecord.actvity.BuyRecordActivty;
import com.netease.camera.cameraRelated.personalCamera.activity.PersonalCameraActivity;
import com.netease.camera.cameraRelated.publicCamera.activity.PublicCameraActivity;
import com.netease.camera.deviceSetting.activity.DeviceSettingFlowCensusActivity;
import com.netease.camera.deviceSetting.activity.DeviceSettingHostViewMainActivity;
import com.netease.camera.deviceSetting.activity.ReportShowActivity;
import com.netease.camera.deviceSetting.dialog.DeviceSettingDateSelectedDialog;
import com.netease.camera.global.activity.TabHomeActivity;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.Calendar;

import standin.server.DeviceSettingApi;

/** The flow census screen, and the pages settings and the public camera link to (buying cloud recording, the report page). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h1600dp")
public class FlowCensusAndLinksTest extends SettingsTestBase {

    /** The camera's census by hour for today and (after the back arrow) yesterday, then by day for the last seven days. */
    @Test
    public void censusByHourAndDay() {
        PersonalCameraActivity cam = openCamera(loginHome(), "Living room", PersonalCameraActivity.class);
        // The census is opened from the camera's options menu through the activity's shadow.
        shadowOf(cam).clickMenuItem(R.id.action_flow_census);
        DeviceSettingFlowCensusActivity census = app.waitFor(DeviceSettingFlowCensusActivity.class, 3000);
        long today = midnight(0);
        // A day runs from midnight to midnight plus 86399 s, its last second, so the range covers
        // 86400 seconds.
        waitTotal(census, DeviceSettingApi.flow(server, LIVING, today, today + 86399));
        // click searches only visible views for the arrow, unlike app.click.
        click(census, R.id.flow_census_last_day);
        long yesterday = midnight(-1);
        long dayTotal = DeviceSettingApi.flow(server, LIVING, yesterday, yesterday + 86399);
        assertTrue(dayTotal > 0);
        waitTotal(census, dayTotal);
        app.click(census, R.id.flow_census_by_day);
        // By day covers seven whole days, from midnight seven days back to the last second of
        // yesterday, so today is left out.
        waitTotal(census, DeviceSettingApi.flow(server, LIVING, midnight(-7), yesterday + 86399));
    }

    /** In the by-day range picker, tapping the last day as a new start clears the range and turns OK off. */
    @Test
    public void lastDayAsNewStartTurnsOkOff() throws Exception {
        PersonalCameraActivity cam = openCamera(loginHome(), "Living room", PersonalCameraActivity.class);
        shadowOf(cam).clickMenuItem(R.id.action_flow_census);
        DeviceSettingFlowCensusActivity census = app.waitFor(DeviceSettingFlowCensusActivity.class, 3000);
        app.click(census, R.id.flow_census_by_day);
        // Waiting for the by-day total makes sure that load has finished before the picker opens.
        waitTotal(census, DeviceSettingApi.flow(server, LIVING, midnight(-7), midnight(-1) + 86399));
        click(census, R.id.flow_census_day_range_container);
        // picker returns the decor view of the date dialog's window, so its buttons are found by
        // id there.
        View picker = picker(census);
        View ok = picker.findViewById(R.id.ws_datepicker_ok);
        // Two neighbouring days, ten and nine days back, form a full range and turn OK on.
        tapDay(picker, -10);
        tapDay(picker, -9);
        assertTrue(ok.isEnabled());
        // Yesterday, tapped as a new start, drops the range and turns OK off again.
        tapDay(picker, -1);
        assertFalse(ok.isEnabled());
    }

    /** Turning the phone while the day picker shows closes it; opened again, the picked day's census shows. */
    @Test
    public void dayPickerClosesOnRotationAndPicksAfter() throws Exception {
        PersonalCameraActivity cam = openCamera(loginHome(), "Living room", PersonalCameraActivity.class);
        shadowOf(cam).clickMenuItem(R.id.action_flow_census);
        DeviceSettingFlowCensusActivity census = app.waitFor(DeviceSettingFlowCensusActivity.class, 3000);
        waitTotal(census, DeviceSettingApi.flow(server, LIVING, midnight(0), midnight(0) + 86399));
        click(census, R.id.flow_census_day);
        assertTrue(picker(census) != null);
        // rotate returns the recreated activity, and the old reference is replaced so later
        // lookups use the new screen.
        census = (DeviceSettingFlowCensusActivity) app.rotate(census);
        assertTrue(picker(census) == null);
        click(census, R.id.flow_census_day);
        // After reopening, yesterday is picked and confirmed; the total must then match the
        // server's figure for all of yesterday.
        tapDay(picker(census), -1);
        picker(census).findViewById(R.id.ws_datepicker_ok).performClick();
        app.pump(100);
        waitTotal(census, DeviceSettingApi.flow(server, LIVING, midnight(-1), midnight(-1) + 86399));
    }

    /** "buy cloud recording" in the owner's settings opens the package screen for the camera. */
    @Test
    public void buyCloudRecording() {
        DeviceSettingHostViewMainActivity set = ownSettings("Living room");
        // The title shows the name cut short: Living room becomes its first nine characters
        // followed by three dots.
        waitShows(set, "Living ro...");
        app.click(set, R.id.device_setting_main_buycloud_relativelayout);
        BuyRecordActivty buy = app.waitFor(BuyRecordActivty.class, 2000);
        // The package screen must receive the camera's id in the deviceId extra.
        assertEquals(LIVING, buy.getIntent().getStringExtra("deviceId"));
    }

    /** Reporting a public camera (its menu, "report") shows the server's report page for it. */
    @Test
    public void reportPage() {
        TabHomeActivity home = loginHome();
        tab(home, 2);
        // The public camera square is tab index 2, where the Rooftop card is found by its name.
        assertTrue(app.pumpUntil(5000, () -> cover(home.getWindow().getDecorView(), "Rooftop") != null));
        cover(home.getWindow().getDecorView(), "Rooftop").performClick();
        PublicCameraActivity pub = app.waitFor(PublicCameraActivity.class, 3000);
        app.pump(500);
        app.click(pub, R.id.publiccamera_menu_imgView);
        app.click(pub, R.id.feed_context_menu_report_btn);
        ReportShowActivity report = app.waitFor(ReportShowActivity.class, 3000);
        WebView web = report.findViewById(R.id.telecom_free_3g_webview);
        // The report page's HTML is loaded as data, so the shadow's last loadDataWithBaseURL holds
        // it; it must name the camera and contain the submit path.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Rooftop") && html.contains("cameraReport/submit"));
    }

    /**
     * Local midnight shifted by days, in seconds since the epoch: 0 gives today's midnight and -1
     * yesterday's. Calendar.add keeps the zeroed time of day and crosses month ends, so
     * midnight(-1) on the first of a month falls on the last day of the month before.
     */
    private static long midnight(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis() / 1000;
    }

    /** The shown date picker's window, or null. */
    private static View picker(DeviceSettingFlowCensusActivity census) {
        // Returns the first date dialog that has a Dialog; a fragment without one is skipped.
        for (Fragment f : census.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceSettingDateSelectedDialog && ((DeviceSettingDateSelectedDialog) f).getDialog() != null) {
                return ((DeviceSettingDateSelectedDialog) f).getDialog().getWindow().getDecorView();
            }
        }
        return null;
    }

    /** Taps the picker's day that many days from today. */
    private void tapDay(View picker, int days) throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        View day = day(picker, CalendarDay.from(c));
        // A missing or disabled day fails, with the offset in the message.
        assertTrue("no day " + days, day != null);
        day.performClick();
        app.pump(100);
    }

    private static View day(View v, CalendarDay date) throws Exception {
        // Cells are matched by the simple class name DayView, and their date is read through
        // reflective getDate. A disabled cell, or a cell with another date, returns null without
        // searching further inside it.
        if ("DayView".equals(v.getClass().getSimpleName())) {
            Method getDate = v.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            return v.isEnabled() && date.equals(getDate.invoke(v)) ? v : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = day(((ViewGroup) v).getChildAt(i), date);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The shown total of the tab in view. */
    private void waitTotal(Activity a, long expected) {
        // The total is compared as the plain decimal text of the number: 12345 must show exactly
        // as 12345, with no separators.
        String want = String.valueOf(expected);
        assertTrue(want + " not shown", app.pumpUntil(4000, () -> want.equals(shownText(a.getWindow().getDecorView(), R.id.flow_total_count))));
    }

    private void click(Activity a, int id) {
        // If no shown view has the id, performClick throws a NullPointerException and the test
        // fails at once.
        shownView(a.getWindow().getDecorView(), id).performClick();
        app.pump(100);
    }

    private static String shownText(View root, int id) {
        View v = shownView(root, id);
        // Null when no visible view has the id; waitTotal then keeps polling.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private static View shownView(View v, int id) {
        // A view that is not VISIBLE hides its whole subtree from the search.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = shownView(((ViewGroup) v).getChildAt(i), id);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The cover of the square's card showing that camera name. */
    private static View cover(View v, String name) {
        // A card matches on its shown name text view; the cover is taken from that view's parent.
        if (v.getId() == R.id.live_square_index_page_cam_name_tv && name.contentEquals(((TextView) v).getText())
                && v.isShown()) {
            return ((View) v.getParent()).findViewById(R.id.live_square_index_page_live_cover_iv);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = cover(((ViewGroup) v).getChildAt(i), name);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
