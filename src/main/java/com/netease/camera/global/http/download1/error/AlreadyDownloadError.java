/*
 * Checked exception, a DownloadError subtype, with optional detail message.
 */
package com.netease.camera.global.http.download1.error;

public class AlreadyDownloadError extends DownloadError {
    public AlreadyDownloadError() {
    }

    public AlreadyDownloadError(String detailMessage) {
        super(detailMessage);
    }
}
