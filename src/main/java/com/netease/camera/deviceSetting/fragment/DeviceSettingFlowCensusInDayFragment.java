/*
 * Fragment that shows a device's daily flow totals over a chosen date range as a column chart.
 * onCreateView loads strings, builds the views, seeds mSelectedTime with the last seven days and
 * calls handleSelectedTime. That method formats the range, converts it to start and end times in
 * seconds, and calls requestRemoteData. Tapping the range container opens a 30-day range picker;
 * its result replaces mSelectedTime and runs the same path again. Replies are matched by a tag
 * built from the two times, then passed through resolveData to update the total text and rebuild
 * the chart in setColumnChartData.
 */
package com.netease.camera.deviceSetting.fragment;

import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.deviceSetting.action.DeviceSettingFlowCensusAction;
import com.netease.camera.deviceSetting.datainfo.FlowCensusdata;
import com.netease.camera.deviceSetting.datainfo.IChartDataProvider;
import com.netease.camera.deviceSetting.datainfo.NullChartDataProviderProvider;
import com.netease.camera.deviceSetting.dialog.DeviceSettingDateSelectedDialog;
import com.netease.camera.global.fragment.BaseFragment;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.util.DeviceUtil;
import com.netease.camera.global.util.ToastUtil;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

public class DeviceSettingFlowCensusInDayFragment extends BaseFragment implements View.OnClickListener {

    //第几天的txt
    private TextView mCurrentDayTextView;
    //上一天
    private ImageView mSelectLastDayImageView;
    //下一天
    private ImageView mSelectNextDayImageView;
    //总数txt
    private TextView mCensusCountTextView;
    //时间段
    private TextView mCensusDayTextView;
    //chart容器
    private FrameLayout mChartContainer;
    //选择时间段
    private View mDayRangeContainer;

    private TextView mCensusStartDayTextView;
    private TextView mCensusEndDayTextView;


    private ColumnChartView mColumnChartView;

    //当前所属时间,默认近一周的时间
    List<Long> mSelectedTime = new ArrayList<>();
    private String deviceId;
    private DeviceSettingFlowCensusAction mDeviceSettingFlowCensusAction;

    private String dateFormat;

    private String startDateStringTip;
    private String endDateStringTip;

    /**
     * Upper bound, in pixels from a dimension resource, on a drawn column's width.
     * setColumnChartData lowers the fill ratio to respect it.
     */
    private float maxColumWidth;

    private static final int CENSUS_BY_HOUR = 0;
    private static final int CENSUS_BY_DAY = 1;

    private static final String CENSUS_TYPE_KEY = "CENSUS_TYPE_KEY";
    private static final String DEVICE_ID_KEY = "DEVICE_ID_KEY";

