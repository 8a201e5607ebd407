/*
 * Presents a grid of dayCount day labels counting back from focusTime, flags the days that have
 * cloud-record clips, and hands the chosen day to a RecordDateListener as start-of-day
 * milliseconds. onCreateView inflates the layout and installs the back-key handler.
 * onActivityCreated then builds labels and flags, picks the initial cell from selectedTime and
 * attaches RecordDateAdapter, and onClick reads the adapter's choice. Every label is formatted
 * from a Calendar and parsed again with DateUtil.startOfDay, so display text and clipsByDay keys
 * come from one conversion.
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

public class RecordDateDialog extends DialogFragment implements View.OnClickListener
{
	private GridView dateGridView;
	private RecordDateAdapter adapter;
	private TextView okTextView;
	private TextView cancelTextView;
	private TextView auxiliaryTextView;
    private RecordDateListener listener;
	private List<String> dateLabels = new ArrayList<String>();

	/**
	 * Parallel to dateLabels: index i tells whether label i's day has clips.
	 */
	private Boolean[] hasRecordFlags;
	/**
	 * Keyed by the millis DateUtil.startOfDay yields for a label; only non-empty lists mark a day.
	 */
	private Map<Long, List<RecordTimebarView.CloudRecordExistTimeClips>>clipsByDay;
	private ArrayList<String> dateStrings = new ArrayList<String>();
	/**
	 * First and newest label; the rest step back a day at a time.
	 */
	private long focusTime;
	/**
	 * Total number of labels, today's included.
	 */
	private int dayCount;

	/**
	 * Its day becomes the starting cell if that day appears and has clips.
	 */
	private long selectedTime;


    public interface RecordDateListener {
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
		View root = inflater.inflate(R.layout.dialog_record_date, null, false);
		dateGridView = (GridView) root.findViewById(R.id.record_date_gridview);
		// Requested before the returned view becomes the dialog's content.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		okTextView = (TextView) root.findViewById(R.id.record_ok_tv);
		cancelTextView= (TextView) root.findViewById(R.id.record_cancel_tv);
		auxiliaryTextView = (TextView) root.findViewById(R.id.record_title_auxiliary_tv);
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
				boolean result = false;
				// Consumes back: the listener hears onCancel and the dialog closes; any other key
				// returns false.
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
		// Fills dateLabels and hasRecordFlags, which the adapter and findIndexOfDate both read, so
		// it must precede them.
		buildDateList();
		adapter = new RecordDateAdapter(getActivity(),dateLabels,findIndexOfDate(selectedTime),hasRecordFlags,false);
		dateGridView.setAdapter(adapter);
		dateGridView.setOnItemClickListener(new GridView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps only change the adapter's selection; nothing is reported until OK.
				adapter.toggleSelection(position);

			}
		});


		// Shows dayCount - 1, e.g. 6 for a seven-day grid.
		auxiliaryTextView.setText(String.format(getString(R.string.record_date_dialog_title_auxiliary),dayCount -1));

		okTextView.setOnClickListener(this);
		cancelTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Serves only the debug log below.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		long actualPickedDateMilis;
		switch (v.getId())
		{
		case R.id.record_ok_tv:
			actualPickedDateMilis = 0;
			String dateStr = adapter.getSelectedDate();
			Log.d("zr","dateStr = "+dateStr);
			// An empty selection keeps the dialog open after the toast.
			if (StringUtil.isEmpty(dateStr)){
				ToastUtil.showToast(AppContextUtil.getContext(),"请选择日期");
			}else {
				try {
					// A parse failure leaves the value at 0, and 0 is still passed on.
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
	 * Builds newest-first labels: with dayCount 4 and focusTime on day D the list is [D, D-1, D-2,
	 * D-3]. Each label is then parsed to start-of-day millis and checked in clipsByDay; a parse
	 * failure falls back to key 0.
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
			// Month and year boundaries are handled by Calendar.add.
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

			// Null map, absent key or empty list each yield false.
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
     * "yyyy-MM-dd" when the language is "zh", "MM/dd/yyyy" otherwise; a new instance per call.
     */
    private SimpleDateFormat createDateFormat() {
        if (LanguageUtil.getLanguage().equals("zh")) {
            return new SimpleDateFormat("yyyy-MM-dd");
        } else {
            return new SimpleDateFormat("MM/dd/yyyy");
        }
    }
	/**
	 * Matches target's formatted day against the labels and returns its index only when that day
	 * has clips; else -1.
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
