/*
 * Buckets raw traffic records into chart columns and exposes them through IChartDataProvider. Once
 * result holds sections with a time in seconds and a flow count, either handleDataForHourShow (24
 * hourly buckets) or handleDataForDayShow (one bucket per day) rebuilds censusDataList and
 * totalFlow. The chart methods then read that list. Before either handler runs, censusDataList is
 * null, so they return 0 or empty labels.
 */
package com.netease.camera.deviceSetting.datainfo;

import android.graphics.Color;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 流量统计
 */

public class FlowCensusdata implements IChartDataProvider {

    private int code;
    private String message;
    private String requestFlag;
    /**
     * Reset to 0 and re-summed by each handler, so a value set through setTotalFlow is overwritten
     * by the next handler call.
     */
    long totalFlow;

    private List<FlowCensusSectiondata> result;

    public List<FlowCensusSectiondata> getResult() {
        return result;
    }

    public void setResult(List<FlowCensusSectiondata> result) {
        this.result = result;
    }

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

    public String getRequestFlag() {
        return requestFlag;
    }

    public void setRequestFlag(String requestFlag) {
        this.requestFlag = requestFlag;
    }

    public long getTotalFlow() {
        return totalFlow;
    }

    public void setTotalFlow(long totalFlow) {
        this.totalFlow = totalFlow;
    }

    private List<CensusData> censusDataList;


    public void handleDataForHourShow(long startTime, long endTime) {
        censusDataList = new ArrayList<>();
        totalFlow = 0;
        for (int i = 0; i < 24; i++) {
            int hour_start = i;
            // The last hour wraps to 0, giving the tip 23时-0时 rather than 23时-24时.
            int hour_end = i + 1 == 24 ? 0 : i + 1;
            CensusData obj = new CensusData(hour_start + "时", 0, hour_start + "时-" + hour_end + "时");
            censusDataList.add(obj);

            long temp_start_time = startTime + i * 3600;
            // Times are in seconds and each bucket's end is inclusive: with startTime 1000, bucket
            // 2 covers 8200 to 11799.
            long temp_end_time = temp_start_time + 3600 - 1;
            if (result != null) {
                for (FlowCensusSectiondata item : result) {
                    // Every record is tested against every bucket, so a record outside all 24
                    // hours is not counted anywhere.
                    if (item.getDataTime() >= temp_start_time && item.getDataTime() <= temp_end_time) {
                        obj.addValue(item.getFlowCount());
                    }
                }
                // With a null result, the buckets are still created at 0 and totalFlow stays 0.
                totalFlow += obj.getValue();
            }
        }
    }


    public void handleDataForDayShow(long startTime, long endTime) {
        censusDataList = new ArrayList<>();
        labels = new ArrayList<>();
        totalFlow = 0;

        Calendar calendar = Calendar.getInstance();
        long timeSection = endTime - startTime;
        // The count is whole days between the two times plus one: a span of 6 × 86400 seconds
        // gives 7 buckets, and a span shorter than a day still gives 1.
        int dayCount = (int) (timeSection / (60 * 60 * 24) + 1);
        int month = 0;
        for (int i = 0; i < dayCount; i++) {
            // 3600L keeps the product in long arithmetic.
            long temp_start_time = startTime + i * 3600L * 24;
            long temp_end_time = temp_start_time + 3600 * 24 - 1;
            // Calendar works in milliseconds, so the value in seconds is multiplied by 1000.
            calendar.setTimeInMillis(temp_start_time * 1000);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "MM月dd日" );
            String label = simpleDateFormat.format(calendar.getTime());

            SimpleDateFormat simpleDateFormatTip = new SimpleDateFormat( "yyyy年MM月dd日" );
            String labelTip = simpleDateFormatTip.format(calendar.getTime());

            int temp_month = calendar.get(Calendar.MONTH) + 1;
            CensusData obj = null;
            // month starts at 0, so the first bucket always gets the full month-and-day label.
            // After that, only the first day of each new month does, and other days show just the
            // day; a range from Dec 30 gives 12月30日, 31日, 01月01日, 02日.
            if (month != temp_month) {
                obj = new CensusData(label, 0, labelTip);
                month = temp_month;
            } else {
                label = new SimpleDateFormat( "dd日" ).format(calendar.getTime());
                obj = new CensusData(label, 0, labelTip);
            }
            censusDataList.add(obj);

            if (result != null) {
                for (FlowCensusSectiondata item : result) {
                    if (item.getDataTime() >= temp_start_time && item.getDataTime() <= temp_end_time) {
                        obj.addValue(item.getFlowCount());
                    }
                }
                totalFlow += obj.getValue();
            }
        }

    }

    @Override
    public int getDateCount() {
        return censusDataList == null ? 0 : censusDataList.size();
    }

    @Override
    public int getChildCount() {
        return 1;
    }

    @Override
    public float getValue(int date, int child) {
        // Indexes past the end give 0; date must not be negative, since List.get would throw.
        return censusDataList != null && date < censusDataList.size() ? censusDataList.get(date).getValue() : 0;
    }

    @Override
    public String getCoordinateLabel(int date) {
        return censusDataList != null && date < censusDataList.size() ? censusDataList.get(date).getLabel() : "";
    }

    @Override
    public String getValueLabel(int date, int child) {
        // Returns the bucket's tip text and its total joined by a bar, e.g. 3时-4时|512.
        return  censusDataList != null && date < censusDataList.size() ? censusDataList.get(date).getTipLabel() : "";
    }

    @Override
    public boolean isEmpty() {
        // Always false, even when every bucket is 0 or no handler has run.
        return false;
    }

    @Override
    public int getDateCount(int date) {
        return 0;
    }

    @Override
    public int getChildColor(int date, int child) {
        return Color.parseColor("#fb8112");
    }


    private List<String> labels;

    public List<CensusData> getCensusDataList() {
        return censusDataList;
    }

    public void setCensusDataList(List<CensusData> censusDataList) {
        this.censusDataList = censusDataList;
    }

    /**
     * One chart column: a short axis label, a running total and a longer tip label.
     */
    private static class CensusData implements java.io.Serializable {
        private String label;
        private long value;
        private String time;

        public String getTipLabel() {
            return   time + "|" + (int)value;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public long getValue() {
            return value;
        }

        public void setValue(long value) {
            this.value = value;
        }

        public CensusData(String label, long value, String time) {
            this.label = label;
            this.value = value;
            this.time = time;
        }

        public void addValue(long value) {
            this.value += value;
        }
    }

}