    /**
     * Stores the device id in the arguments, where onCreateView reads it back, so the fragment
     * must be created through this method or given the same key.
     */
    public static DeviceSettingFlowCensusInDayFragment getInstance(String deviceId) {
        DeviceSettingFlowCensusInDayFragment fragment = new DeviceSettingFlowCensusInDayFragment();
        Bundle bundle = new Bundle();
        bundle.putString(DEVICE_ID_KEY, deviceId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is what gets returned. The inflated content layout is handed to
        // showViewType in initView as the custom view.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        View contentLayout = inflater.inflate(R.layout.frament_device_setting_flow_census, container, false);

        showToolBar(false);

        Resources resources = getActivity().getResources();
        // These strings must be loaded before handleSelectedTime, which uses the format and the
        // two tip strings as placeholder texts.
        dateFormat = resources.getString(R.string.device_setting_main_flow_cencus_time_format);

        startDateStringTip = resources.getString(R.string.device_setting_main_select_start_date);
        endDateStringTip = resources.getString(R.string.device_setting_main_select_end_date);

        maxColumWidth = getResources().getDimension(R.dimen.fragment_flow_census_colum_width);
        //init view
        initView(contentLayout);

        //初始化事件
        initEvent();

        // The action and deviceId must be ready before handleSelectedTime, below, sends the first
        // request.
        mDeviceSettingFlowCensusAction = new DeviceSettingFlowCensusAction(2);
        deviceId = getArguments().getString(DEVICE_ID_KEY);

        //默认近一周
        initData();

        //处理时间选择
        handleSelectedTime();

        return rootView;
    }

    /**
     * Builds 7 daily timestamps, from 7 days before the calendar from CalendarDay.today().getCalendar() up to 1
     * day before it. For day D this gives D-7, D-6 … D-1.
     */
    private void initData() {
        mSelectedTime = new ArrayList<>();
        Calendar calendar = CalendarDay.today().getCalendar();
        calendar.add(Calendar.DATE, -7);
        mSelectedTime.add(calendar.getTimeInMillis());

        for (int i = 0; i < 6; i++) {
            calendar.add(Calendar.DATE, 1);
            mSelectedTime.add(calendar.getTimeInMillis());
        }

    }


    private void initView(View rootView) {

        showViewType(BaseFragment.BaseFragmentShowType.CUSTOM_VIEW, rootView, null, null);

        mCurrentDayTextView = (TextView) rootView.findViewById(R.id.flow_census_day);
        mSelectLastDayImageView = (ImageView) rootView.findViewById(R.id.flow_census_last_day);
        mSelectNextDayImageView = (ImageView) rootView.findViewById(R.id.flow_census_next_day);
        mCensusCountTextView = (TextView) rootView.findViewById(R.id.flow_total_count);
        mCensusDayTextView = (TextView) rootView.findViewById(R.id.flow_date);
        mChartContainer = (FrameLayout) rootView.findViewById(R.id.flow_census_chart_container);
        mDayRangeContainer = rootView.findViewById(R.id.flow_census_day_range_container);

        mCensusStartDayTextView = (TextView) rootView.findViewById(R.id.flow_census_start_day);
        mCensusEndDayTextView = (TextView) rootView.findViewById(R.id.flow_census_end_day);

        //设置为可选状态
        mDayRangeContainer.setVisibility(View.VISIBLE);
        // Only the range picker is used here, so the single-day label is hidden and the range
        // container is shown.
        mCurrentDayTextView.setVisibility(View.GONE);


        // The chart is built in code and added to the container. Horizontal zoom plus container
        // scrolling lets a long range be panned sideways.
        mColumnChartView = new ColumnChartView(getActivity());
        mColumnChartView.setValueSelectionEnabled(true);
        mColumnChartView.setZoomType(ZoomType.HORIZONTAL);

        mColumnChartView.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);

        mChartContainer.addView(mColumnChartView);


        //日周不显示
        mSelectLastDayImageView.setVisibility(View.GONE);
        mSelectNextDayImageView.setVisibility(View.GONE);
    }


