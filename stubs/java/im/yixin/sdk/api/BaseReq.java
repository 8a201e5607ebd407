/*
 * Stand-in for the Yixin SDK's BaseReq: the base of every request sent to the Yixin client.
 * Written for this project; not the real SDK.
 */
package im.yixin.sdk.api;

public abstract class BaseReq {

    /** Set by the app to tell its requests apart. */
    public String transaction;

    abstract boolean checkArgs();
}
