/*
 * Handles taps on push notifications by routing the pushed content to a screen of the app.
 * onReceive asks whether the process is alive and whether a TabHomeActivity exists. If both hold,
 * it calls openPushMessage from the top activity; otherwise it starts TabHomeActivity with the
 * content in the "pushContent" extra. openPushMessage uses the message's wap URL to choose between
 * the home message tab, MessageFragmentActivity and OliveMessageDetailActivity.
 * showMessageFragment and bringAppToFront serve the home-tab path.
 */
package com.netease.camera.pushNotification.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.netease.camera.accountCenter.activity.OliveMessageDetailActivity;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.manager.ActivityManager;
import com.netease.camera.global.util.SystemUtil;
import com.netease.camera.messages.activity.MessageFragmentActivity;
import com.netease.camera.messages.fragment.MessageFragment;
import com.netease.camera.pushNotification.datainfo.PushNotificationData;

import java.util.List;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String result = intent.getStringExtra("pushContent");
        // Both fallback branches start home as a new task. FLAG_ACTIVITY_NEW_TASK is required
        // because a receiver's context is not an activity.
        if (SystemUtil.isAppAlive(context, context.getPackageName())) {  //依据APP 是否杀死的存活情况
            if (ActivityManager.getInstance().isActivityExist(TabHomeActivity.class.getSimpleName())) { //依据进程的变量是否存在
                // The top activity, not necessarily home, is used to launch any further screen.
                openPushMessage(ActivityManager.getInstance().getTopActivity(), result);
            } else {
                Intent i = new Intent(context, TabHomeActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("pushContent", result);
                context.startActivity(i);
                Log.i("process not killed", "start home Activity");
            }
        } else {
            Intent i = new Intent(context, TabHomeActivity.class);
            i.putExtra("pushContent", result);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            Log.i("process killed", "startHomeActivity");
        }
    }

    /**
     * Parses the content again with fastjson to read its wap URL before choosing a screen.
     */
    public static void openPushMessage(Activity activity, String pushContent) {
        Log.i("HomeActivity", "next");
        PushNotificationData.ContentData message =
                JSON.parseObject(pushContent, PushNotificationData.ContentData.class);
        // Messages without a link open a local message view, and messages with a link open the
        // detail activity.
        if (message.getWapUrl() == null || message.getWapUrl().equals("")) { //此条消息没有链接地址
            Activity topActivity = ActivityManager.getInstance().getTopActivity();
            // If home is on top, its message tab is selected in place and the task is raised.
            // Otherwise MessageFragmentActivity is started from the given activity.
            if (topActivity instanceof TabHomeActivity) {
                showMessageFragment((TabHomeActivity) topActivity, pushContent);
                bringAppToFront();
            } else {
                Intent detailIntent = new Intent(activity, MessageFragmentActivity.class);
                detailIntent.putExtra("pushContent", pushContent);
                activity.startActivity(detailIntent);
            }
        } else {
            Intent detailIntent = new Intent(activity, OliveMessageDetailActivity.class);
            detailIntent.putExtra("pushContent", pushContent);
            activity.startActivity(detailIntent);
            Log.i("detailMessageActivity", "next");
        }
    }


    public static void showMessageFragment(TabHomeActivity homeActivity, String pushContent) {
        try {
            // This is checked before switching to tab 1, so only a fragment that already existed
            // receives the content through onNewIntent.
            boolean isSameFragment = homeActivity.isFragmentAlreadyInstantiate(1); //判断该Fragment是否存在
            homeActivity.setSelectedIndex(1);
            if (isSameFragment) {
                MessageFragment fragment = (MessageFragment) homeActivity.getFragmentByIndex(1);
                Intent intent = new Intent();
                intent.putExtra("pushContent", pushContent);
                fragment.onNewIntent(intent);
            }
        } catch (ClassCastException exp) {
            exp.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    // bring the app process onto the front
    private static void bringAppToFront() {
        // moveTaskToFront needs Honeycomb or later, so older releases skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            android.app.ActivityManager am = (android.app.ActivityManager)
                    CamApplication.Instance().getSystemService(Context.ACTIVITY_SERVICE);
            List<android.app.ActivityManager.RunningTaskInfo> tasks =
                    am.getRunningTasks(Integer.MAX_VALUE);

            for (int i = 0; i < tasks.size(); i++) {
                Log.d("Executed app", "Application executed : " + tasks.get(i).baseActivity.toShortString() + "\t\t ID: " + tasks.get(i).id + "");

                // Each task whose base activity's short name contains the package prefix is moved
                // to the front with its home. If several match, the last one in the list ends up
                // frontmost.
                if (tasks.get(i).baseActivity.toShortString().indexOf("com.netease.camera") > -1) {
                    am.moveTaskToFront(tasks.get(i).id, android.app.ActivityManager.MOVE_TASK_WITH_HOME);
                }
            }
        }
    }
}
