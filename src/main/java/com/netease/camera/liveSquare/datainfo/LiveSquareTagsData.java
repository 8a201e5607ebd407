/*
 * Wraps the tag list reply as Result, which holds ResultEntity tags with id, name, order number
 * and icon URL. Tags come either from parsing, through the no-argument constructor and setters, or
 * from code that calls the three-argument one.
 */
package com.netease.camera.liveSquare.datainfo;

import java.util.List;

/**
 * Reply of the square's tag list. The client also builds its own local tags (index page, my
 * collection) with the three-argument constructor.
 */
public class LiveSquareTagsData {
    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public static class Result {
        private List<ResultEntity> list;

        public List<ResultEntity> getList() {
            return list;
        }

        public void setList(List<ResultEntity> list) {
            this.list = list;
        }

    }

    public static class ResultEntity {
        private long id;
        private String tagName;
        private int orderNo;
        private String iconUrl2;

        /**
         * Needed beside the three-argument constructor, since declaring that one removes Java's
         * implicit no-argument constructor that bean-style parsers call.
         */
        public ResultEntity() {
        }

        /**
         * Sets no icon, so tags made here keep a null iconUrl2 until setIconUrl2 is called.
         */
        public ResultEntity(long id, String tagName, int orderNo) {
            this.id = id;
            this.tagName = tagName;
            this.orderNo = orderNo;
        }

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

        public int getOrderNo() {
            return orderNo;
        }

        public void setOrderNo(int orderNo) {
            this.orderNo = orderNo;
        }

        public String getIconUrl2() {
            return iconUrl2;
        }

        public void setIconUrl2(String iconUrl2) {
            this.iconUrl2 = iconUrl2;
        }

    }
}
