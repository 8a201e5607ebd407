/*
 * Walks the add-camera flow from the cameras tab: the scanner's enter-id dialog, steps one to
 * four, and the checks made on an entered id. It runs against a test server whose device records
 * show owner and name. Before each test, onWifi puts Robolectric's connectivity, Wi-Fi and
 * location shadows into a connected Wi-Fi state with a known position. Each test logs in through
 * MyCamerasTest.loginAsKeeper, then chains enterId and stepsOneAndTwo in that order. Progress is
 * observed through awaited activities, toasts, shadow log tags and the server's device state.
 */
package com.netease.camera.addDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.addDevice.activity.AddDeviceStepFourActivity;
import com.netease.camera.addDevice.activity.AddDeviceStepOneActivity;
import com.netease.camera.addDevice.activity.AddDeviceStepThreeActivity;
import com.netease.camera.addDevice.activity.AddDeviceStepTwoActivity;
import com.netease.camera.cameraRelated.personalCamera.activity.PersonalCameraActivity;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.home.MyCamerasTest;
import com.netease.camera.qrCodeCapture.activity.CaptureActivity;
import com.netease.camera.start.AppDriver;
import com.netease.camera.start.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.State;

/** Adding a camera by typing its id: the id checks, the four steps against the stand-in camera, and the list after. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h1600dp")
public class AddCameraTest extends AppTestBase {

    /** The phone is on the Wi-Fi "HomeNet" (WPA2) and knows where it is. */
    @Before
    public void onWifi() {
        // The active network is reported as a connected Wi-Fi network, type TYPE_WIFI with subtype
        // 0.
        Context ctx = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(wm).setConnectionInfo(info);
        // WifiInfo has no security capabilities, so a scan result with the same SSID supplies
        // them.
        ScanResult scan = new ScanResult();
        scan.SSID = "HomeNet";
        scan.capabilities = "[WPA2-PSK-CCMP][ESS]";
        shadowOf(wm).setScanResults(Collections.singletonList(scan));
        // GPS is enabled and given a last known fix stamped with the current time, so a location
        // lookup finds a recent position.
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2);
        here.setLongitude(120.1);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** From the cameras tab: the add button, then "enter the id" on the scanner, typing the id and confirming. */
    private CaptureActivity enterId(TabHomeActivity home, CaptureActivity capture, String id) {
        // A null capture means starting from the home toolbar's add button. Passing an existing
        // scanner reuses it, as idChecks does after dismissing the error.
        if (capture == null) {
            app.click(home, R.id.base_fragment_toolbar_right_btn);
            capture = app.waitFor(CaptureActivity.class, 2000);
        }
        app.click(capture, R.id.capture_enter_textview);
        // The enter-id dialog is a platform DialogFragment found by its tag. The id is set
        // straight into its EditText, the confirm view is clicked, and 300 ms are pumped for the
        // check to run.
        DialogFragment dialog = (DialogFragment) capture.getFragmentManager().findFragmentByTag("mEnterDeviceIdDialog");
        ((EditText) dialog.getDialog().findViewById(R.id.enterId_input_edt)).setText(id);
        dialog.getDialog().findViewById(R.id.enterId_confim_txv).performClick();
        app.pump(300);
        return capture;
    }

    /** Step 1 to step 3: next (Wi-Fi picture), next (light), then the Wi-Fi password and the name. */
    private AddDeviceStepThreeActivity stepsOneAndTwo(String name) {
        // Next is pressed twice because the first press only changes step one's picture and tip,
        // and the second moves on to step two.
        AddDeviceStepOneActivity one = app.waitFor(AddDeviceStepOneActivity.class, 2000);
        app.click(one, R.id.adddeviceone_nextstep_button);
        app.click(one, R.id.adddeviceone_nextstep_button);
        AddDeviceStepTwoActivity two = app.waitFor(AddDeviceStepTwoActivity.class, 3000);
        // The Wi-Fi password is always secret88. An empty name leaves the field empty, which
        // addCameraBySoundWave relies on.
        app.type(two, R.id.adddevicetwo_pass_edt, "secret88");
        app.type(two, R.id.adddevicetwo_camname_edt, name);
        app.click(two, R.id.adddevicetwo_nextstep_button);
        return app.waitFor(AddDeviceStepThreeActivity.class, 3000);
    }

    /** Id by hand → steps 1–3 with smart config → the stand-in camera comes online → step 4 → its screen; the list shows it. */
    @Test
    public void addCameraBySmartConfig() {
        // loginAsKeeper logs in the account whose user name, 13800000005, the server is later
        // expected to record as owner.
        TabHomeActivity home = MyCamerasTest.loginAsKeeper(app, startApp());
        enterId(home, null, "163501000000001");
        stepsOneAndTwo("Porch");
        // The log under this tag is polled for the Wi-Fi send line; the whole log is the failure
        // message, so a miss shows what was logged.
        assertTrue(ShadowLog.getLogsForTag("ElianStandIn").toString(), app.pumpUntil(3000,
                () -> ShadowLog.getLogsForTag("ElianStandIn").stream().anyMatch(l -> l.msg.startsWith("sending Wi-Fi HomeNet"))));
        // Step four gets up to 8000 ms, covering the camera coming online and the add request.
        AddDeviceStepFourActivity four = app.waitFor(AddDeviceStepFourActivity.class, 8000);
        State.Device d = server.state.device("163501000000001");
        assertEquals("13800000005", d.owner.userName);
        assertEquals("Porch", d.name);
        // no package is given with a new camera
        assertEquals("无 " + four.getString(R.string.adddevice_videohistory),
                ((TextView) four.findViewById(R.id.adddevicefour_servicePkg_textview)).getText().toString());

        // Every queued started-activity intent is drained, so the next one read is the one the
        // start button launches.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what came before
        }
        app.click(four, R.id.adddevicefour_start_button);
        app.pump(300);
        Intent cam = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The start button opens the camera's own screen with its id as the deviceId extra. The
        // app then returns to the same home activity, whose list must have a Porch row.
        assertEquals(PersonalCameraActivity.class.getName(), cam.getComponent().getClassName());
        assertEquals("163501000000001", cam.getStringExtra("deviceId"));
        assertTrue(app.pumpUntil(2000, () -> app.current() == home));
        MyCamerasTest.row(app, home, R.id.home_recycleview, "Porch");
    }

    /**
     * Sound wave with Realtek SimpleConfig: the wave goes out, then "next" polls until the camera is there; an
     * empty name sends the hint. (Its voice prompts need the test JVM to open java.io: --add-opens java.base/java.io.)
     */
    @Test
    public void addCameraBySoundWave() {
        TabHomeActivity home = MyCamerasTest.loginAsKeeper(app, startApp());
        enterId(home, null, "189000000000001");
        // Every byte array written to an AudioTrack is counted, so a total above zero shows the
        // sound wave was played.
        AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        // With an empty name, the server is expected to store the name field's hint text as the
        // camera's name.
        AddDeviceStepThreeActivity three = stepsOneAndTwo("");
        assertTrue(app.pumpUntil(7000, () -> three.findViewById(R.id.sendVoice).isShown()));
        three.findViewById(R.id.sendVoice).performClick();
        // The first line under the SimpleConfig tag carries the JSON payload, which must contain
        // this device id.
        assertTrue(app.pumpUntil(2000, () -> !ShadowLog.getLogsForTag("SCLibraryStandIn").isEmpty()));
        assertTrue(ShadowLog.getLogsForTag("SCLibraryStandIn").get(0).msg.contains("\"deviceId\":\"189000000000001\""));
        assertTrue(app.pumpUntil(2000, () -> played.get() > 0));
        // The next button shows only after the sound has gone out, and step four may then take up
        // to 8000 ms.
        assertTrue(app.pumpUntil(7000, () -> three.findViewById(R.id.sendAuido_stepup_button).isShown()));
        app.click(three, R.id.sendAuido_stepup_button);
        app.waitFor(AddDeviceStepFourActivity.class, 8000);
        assertEquals(three.getString(R.string.adddevicetwo_camname_hint), server.state.device("189000000000001").name);
    }

    /** An outdoor camera: from the light step back to the first one, the first screen's tip shows again. */
    @Test
    public void backFromTheLightStepShowsTheFirstTipAgain() {
        TabHomeActivity home = MyCamerasTest.loginAsKeeper(app, startApp());
        enterId(home, null, "163301000000001");
        // The first tip is kept so going back can be compared with it. For this id, the first next
        // press swaps the tip for the outdoor light text instead of leaving the step.
        AddDeviceStepOneActivity one = app.waitFor(AddDeviceStepOneActivity.class, 2000);
        TextView tip = (TextView) one.findViewById(R.id.adddeviceone_show_txv);
        String first = tip.getText().toString();
        app.click(one, R.id.adddeviceone_nextstep_button);
        assertEquals(one.getString(R.string.adddevicestep1_light_out_txv), tip.getText().toString());
        // left_btn is step one's back button and must restore the first tip.
        app.click(one, R.id.left_btn);
        assertEquals(first, tip.getText().toString());
    }

    /**
     * The id checks: bad format → its message; old model → its dialog; a neighbour's camera → the server's
     * "added by another account"; a camera of this user → the re-add dialog.
     */
    @Test
    public void idChecks() {
        TabHomeActivity home = MyCamerasTest.loginAsKeeper(app, startApp());
        // Five digits fail the format check: the error toast shows while the dialog stays open, so
        // it is dismissed before the scanner is reused.
        CaptureActivity capture = enterId(home, null, "12345");
        assertEquals(capture.getString(R.string.adddevice_enterid_error), ShadowToast.getTextOfLatestToast());
        ((DialogFragment) capture.getFragmentManager().findFragmentByTag("mEnterDeviceIdDialog")).dismiss();
        app.pump(100);

        // This id must be refused with the old-version dialog, shown over the scanner itself.
        enterId(home, capture, "163010000000001");
        assertTrue(AppDriver.visibleTexts(capture).contains(capture.getString(R.string.adddevice_versionold_title)));

        // The scanner is finished so each later id starts from a new scanner opened from home.
        capture.finish();
        enterId(home, null, "163329000000054");
        AddDeviceStepOneActivity neighbours = app.waitFor(AddDeviceStepOneActivity.class, 2000);
        // The ownership check comes after step one's two next presses. A camera held by another
        // account shows error 1220011's text as a toast.
        app.click(neighbours, R.id.adddeviceone_nextstep_button);
        app.click(neighbours, R.id.adddeviceone_nextstep_button);
        assertTrue(app.pumpUntil(3000, () -> neighbours.getString(R.string.error_code_1220011).equals(ShadowToast.getTextOfLatestToast())));
        neighbours.finish();

        // A camera already owned by this user leads to the re-add dialog on step one instead of a
        // toast.
        enterId(home, null, "163329000000051");
        AddDeviceStepOneActivity one = app.waitFor(AddDeviceStepOneActivity.class, 2000);
        app.click(one, R.id.adddeviceone_nextstep_button);
        app.click(one, R.id.adddeviceone_nextstep_button);
        assertTrue(app.pumpUntil(3000, () -> AppDriver.visibleTexts(one).contains(one.getString(R.string.adddevice_readd_title))));
    }

    /** A name the server refuses: its message, and the field is emptied. */
    @Test
    public void refusedName() {
        TabHomeActivity home = MyCamerasTest.loginAsKeeper(app, startApp());
        enterId(home, null, "163301000000001");
        AddDeviceStepOneActivity one = app.waitFor(AddDeviceStepOneActivity.class, 2000);
        app.click(one, R.id.adddeviceone_nextstep_button);
        app.click(one, R.id.adddeviceone_nextstep_button);
        AddDeviceStepTwoActivity two = app.waitFor(AddDeviceStepTwoActivity.class, 3000);
        // The server refuses this name. The name error toast shows, the field is cleared, and the
        // device keeps a null owner, so nothing was added.
        app.type(two, R.id.adddevicetwo_camname_edt, "spam cam");
        app.click(two, R.id.adddevicetwo_nextstep_button);
        assertTrue(app.pumpUntil(3000, () -> two.getString(R.string.adddevice_devicename_error).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", ((EditText) two.findViewById(R.id.adddevicetwo_camname_edt)).getText().toString());
        assertNull(server.state.device("163301000000001").owner);
    }
}
