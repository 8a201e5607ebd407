/*
 * Static helpers that match a time against recording spans, key and trim span lists, and build
 * frame urls and recording file names. Span checks treat both from and to as inclusive.
 */
package com.netease.camera.recordCamera.timeline;

import android.util.Log;

import com.netease.camera.recordCamera.datainfo.RecordListInfo;
import com.netease.camera.recordCamera.datainfo.RecordTimelineInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordTimelineUtil {

    /**
     * True when any entry covers slideRecordTime; a null or empty list gives false, and once true
     * the result stays true.
     */
    public static boolean containsTime(
        List<RecordTimelineInfo.TimelineEntity.ListEntity> timeline,
        long slideRecordTime) {
        boolean isTimelineContain = false;
        if (null != timeline) {
            for (RecordTimelineInfo.TimelineEntity.ListEntity entry : timeline) {
                isTimelineContain = isTimelineContain
                    || (slideRecordTime >= entry.getFrom()
                    && slideRecordTime <= entry.getTo());
            }
        }
        return isTimelineContain;
    }

    /**
     * Returns the last entry whose span covers the time; e.g. spans 0–10 and 10–20 with time 10
     * give 1. No match also returns 0, same as a match at index 0.
     */
    public static int indexOfTime(List<RecordTimelineInfo.TimelineEntity.ListEntity> timeline,
        long slideRecordTime) {
        int index = 0;
        for (int i = 0; i < timeline.size(); i++) {
            if (slideRecordTime >= timeline.get(i).getFrom()
                && slideRecordTime <= timeline.get(i).getTo()) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Joins from and to with no separator, e.g. from 100 and to 250 give "100250".
     */
    public static String entryKey(List<RecordTimelineInfo.TimelineEntity.ListEntity> timeline, int index){
        return timeline.get(index).getFrom() + "" +timeline.get(index).getTo();
    }

    /**
     * Same last-match rule as indexOfTime, over record-list entries; no match returns 0.
     */
    public static int indexOfRecordTime(List<RecordListInfo.RecordsEntity> timeline,
        long slideRecordTime) {
        int index = 0;
        for (int i = 0; i < timeline.size(); i++) {
            if (slideRecordTime >= timeline.get(i).getFrom()
                && slideRecordTime <= timeline.get(i).getTo()) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Needs a non-empty list; an empty one makes index -1 and get throws.
     */
    public static long getLastFrom(List<RecordTimelineInfo.TimelineEntity.ListEntity> timeline){
        int index = timeline.size()-1;
        return timeline.get(index).getFrom();
    }

    /**
     * Appends parameters starting with "&" and adds no "?"; offset 5 ends the url with
     * "&vframe&resize=224x126&offset=5".
     */
    public static String buildVframeUrl(String vidUrl, int offset){
        return vidUrl + "&vframe&resize=224x126&offset=" +offset;
    }

    /**
     * Names the file from the current time as yyyyMMdd_HHmmss.mp4 in the default zone; both parts
     * use one captured instant, and two calls in the same second give the same name.
     */
    public static String createRecordFileName() {
        long from = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("HHmmss");
        String str = simpleDateFormat.format(new Date(from)) + "_" + simpleDateFormat1.format(new Date(from)) + ".mp4";
        return str;
    }


    /**
     * Returns a new list holding only entries not wholly inside [from, to]; partly overlapping
     * entries stay. E.g. from 10 to 20 drops 12–18 but keeps 15–25. The source list is left
     * unchanged.
     */
    public static List<RecordTimelineInfo.TimelineEntity.ListEntity> excludeRange(
        List<RecordTimelineInfo.TimelineEntity.ListEntity> source,
        long from, long to){
        List<RecordTimelineInfo.TimelineEntity.ListEntity> res =new ArrayList<>();
        for(int i=0; i<source.size(); i++){
            if (source.get(i).getFrom()>=from && source.get(i).getTo()<=to){
                Log.d("zr","donothing");
            }else  res.add(source.get(i));
        }
        return res;
    }
}