    private void initEvent() {
        mDayRangeContainer.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flow_census_day_range_container:
                showDateSelectDialog();
                break;
        }
    }

    /**
     * 选择时间段
     */
    private void showDateSelectDialog() {
        // The selectable window runs from yesterday back 29 more days, which is 30 days including
        // yesterday; today can never be picked.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1); //当前时间的前一天 最晚可选时间
        CalendarDay maxDay = CalendarDay.from(c);
        c.add(Calendar.DATE, -29); //往前共30天 最早可选时间
        CalendarDay miniDay = CalendarDay.from(c);

        List<CalendarDay> selectedDays = new ArrayList<>();

        // The current selection is converted to CalendarDay values and passed to the dialog as its
        // preselected days.
        Calendar calendar = Calendar.getInstance();
        if (mSelectedTime != null) {
            for (long time : mSelectedTime) {
                calendar.setTimeInMillis(time);
                selectedDays.add(CalendarDay.from(calendar));
            }
        }
        ToastUtil.showShortToast(getActivity(), R.string.device_setting_main_flow_census_dialog_select_start_day);
        DeviceSettingDateSelectedDialog.showRangeSelectedDialog(getActivity(), miniDay, maxDay, selectedDays, 30, new DeviceSettingDateSelectedDialog.DatesSelectedListener() {
            @Override
            public void onDatesSelected(List<Long> times) {
                // The selection is replaced, not merged. If the dialog returns null, the list
                // stays empty and handleSelectedTime falls back to the tip texts and -1 times.
                mSelectedTime.clear();
                if (times != null) {
                    mSelectedTime.addAll(times);
                }
                handleSelectedTime();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 处理选择的时间
     */
    private void handleSelectedTime() {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        long endTime = -1;
        long startTime = -1;

        String startTimeStr = startDateStringTip;
        String endTimeStr = endDateStringTip;

        // Times are converted to seconds. The start comes from the first day and the end from the
        // last. If each stamp is the start of a day, adding 86400 - 1 makes the end the last
        // second of that day. With only one day selected, endTime stays -1 and the end text keeps
        // its tip.
        if (mSelectedTime != null && mSelectedTime.size() > 0) {
            startTime = mSelectedTime.get(0);
            startTimeStr = sdf.format(new Date(startTime));
            startTime = startTime/1000;

            if (mSelectedTime.size() > 1) {
                endTime = mSelectedTime.get(mSelectedTime.size() - 1);
                endTimeStr = sdf.format(new Date(endTime));
                endTime = endTime/1000 + 24 * 60 * 60 -1; //+一天-1秒
            }
        }

        mCensusStartDayTextView.setText(startTimeStr);
        mCensusEndDayTextView.setText(endTimeStr);
        mCensusDayTextView.setText(startTimeStr + "~" + endTimeStr);

        //请求数据
        requestRemoteData(startTime, endTime);
    }


    /**
     * 请求远程数据
     */
    private void requestRemoteData(final long startTime, final long endTime) {

        showLoading();

        // The tag ties each reply to the range it asked for. A reply whose tag differs, such as
        // one from an earlier range still in flight, is ignored, so it cannot overwrite newer
        // data.
        final String requestTag = startTime + "-" + endTime;

        mDeviceSettingFlowCensusAction.requestFlowCensusInfo(deviceId, startTime, endTime, requestTag
                , new DeviceSettingFlowCensusAction.CommonResponseListener<FlowCensusdata>() {
                    @Override
                    public void onSuccessListener(FlowCensusdata response, String tag) {
                        if (requestTag.equals(tag)) {
                            // A null body is treated as an empty data set, so the chart and total
                            // still render.
                            if (response == null) {
                                response = new FlowCensusdata();
                            }

                            resolveData(startTime, endTime, response);

                            showContentView(null);
                        }
                    }

                    @Override
                    public void onFailedListener(VolleyError error, String tag) {
                        if (requestTag.equals(tag)) {
                            // On failure the chart is reset to an empty data set for this range.
                            // The error toast below is shown even when the tag is stale.
                            resolveData(startTime, endTime,new FlowCensusdata());
                            showContentView(null);
                        }
                        ToastUtil.showToast(getActivity(),ErrorProcessor.getErrorMsg(error));
                    }
                });
    }


    /**
     * 处理数据
     *
     * @param response
     */
    private void resolveData(long startTime, long endTime, @Nullable FlowCensusdata response) {
        // handleDataForDayShow is called with the range first, before the total and chart read
        // from the same object.
        response.handleDataForDayShow(startTime, endTime);

        updateTotalText(response.getTotalFlow());

        setColumnChartData(response);
    }


    /**
     * 设置 ColumnChart Data
     *
     * @param chartDataProvider
     */

    private void setColumnChartData(IChartDataProvider chartDataProvider) {
        // A null provider is swapped for NullChartDataProviderProvider, so the loop below always
        // has something to query.
        if(chartDataProvider == null){
            chartDataProvider = new NullChartDataProviderProvider();
        }
        List<Column> columns = new ArrayList<>();
        List<AxisValue> axisValues = new ArrayList<>();

        long yMax = 0;
        int dateCount = chartDataProvider.getDateCount();

        // Builds one column per date, each with getChildCount sub-columns, and labels show only on
        // a selected column. yMax keeps the largest value, truncated to a long, for the axis
        // scaling below.
        for (int dateIndex = 0; dateIndex < dateCount; dateIndex++) {
            List<SubcolumnValue> values = new ArrayList<>();
            for (int subIndex = 0; subIndex < chartDataProvider.getChildCount(); subIndex++) {
                values.add(new SubcolumnValue(chartDataProvider.getValue(dateIndex, subIndex), chartDataProvider.getChildColor(dateIndex, subIndex)).setLabel(chartDataProvider.getValueLabel(dateIndex, subIndex)));
                if (yMax < chartDataProvider.getValue(dateIndex, subIndex)) {
                    yMax = (long) chartDataProvider.getValue(dateIndex, subIndex);
                }
            }
            Column column = new Column(values);
            column.setHasLabels(true);
            column.setHasLabelsOnlyForSelected(true);
            columns.add(column);
            axisValues.add(new AxisValue(dateIndex, chartDataProvider.getCoordinateLabel(dateIndex).toCharArray()));
        }

        ColumnChartData data = new ColumnChartData(columns);

        Axis axisX = new Axis().setHasLines(true).setValues(axisValues).setTextSize(10).setTextColor(getResources().getColor(R.color.color_666666));
        data.setAxisXBottom(axisX);

        //设置Y轴最大值及分割间隔
        float yMaxInpercent;
        // The interval is a power of ten one grade below yMax / 10. Example: yMax 350 gives 35,
        // grade 1, interval 10; the loop climbs 10, 20, 30, 40, but because yMax is not 0 the top
        // becomes 350 * 1.2 = 420. With yMax 0 the interval is 1 and the top is 1 * 10 = 10, so an
        // empty chart still gets a 0 to 10 axis.
        float yIntervalInpercent = (float) Math.pow(10, getNumberGrade(Math.max(1, yMax / 10)));
        yMaxInpercent = yIntervalInpercent;
        while (yMaxInpercent < yMax / 10) {
            yMaxInpercent += yIntervalInpercent;
        }
        if (yMax == 0) {
            yMaxInpercent = yMaxInpercent * 10;
        } else {
            yMaxInpercent = yMax * 1.2f;
        }

        Axis axisY = Axis.generateAxisFromRange(0f, yMaxInpercent, yIntervalInpercent).setHasLines(true).setTextSize(10).setTextColor(getResources().getColor(R.color.color_666666));
        data.setAxisYLeft(axisY);
        float width = 0.75f; //默认宽度
        // The default fill ratio is 0.75. When that would make a column wider than maxColumWidth,
        // the ratio is reduced so each column is exactly that wide. Example: with 750 px usable, 7
        // dates and a 40 px maximum, 750 / 7 * 0.75 ≈ 80 > 40, so the ratio becomes 40 * 7 / 750 ≈
        // 0.37. Before layout, getWidth returns 0, the usable width is negative and 0.75 is kept.
        float columnContainerWidth = mColumnChartView.getWidth() - 50;
        if (columnContainerWidth / dateCount * width > maxColumWidth) {
            width = maxColumWidth * dateCount / columnContainerWidth;
        }
        data.setFillRatio(width);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(DeviceUtil.dip2px(10));
        int w = (int) (paint.measureText(yMax + " "))+ 5;
        // Y labels get room for the digits of yMax plus one space; for example, yMax 350 allows 4
        // characters.
        axisY.setMaxLabelChars((yMax + " ").length());

        mColumnChartView.setColumnChartData(data);

        // Setting both the maximum and the current viewport to 0..yMaxInpercent fixes the vertical
        // range to the computed top and shows the full range at first.
        Viewport viewport = mColumnChartView.getMaximumViewport();
        viewport.set(viewport.left, yMaxInpercent, viewport.right, 0.0f);
        mColumnChartView.setMaximumViewport(viewport);
        mColumnChartView.setCurrentViewport(viewport);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check is needed because the action is only created in onCreateView. Cancelling
        // is tied to the view's lifetime because the request callbacks update views.
        if (mDeviceSettingFlowCensusAction != null) {
            mDeviceSettingFlowCensusAction.cancelAllRequest();
        }
    }


    /**
     * 更新头部总流量txt
     *
     * @param totalFlow
     */
    private void updateTotalText(long totalFlow) {
        mCensusCountTextView.setText(totalFlow + "");
    }

    /**
     * 获取数字的位数
     *
     * @param number 所要判断的数字
     * @return
     */
    private int getNumberGrade(float number) {
        // Returns the number of decimal digits minus one for any number of at least 1: 5 gives 0,
        // 50 gives 1 and 350 gives 2. Numbers below 1 give -1, but setColumnChartData always
        // passes at least 1.
        int i = 1;
        int a = 0;
        while (true) {
            if (number >= i) {
                i *= 10;
                a++;
            } else {
                a--;
                break;
            }
        }
        return a;
    }

}
