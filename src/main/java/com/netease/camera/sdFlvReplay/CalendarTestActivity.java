/*
 * Test screen with two buttons, each opening a calendar picker dialog and showing the picked dates
 * in a toast. Each click builds a fresh dialog, attaches a listener and only then calls show,
 * passing today's Calendar and the activity. The range button also passes the static
 * SDRecordActivity.tfRecordDays, which is read when the button is clicked. The multi-selection
 * button passes a selection limit through the fragment's arguments Bundle. Both listeners ignore
 * cancellation.
 */
package com.netease.camera.sdFlvReplay;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.netease.camera.R;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.sdFlvReplay.dialog.WsMultiSelectionCalendarDialog;
import com.netease.camera.sdFlvReplay.dialog.WsRangeCalendarDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarTestActivity extends AppCompatActivity {

    private Button mRangeButton;
    private Button mMultiButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_test);

        mRangeButton = (Button) findViewById(R.id.test_range_calendar_btn);
        mMultiButton = (Button) findViewById(R.id.test_multiselection_calendar_btn);

        mRangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Range Calendar Dialog
                WsRangeCalendarDialog mWsRangeCalendarDialog = new WsRangeCalendarDialog();
                // The listener is attached before show, so the callbacks are in place when the
                // dialog opens; the second argument is read from SDRecordActivity's static state
                // at click time.
                mWsRangeCalendarDialog.setDateSelectedListener(new WsRangeCalendarDialog.RangeDateSelectedListener() {

                    @Override
                    public void onRangeDateSelected(List<Long> selectedDates) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        // Only the first entry of selectedDates is reported, both as raw epoch
                        // milliseconds and formatted in the default locale and time zone.
                        ToastUtil.showToast(CalendarTestActivity.this, "选择的毫秒数是: " +
                            selectedDates.get(0) + "\n格式化：" + simpleDateFormat.format(new Date(selectedDates.get(0))));
                    }

                    @Override
                    public void onCancel() {

                    }
                }, SDRecordActivity.tfRecordDays);

                // The string is the tag the dialog is shown under; Calendar.getInstance() supplies
                // the current moment.
                mWsRangeCalendarDialog.show(Calendar.getInstance(), CalendarTestActivity.this, "mWsRangeCalendarDialog");

            }
        });


        mMultiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Multi Calendar Dialog
                WsMultiSelectionCalendarDialog mWsMultiSelectionCalendarDialog = new WsMultiSelectionCalendarDialog();
                // The limit travels in the arguments Bundle under the key
                // "PARAM_MAX_SELECTION_COUNT", so the dialog reads 7 as its maximum selection
                // count; setArguments runs before show.
                Bundle arguments = new Bundle();
                arguments.putInt("PARAM_MAX_SELECTION_COUNT", 7);
                mWsMultiSelectionCalendarDialog.setArguments(arguments);
                mWsMultiSelectionCalendarDialog.setDateSelectedListener(new WsMultiSelectionCalendarDialog.DatesSelectedListener() {
                    @Override
                    public void onDatesSelected(List<Long> selectedDates) {

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        int i = 0;
                        StringBuilder stringBuilder = new StringBuilder();
                        // Each date becomes one indexed line, so two picks give
                        // "[0]<date>\n[1]<date>\n"; the counter i numbers lines starting from
                        // zero.
                        for (long i_selectedDates : selectedDates) {
                            stringBuilder.append("[" + i + "]").append(simpleDateFormat.format(new Date(i_selectedDates))).append("\n");;
                            i++;
                        }
                        ToastUtil.showToast(CalendarTestActivity.this, "选择的毫秒数是: " +
                            stringBuilder.toString());
                    }

                    @Override
                    public void onCancel() {

                    }
                });



                mWsMultiSelectionCalendarDialog.show(Calendar.getInstance(), CalendarTestActivity.this, "mWsMultiSelectionCalendarDialog");


            }
        });
    }
}
