/*
 * Holds the timeline reply as nested beans: code and message, then timeline.list of periods, each
 * with from and to. Nothing here sorts, merges or checks the periods; readers walk
 * getTimeline().getList() and may get null at either level if the reply lacks them.
 */
package com.netease.camera.recordCamera.datainfo;

import java.util.List;

/**
 * Reply of the timeline request: the periods of a device that hold cloud recordings, each from/to
 * in milliseconds.
 */
public class RecordTimelineInfo {

    private String message;
    private int code;
    private TimelineEntity timeline;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public TimelineEntity getTimeline() {
        return timeline;
    }

    public void setTimeline(TimelineEntity timeline) {
        this.timeline = timeline;
    }

    public static class TimelineEntity {
        private List<ListEntity> list;

        public List<ListEntity> getList() {
            return list;
        }

        public void setList(List<ListEntity> list) {
            this.list = list;
        }

        public static class ListEntity {
            /**
             * Long, because millisecond times overflow int: 1,500,000,000,000 is far above
             * 2,147,483,647.
             */
            private long from;
            private long to;

            public long getFrom() {
                return from;
            }

            public void setFrom(long from) {
                this.from = from;
            }

            public long getTo() {
                return to;
            }

            public void setTo(long to) {
                this.to = to;
            }
        }
    }
}
