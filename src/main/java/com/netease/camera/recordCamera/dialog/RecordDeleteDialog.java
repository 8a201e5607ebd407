/*
 * Lets the user pick one day from a grid of dayCount day labels, newest first from selectedTime,
 * and reports that day's full span to a DeleteListener as start and end milliseconds. onCreateView
 * inflates the layout and wires delete, cancel and the back key. onActivityCreated builds labels
 * and per-day record flags for RecordDateAdapter, and onClick converts the selected label through
 * DateUtil.startOfDay and endOfDay. Labels use one locale-dependent format and are parsed back for
 * the clipsByDay lookup, so display text and map keys share one conversion.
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

public class RecordDeleteDialog extends DialogFragment implements View.OnClickListener
{
	private GridView dateGridView;
	private RecordDateAdapter adapter;
	private TextView deleteTextView;
	private TextView cancelTextView;
	private DeleteListener listener;
	private List<String> dateLabels = new ArrayList<String>();
	/**
	 * One flag per label, same order, set in buildDateList.
	 */
	private Boolean[] hasRecordFlags;
	/**
	 * Clip lists keyed by start-of-day millis; only a non-empty list marks a day as having
	 * records.
	 */
	private Map<Long, List<RecordTimebarView.CloudRecordExistTimeClips>>clipsByDay;
	private ArrayList<String> dateStrings = new ArrayList<String>();
	private int dayCount;

	/**
	 * Newest day in the grid; the first label is formatted from it.
	 */
	private long selectedTime;


    public interface DeleteListener {
        public void onCancel();
        public void onDeleteConfirmed(long startTime, long endTime);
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
		View root = inflater.inflate(R.layout.dialog_record_delete, null, false);
		dateGridView = (GridView) root.findViewById(R.id.record_date_gridview);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		deleteTextView = (TextView) root.findViewById(R.id.record_delete_tv);
		cancelTextView= (TextView) root.findViewById(R.id.record_cancel_tv);
		// Click handlers are attached here, before the adapter exists; onClick only reads the
		// adapter after a tap, by which point onActivityCreated has built it.
		deleteTextView.setOnClickListener(this);
		cancelTextView.setOnClickListener(this);
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
				boolean result = false;
				// Back acts as cancel: onCancel, dismiss, and true so the key is consumed.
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
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must precede the adapter, which takes dateLabels and hasRecordFlags.
		buildDateList();
		// The initial index is fixed at -1 rather than derived from selectedTime.
		adapter = new RecordDateAdapter(getActivity(), dateLabels, -1, hasRecordFlags, false);
		dateGridView.setAdapter(adapter);
		dateGridView.setOnItemClickListener(new GridView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.toggleSelection(position);

			}
		});

	}

	@Override
	public void onClick(View v) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		long startMills;
		long endMills;
		switch (v.getId())
		{
		case R.id.record_delete_tv:
			startMills = 0;
			endMills = 0;
			String dateStr = adapter.getSelectedDate();
			// No selection: toast and the dialog stays open.
			if (StringUtil.isEmpty(dateStr)){
				ToastUtil.showToast(AppContextUtil.getContext(),"请选择日期");
			}else {
				try {
					// If startOfDay fails both stay 0; if only endOfDay fails, start is set and
					// end stays 0. The listener is called either way.
					startMills = DateUtil.startOfDay(dateStr);
					endMills = DateUtil.endOfDay(dateStr);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Log.d("zr", simpleDateFormat.format(new Date(startMills)));
				if (listener != null) {
					listener.onDeleteConfirmed(startMills, endMills);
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
	 * Labels go newest first: dayCount 3 with selectedTime on day D gives [D, D-1, D-2]; a
	 * dayCount of 1 or less gives [D]. Each label is parsed back to start-of-day millis for its
	 * flag, falling back to key 0 when parsing fails.
	 */
	private void buildDateList() {
		Date initialDate = new Date(selectedTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(initialDate);
        String todayDate = createDateFormat().format(initialDate);
        dateLabels.add(todayDate);
		Date anchorDate = new Date();
        int colins = dayCount;
        for (int count = 1; count < colins; count++)
        {
			calendar.add(Calendar.DAY_OF_MONTH, -1);
        	String dateStr = formatDate(calendar.getTime());
        	dateLabels.add(dateStr);
			// Logs each earlier day's start millis and its DateUtil.getWholeDateStr text; a parse
			// failure is printed and the label is still kept.
			try {
				Log.d("zrr",""+DateUtil.startOfDay(dateStr));
				Log.d("zrr",""+DateUtil.getWholeDateStr(DateUtil.startOfDay(dateStr)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		hasRecordFlags = new Boolean[dateLabels.size()];
		for (int i =0 ; i<dateLabels.size();i++){
			long dateInlong = 0;
			try {
				dateInlong = DateUtil.startOfDay(dateLabels.get(i));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Null map, missing key or empty list all give false.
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
     * Fresh formatter each call: "yyyy-MM-dd" for "zh", otherwise "MM/dd/yyyy".
     */
    private SimpleDateFormat createDateFormat() {
        if (LanguageUtil.getLanguage().equals("zh")) {
            return new SimpleDateFormat("yyyy-MM-dd");
        } else {
            return new SimpleDateFormat("MM/dd/yyyy");
        }
    }
}
