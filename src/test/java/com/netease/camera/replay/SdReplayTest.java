package com.netease.camera.replay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.global.dialog.NormalSelectDialog;
import com.netease.camera.recordCamera.activity.RecordActivity;
import com.netease.camera.recordCamera.view.RecordTimebarView;
import com.netease.camera.sdFlvReplay.CalendarTestActivity;
import com.netease.camera.sdFlvReplay.NEPlayerTestActivity;
import com.netease.camera.sdFlvReplay.NEVideoView;
import com.netease.camera.sdFlvReplay.SDRecordActivity;
import com.netease.camera.sdFlvReplay.dialog.WsMultiSelectionCalendarDialog;
import com.netease.camera.sdFlvReplay.dialog.WsRangeCalendarDialog;
import com.netease.camera.sdFlvReplay.websocketAction.JavaWebSocketClientActivity;
import com.netease.camera.start.AppDriver;
import com.netease.camera.start.AppTestBase;
import com.netease.neliveplayer.NELivePlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import standin.server.RecordApi;

/** SD-card replay over the WebSocket relay (SDRecordActivity), and the debug screens that talk to it. */
@RunWith(RobolectricTestRunner.class)
public class SdReplayTest extends AppTestBase {

    private List<RecordApi.SdFile> files() {
        return RecordApi.of(server).sdFilesOf(ReplayFlow.CAMERA);
    }

    private static String stream(RecordApi.SdFile f, long start) {
        return "rtmp://live.camera.example/sd/" + ReplayFlow.CAMERA + "?file=" + f.filePath + "&start=" + start;
    }

    /** From cloud replay, the card tab: the camera's newest SD file plays as a stream. */
    private SDRecordActivity openCardReplay() {
        // Installed before the screens open so that played starts empty and records every address,
        // including the first stream the card tab asks for.
        ReplayFlow.installPlayer();
        RecordActivity rec = ReplayFlow.openCloudReplay(app, startApp());
        rec.findViewById(R.id.switch_to_tfreplay_tv).performClick();
        SDRecordActivity sd = app.waitFor(SDRecordActivity.class, 3000);
        RecordApi.SdFile newest = newest();
        // The card tab is expected to start the newest file at offset 0; the played list is the
        // failure message so a wrong or missing URL shows up in the report.
        assertTrue(ReplayFlow.played.toString(), app.pumpUntil(8000, () -> stream(newest, 0).equals(ReplayFlow.lastPlayed())));
        // The server must also know which file the camera now pushes; the pause test later waits
        // for this entry to disappear.
        assertEquals(newest.filePath, RecordApi.of(server).pushing.get(ReplayFlow.CAMERA));
        return sd;
    }

