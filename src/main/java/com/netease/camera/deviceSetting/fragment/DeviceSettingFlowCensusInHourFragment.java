/*
 * Shows one device's flow data for a single day as an hourly column chart, with arrows to step to
 * the previous or next day and a date dialog limited to today and the 29 days before it.
 * onCreateView builds the views, wires the click listener, creates the request action, reads the
 * device id and computes the day boundaries, then loads the current day. Every change of day goes
 * through changeToTime, which updates mCurrentTimeInM's labels and arrow states, requests the
 * day's data and hands the response to resolveData and setColumnChartData. Each request is tagged
 * with its time range so that only the answer for the most recently chosen day redraws the chart.
 */
package com.netease.camera.deviceSetting.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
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

/**
 * @desc 流量统计界面(小时)
 */
public class DeviceSettingFlowCensusInHourFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle key under which getInstance stores the device id that onCreateView reads back.
     */
    private static final String DEVICE_ID_KEY = "DEVICE_ID_KEY";

    private static final int DAYS = 1;

    private ColumnChartView mColumnChartView;

    private TextView mCurrentDayTextView;

    private View mDayRangeContainer;

    private TextView mCensusCountTextView;

    private ImageView mSelectLastDayImageView;

    private ImageView mSelectNextDayImageView;

    private TextView mCensusDayTextView;

    private FrameLayout mChartContainer;

    private DeviceSettingFlowCensusAction mDeviceSettingFlowCensusAction;

    private String deviceId;

    /**
     * Millisecond time of the day being shown; changed by the arrows and the date dialog and
     * passed to changeToTime.
     */
    private long mCurrentTimeInM; //当前时间

    /**
     * Millisecond times of today, yesterday and the day before, as computed from
     * CalendarDay.today() in initParams; getDayString adds a label only when the shown time equals
     * one of them exactly.
     */
    private long mTodayTimeInM;// 今天

    private long mLastDayTimeInM; //昨天

    private long mLastTwoDayTimeInM; //前天

    private String dateFormat;

    /**
     * Largest column width in pixels, used to cap the chart fill ratio.
     */
    private float maxColumWidth;

    /**
     * Selectable range of the date dialog, also used to enable or disable the day arrows.
     */
    CalendarDay maxday; //最大可选天

    CalendarDay minday; //最小可选天

    /**
     * The device id travels in the fragment arguments, so it is read again in onCreateView rather
     * than kept in a field set here.
     */
    public static DeviceSettingFlowCensusInHourFragment getInstance(String deviceId) {
        DeviceSettingFlowCensusInHourFragment deviceSettingFlowCensusFragment = new DeviceSettingFlowCensusInHourFragment();
        Bundle bundle = new Bundle();
        bundle.putString(DEVICE_ID_KEY, deviceId);
        deviceSettingFlowCensusFragment.setArguments(bundle);
        return deviceSettingFlowCensusFragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base fragment's root view is returned; the inflated content is placed in it by
        // showViewType inside initView.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.frament_device_setting_flow_census, container, false);
        initView(contentView);
        initEvent();
        // The action and params must exist before changeToTime, which uses dateFormat, minday,
        // maxday and the action.
        mDeviceSettingFlowCensusAction = new DeviceSettingFlowCensusAction(DAYS);
        deviceId = getArguments().getString(DEVICE_ID_KEY);
        initParams();
        Log.i("cxy", "mTodayTimeInM= " + mTodayTimeInM);
        changeToTime(mCurrentTimeInM);
        return rootView;
    }

    /**
     * One Calendar is moved back a day at a time, so the order yesterday-then-day-before matters:
     * each step subtracts from the value left by the previous one.
     */
    private void initParams() {
        dateFormat = getActivity().getResources().getString(R.string.device_setting_main_flow_cencus_time_format);
        Calendar calendar = CalendarDay.today().getCalendar();

        mTodayTimeInM = calendar.getTimeInMillis();
        //昨天
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        mLastDayTimeInM = calendar.getTimeInMillis();
        //前天
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        mLastTwoDayTimeInM = calendar.getTimeInMillis();

        mCurrentTimeInM = mTodayTimeInM;
        calendar.setTimeInMillis(mCurrentTimeInM);

        //设置最大可选天：今天
        maxday = CalendarDay.today();

        //设置最小的可选天：当前时间前29天
        Calendar minCalendar = CalendarDay.today().getCalendar();
        // Going back 29 days makes 30 selectable days including today, e.g. with today on the 30th
        // of a month, minday is the 1st.
        minCalendar.add(Calendar.DAY_OF_MONTH, -29);
        minday = CalendarDay.from(minCalendar);

        // getDimension returns the value already converted to pixels.
        maxColumWidth = getResources().getDimension(R.dimen.fragment_flow_census_colum_width);
    }

    private void initView(View contentView) {
        showToolBar(false);
        showViewType(BaseFragmentShowType.CUSTOM_VIEW, contentView, null, null);
        mCurrentDayTextView = (TextView) contentView.findViewById(R.id.flow_census_day);
        mSelectLastDayImageView = (ImageView) contentView.findViewById(R.id.flow_census_last_day);
        mSelectNextDayImageView = (ImageView) contentView.findViewById(R.id.flow_census_next_day);
        mCensusCountTextView = (TextView) contentView.findViewById(R.id.flow_total_count);
        mCensusDayTextView = (TextView) contentView.findViewById(R.id.flow_date);
        mChartContainer = (FrameLayout) contentView.findViewById(R.id.flow_census_chart_container);
        mDayRangeContainer = contentView.findViewById(R.id.flow_census_day_range_container);
        // Only the single-day label is used here; the range container stays hidden.
        mDayRangeContainer.setVisibility(View.GONE);
        mCurrentDayTextView.setVisibility(View.VISIBLE);

        // The chart is built in code and added to the container, zooming and scrolling only
        // horizontally.
        mColumnChartView = new ColumnChartView(getActivity());
        mColumnChartView.setValueSelectionEnabled(true);
        mColumnChartView.setZoomType(ZoomType.HORIZONTAL);
        mColumnChartView.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        mChartContainer.addView(mColumnChartView);
    }

    private void initEvent() {
        mCurrentDayTextView.setOnClickListener(this);
        mSelectLastDayImageView.setOnClickListener(this);
        mSelectNextDayImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.flow_census_last_day:
                // Moves by one calendar day. The today/yesterday labels only appear when the
                // result equals a stored time exactly.
                mCurrentTimeInM = addDays(mCurrentTimeInM, -1);
                changeToTime(mCurrentTimeInM);
                break;
            case R.id.flow_census_next_day:
                mCurrentTimeInM = addDays(mCurrentTimeInM, 1);
                changeToTime(mCurrentTimeInM);
                break;
            case R.id.flow_census_day:
                showDateSelectDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Adds whole calendar days, carrying into the next month or year, e.g. January 31 plus 1 gives
     * February 1 at the same wall-clock time.
     */
    private long addDays(long timeInM, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInM);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTimeInMillis();
    }

    /**
     * The dialog opens on the day currently shown and only allows days between minday and maxday.
     */
    private void showDateSelectDialog() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mCurrentTimeInM);
        //当前时间
        CalendarDay nowTime = CalendarDay.from(calendar);
        //显示单选日历
        DeviceSettingDateSelectedDialog.showSingleSelectedDialog(getActivity(), minday, maxday, nowTime, new DeviceSettingDateSelectedDialog.DatesSelectedListener() {
            @Override
            public void onDatesSelected(List<Long> list) {
                // An empty or null selection leaves the shown day unchanged; only the first
                // selected time is used.
                if (list == null || list.isEmpty())
                    return;
                mCurrentTimeInM = list.get(0);
                Log.i("cxy", "mCurrentTimeInM= " + mCurrentTimeInM);
                changeToTime(mCurrentTimeInM);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Refreshes the labels and arrows at once, then loads data asynchronously; the chart keeps its
     * old content until a matching response arrives.
     */
    private void changeToTime(long timeInM) {
        //判断前后天是否可用
        judgeNeighborDaysValid(timeInM);

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        String date = getDayString(sdf, timeInM);
        mCurrentDayTextView.setText(date);//日期
        mCensusDayTextView.setText(sdf.format(new Date(timeInM)));//流量日期

        // Integer division drops the milliseconds, e.g. 1000000500 ms becomes 1000000 s.
        long startTimeInSecond = timeInM / 1000;
        //加一天的时间再减少1s
        long endTimeInSecond = startTimeInSecond + 60 * 60 * 24 - 1;
        // The tag identifies this exact day, e.g. start 1000000 gives end 1086399 and tag
        // "1000000-1086399"; responses carrying a different tag belong to an earlier day and are
        // ignored.
        String requestTag = startTimeInSecond + "-" + endTimeInSecond;

        showLoading();
        mDeviceSettingFlowCensusAction.requestFlowCensusInfo(deviceId, startTimeInSecond, endTimeInSecond, requestTag, new DeviceSettingFlowCensusAction.CommonResponseListener<FlowCensusdata>() {
            @Override
            public void onSuccessListener(FlowCensusdata result, String tag) {
                // A null result is replaced by an empty data object so the chart and total are
                // still reset for the new day.
                if (requestTag.equals(tag)) {
                    FlowCensusdata flowCensusdata = result;
                    if (result == null) {
                        flowCensusdata = new FlowCensusdata();
                    }
                    resolveData(startTimeInSecond, endTimeInSecond, flowCensusdata);
                    showContentView(null);
                }
            }

            @Override
            public void onFailedListener(VolleyError error, String tag) {
                // On failure the chart is drawn from empty data, but the error toast is shown
                // whether or not the tag matches.
                if (requestTag.equals(tag)) {
                    resolveData(startTimeInSecond, endTimeInSecond, new FlowCensusdata());
                    showContentView(null);
                }
                ToastUtil.showToast(getActivity(), ErrorProcessor.getErrorMsg(error));
            }
        });
    }

    //判断前后天是否可用
    private void judgeNeighborDaysValid(long timeInM) {
        long nextDayTimeInM = addDays(timeInM, 1);

        boolean enableBefore = addDays(timeInM, -1) >= minday.getCalendar().getTimeInMillis();
        mSelectLastDayImageView.setEnabled(enableBefore);//前一天

        boolean enableNext = nextDayTimeInM <= maxday.getCalendar().getTimeInMillis();
        mSelectNextDayImageView.setEnabled(enableNext);//下一天
    }

    /**
     * Appends a bracketed today, yesterday or day-before label after the formatted date, matching
     * on exact millisecond equality.
     */
    private String getDayString(SimpleDateFormat sdf, long timeInM) {
        StringBuffer date = new StringBuffer();
        date.append(sdf.format(new Date(timeInM)));
        if (timeInM == mTodayTimeInM) {
            date.append("(").append(getResources().getString(R.string.device_setting_main_calender_today)).append(")");
        } else if (timeInM == mLastDayTimeInM) {
            date.append("(").append(getResources().getString(R.string.device_setting_main_calender_last_day)).append(")");
        } else if (timeInM == mLastTwoDayTimeInM) {
            date.append("(").append(getResources().getString(R.string.device_setting_main_calender_last_two_day)).append(")");
        }
        return date.toString();
    }

    /**
     * Both callers in this class pass a non-null object; handleDataForHourShow must run before the
     * total and chart values are read from it.
     */
    private void resolveData(long startTimeInSecond, long endTimeInSecond, @Nullable FlowCensusdata flowCensusdata) {
        flowCensusdata.handleDataForHourShow(startTimeInSecond, endTimeInSecond);
        updateTotalText(flowCensusdata.getTotalFlow());
        setColumnChartData(flowCensusdata);
    }

    private void updateTotalText(long count) {
        mCensusCountTextView.setText(count + "");
    }

    /**
     * Builds one column per date index with getChildCount subcolumns each, tracks the largest
     * value truncated to a long, then sizes the Y axis and column width from it.
     */
    private void setColumnChartData(IChartDataProvider provider) {
        if (provider == null) {
            provider = new NullChartDataProviderProvider();
        }
        List<Column> columns = new ArrayList<>();
        List<AxisValue> xAxisList = new ArrayList<>();
        long maxValue = 0;

        for (int columnIndex = 0, len = provider.getDateCount(); columnIndex < len; ++columnIndex) {
            List<SubcolumnValue> values = new ArrayList<>();
            for (int valueIndex = 0; valueIndex < provider.getChildCount(); ++valueIndex) {
                values.add(new SubcolumnValue(provider.getValue(columnIndex, valueIndex),
                        provider.getChildColor(columnIndex, valueIndex)).setLabel(provider.getValueLabel(columnIndex, valueIndex)));
                if (maxValue < provider.getValue(columnIndex, valueIndex)) {
                    maxValue = (long) provider.getValue(columnIndex, valueIndex);
                }
            }
            Column column = new Column(values);
            column.setHasLabels(true);
            // Value labels appear only on the column the user selects.
            column.setHasLabelsOnlyForSelected(true);
            columns.add(column);
            xAxisList.add(new AxisValue(columnIndex, provider.getCoordinateLabel(columnIndex).toCharArray()));
        }

        ColumnChartData columnChartData = new ColumnChartData(columns);
        columnChartData.setAxisXBottom(new Axis()
                .setHasLines(true)
                .setValues(xAxisList)
                .setTextSize(10)
                .setTextColor(getResources().getColor(R.color.color_666666)));
        // The step is a power of ten below a tenth of the maximum, then raised in multiples of
        // itself until it reaches that tenth; for maxValue 570 the tenth is 57, getNumberGrade
        // gives 1, the step starts at 10 and grows to 60, and the top becomes 684.
        int numberGrade = getNumberGrade(Math.max(1, maxValue / 10));
        float stepValue = (float) Math.pow(10, numberGrade);
        //步长取数量级的整数倍，且不小于最大值的十分之一
        float baseStep = stepValue;
        while (stepValue < (maxValue / 10)) {
            stepValue += baseStep;
        }
        //最大值为0时以步长计算纵轴上限
        float maxy = maxValue == 0 ? 10 * stepValue : (maxValue * 1.2f);

        columnChartData.setAxisYLeft(Axis
                .generateAxisFromRange(0, maxy, stepValue)
                .setHasLines(true)
                .setTextSize(10)
                .setTextColor(getResources().getColor(R.color.color_666666)));

        // Before layout getWidth() is 0, so the width is negative and the default 0.75 ratio
        // stays; otherwise, e.g. a width of 1000 with 24 columns gives 31.25 px at 0.75, and a 20
        // px cap lowers the ratio to 0.48.
        float columWidth = mColumnChartView.getWidth() - 50;
        float proportion = 0.75f;
        if ((columWidth / provider.getDateCount() * proportion) > maxColumWidth) {
            proportion = maxColumWidth * provider.getDateCount() / columWidth;
        }
        columnChartData.setFillRatio(proportion);

        //获取文字长度
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(DeviceUtil.dip2px(10));
        int maxLeftAxesLabelWidth = (int) paint.measureText(maxValue + " ") + 5;

        // Reserves as many label characters as the digits of maxValue plus one, matching the
        // widest Y label.
        columnChartData.getAxisYLeft().setMaxLabelChars((maxValue + " ").length());
        mColumnChartView.setColumnChartData(columnChartData);
        // Sets the visible range to exactly 0..maxy and applies it as both maximum and current
        // viewport, so any previous zoom is reset on every new day.
        Viewport v = mColumnChartView.getMaximumViewport();
        v.set(v.left, maxy, v.right, 0);
        mColumnChartView.setMaximumViewport(v);
        mColumnChartView.setCurrentViewport(v);
    }

    private String getYName(long maxValue) {
        int nameSize = (maxValue + "").length();
        StringBuffer spac = new StringBuffer();
        for (int i = 0; i < nameSize; i++) {
            spac.append(" ");
        }
        return spac.toString();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The action is only created in onCreateView, hence the null check before asking it to
        // cancel its requests.
        if (mDeviceSettingFlowCensusAction != null) {
            mDeviceSettingFlowCensusAction.cancelAllRequest();
        }
    }

    //获取数字量级
    private int getNumberGrade(float number) {
        int power = 1;
        int grade = 0;
        do {
            if (power > number) {
                break;
            }
            grade++;
            power = power * 10;
        } while (true);
        return grade - 1;
    }

}
