/*
 * Lets the user pick which weekdays a timer repeats on and returns the choice as one byte. The
 * selection arrives in the "repeatDay" extra and lives in the adapter's mDays, where list position
 * p (0 Sunday to 6 Saturday) maps to bit 7 − p. A row click flips its bit and updates that row's
 * tick. The left toolbar button returns mDays under "resultRepeatDay" with RESULT_OK, or shows an
 * alert if the byte is zero.
 */
package com.netease.camera.deviceSetting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.dialog.NormalAlertDialog;

public class DeviceSettingTimerDayRepeatActivity extends BaseActivity {

	public static final String INTENT_REPEAT_DAY = "repeatDay";
	public static final String INTENT_RESULT_REPEAT_DAY = "resultRepeatDay";

	private RecyclerView mRecyclerView;
	private RepeatDayAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_device_setting_timer_day_repeat);
		enableCustomToolbar();

		setCustomTitleText(R.string.device_setting_timer_repeatTitle);
		setCustomLeftText(R.string.back);

		// The default 124 is 0x7C, bits 6 to 2; under the bit 7 − p mapping that ticks positions 1
		// to 5, the Monday to Friday rows.
		byte days = getIntent().getByteExtra(INTENT_REPEAT_DAY, (byte) 124);
		mRecyclerView = (RecyclerView) findViewById(R.id.timerDayRepeat_recyclerView);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mAdapter = new RepeatDayAdapter(this, days);
		mRecyclerView.setAdapter(mAdapter);

	}

	private static class RepeatDayAdapter extends
			RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private LayoutInflater mInflater;
		private Context mContext;
		/**
		 * Current selection: bit 7 is position 0 and bit 1 is position 6; no row reads or toggles
		 * bit 0.
		 */
		private byte mDays;

		public RepeatDayAdapter(Context context, byte days) {
			super();
			this.mInflater = LayoutInflater.from(context);
			this.mContext = context;
			this.mDays = days;
		}

		public byte getDays() {
			return mDays;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			final View convertView = mInflater.inflate(
					R.layout.item_timersetting_repeatday, parent, false);
			RepeatItemViewHolder itemViewHolder = new RepeatItemViewHolder(
					convertView);
			return itemViewHolder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
				final int position) {
			final RepeatItemViewHolder itemViewHolder = (RepeatItemViewHolder) holder;
			itemViewHolder.mTitleTextView
					.setText(getDayStrByPosition(position));
			// Shifting left by position moves bit 7 − position into bit 7, which 0x80 then tests;
			// the byte cast drops the higher bits. E.g. with 0x7C at position 1, 0x7C << 1 is
			// 0xF8, bit 7 is set, so Monday is ticked.
			byte showOrNot = (byte) (mDays << position);
			if ((showOrNot & 0x80) == 0x80) {
				itemViewHolder.mTickImageView.setVisibility(View.VISIBLE);
			} else {
				itemViewHolder.mTickImageView.setVisibility(View.INVISIBLE);
			}
			itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Uses the captured bound position: it flips bit 7 − position and reruns the
					// same test, updating only this row without notifying the adapter.
					mDays = reverseBitValue(mDays, 7 - position);
					Log.d("tag", "" + mDays);
					byte showOrNot = (byte) (mDays << position);
					if ((showOrNot & 0x80) == 0x80) {
						itemViewHolder.mTickImageView
								.setVisibility(View.VISIBLE);
					} else {
						itemViewHolder.mTickImageView
								.setVisibility(View.INVISIBLE);
					}
				}
			});

		}

		// 反转1个字节从右往左的第m位
		public static byte reverseBitValue(byte B, int bitindex) {
			// Also works for bitindex 7: 0x01 << 7 is 0x80, which casts to byte -128. The XOR on
			// the widened values, then cast back, flips just that bit.
			byte value = (byte) (0x01 << bitindex);
			B = (byte) (B ^ value);
			return B;
		}

		// 设置1个字节从右往左第m位的值v
		public static byte setBitValue(byte B, int bitindex, byte value) {
			byte keyvalue = (byte) (0x01 << bitindex);
			if (value > 0) {
				B = (byte) (B | keyvalue);
				return B;
			} else {
				B = (byte) (B & (~keyvalue));
				return B;
			}
		}

		@Override
		public int getItemCount() {
			// Fixed at seven rows, matching cases 0 to 6 in getDayStrByPosition, so the "wrong
			// day" default is never bound.
			return 7;
		}

		// 判断1个字节中1的个数
		int BitCount1(byte b) {
			int sum = 0;
			while (b > 0) {
				sum += b & 0x01;
				b = (byte) (b >> 1);
			}
			return sum;
		}

		public boolean isNoDayChoosed() {
			// True only when every bit, including bit 0, is clear.
			if (mDays == 0) {
				return true;
			}
			return false;
		}

		private String getDayStrByPosition(int pos) {
			String daystring = "";
			String sunday = mContext.getResources().getString(
					R.string.device_setting_timer_sunday);
			String monday = mContext.getResources().getString(
					R.string.device_setting_timer_monday);
			String tuesday = mContext.getResources().getString(
					R.string.device_setting_timer_tuesday);
			String wednesday = mContext.getResources().getString(
					R.string.device_setting_timer_wednesday);
			String thursday = mContext.getResources().getString(
					R.string.device_setting_timer_thursday);
			String friday = mContext.getResources().getString(
					R.string.device_setting_timer_friday);
			String saturday = mContext.getResources().getString(
					R.string.device_setting_timer_saturday);
			switch (pos) {
			case 0:
				daystring = sunday;
				break;
			case 1:
				daystring = monday;
				break;
			case 2:
				daystring = tuesday;
				break;
			case 3:
				daystring = wednesday;
				break;
			case 4:
				daystring = thursday;
				break;
			case 5:
				daystring = friday;
				break;
			case 6:
				daystring = saturday;
				break;
			default:
				daystring = "wrong day";
			}
			return daystring;
		}

		class RepeatItemViewHolder extends RecyclerView.ViewHolder {

			TextView mTitleTextView;
			ImageView mTickImageView;

			public RepeatItemViewHolder(View view) {
				super(view);

				mTitleTextView = (TextView) view
						.findViewById(R.id.timerDayRepeatItem_dayTitle);
				mTickImageView = (ImageView) view
						.findViewById(R.id.timerDayRepeatItem_tickArrow);
			}

		}
	}

	@Override
	protected void onCustomLeftClicked(View v) {
		// The left button also confirms: with no day chosen the screen stays open with an alert;
		// otherwise the byte is returned and the activity finishes.
		if (mAdapter.isNoDayChoosed()) {
			showErrorDialog(getString(R.string.device_setting_timer_repeatDay_nullError));
		} else {
			Bundle result = new Bundle();
			result.putByte(INTENT_RESULT_REPEAT_DAY, mAdapter.getDays());
			setResult(RESULT_OK, new Intent().putExtras(result));
			finish();
		}
	}

	protected void showErrorDialog(String errorMsg) {
		final NormalAlertDialog dialog = new NormalAlertDialog();
		dialog.setNormalAlertDialog(
				"",
				errorMsg,
				getResources().getString(R.string.forgotPassword_IKown),
				new NormalAlertDialog.OnNormalAlertListener() {
					@Override
					public void onNormalAlertComplete() {
						dialog.dismiss();
					}
				});
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.add(dialog, "TimerSettingRepeatDayDialog");
		// commitAllowingStateLoss lets the dialog be added even after the activity has saved its
		// state, where commit would throw; the alert's single button dismisses it.
		fragmentTransaction.commitAllowingStateLoss();
	}
}
