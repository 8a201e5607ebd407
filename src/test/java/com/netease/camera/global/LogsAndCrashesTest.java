/*
 * Checks HTLog's console output through ShadowLog and its file output by reading every file in an
 * external-storage folder with logFiles. Both file tools start a service, which Robolectric only
 * records, so runStartedServices builds and starts each recorded service; a line is polled for in
 * its file only after that call. Crashes come from an exception thrown on a fresh thread and are
 * expected in the server's crashReports list; with refuseReports set, the report must be kept
 * under files/crashlog until ReportStore uploads the pending ones.
 */
package com.netease.camera.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.netease.camera.start.AppTestBase;
import com.netease.htlog.HTLog;
import com.netease.htlog.logtools.HTLogFileInNewProcessLogTool;
import com.netease.htlog.logtools.HTLogFileLocalProcessLogTool;
import com.netease.nis.bugrpt.CrashHandler;
import com.netease.nis.bugrpt.ReportStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.server.GlobalApi;

/** HTLog to the console and to log files (in process and through the separate-process service); crash reports to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LogsAndCrashesTest extends AppTestBase {

    /** Plays the system's part: runs the log services the tools asked for. */
    private void runStartedServices() {
        // Drains the recorded service starts in order; each intent's component class is loaded by
        // name and run through create and one onStartCommand with flags 0 and start id 1, a fresh
        // instance per start.
        Application a = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(a).getNextStartedService()) != null; ) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
                Robolectric.buildService(cls, i).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                // An unknown service class fails the test at once rather than being skipped.
                throw new IllegalStateException(e);
            }
        }
    }

    private static String logFiles(String dir) throws Exception {
        StringBuilder sb = new StringBuilder();
        // listFiles gives null while the folder does not exist, which yields an empty string so
        // the pollers keep waiting.
        File[] files = new File(Environment.getExternalStorageDirectory(), dir).listFiles();
        for (File f : files == null ? new File[0] : files) {
            // Subfolders are skipped; the files' contents are joined in listFiles order and
            // decoded as UTF-8.
            if (f.isFile()) {
                sb.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            }
        }
        return sb.toString();
    }

    @Test
    public void logsGoToTheConsoleAndToLogFilesInAndOutOfProcess() throws Exception {
        // External storage is marked mounted before the app starts, since the file tools write
        // there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startApp();
        Application a = RuntimeEnvironment.getApplication();
        // the console tool the app installs at its start writes the app's own lines (the splash's)
        assertTrue(ShadowLog.getLogsForTag("splashActivity").stream().anyMatch(l -> "gotoNext runnable".equals(l.msg) && l.type == Log.DEBUG));
        // Added next to the console tool installed at the app's start, so the one line goes to
        // both.
        HTLog.install(a, new HTLogFileLocalProcessLogTool("DEBUG", "camlogs", 1));
        HTLog.tag("splash").i("first start of the day");
        boolean console = false;
        // Scans every logged line whatever its tag, for the message at INFO level; the tag list
        // only serves as the failure message.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            console |= item.msg.contains("first start of the day") && item.type == Log.INFO;
        }
        assertTrue(ShadowLog.getLogsForTag("splash").toString(), console);
        // The file only gets the line once the tool's service has been started here, and the write
        // may come later, hence the poll.
        runStartedServices();
        assertTrue(app.pumpUntil(3000, () -> {
            // Any read error counts as not yet written, and the poll goes on.
            try {
                return logFiles("camlogs").contains("first start of the day");
            } catch (Exception e) {
                return false;
            }
        }));

        // Removes all tools first, so the second folder only gets lines from the separate-process
        // tool.
        HTLog.uninstallAll();
        HTLog.install(a, new HTLogFileInNewProcessLogTool("DEBUG", "camlogs2", 1));
        HTLog.e("camera went offline");
        runStartedServices();
        assertTrue(app.pumpUntil(3000, () -> {
            try {
                return logFiles("camlogs2").contains("camera went offline");
            } catch (Exception e) {
                return false;
            }
        }));
    }

    /** Each start of the log service in a new instance (as after the system stopped it) still writes a line to the file once. */
    @Test
    public void aRestartedLogServiceWritesEachLineOnce() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startApp();
        // Each line below is followed by runStartedServices, so every line is written by a new
        // service instance.
        HTLog.install(RuntimeEnvironment.getApplication(), new HTLogFileLocalProcessLogTool("DEBUG", "camlogs3", 1));
        for (String line : new String[]{"camera added", "camera renamed"}) {
            HTLog.i(line);
            runStartedServices();
            assertTrue(app.pumpUntil(3000, () -> {
                try {
                    return logFiles("camlogs3").contains(line);
                } catch (Exception e) {
                    return false;
                }
            }));
        }
        app.pump(500);
        // split with limit -1 keeps trailing empty pieces, so pieces minus one counts matches: one
        // "camera renamed" in the text gives 2 pieces, hence 1; the failure message is the file
        // text.
        assertEquals(logFiles("camlogs3"), 1, logFiles("camlogs3").split("camera renamed", -1).length - 1);
    }

    /**
     * The exception is not caught on its named thread, so it reaches the process's default
     * uncaught handler; join waits at most 10 s for the thread to end.
     */
    private static void crash(String message) throws InterruptedException {
        Thread t = new Thread(() -> {
            throw new IllegalStateException(message);
        }, "worker");
        t.start();
        t.join(10000);
    }

    @Test
    public void anUncaughtExceptionIsReportedOrKeptForTheNextStart() throws Exception {
        startApp();
        GlobalApi reports = GlobalApi.of(server);
        crash("camera list broke");
        // The report is sent in the background, so the test pumps until exactly one has arrived
        // before reading its data and appid.
        assertTrue(app.pumpUntil(5000, () -> reports.crashReports.size() == 1));
        JSONObject data = reports.crashReports.get(0).getJSONObject("data");
        assertTrue(data.toJSONString(), data.toJSONString().contains("camera list broke"));
        assertEquals("camera-app", reports.crashReports.get(0).getString("appid"));

        // the report service is down: the report is kept, and sent when the app starts again
        reports.refuseReports = true;
        crash("replay broke");
        // With reports refused, exactly one kept report file is expected right after the crash
        // thread ends.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crashlog");
        File[] kept = dir.listFiles();
        assertEquals(1, kept == null ? 0 : kept.length);
        reports.refuseReports = false;
        // uploadPending sends the kept files from that folder; once the server accepts, the folder
        // must become empty.
        ReportStore.getInstance().uploadPending(dir.getAbsolutePath());
        assertTrue(app.pumpUntil(5000, () -> reports.crashReports.size() == 2));
        assertTrue(reports.crashReports.get(1).toJSONString().contains("replay broke"));
        assertTrue(app.pumpUntil(3000, () -> dir.listFiles().length == 0));
    }

    /** Breadcrumbs left one after another all go with the next crash report. */
    @Test
    public void aCrashReportCarriesEveryBreadcrumbLeftBeforeIt() throws Exception {
        startApp();
        GlobalApi reports = GlobalApi.of(server);
        // Counted from the current size, since reports from earlier in the run may still be
        // listed.
        int before = reports.crashReports.size();
        try {
            CrashHandler.leaveBreadcrumb("opened the camera list");
            CrashHandler.leaveBreadcrumb("opened replay");
            crash("replay broke");
            assertTrue(app.pumpUntil(5000, () -> reports.crashReports.size() == before + 1));
            // The breadcrumbs travel inside data.extraInfo, itself a JSON string whose UserLog
            // field holds them in one text.
            String extra = reports.crashReports.get(before).getJSONObject("data").getString("extraInfo");
            String log = JSONObject.parseObject(extra).getString("UserLog");
            assertTrue(extra, log.contains("opened the camera list") && log.contains("opened replay"));
        } finally {
            // the other crash case counts the reports from none
            reports.crashReports.clear();
        }
    }
}
