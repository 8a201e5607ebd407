/*
 * Process-wide singleton that caches link settings from the server: the host, the old hosts, and
 * the order, goods, publicDetail, isCanShare and clouds values. Each getter whose field is null
 * loads it from preferences under a "SquareLinkManager_" key and calls refreshDataFromServer. A
 * getter can therefore return null or a cached value on first use, with server values showing up
 * on later calls. A successful refresh overwrites the in-memory fields and writes them back to
 * preferences.
 */
package com.netease.camera.global.manager;

import com.android.volley.VolleyError;
import com.netease.camera.cameraRelated.baseCamera.action.LinkAction;
import com.netease.camera.cameraRelated.baseCamera.datainfo.LinkData;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.preference.PrefeHelper;

import java.util.Arrays;
import java.util.List;

public class SquareLinkManager {
    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static SquareLinkManager instance = new SquareLinkManager();

    /**
     * Built from the application instance when the class loads, so CamApplication must already
     * exist before this class is first used.
     */
    private static LinkAction mLinkAction = new LinkAction(CamApplication.Instance());

    private String host = null;

    /**
     * Joins the old hosts into a single preference string. None of its characters are special in a
     * regex, so String.split splits on it literally.
     */
    private final String oldHostSplitString = "@@@999&&&ccc@@";

    private List<String> oldHost = null;

    private String order = null;

    private String goods = null;

    private String publicDetail;

    private String isCanShare;

    private String clouds;

    private SquareLinkManager(){}

    public String getHost() {
        // When preferences also lack the host, this returns null while the request is still in
        // flight.
        if (host == null) {
            host = PrefeHelper.getString(CamApplication.Instance(), "SquareLinkManager_host", null);
            refreshDataFromServer();
        }
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public List<String> getOldHost() {
        if (oldHost == null) {
            String s = PrefeHelper.getString(CamApplication.Instance(), "SquareLinkManager_oldHost", null);
            // The stored string ends with the separator, and split drops trailing empty strings,
            // so "a<sep>b<sep>" gives [a, b]. Arrays.asList returns a fixed-size list. A missing
            // preference leaves the field null, so the load is tried again on the next call.
            if (s != null) {
                String[] arr = s.split(oldHostSplitString);
                oldHost = Arrays.asList(arr);
            }

            refreshDataFromServer();
        }
        return oldHost;
    }

    public void setOldHost(List<String> oldHost) {
        this.oldHost = oldHost;
    }

    public String getOrder() {
        if (order == null) {
            order = PrefeHelper.getString(CamApplication.Instance(), "SquareLinkManager_order", null);
            refreshDataFromServer();
        }
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getGoods() {
        if (goods == null) {
            goods = PrefeHelper.getString(CamApplication.Instance(), "SquareLinkManager_goods", null);
            refreshDataFromServer();
        }
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public String getPublicDetail() {
        if (publicDetail == null) {
            publicDetail = PrefeHelper.getString(CamApplication.Instance(), "SquareLinkManager_publicDetail", null);
            refreshDataFromServer();
        }
        return publicDetail;
    }

    public void setPublicDetail(String publicDetail) {
        this.publicDetail = publicDetail;
    }

    public String getIsCanShare() {
        if (isCanShare == null) {
            isCanShare = PrefeHelper.getString(CamApplication.Instance(), "SquareLinkManager_isCanShare", null);
            refreshDataFromServer();
        }

        return isCanShare;
    }

    public void setIsCanShare(String isCanShare) {
        this.isCanShare = isCanShare;
    }

    public String getClouds() {
        if (clouds == null) {
            clouds = PrefeHelper.getString(CamApplication.Instance(), "SquareLinkManager_clouds", null);
            refreshDataFromServer();
        }
        return clouds;
    }

    public void setClouds(String clouds) {
        this.clouds = clouds;
    }

    public static SquareLinkManager getInstance() {
        return instance;
    }

    public void refreshDataFromServer() {
        // A request is sent only while host is null. Once a host is known, from preferences or the
        // server, this method does nothing.
        if (host == null) {
            mLinkAction.getLink(new CommonResponseListener<LinkData>() {
                @Override
                public void onSuccessListener(LinkData data) {
                    // The fields are set first so that the writes below store the new server
                    // values.
                    setAllParam(data);

                    PrefeHelper.putString(CamApplication.Instance(), "SquareLinkManager_host", host);
                    PrefeHelper.putString(CamApplication.Instance(), "SquareLinkManager_order", order);
                    PrefeHelper.putString(CamApplication.Instance(), "SquareLinkManager_goods", goods);
                    PrefeHelper.putString(CamApplication.Instance(), "SquareLinkManager_clouds", clouds);

                    StringBuffer sb = new StringBuffer();
                    // The old hosts are written to preferences only; setAllParam leaves the
                    // oldHost field untouched. A new list reaches the field only through
                    // getOldHost, while that field is still null.
                    for (String str : data.getResult().getOldHost()) {
                        sb.append(str).append(oldHostSplitString);
                    }
                    PrefeHelper.putString(CamApplication.Instance(), "SquareLinkManager_oldHost", sb.toString());

                    PrefeHelper.putString(CamApplication.Instance(), "SquareLinkManager_publicDetail", publicDetail);
                    PrefeHelper.putString(CamApplication.Instance(), "SquareLinkManager_isCanShare", isCanShare);
                }

                @Override
                public void onFailedListener(VolleyError error) {
                    error.printStackTrace();
                }
            });
        }
    }

    private void setAllParam(LinkData data) {
        // Copies six settings from the response result into the in-memory fields.
        host = data.getResult().getHost();
        order = data.getResult().getOrder();
        goods = data.getResult().getGoods();
        publicDetail = data.getResult().getPublicDetail();
        isCanShare = data.getResult().getIsCanShare();
        clouds = data.getResult().getClouds();
    }
}