    /** The file list comes by WebSocket, the newest file streams; pausing the screen stops the camera's push (6007). */
    @Test
    public void cardFilesPlayAndPausingStopsThePush() {
        SDRecordActivity sd = openCardReplay();
        assertEquals(android.view.View.GONE, sd.findViewById(R.id.record_no_video_layout).getVisibility());
        app.pause(sd);
        // the stop request goes out from the communicator's own thread while the screen's looper waits
        long end = System.currentTimeMillis() + 5000;
        // Plain sleeping is used instead of pumping the looper because the stop request comes from
        // another thread; the loop ends either when the entry goes or after 5 s, and the assertion
        // below tells the two cases apart.
        while (RecordApi.of(server).pushing.containsKey(ReplayFlow.CAMERA) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(!RecordApi.of(server).pushing.containsKey(ReplayFlow.CAMERA));
    }

    /**
     * Treats the last entry of the card list as the newest file; on an empty list get(-1) throws
     * before any assertion runs.
     */
    private RecordApi.SdFile newest() {
        return files().get(files().size() - 1);
    }

    /** In the shown range dialog, picks the newest card file's day (today, but in the hour after midnight), then OK. */
    private void pickNewestDay(android.support.v4.app.FragmentActivity a) {
        // Calendar uses the default time zone, the same one sameDay uses, so the tapped tile
        // matches the day the file list is filtered by.
        WsRangeCalendarDialog cal = ReplayFlow.dialog(app, a, WsRangeCalendarDialog.class);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(newest().startTime * 1000);
        // tapDay takes the first enabled tile with that number, so a day greyed out in the
        // calendar fails with "no day".
        ReplayFlow.tapDay(cal.getView(), c.get(Calendar.DAY_OF_MONTH));
        ReplayFlow.click(app, cal, R.id.ws_datepicker_ok);
    }

    /** A day picked in the date dialog: the card lists that whole day, the cursor stands at its first file; a drag plays it. */
    @Test
    public void pickedDayListsAndPlaysItsFiles() {
        SDRecordActivity sd = openCardReplay();
        app.click(sd, R.id.record_date_layout);
        pickNewestDay(sd);
        // The first file on the newest file's day, in list order; get() throws if none matches,
        // which cannot happen since the newest file itself is on that day.
        RecordApi.SdFile first = files().stream().filter(f -> sameDay(f.startTime * 1000, newest().startTime * 1000)).findFirst().get();
        RecordTimebarView bar = (RecordTimebarView) sd.findViewById(R.id.record_timebar);
        // After a day is picked, the time bar's cursor is expected at that first file's start, in
        // milliseconds.
        assertTrue(app.pumpUntil(5000, () -> bar.getCurrentTimeInMillisecond() == first.startTime * 1000));
        assertEquals(android.view.View.GONE, sd.findViewById(R.id.record_no_video_layout).getVisibility());
        // A 4-pixel drag to the left; the returned cursor time, in milliseconds, is turned below
        // into a whole-second offset into the first file.
        long at = ReplayFlow.drag(app, bar, -4);
        assertTrue(ReplayFlow.played.toString(), app.pumpUntil(8000, () -> stream(first, at / 1000 - first.startTime).equals(ReplayFlow.lastPlayed())));
    }

    /** Leaving and coming back while a file plays from a dragged-to point: it resumes there, not at the file start. */
    @Test
    public void returningResumesTheFileWhereItPlayed() {
        SDRecordActivity sd = openCardReplay();
        RecordApi.SdFile newest = newest();
        RecordTimebarView bar = (RecordTimebarView) sd.findViewById(R.id.record_timebar);
        // Offset in seconds from the newest file's start to where the drag left the cursor; the
        // next line expects it to fall strictly between 0 and 1800.
        long off = ReplayFlow.drag(app, bar, -4) / 1000 - newest.startTime;
        assertTrue("offset " + off, off > 0 && off < 1800);
        assertTrue(ReplayFlow.played.toString(), app.pumpUntil(8000, () -> stream(newest, off).equals(ReplayFlow.lastPlayed())));
        // The played count before leaving, so the wait below notices the replay the return starts
        // even if its URL looks like the last one.
        int before = ReplayFlow.played.size();
        app.leaveAndReturn();
        assertTrue(ReplayFlow.played.toString(), app.pumpUntil(8000, () -> ReplayFlow.played.size() > before));
        String resumed = ReplayFlow.lastPlayed();
        // Reads the number after "&start=" (7 characters) so the resumed offset can be checked
        // against a range rather than one value.
        long start = Long.parseLong(resumed.substring(resumed.indexOf("&start=") + 7));
        // Resuming may start a little later than the dragged-to point, but must stay in the same
        // file and within 60 s of it.
        assertTrue(resumed, resumed.equals(stream(newest, start)) && start >= off && start < off + 60);
    }

    /** The owner deletes today's card recordings (6005): gone from the card, the app confirms. */
    @Test
    public void ownerDeletesTodaysCardRecordings() {
        SDRecordActivity sd = openCardReplay();
        // The delete flow goes through two dialogs: a multi-day calendar, where today is ticked
        // and confirmed, then a yes/no dialog.
        app.click(sd, R.id.record_delete_layout);
        WsMultiSelectionCalendarDialog cal = ReplayFlow.dialog(app, sd, WsMultiSelectionCalendarDialog.class);
        ReplayFlow.tapDay(cal.getView(), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        ReplayFlow.click(app, cal, R.id.ws_datepicker_ok);
        ReplayFlow.click(app, ReplayFlow.dialog(app, sd, NormalSelectDialog.class), R.id.normalselect_confim_txv);
        String done = sd.getString(R.string.sdrecord_success_delete_record_by_datelist);
        assertTrue(app.pumpUntil(5000, () -> done.equals(ShadowToast.getTextOfLatestToast())));
        // Every file still on the card is checked, so any of today's files left behind fails with
        // its path.
        for (RecordApi.SdFile f : files()) {
            assertTrue(f.filePath, !sameDay(f.startTime * 1000, System.currentTimeMillis()));
        }
    }

    /**
     * Same calendar day in the default time zone; year and day of year are both compared, so the
     * same date in different years does not match.
     */
    private static boolean sameDay(long millis, long other) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(other);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(millis);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** The debug console: after the connection is closed, the session button offers to build a new session again. */
    @Test
    public void consoleDisconnectEndsTheSession() {
        ReplayFlow.login(app, startApp());
        // Opened by component name rather than class, as an outside app would.
        Activity start = app.start(new Intent().setComponent(new ComponentName("com.netease.camera", "com.netease.camera.sdFlvReplay.LjfTestStartActivity")));
        JavaWebSocketClientActivity con = connectedConsole(start);
        TextView status = (TextView) con.findViewById(R.id.statusline);
        app.click(con, R.id.buildSession_btn);
        TextView session = (TextView) con.findViewById(R.id.buildSession_btn);
        // The session button's label switches to "Close Session" once the session is built.
        assertTrue(app.pumpUntil(3000, () -> "Close Session".equals(session.getText().toString())));
        // Tapping the connect button again, now connected, closes the connection; the status
        // returns to ready and the session button falls back to offering a new session.
        app.click(con, R.id.connect_btn);
        assertTrue(status.getText().toString(), app.pumpUntil(5000, () -> "Status: Ready.".equals(status.getText().toString())));
        assertEquals("Build Session", session.getText().toString());
    }

    /** Opens the WebSocket console from the test start screen and connects it to the camera. */
    private JavaWebSocketClientActivity connectedConsole(Activity start) {
        // followStarts returns the activity the button started, which is cast to the console.
        start.findViewById(R.id.ljf_test_websocket_btn).performClick();
        JavaWebSocketClientActivity con = (JavaWebSocketClientActivity) app.followStarts();
        app.click(con, R.id.rb_netease);
        // The camera's id is the destination client for the session the console builds.
        app.type(con, R.id.sessionDestClientIdEt, ReplayFlow.CAMERA);
        app.click(con, R.id.connect_btn);
        TextView status = (TextView) con.findViewById(R.id.statusline);
        assertTrue(status.getText().toString(), app.pumpUntil(5000, () -> status.getText().toString().startsWith("Status: Connected")));
        return con;
    }

    /** The debug screens, opened by an explicit intent: the console lists a picked day's files; calendar test; flv player. */
    @Test
    public void debugScreensWorkAgainstTheStandIns() throws Exception {
        ReplayFlow.login(app, startApp());
        ComponentName tests = new ComponentName("com.netease.camera", "com.netease.camera.sdFlvReplay.LjfTestStartActivity");
        // The test start screen must be exported in the manifest, since it is opened here by an
        // explicit intent by name.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(tests, 0).exported);
        Activity start = app.start(new Intent().setComponent(tests));

        JavaWebSocketClientActivity con = connectedConsole(start);
        app.click(con, R.id.buildSession_btn);
        TextView last = (TextView) con.findViewById(R.id.last_res_msg_tv);
        // The reply to the session request is shown as JSON text; a "200" code there means the
        // session was accepted.
        assertTrue(app.pumpUntil(3000, () -> last.getText().toString().contains("\"code\":\"200\"")));
        // The C6001 button opens the range calendar; after a day is picked, the reply listing the
        // card's files must name the newest file.
        app.click(con, R.id.C6001);
        pickNewestDay(con);
        assertTrue(last.getText().toString(), app.pumpUntil(3000, () -> last.getText().toString().contains(newest().filePath)));

        start.findViewById(R.id.calendar_test_btn).performClick();
        CalendarTestActivity cal = (CalendarTestActivity) app.followStarts();
        app.click(cal, R.id.test_range_calendar_btn);
        ReplayFlow.click(app, ReplayFlow.dialog(app, cal, WsRangeCalendarDialog.class), R.id.ws_datepicker_ok);
        // Only the start of the toast text is compared, as the picked range's milliseconds follow
        // it.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("选择的毫秒数是"));

        // the simulated card of the flv player holds one 2-second file; when it ends, the last one, the player stops
        File card = Environment.getExternalStorageDirectory();
        card.mkdirs();
        // A 32-byte buffer: the header text, then the double 2, the rest zeros; the player's temp
        // copy is later checked for the same 32 bytes.
        Files.write(new File(card, "last.flv").toPath(), ByteBuffer.allocate(32).put("FLV\0\010duration\0".getBytes("ISO-8859-1")).putDouble(2).array());
        start.findViewById(R.id.ljf_start_neplayer_btn).performClick();
        NEPlayerTestActivity ne = (NEPlayerTestActivity) app.followStarts();
        // The flv player copies the card file into this temp file in its cache directory before it
        // plays.
        File temp = new File(ne.getCacheDir(), "16332123_temp.flv");
        assertTrue(app.pumpUntil(5000, () -> temp.length() == 32));
        assertTrue(AppDriver.visibleTexts(ne).toString(), AppDriver.visibleTexts(ne).contains("16332123_temp.flv"));
        // The completion listener is a private field of the video view, so it is read by
        // reflection and called directly to end playback.
        Field done = NEVideoView.class.getDeclaredField("mOnCompletionListener");
        done.setAccessible(true);
        ((NELivePlayer.OnCompletionListener) done.get(ne.mVideoView)).onCompletion(null);
        app.pump(500);
        // With the last file finished, the player empties its temp file to zero bytes.
        assertEquals(0, temp.length());
        app.click(ne, R.id.player_exit);
    }
}
