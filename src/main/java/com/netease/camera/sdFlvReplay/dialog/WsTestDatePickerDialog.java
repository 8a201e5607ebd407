/*
 * Shows a date picker in an untitled dialog and reports the chosen day to a listener as seconds
 * since the epoch. The picker starts at today, and the first change the user makes reports that
 * day and closes the dialog. Callers chain setDateSelectedListener and then call show. show adds
 * the fragment in a transaction committed with commitAllowingStateLoss, and the fragment lifecycle
 * then runs onCreateDialog and onCreateView.
 */
package com.netease.camera.sdFlvReplay.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;

import com.netease.camera.R;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.shareCamera.activity.ShareCameraAuthorityManagementActivity;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class WsTestDatePickerDialog extends DialogFragment implements
		View.OnClickListener {
	private DatePicker mDatePicker;

	public interface DateSelectedListener {
		void onDateSelected(long timestamp);
	}

	private DateSelectedListener mDateSelectedListener;

	/**
	 * Returns this so the call can be chained before show. If no listener is set when the date
	 * changes, the pick is dropped but the dialog still closes.
	 */
	public WsTestDatePickerDialog setDateSelectedListener(
			DateSelectedListener dateSelectedListener) {
		this.mDateSelectedListener = dateSelectedListener;
		return this;
	}

	@Override
	public @NonNull
	Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		dialog.setCanceledOnTouchOutside(true);
		// requestFeature has to run before the dialog gets its content view, which is why it sits
		// here in onCreateDialog and not in onCreateView.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}

	@Override
	public @Nullable
	View onCreateView(LayoutInflater inflater, ViewGroup container,
					  Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.view_websocket_datetime_picker, container, false);
		mDatePicker = (DatePicker) rootView.findViewById(R.id.ws_datepicker);
		Date d = new Date();
		// Date.getYear counts years from 1900, so 124 becomes 2024. getMonth is zero-based, which
		// matches the month index DatePicker expects.
		mDatePicker.init(d.getYear() + 1900, d.getMonth(), d.getDate(),
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker datePicker, int year,
											  int monthOfYear, int dayOfMonth) {
						// Uses the default time zone with hour, minute and second left at zero, so
						// the value is local midnight of the picked day.
						GregorianCalendar gc = new GregorianCalendar(year,
								monthOfYear, dayOfMonth);
						// Converts milliseconds to whole seconds, for example 1700000000000
						// becomes 1700000000.
						long timestamp = gc.getTimeInMillis() / 1000;
						if (mDateSelectedListener != null) {
							mDateSelectedListener.onDateSelected(timestamp);
						}
						// Dismisses on every date change, so a single pick ends the dialog whether
						// or not a listener exists.
						dismiss();
					}
				});
		return rootView;
	}


	/**
	 * 这里尤其注意，调用show方法时，指定tag，如果是一个dialogfragment，尽量与它的全路径包名一致
	 */
	public void show(FragmentActivity activity, String tag) {
		FragmentTransaction fragmentTransaction = activity
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(this, tag);
		// commitAllowingStateLoss does not throw if the activity has already saved its state, but
		// this add can then be lost when the activity is restored.
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_camera_setting_cancel_share_not_confirm_btn:
			dismiss();
			break;

		case R.id.share_camera_setting_cancel_share_confirm_btn:
			try {
				Map<String, String> map = new HashMap<>();
				map.put("ifOwner", TrackInfo.getIfOwner());
				((BaseActivity) getActivity()).trackEventWithOpenIDAndTime("cancelShare", "Share", map);
				((ShareCameraAuthorityManagementActivity) getContext()).requestCancelShareOrInvite();
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showShortToast(getContext(), "Error cancel share!");

			}
			break;

		default:
			break;
		}
	}
}
