/*
 * Keeps an in-memory stack of activities in the order they were added, with the last one added
 * treated as the top, and finishes activities from the top downward. One lazily created instance
 * holds the list. Callers add and remove activities, and each change to the list writes the whole
 * list to the log.
 */
package com.netease.camera.global.manager;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public class ActivityManager {

	private static ActivityManager instance;

	private ActivityManager() {
		mActivityArr = new ArrayList<Activity>();
	}

	private ArrayList<Activity> mActivityArr;

	public static ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	/**
	 * 增加activity
	 * 
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		mActivityArr.add(activity);
		printStack();
	}

	/**
	 * 移除acitity
	 * 
	 * @param activity
	 */
	public void removeActivity(Activity activity) {
		if (activity != null) {
			this.mActivityArr.remove(activity);
		}
		printStack();
	}

	/**
	 * 得到顶部activity
	 * 
	 * @return
	 */
	public Activity getTopActivity() {
		Activity item = null;
		try {
			// On an empty list the index is -1 and get throws, so the catch turns that case into a
			// null return.
			item = mActivityArr.get(mActivityArr.size() - 1);
		} catch (Exception e) {
		}
		return item;
	}

	/**
	 * 将特定名称的activity及其上方的Activity全部移除，并finish。未找到时返回null。
	 */
	public Activity finishToActivity(String name) {
		// The size is read once, so the loop pops at most every entry. The matching activity is
		// itself popped and finished before the loop stops. If no name matches, the whole stack is
		// finished and null is returned.
		int length = mActivityArr.size();
		Activity result = null;
		for (int i = 0; i < length; i++) {
			Activity activity = popActivity();
			activity.finish();
			// Callers pass either the short or the full class name.
			if (activity.getClass().getSimpleName().equals(name) || activity.getClass().getName().equals(name)) {
				result = activity;
				break;
			}
		}
		printStack();
		return result;
	}

	/**
	 * 将特定名称的activity上方的Activity全部移除，并finish。未找到时返回null。
	 */
	public Activity finishAboveActivity(String name) {
		int length = mActivityArr.size();
		Activity result = null;
		for (int i = 0; i < length; i++) {
			Activity activity = getTopActivity();
			// Only the simple class name is compared here. The matching activity stays on the
			// stack and is not finished. The top is read again on each pass after the previous one
			// was popped.
			if (activity.getClass().getSimpleName().equals(name)) {
				result = activity;
				break;
			} else {
				popActivity();
				activity.finish();
			}
		}
		printStack();
		return result;
	}

	/**
	 * 移除顶部activity并返回
	 * 
	 * @return
	 */
	private Activity popActivity() {
		// This throws on an empty list, so callers bound their loops by a size read beforehand.
		Activity activity = mActivityArr.remove(mActivityArr.size() - 1);
		printStack();
		return activity;
	}

	/**
	 * 清除所有activity
	 */
	public void cleanAllActivity() {
		int length = mActivityArr.size();
		for (int i = 0; i < length; i++) {
			popActivity().finish();
		}
	}

	/**
	 * 判断是否在acitivty栈中包含指定名称Activity
	 * 
	 * @param name
	 * @return
	 */
	public boolean isActivityExist(String name) {
		boolean isExist = false;
		for (int i = 0; i < mActivityArr.size(); i++) {
			if (mActivityArr.get(i).getClass().getSimpleName().equals(name)) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}
	
	public void printStack(){
		Log.i("ActivityManager", Arrays.toString(mActivityArr.toArray()));
	}
}
