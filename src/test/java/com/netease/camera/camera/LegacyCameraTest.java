/*
 * Exercises the older home and private camera screen, and the newer camera screen's mobile-data
 * prompt when free data flow is on. Both tests log in as 13800000015 through Watching and check
 * camera 150000000000001 through the server's viewer count or the player's state.
 */
package com.netease.camera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.camera.R;
import com.netease.camera.global.view.ijk.HLSRealTimeView;
import com.netease.camera.homePage.activity.HomeActivity;
import com.netease.camera.privacyCamera.activity.PersonalCameraActivity;
import com.netease.camera.start.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.CameraApi;

/**
 * The older private camera screen, from the older home, which is started directly (a mail
 * registration's success screen opens the tab home).
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyCameraTest extends AppTestBase {

    @Test
    public void olderCameraScreenPlaysAndStops() {
        // The older home is started from the tab home that login returns, then awaited as its own
        // activity.
        HomeActivity.launchHomeActivity(Watching.login(app, startApp(), "13800000015"));
        HomeActivity home = app.waitFor(HomeActivity.class, 3000);
        PersonalCameraActivity cam = Watching.openCamera(app, home, "Front door", PersonalCameraActivity.class);
        app.click(cam, R.id.personcamera_control_imagebutton);
        HLSRealTimeView player = cam.findViewById(R.id.personcamera_hlsrealview);
        assertTrue(app.pumpUntil(5000, player::isPlaying));
        // The server counts one viewer while playing and none once back has closed the screen.
        assertEquals(1, CameraApi.of(server).watching("150000000000001"));
        app.back(cam);
        assertTrue(app.pumpUntil(3000, () -> CameraApi.of(server).watching("150000000000001") == 0));
    }

    /** On mobile data with the operator's free data flow, play first asks; yes plays the HLS address. */
    @Test
    public void mobileDataWithFreeFlowAsksThenPlaysHls() {
        standin.server.State.User watcher = server.state.user("13800000015", "86");
        // dataFree is set on the shared server user before login, and the finally block resets it
        // to 0.
        watcher.dataFree = 1;
        try {
            com.netease.camera.global.activity.TabHomeActivity home = Watching.login(app, startApp(), "13800000015");
            app.pump(1000);
            com.netease.camera.cameraRelated.personalCamera.activity.PersonalCameraActivity cam = Watching.openCamera(app, home, "Front door",
                    com.netease.camera.cameraRelated.personalCamera.activity.PersonalCameraActivity.class);
            app.click(cam, R.id.personcamera_control_imagebutton);
            String title = cam.getString(R.string.personal_camera3gtitle);
            assertTrue(app.pumpUntil(3000, () -> Watching.shows(cam, title)));
            android.view.View yes = null;
            // Each support DialogFragment with a live dialog is searched for the yes text; because
            // yes is overwritten on every pass, the last such dialog decides it.
            for (android.support.v4.app.Fragment f : cam.getSupportFragmentManager().getFragments()) {
                if (f instanceof android.support.v4.app.DialogFragment && ((android.support.v4.app.DialogFragment) f).getDialog() != null) {
                    yes = Watching.findText(((android.support.v4.app.DialogFragment) f).getDialog().getWindow().getDecorView(),
                            cam.getString(R.string.personal_camera3gyes));
                }
            }
            yes.performClick();
            HLSRealTimeView player = cam.findViewById(R.id.personcamera_hlsrealview);
            assertTrue(app.pumpUntil(5000, player::isPlaying));
            // The player's private mUrl field is read by reflection, and an m3u8 format parameter
            // shows the HLS address was chosen.
            String url = org.robolectric.util.ReflectionHelpers.getField(player, "mUrl");
            assertTrue(url, url.contains("format=m3u8"));
        } finally {
            watcher.dataFree = 0;
        }
    }
}
