/*
 * Stand-in for the Yixin SDK's IYXAPI: the app's handle on the Yixin client. Only the members the
 * app calls. Written for this project; not the real SDK.
 */
package im.yixin.sdk.api;

public interface IYXAPI {

    boolean registerApp();

    boolean isYXAppInstalled();

    boolean sendRequest(BaseReq req);
}
