/*
 * Stand-in for httpclientandroidlib's ch.boye.httpclientandroidlib.Header: a header name and
 * value. Written for this project; not the real library.
 */
package ch.boye.httpclientandroidlib;

public class Header {

    private final String value;

    public Header(String name, String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
