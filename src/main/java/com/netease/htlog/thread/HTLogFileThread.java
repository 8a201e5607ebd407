/*
 * Runs a looper thread that receives log messages through its Handler and writes them to rotating
 * files on external storage, one java.util.logging Logger per package. getHandler() returns null
 * until run() has created the Handler, so callers must start the thread and wait before sending.
 * Each message's Bundle carries the package, tag, text, directory and size limit. printToFile
 * reuses the package's Logger cached in loggerMap, or builds one the first time. It then logs the
 * text with the tag as the single record parameter, which MyFormatter prints as the line prefix.
 */
package com.netease.htlog.thread;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.netease.htlog.HTLogLevel;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class HTLogFileThread extends Thread {

	private Handler mHandler;
	private Map<String, Logger> loggerMap;

	public HTLogFileThread() {
		this.loggerMap = new HashMap<String, Logger>();
	}

	/**
	 * 为指定包创建写入SD卡日志文件的Logger
	 * @param packageName 包名，同时作为日志文件名前缀
	 * @param dirName SD卡上的日志目录名
	 * @param sizeLimit 单个日志文件大小上限(MB)
	 * @return 创建的Logger，失败时为null
	 */
	private synchronized Logger prepareLoggerForPackage(String packageName, String dirName, int sizeLimit) {
		Logger logger = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Logger.getLogger returns the same named instance on every call, so handlers left
			// from an earlier setup are removed and closed here; otherwise each line would be
			// written once per attached handler.
			logger = Logger.getLogger(packageName);
			logger.setUseParentHandlers(false);
			for (java.util.logging.Handler oldHandler : logger.getHandlers()) {
				logger.removeHandler(oldHandler);
				oldHandler.close();
			}
			File logFile = new File(Environment.getExternalStorageDirectory().toString() + File.separator + dirName + File.separator + packageName);
			if (!logFile.getParentFile().exists()) {
				logFile.getParentFile().mkdirs();
			}
			FileHandler fh = null;
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String sdate = dateFormat.format(new Date());
				// %g becomes the rotation generation, from 0 up to 9998, and append is true. The
				// limit is in bytes, so a sizeLimit of 2 gives 2 * 1024 * 1024 = 2097152 bytes per
				// file.
				fh = new FileHandler(logFile.getAbsolutePath() + "_" + sdate + "_%g.log", sizeLimit * 1024 * 1024, 9999, true);
				fh.setFormatter(new MyFormatter(packageName));
				logger.addHandler(fh);
				loggerMap.put(packageName, logger);
			} catch (IOException e) {
				e.printStackTrace();
				if (fh != null) {
					fh.close();
				}
				// Returning null tells printToFile that setup failed, so it reports the error
				// instead of logging.
				logger = null;
			}
		} else {
			String tag = "TAG";
			Log.e(tag, "保存失败，SD卡不存在！");
		}
		return logger;
	}

	public Handler getHandler() {
		return mHandler;
	}

	private void printToFile(Message msg, String levelstring) {
		Bundle bundle = msg.getData();
		String packageName = bundle.getString("packageName");
		String logTag = bundle.getString("logTag");
		String logMessage = bundle.getString("logMessage");
		String logToSDDirName = bundle.getString("logToSDDirName");
		int singleLogFileSizeLimit = bundle.getInt("singleLogFileSizeLimit");
		Logger logger = loggerMap.get(packageName);
		// A failed setup stores null, which get returns again, so the next message for that
		// package retries creating the Logger.
		if (logger == null) {
			logger = prepareLoggerForPackage(packageName, logToSDDirName, singleLogFileSizeLimit);
			synchronized (loggerMap) {
				loggerMap.put(packageName, logger);
			}
		}
		if (logger == null) {
			Log.e("TAG", "Error init HTLogFileThread! Is your SDcard available?");
		} else {
			// The logger's level is set to the message's own level, so the record is never dropped
			// by the logger's level filter.
			logger.setLevel((Level) HTLogLevel.getLevelMap().get(levelstring));
			logger.log((Level) HTLogLevel.getLevelMap().get(levelstring), logMessage, logTag);
		}
	}

	public void run() {
		Looper.prepare();
		// This Handler is bound to the looper prepared just above, so handleMessage runs on this
		// thread; unmatched what values are ignored.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// msg.what holds the android.util.Log priority value
				switch (msg.what) {
				case 4:
					printToFile(msg, "INFO");
					break;
				case 2:
					printToFile(msg, "VERBOSE");
					break;
				case 7:
					printToFile(msg, "ASSERT");
					break;
				case 3:
					printToFile(msg, "DEBUG");
					break;
				case 6:
					printToFile(msg, "ERROR");
					break;
				case 5:
					printToFile(msg, "WARN");
					break;
				default:
				}
			}
		};
		Looper.loop();
	}

	class MyFormatter extends Formatter {

		String appPackageName;

		public MyFormatter(String appPackageName) {
			this.appPackageName = appPackageName;
		}

		@Override
		public String format(LogRecord record) {
			StringBuffer buf = new StringBuffer();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String sdate = dateFormat.format(new Date());
			// Each line reads "date time/package L/tag: message", where the tag is the first
			// record parameter, passed at the logger.log call in printToFile.
			buf.append(sdate).append('/').append(appPackageName).append(' ').append(HTLogLevel.getSimpleLevelStringByJavaLevel(record.getLevel())).append('/').append(record.getParameters()[0]).append(':').append(' ').append(formatMessage(record)).append('\n');
			return buf.toString();
		}

	}
}
