/*
 * Wraps a list of banner entries, each with a sort number, a picture URL and a tap target URL; the
 * list keeps the reply's order, and sort is only carried here, never applied.
 */
package com.netease.camera.liveSquare.datainfo;

import java.util.List;

/**
 * Reply of the square's banner ads: the picture, where a tap leads and the display order.
 */
public class LiveSquareBannerData {
    private List<ResultEntity> result;

    public List<ResultEntity> getResult() {
        return result;
    }

    public void setResult(List<ResultEntity> result) {
        this.result = result;
    }

    public static class ResultEntity {
        /**
         * 0 when the reply omits it, which ties such entries with any sent as 0.
         */
        private int sort;
        private String picUrl;
        private String redirectUrl;

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }

        public void setRedirectUrl(String redirectUrl) {
            this.redirectUrl = redirectUrl;
        }

    }
}
