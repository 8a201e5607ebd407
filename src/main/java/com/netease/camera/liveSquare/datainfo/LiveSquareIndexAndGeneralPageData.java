/*
 * Models the tag page reply as Result, which holds the Tag, one page of ResultEntity rows and
 * their count. ResultEntity carries both camera fields and list-row fields, so one type serves
 * every row kind. A row fills only the fields its kind uses, and the rest keep null or 0.
 */
package com.netease.camera.liveSquare.datainfo;

import java.util.List;

/**
 * Reply of the square's page of one tag: the tag, one page of its cameras and their total count.
 * The camera entries double as the rows of the square's lists, so they also carry the row's view
 * type (1 banner or static ad, 2 tag title, 3 camera, 4 no-live tip) and the title fields.
 */
public class LiveSquareIndexAndGeneralPageData {
    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public static class Result {
        private Tag tag;
        /**
         * Null when the reply has no list; the getter returns exactly what was set.
         */
        private List<ResultEntity> resultList;
        /**
         * Total cameras under the tag, not the size of resultList, which holds one page.
         */
        private int count;

        public Tag getTag() {
            return tag;
        }

        public void setTag(Tag tag) {
            this.tag = tag;
        }

        public List<ResultEntity> getResultList() {
            return resultList;
        }

        public void setResultList(List<ResultEntity> resultList) {
            this.resultList = resultList;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

    }

    public static class Tag {
        private long id;
        private String tagName;
        /**
         * Mapped by its name iconUrl2, the same key LiveSquareTagsData.ResultEntity uses.
         */
        private String iconUrl2;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getTagName() {
            return tagName;
        }

        public void setTagName(String tagName) {
            this.tagName = tagName;
        }

        public String getIconUrl2() {
            return iconUrl2;
        }

        public void setIconUrl2(String iconUrl2) {
            this.iconUrl2 = iconUrl2;
        }

    }

    public static class ResultEntity {
        /**
         * Row kind from 1 to 4 as listed in the class comment; a parsed entry without it keeps 0,
         * which is none of them.
         */
        private int viewType;
        private String tagTitle;
        /**
         * Kept as an int order value; this class does not sort rows by it.
         */
        private int tagOrder;
        private String tagPicUrl;
        /**
         * Same long type as Tag.id, so a row's tag can be matched against a Tag by value.
         */
        private long tagId;
        private String staticAdPicUrl;
        private long id;
        private String deviceId;
        private String name;
        /**
         * A long, so counts beyond the int range are kept.
         */
        private long playCount;
        private String coverFileName;
        private String ownerId;
        /**
         * A raw int code; 0 when the reply omits it.
         */
        private int onlineStatus;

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

        public int getTagOrder() {
            return tagOrder;
        }

        public void setTagOrder(int tagOrder) {
            this.tagOrder = tagOrder;
        }

        public String getTagPicUrl() {
            return tagPicUrl;
        }

        public void setTagPicUrl(String tagPicUrl) {
            this.tagPicUrl = tagPicUrl;
        }

        public long getTagId() {
            return tagId;
        }

        public void setTagId(long tagId) {
            this.tagId = tagId;
        }

        public String getStaticAdPicUrl() {
            return staticAdPicUrl;
        }

        public void setStaticAdPicUrl(String staticAdPicUrl) {
            this.staticAdPicUrl = staticAdPicUrl;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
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

    }
}
