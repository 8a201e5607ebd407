/*
 * Stand-in for httpclientandroidlib's entity.mime.MultipartEntityBuilder: builds a multipart/form
 * body from text and binary parts. Every call hands on to httpmime's
 * org.apache.http.entity.mime.MultipartEntityBuilder. Written for this project; not the real
 * library.
 */
package ch.boye.httpclientandroidlib.entity.mime;

import java.io.File;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.ContentType;

public class MultipartEntityBuilder {

    private final org.apache.http.entity.mime.MultipartEntityBuilder delegate;

    private MultipartEntityBuilder() {
        delegate = org.apache.http.entity.mime.MultipartEntityBuilder.create();
    }

    public static MultipartEntityBuilder create() {
        return new MultipartEntityBuilder();
    }

    public MultipartEntityBuilder setMode(HttpMultipartMode mode) {
        delegate.setMode(mode.toApache());
        return this;
    }

    public MultipartEntityBuilder addTextBody(String name, String text) {
        delegate.addTextBody(name, text);
        return this;
    }

    public MultipartEntityBuilder addBinaryBody(String name, byte[] data, ContentType contentType, String fileName) {
        delegate.addBinaryBody(name, data, contentType.toApache(), fileName);
        return this;
    }

    public MultipartEntityBuilder addBinaryBody(String name, File file, ContentType contentType, String fileName) {
        delegate.addBinaryBody(name, file, contentType.toApache(), fileName);
        return this;
    }

    public HttpEntity build() {
        // The returned stub HttpEntity offers only getContentType and writeTo, unlike the
        // library's entity, which also gives length, content stream and the other HttpEntity
        // members.
        return new HttpEntity(delegate.build());
    }
}
