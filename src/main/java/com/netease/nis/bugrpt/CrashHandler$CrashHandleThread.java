package com.netease.nis.bugrpt;

import java.util.Map;

public class CrashHandler$CrashHandleThread extends Thread implements Runnable {
	private CrashReport report;
	private boolean pendingFlush = true;
	private String reportJson = "";
	final CrashHandler crashHandler;

	public CrashHandler$CrashHandleThread(CrashHandler handler, CrashReport crash) {
		this.crashHandler = handler;
		this.report = crash;
	}
	
	public void flush() {
		if (this.pendingFlush) {
			this.pendingFlush = !ReportStore.getInstance().save(this.reportJson, this.crashHandler.crashLogPath);
		}
	}

	@Override
	public void run() {
		boolean unlimited = false;
		String crashTag = report.getTag();
		if (crashTag != null) {
			if (crashTag.contains("-userlog") || crashTag.contains("-catched")) {
				unlimited = true;
			}
		}

		if (unlimited || !crashHandler.isCrashLimitReached()) {
			StringBuilder sb = new StringBuilder();
			sb.append(Thread.currentThread().getName());
			sb.append(" is runing");

			Map reportParams = CrashHandler.buildReportMapStatic(crashHandler, report);
			this.reportJson = RequestUtil.encodeParams(reportParams, "UTF-8");

			boolean sent = RequestUtil.post(this.reportJson, ServerConfig.REPORT_URL);
			if (!sent) {
				flush();
			} else {
				this.pendingFlush = false;
				if (!unlimited) {
					CrashHandler.incrementCrashTimesStatic(crashHandler);
				}
			}
		}
	}
}
