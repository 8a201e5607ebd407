/*
 * Stand-in for httpclientandroidlib's entity.ContentType: a MIME type with its charset. It hands
 * on to httpcore's org.apache.http.entity.ContentType. Written for this project; not the real
 * library.
 */
package ch.boye.httpclientandroidlib.entity;

public final class ContentType {

    public static final ContentType MULTIPART_FORM_DATA =
            new ContentType(org.apache.http.entity.ContentType.MULTIPART_FORM_DATA);
    public static final ContentType TEXT_PLAIN = new ContentType(org.apache.http.entity.ContentType.TEXT_PLAIN);
    public static final ContentType DEFAULT_BINARY =
            new ContentType(org.apache.http.entity.ContentType.DEFAULT_BINARY);

    private final org.apache.http.entity.ContentType delegate;

    private ContentType(org.apache.http.entity.ContentType delegate) {
        this.delegate = delegate;
    }

    public static ContentType create(String mimeType, String charset) {
        return new ContentType(org.apache.http.entity.ContentType.create(mimeType, charset));
    }

    public String getMimeType() {
        return delegate.getMimeType();
    }

    /** The httpcore type this one stands for. */
    public org.apache.http.entity.ContentType toApache() {
        return delegate;
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
