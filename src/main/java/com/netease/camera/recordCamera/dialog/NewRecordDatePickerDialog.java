/*
 * Shows a grid of dayCount day labels, newest first from focusTime, marks which days have
 * cloud-record clips, and reports the chosen day to a DatePickerListener as start-of-day
 * milliseconds. Work follows the fragment lifecycle: onCreateView inflates the layout and wires
 * the back key, onActivityCreated builds the labels and flags and hands them to RecordDateAdapter,
 * and onClick reads the adapter's selection back. Labels are rendered with one locale-dependent
 * format and parsed back through DateUtil.startOfDay, so one string serves both display and the
 * clipsByDay lookup. OK, cancel and back all end by dismissing.
 */
package com.netease.camera.recordCamera.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.global.util.AppContextUtil;
import com.netease.camera.global.util.DateUtil;
import com.netease.camera.global.util.LanguageUtil;
import com.netease.camera.global.util.StringUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.recordCamera.date.RecordDateAdapter;
import com.netease.camera.recordCamera.view.RecordTimebarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class NewRecordDatePickerDialog extends DialogFragment implements View.OnClickListener
{
	private GridView dateGridView;
	private RecordDateAdapter adapter;
	private TextView okTextView;
	private TextView cancelTextView;
	private TextView auxiliaryTextView;
    private DatePickerListener listener;
	private List<String> dateLabels = new ArrayList<String>();
	/**
	 * One flag per entry of dateLabels, in the same order, filled by buildDateList.
	 */
	private Boolean[] hasRecordFlags;
	/**
	 * Clip lists keyed by start-of-day milliseconds; a day counts as having records only when its
	 * list exists and is non-empty.
	 */
	private Map<Long, List<RecordTimebarView.CloudRecordExistTimeClips>>clipsByDay;
	private ArrayList<String> dateStrings = new ArrayList<String>();
	/**
	 * Newest day shown; the first label is formatted from it and each later label is one calendar
	 * day earlier.
	 */
	private long focusTime;
	private int dayCount;
	/**
	 * Day to preselect; findIndexOfDate turns it into a grid position or -1.
	 */
	private long selectedTime;


    public interface DatePickerListener {
        public void onCancel();
        public void onDatePicked(long dateMillis);
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		View root = inflater.inflate(R.layout.dialog_new_record_date_picker, null, false);
		dateGridView = (GridView) root.findViewById(R.id.record_date_gridview);
		// Title removal is requested while the view is still being built, before DialogFragment
		// attaches it as the dialog content.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		okTextView = (TextView) root.findViewById(R.id.record_ok_tv);
		cancelTextView= (TextView) root.findViewById(R.id.record_cancel_tv);
		auxiliaryTextView = (TextView) root.findViewById(R.id.record_title_auxiliary_tv);
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
				boolean result = false;
				// Back reports a cancel just like the cancel button and returns true so the key is
				// consumed; other keys return false and pass on.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (listener != null) {
						listener.onCancel();
					}
					dismiss();
					result = true;
				}
				return result;
			}

		});
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Has to run before the adapter is built: the adapter takes dateLabels and hasRecordFlags,
		// and findIndexOfDate searches dateLabels.
		buildDateList();
		adapter = new RecordDateAdapter(getActivity(),dateLabels,findIndexOfDate(selectedTime),hasRecordFlags,false);
		dateGridView.setAdapter(adapter);
		dateGridView.setOnItemClickListener(new GridView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Selection state lives in the adapter; onClick reads it back through
				// getSelectedDate.
				adapter.toggleSelection(position);

			}
		});
		// The auxiliary title gets dayCount - 1, e.g. 7 when eight days are listed.
		auxiliaryTextView.setText(String.format(getString(R.string.record_date_dialog_title_auxiliary),dayCount -1));
		okTextView.setOnClickListener(this);
		cancelTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Used only to log the picked instant.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		long actualPickedDateMilis;
		switch (v.getId())
		{
		case R.id.record_ok_tv:
			actualPickedDateMilis = 0;
			String dateStr = adapter.getSelectedDate();
			Log.d("zr","dateStr = "+dateStr);
			// With nothing chosen a toast asks for a date and the dialog stays open.
			if (StringUtil.isEmpty(dateStr)){
				ToastUtil.showToast(AppContextUtil.getContext(),"请选择日期");
			}else {
				try {
					// If parsing fails, actualPickedDateMilis stays 0 and that 0 is still sent to
					// the listener.
					actualPickedDateMilis = DateUtil.startOfDay(dateStr);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Log.d("zr", simpleDateFormat.format(new Date(actualPickedDateMilis)));
				if (listener != null) {
					listener.onDatePicked(actualPickedDateMilis);
				}
				dismiss();
			}
			break;
        case R.id.record_cancel_tv:
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
            break;
		default:
			break;
		}
	}

    
	/**
	 * Labels go newest first: dayCount 3 with focusTime on day D gives [D, D-1, D-2], and a
	 * dayCount of 1 or less gives only [D]. Each label is then parsed back to start-of-day millis
	 * to look up its flag; a label that fails to parse is looked up under key 0.
	 */
	private void buildDateList() {
		Date initialDate = new Date(focusTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(initialDate);
        String todayDate = createDateFormat().format(initialDate);
        dateLabels.add(todayDate);
		Date anchorDate = new Date();
        int colins = dayCount;
        for (int count = 1; count < colins; count++)
        {
			// Calendar.add rolls across month and year ends, so stepping back from the first of a
			// month lands on the previous month's last day.
			calendar.add(Calendar.DAY_OF_MONTH, -1);
        	String dateStr = formatDate(calendar.getTime());
        	dateLabels.add(dateStr);
		}
		hasRecordFlags = new Boolean[dateLabels.size()];
		for (int i =0 ; i<dateLabels.size();i++){
			long dateInlong = 0;
			try {
				dateInlong = DateUtil.startOfDay(dateLabels.get(i));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// A null map, a missing key and an empty list all give false.
			if (clipsByDay == null || clipsByDay.get(dateInlong)==null || clipsByDay.get(dateInlong).size()==0){
				hasRecordFlags[i] = false;
			}else {
				hasRecordFlags[i] = true;
			}
		}
	}
    public String formatDate(Date date) {
        return createDateFormat().format(date);
    }

    /**
     * Builds a fresh formatter on each call: "yyyy-MM-dd" when LanguageUtil reports "zh",
     * otherwise "MM/dd/yyyy"; labels and lookups must share this pattern to match.
     */
    private SimpleDateFormat createDateFormat() {
        if (LanguageUtil.getLanguage().equals("zh")) {
            return new SimpleDateFormat("yyyy-MM-dd");
        } else {
            return new SimpleDateFormat("MM/dd/yyyy");
        }
    }
	/**
	 * Returns the index of the label equal to target's formatted day, but only when that day has
	 * clips; otherwise -1, including days outside the list. Labels are one per day, so at most one
	 * can match.
	 */
	private int findIndexOfDate(long target){
		String dateStr = createDateFormat().format(target);
		for (int i = 0 ;i< dateLabels.size(); i++){
			if (dateLabels.get(i).equals(dateStr)){
				try {
					long dateInlong = DateUtil.startOfDay(dateStr);
					if (clipsByDay != null && clipsByDay.get(dateInlong)!=null && clipsByDay.get(dateInlong).size()>0){
						return i;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return -1;


	}
}
