/*
 * Receives log records as start commands and passes them to an HTLogFileThread for handling.
 * onCreate starts that thread and polls every 50 ms until it exposes its Handler. Each command's
 * extras, with defaults of INFO priority and a size limit of 5, become a Message: what holds the
 * priority and a Bundle holds the rest. onDestroy quits the thread's Looper, and binding is not
 * offered.
 */
package com.netease.htlog.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.netease.htlog.thread.HTLogFileThread;

public class HTLogFileILocalProcessService extends Service {
    private Handler threadHandler;
    private HTLogFileThread logThread;

    @Override
    public void onCreate() {
        super.onCreate();
        logThread = new HTLogFileThread();
        logThread.start();
        // getHandler() is used as soon as commands arrive, so wait until the new thread has
        // created it.
        try {
            while (logThread.getHandler() == null) {
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String packageName = intent.getStringExtra("packageName");
        // Defaults apply when an extra is absent: Log.INFO for the priority and 5 for the size
        // limit.
        int priority = intent.getIntExtra("logLevel", Log.INFO);
        String tag = intent.getStringExtra("tag");
        String message = intent.getStringExtra("message");
        String logToSDDirName = intent.getStringExtra("logToSDDirName");
        int singleLogFileSizeLimit = intent.getIntExtra("singleLogFileSizeLimit", 5);
        logToFile(packageName, priority, tag, message, logToSDDirName, singleLogFileSizeLimit);
        // If the process dies before the command finishes, the system restarts the service and
        // redelivers this Intent.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Looper.quit ends the thread's loop without delivering queued messages, so records still
        // waiting are dropped.
        logThread.getHandler().getLooper().quit();
        super.onDestroy();
    }

    private void logToFile(String packageName, int priority, String tag, String message, String logToSDDirName, int singleLogFileSizeLimit) {
        // The Handler belongs to the log thread's Looper, so the message is handled on that
        // thread, in send order.
        Message logMessage = logThread.getHandler().obtainMessage();
        logMessage.what = priority;
        Bundle data = new Bundle();
        data.putString("packageName", packageName);
        // The Bundle keys "logTag" and "logMessage" differ from the Intent's "tag" and "message".
        data.putString("logTag", tag);
        data.putString("logMessage", message);
        data.putString("logToSDDirName", logToSDDirName);
        data.putInt("singleLogFileSizeLimit", singleLogFileSizeLimit);
        logMessage.setData(data);
        logThread.getHandler().sendMessage(logMessage);
    }
}
