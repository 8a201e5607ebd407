/*
 * Plain holder of the square-link reply: code, message and a ResultEntity of link strings plus a
 * list of former hosts. No field is checked or defaulted, so any link, and the oldHost list, may
 * be null when never set.
 */
package com.netease.camera.cameraRelated.baseCamera.datainfo;

import java.util.List;

/**
 * Reply of /yiXinApp/system/getSquareLink: the web links of the square (share host, order, goods, public detail, cloud purchase) and the hosts used before.
 */
public class LinkData {
    private int code;
    private String message;
    private ResultEntity result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ResultEntity getResult() {
        return result;
    }

    public void setResult(ResultEntity result) {
        this.result = result;
    }

    /**
     * The links; oldHost lists former share hosts.
     */
    public static class ResultEntity {
        private String host;
        private String order;
        private String goods;
        private String publicDetail;
        /**
         * Kept as a String rather than a boolean, so its value is whatever text was set.
         */
        private String isCanShare;
        private String clouds;
        /**
         * The setter stores the given list itself and the getter returns that same list, so a
         * change through either reference shows through the other.
         */
        private List<String> oldHost;

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getOrder() {
            return order;
        }

        public void setOrder(String order) {
            this.order = order;
        }

        public String getGoods() {
            return goods;
        }

        public void setGoods(String goods) {
            this.goods = goods;
        }

        public String getPublicDetail() {
            return publicDetail;
        }

        public void setPublicDetail(String publicDetail) {
            this.publicDetail = publicDetail;
        }

        public String getIsCanShare() {
            return isCanShare;
        }

        public void setIsCanShare(String isCanShare) {
            this.isCanShare = isCanShare;
        }

        public String getClouds() {
            return clouds;
        }

        public void setClouds(String clouds) {
            this.clouds = clouds;
        }

        public List<String> getOldHost() {
            return oldHost;
        }

        public void setOldHost(List<String> oldHost) {
            this.oldHost = oldHost;
        }
    }
}
