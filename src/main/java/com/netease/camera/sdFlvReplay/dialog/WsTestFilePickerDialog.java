/*
 * Lists recorded files in a scrolling dialog and hands the tapped file to a listener. setDataList
 * copies a list of day entries into the fragment. In onCreateView, MyAdapter flattens those days
 * into one list of files and labels each with its day's formatted date and its file name.
 * getItemCount also writes the total to a count label. Tapping a row passes that file entry to the
 * listener and dismisses the dialog.
 */
package com.netease.camera.sdFlvReplay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.sdFlvReplay.model.WS_7001_model;
import com.netease.camera.shareCamera.activity.ShareCameraAuthorityManagementActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WsTestFilePickerDialog extends DialogFragment implements
		View.OnClickListener {
	private RecyclerView mRv;

	public interface FileSelectedListener {
		void onFileSelected(WS_7001_model.DaysRecordListEntity.FileInfoEntiry en);
	}

	private TextView mFileCountTextView;

	private FileSelectedListener mFileSelectedListener;

	private List<WS_7001_model.DaysRecordListEntity> mDataList = new ArrayList<>();
	private MyAdapter mAdapter;

	/**
	 * Copies the given list, so later changes to the caller's list do not show here; a null list
	 * throws from addAll. Before the view exists mAdapter is null, and onCreateView builds the
	 * adapter from this copy instead.
	 */
	public WsTestFilePickerDialog setDataList(List<WS_7001_model.DaysRecordListEntity> dataList) {
		this.mDataList.clear();
		this.mDataList.addAll(dataList);
		if (mAdapter != null) {
			// A new adapter is needed here, not a notify call, because MyAdapter snapshots the
			// entries into its own flattened list when it is constructed.
			mAdapter = new MyAdapter(mDataList, getContext());
			mRv.setAdapter(mAdapter);
		}
		return this;
	}

	/**
	 * Registers the file listener despite the method's name; returns this for chaining.
	 */
	public WsTestFilePickerDialog setDateSelectedListener(
			FileSelectedListener fileSelectedListener) {
		this.mFileSelectedListener = fileSelectedListener;
		return this;
	}

	@Override
	public @NonNull
	Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}

	@Override
	public @Nullable
	View onCreateView(LayoutInflater inflater, ViewGroup container,
					  Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.view_websocket_filelist_picker, container, false);
		mRv = (RecyclerView) rootView.findViewById(R.id.ws_filelist_picker);
		LinearLayoutManager llm = new LinearLayoutManager(getContext(),
				LinearLayoutManager.VERTICAL, false);
		mRv.setLayoutManager(llm);
		mAdapter = new MyAdapter(mDataList, getContext());
		mRv.setVerticalScrollBarEnabled(true);
		mRv.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		// getItemCount writes into this view, so it has to be assigned before the RecyclerView
		// first asks for a count.
		mFileCountTextView = (TextView) rootView.findViewById(R.id.ws_filelist_filecount_tv);
		return rootView;
	}

	private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyVH> {


		/**
		 * Shadows the fragment's mDataList: this holds single file entries flattened across all
		 * days, in day order and then file order.
		 */
		List<WS_7001_model.DaysRecordListEntity.FileInfoEntiry> mDataList = new ArrayList<>();
		Context mContext;

		public MyAdapter(List<WS_7001_model.DaysRecordListEntity> dataList, Context context) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (WS_7001_model.DaysRecordListEntity ent : dataList) {
				long date = ent.getDate();
				// The day's date is in seconds, so it is multiplied by 1000 for Date; the result
				// is formatted in the default time zone.
				String dateStr = sdf.format(new Date(date * 1000));
				List<WS_7001_model.DaysRecordListEntity.FileInfoEntiry> temp = ent.getDateInfoList();
				for (WS_7001_model.DaysRecordListEntity.FileInfoEntiry en : temp) {
					String path = en.getFilePath();
					// Keeps the text after the last separator, so "/sd/rec/a.flv" gives "a.flv". A
					// path with no separator gives lastIndexOf of -1, so the whole path is kept.
					String shownName = path.substring(path.lastIndexOf(File.separator) + 1);
					// Sets the label on the caller's own entity object, for example "[yyyy-MM-dd
					// HH:mm:ss] a.flv", so the same entry carries this label once it is passed to
					// the listener.
					en.setShowName("[" + dateStr + "] " + shownName);
					mDataList.add(en);
				}
			}

			this.mContext = context;
		}

		@Override
		public MyVH onCreateViewHolder(ViewGroup parent, int viewType) {

			// The root of simple_list_item_1 is a TextView, which MyVH relies on when it casts the
			// item view.
			return new MyVH(LayoutInflater.from(mContext).inflate(
					android.R.layout.simple_list_item_1, null));
		}

		@Override
		public void onBindViewHolder(MyVH holder, final int position) {

			String fileName = mDataList.get(position).getShowName();
			holder.getmTextView().setText(fileName);
			holder.getmTextView().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With no listener set, a tap does nothing and the dialog stays open.
					if (mFileSelectedListener != null) {
						mFileSelectedListener.onFileSelected(mDataList.get(position));
						dismiss();
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			// Refreshes the count label whenever RecyclerView asks for the size, as a side effect
			// of this call.
			mFileCountTextView.setText("（文件总数:" + mDataList.size() + "）");
			return mDataList.size();
		}

		class MyVH extends RecyclerView.ViewHolder {
			private TextView mTextView;

			public MyVH(View itemView) {
				super(itemView);
				// Requires the inflated item view itself to be a TextView; any other root would
				// fail this cast.
				mTextView = (TextView) itemView;
			}

			public TextView getmTextView() {
				return mTextView;
			}

			public void setmTextView(TextView mTextView) {
				this.mTextView = mTextView;
			}
		}
	}




	/**
	 * 这里尤其注意，调用show方法时，指定tag，如果是一个dialogfragment，尽量与它的全路径包名一致
	 */
	public void show(FragmentActivity activity, String tag) {
		FragmentTransaction fragmentTransaction = activity
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(this, tag);
		// Committing allowing state loss avoids an exception after the activity has saved its
		// state, at the cost that the dialog may not reappear when the activity is restored.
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
