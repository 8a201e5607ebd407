/*
 * Stand-in for httpclientandroidlib's entity.ContentType: a MIME type with its charset. It hands
 * on to httpcore's org.apache.http.entity.ContentType. Written for this project; not the real
 * library.
 */
package ch.boye.httpclientandroidlib.entity;

public final class ContentType {

    public static final ContentType MULTIPART_FORM_DATA =
            new ContentType(org.apache.http.entity.ContentType.MULTIPART_FORM_DATA);

    private final org.apache.http.entity.ContentType delegate;

    private ContentType(org.apache.http.entity.ContentType delegate) {
        this.delegate = delegate;
    }

    /** The httpcore type this one stands for. */
    public org.apache.http.entity.ContentType toApache() {
        return delegate;
    }
}
