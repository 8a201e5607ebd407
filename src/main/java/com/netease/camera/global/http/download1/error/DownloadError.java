/*
 * Checked exception base for download failures, with optional detail message.
 */
package com.netease.camera.global.http.download1.error;

public class DownloadError extends Exception {
    public DownloadError() {
    }

    public DownloadError(String detailMessage) {
        super(detailMessage);
    }
}
