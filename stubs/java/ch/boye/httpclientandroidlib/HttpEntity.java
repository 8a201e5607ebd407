/*
 * Stand-in for httpclientandroidlib's ch.boye.httpclientandroidlib.HttpEntity (a repackaged Apache
 * HttpClient): a message body. It hands on to the org.apache.http entity built by httpmime.
 * Written for this project; not the real library.
 */
package ch.boye.httpclientandroidlib;

import java.io.IOException;
import java.io.OutputStream;

public class HttpEntity {

    private final org.apache.http.HttpEntity delegate;

    public HttpEntity(org.apache.http.HttpEntity delegate) {
        this.delegate = delegate;
    }

    public Header getContentType() {
        org.apache.http.Header header = delegate.getContentType();
        return header == null ? null : new Header(header.getName(), header.getValue());
    }

    public void writeTo(OutputStream out) throws IOException {
        delegate.writeTo(out);
    }
}
