/*
 * Opens an installed app found by a fixed package name, or shows a fixed web page in WebActivity
 * when that app has no launch intent.
 */
package com.netease.camera.loginRegister.activity.forgotPassword;

import android.content.Context;
import android.content.Intent;

import com.netease.camera.R;
import com.netease.camera.global.activity.WebActivity;

public class ForgotPasswordProcessor {
	public static final String YIXIN_URL = "http://yixin.im/";

	public static void process(Context context) {
		if (context == null) {
			return;
		}
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("im.yixin");
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher activity.
		if (launchIntent != null) {
			context.startActivity(launchIntent);
		} else {
			WebActivity.launchWebActivity(context, WebActivity.TYPE_DEFUALT, YIXIN_URL, R.string.yixin_offical_web_title);
		}
	}
}
