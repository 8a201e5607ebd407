/*
 * Wraps the followed-cameras reply as Result, which holds the total and one page of ResultEntity
 * rows. Each row mixes list-row fields (view type, title, static ad picture) with camera fields.
 * Compared with the tag page entries it adds publicFlag and drops the long id and the tag order,
 * picture and id fields.
 */
package com.netease.camera.liveSquare.datainfo;

import java.util.List;

/**
 * Reply of the cameras the user follows ("my collection"): one page and the total. The entries
 * double as list rows, so they also carry the row's view type and title.
 */
public class LiveSquareMyCollectionData {
    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public static class Result {
        /**
         * Counts all followed cameras, so it may exceed the size of list.
         */
        private int total;
        private List<ResultEntity> list;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<ResultEntity> getList() {
            return list;
        }

        public void setList(List<ResultEntity> list) {
            this.list = list;
        }

    }

    public static class ResultEntity {
        /**
         * An int row kind; a parsed entry without it keeps 0.
         */
        private int viewType;
        private String tagTitle;
        private String staticAdPicUrl;
        /**
         * This entry has no long id field, unlike the tag page entries, so deviceId is its only
         * device key.
         */
        private String deviceId;
        private String name;
        /**
         * Held as a long, as on the tag page entries.
         */
        private long playCount;
        private String coverFileName;
        private String ownerId;
        private int onlineStatus;
        /**
         * An int flag, unlike the boolean isPublic of the search entries; 0 when absent.
         */
        private int publicFlag;

        public int getViewType() {
            return viewType;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        public String getTagTitle() {
            return tagTitle;
        }

        public void setTagTitle(String tagTitle) {
            this.tagTitle = tagTitle;
        }

        public String getStaticAdPicUrl() {
            return staticAdPicUrl;
        }

        public void setStaticAdPicUrl(String staticAdPicUrl) {
            this.staticAdPicUrl = staticAdPicUrl;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getPlayCount() {
            return playCount;
        }

        public void setPlayCount(long playCount) {
            this.playCount = playCount;
        }

        public String getCoverFileName() {
            return coverFileName;
        }

        public void setCoverFileName(String coverFileName) {
            this.coverFileName = coverFileName;
        }

        public String getOwnerId() {
            return ownerId;
        }

        public void setOwnerId(String ownerId) {
            this.ownerId = ownerId;
        }

        public int getOnlineStatus() {
            return onlineStatus;
        }

        public void setOnlineStatus(int onlineStatus) {
            this.onlineStatus = onlineStatus;
        }

        public int getPublicFlag() {
            return publicFlag;
        }

        public void setPublicFlag(int publicFlag) {
            this.publicFlag = publicFlag;
        }

    }
}
