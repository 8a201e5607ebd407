/*
 * Stand-in for httpclientandroidlib's entity.mime.HttpMultipartMode: how strictly multipart parts
 * are written. Hands on to httpmime's org.apache.http.entity.mime.HttpMultipartMode. Written for
 * this project; not the real library.
 */
package ch.boye.httpclientandroidlib.entity.mime;

public enum HttpMultipartMode {
    BROWSER_COMPATIBLE(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);

    private final org.apache.http.entity.mime.HttpMultipartMode delegate;

    HttpMultipartMode(org.apache.http.entity.mime.HttpMultipartMode delegate) {
        this.delegate = delegate;
    }

    /** The httpmime mode this one stands for. */
    public org.apache.http.entity.mime.HttpMultipartMode toApache() {
        return delegate;
    }
}
