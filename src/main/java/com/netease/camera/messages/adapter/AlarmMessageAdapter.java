/*
 * Shows alarm messages as a grid grouped by calendar day. The constructor, pull-down refresh and
 * load-more paths split a flat message list into per-day sections (mDataArr), with a matching
 * expand flag for each section (mIsExpandArr). Row counts and the position helpers at the bottom
 * read both lists to map list rows to sections. Binding positions cells as if three share a row,
 * loads previews with Glide, and wires taps that mark a message read, call the delegate, open a
 * detail dialog and send tracking events. Edit mode fades in delete buttons. A delete removes the
 * entry, sends the matching RecyclerView notify call and reports the entry to the delegate.
 */
package com.netease.camera.messages.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.camera.R;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.state.EventTrackerImpl;
import com.netease.camera.global.util.AppContextUtil;
import com.netease.camera.global.util.DateUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.messages.action.AlarmMessageAction;
import com.netease.camera.messages.dialog.AlarmMessageDialog;
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Header, item and footer holders are all plain RecyclerView.ViewHolder, so the bind methods cast
 * to the concrete holder classes below.
 */
public class AlarmMessageAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder, RecyclerView.ViewHolder> {
	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Only stored and read through the setter and getter here; endLoadMore clears it when a load
	 * fails.
	 */
	private boolean mIsNeedLoadMore;

	/**
	 * One inner list per run of same-day messages, in input order; entries keep their input order
	 * inside each run.
	 */
	private ArrayList<ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity>> mDataArr;
	/**
	 * Same indexes as mDataArr; a collapsed section reports zero items, so only its header stays
	 * in the list.
	 */
	private ArrayList<Boolean> mIsExpandArr;
	/**
	 * Read while binding cells; editItems and cancelEditItems change it and rebind every row.
	 */
	private boolean mIsInEditState;
	private AlarmMessageAdapterDelegate mDelegate;
	private EventTrackerImpl eventTracker = new EventTrackerImpl();

	/**
	 * deleteDataListener receives a one-element list per removed entry; itemClickedListener fires
	 * when a preview is tapped, after the entry is marked read.
	 */
	public interface AlarmMessageAdapterDelegate {
		public void deleteDataListener(ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> deleteItemEntityArr);

		public void itemClickedListener(AlarmMessageAction.AlarmMessageData.ResultEntity itemEntity);
	}

	/**
	 * onceResultArr must hold at least one entry, because the conversion reads its first element;
	 * every section starts expanded.
	 */
	public AlarmMessageAdapter(Context context, AlarmMessageAdapterDelegate delegate, ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> onceResultArr) {
		super();
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mIsInEditState = false;
		mDelegate = delegate;

		mDataArr = convertDataOneDimensionToTwoDimension(onceResultArr);

		mIsExpandArr = new ArrayList<>();
		for (int i=0; i<mDataArr.size(); ++i) {
			if (i == 0) {
				mIsExpandArr.add(true);
			} else {
				mIsExpandArr.add(true);
			}
		}
	}

	/**
	 * Walks the list once and starts a new section when an entry is not on the same day as the
	 * first entry of the current section. Days that are not adjacent are not merged: days A, A, B,
	 * A give [A, A], [B], [A]. An empty list throws IndexOutOfBoundsException at get(0).
	 */
	private ArrayList<ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity>> convertDataOneDimensionToTwoDimension(ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> onceResultArr) {
		ArrayList<ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity>> dataArr = new ArrayList<>();

		AlarmMessageAction.AlarmMessageData.ResultEntity entity = onceResultArr.get(0);
		Calendar lastCalendar = DateUtil.convertLongToCalendar(entity.getTime());

		ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> subDataArr = new ArrayList<>();
		subDataArr.add(entity);
		for (int i=1; i<onceResultArr.size(); ++i) {
			entity = onceResultArr.get(i);
			Calendar calendar = DateUtil.convertLongToCalendar(entity.getTime());
			if (DateUtil.isInSameDay(lastCalendar, calendar)) {
				subDataArr.add(entity);
			} else {
				dataArr.add(subDataArr);

				subDataArr = new ArrayList<>();
				subDataArr.add(entity);

				// Later entries are compared with the first entry of the new run.
				lastCalendar = calendar;
			}
		}
		// The last run is never closed inside the loop, so it is added here.
		dataArr.add(subDataArr);
		return dataArr;
	}

	@Override
	public int getSectionCount() {
		return mDataArr.size();
	}

	@Override
	public int getItemCountForSection(int section) {
		if (mIsExpandArr.get(section)) {
			return mDataArr.get(section).size();
		}
		return 0;
	}

	@Override
	protected boolean hasFooterInSection(int section) {
		return false;
	}

	@Override
	protected RecyclerView.ViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
		// -2 and -1 are local codes read only by newViewHolder; the viewType passed in is not
		// used.
		return newViewHolder(parent, -2);
	}

	@Override
	protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		return newViewHolder(parent, -1);
	}

	@Override
	protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
		return null;
	}

	@Override
	protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section) {
	}

	/**
	 * -2 builds a header from the section layout and -1 builds a cell; any other code throws.
	 */
	private RecyclerView.ViewHolder newViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		if (viewType == -2) {
			View convertView = mInflater.inflate(R.layout.item_alarmmessage_section, parent, false);
			holder = new AlarmMessageAdapter.HeaderViewHolder(convertView);
		} else if (viewType == -1) {
			View convertView = mInflater.inflate(R.layout.item_alarmmessage_cell, parent, false);
			holder = new AlarmMessageAdapter.ItemViewHolder(convertView);
		} else {
			throw new IllegalStateException("AlarmMessage Section RecyclerView createViewHolder with wrong type");
		}
		return holder;
	}

	@Override
	public void onBindSectionHeaderViewHolder(RecyclerView.ViewHolder holder, final int section) {
		// Every entry in a section falls on the same day, so the first entry's time names the
		// whole section.
		long time = mDataArr.get(section).get(0).getTime();
		HeaderViewHolder headerViewHolder = (AlarmMessageAdapter.HeaderViewHolder)holder;
		headerViewHolder.headerTitleTextView.setText(DateUtil.getyyyyMMMddDateStr(time));
		if (mIsExpandArr.get(section)) {
			headerViewHolder.headerExpandedTextView.setText(R.string.message_collapse);
			headerViewHolder.headerArrowImgView.setImageResource(R.drawable.icon_main_caveat_collapse);
		} else {
			headerViewHolder.headerExpandedTextView.setText(R.string.message_expand);
			headerViewHolder.headerArrowImgView.setImageResource(R.drawable.icon_main_caveat_expand);
		}
		if (section == 0) {
			// INVISIBLE hides the top section's separator but keeps its space, so every header has
			// the same height.
			headerViewHolder.separatorLineView.setVisibility(View.INVISIBLE);
		} else {
			headerViewHolder.separatorLineView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int relativePosition) {
		final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
		// Holders are reused, and removeItem disables these two views, so each bind turns them
		// back on.
		itemViewHolder.deleteImageView.setEnabled(true);
		itemViewHolder.gifImageView.setEnabled(true);

		final AlarmMessageAction.AlarmMessageData.ResultEntity result = mDataArr.get(section).get(relativePosition);

		float screenDensity = CamApplication.SCREEN_DENSITY;

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemViewHolder.rootLayout.getLayoutParams();
		RelativeLayout.LayoutParams deleteImgLayouyParam = (RelativeLayout.LayoutParams) itemViewHolder.deleteImageView.getLayoutParams();

		int allCountInSessions = mDataArr.get(section).size();
		// Margins are in dp scaled by density. Left column 12/6, middle 9/9, right 6/12 give 12 at
		// both outer edges and 15 between columns. The delete icon's right margin steps 0, 3, 6 to
		// match.
		if (relativePosition % 3 == 0) {
			layoutParams.setMargins((int) (12 * screenDensity), (int) (7 * screenDensity), (int) (6 * screenDensity), 0);
			deleteImgLayouyParam.rightMargin = 0;
		} else if (relativePosition % 3 == 1) {
			layoutParams.setMargins((int) (9 * screenDensity), (int) (7 * screenDensity), (int) (9 * screenDensity), 0);
			deleteImgLayouyParam.rightMargin = (int) (3 * screenDensity);
		} else if (relativePosition % 3 == 2) {
			layoutParams.setMargins((int) (6 * screenDensity), (int) (7 * screenDensity), (int) (12 * screenDensity), 0);
			deleteImgLayouyParam.rightMargin = (int) (6 * screenDensity);
		}

		/*items in the last row of the section show the end space*/
		int magnification = (allCountInSessions % 3 == 0) ? 3 : (allCountInSessions % 3);
		if (relativePosition >= (allCountInSessions - magnification)) {
			itemViewHolder.endSpace.setVisibility(View.VISIBLE);
		} else {
			itemViewHolder.endSpace.setVisibility(View.GONE);
		}

		// The placeholder shows while loading, and the error drawable replaces it if the load
		// fails.
		Glide.with(mContext)
				.load(result.getPreImgUrl())
				.placeholder(R.drawable.snap_default)
				.error(R.drawable.icon_main_caveat_no_img)
				.into(itemViewHolder.gifImageView);

		itemViewHolder.gifImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entry is marked read and reported only when a delegate is set; the dialog
				// and tracking run either way.
				if (AlarmMessageAdapter.this.mDelegate != null) {
					result.setIsRead(1);
					AlarmMessageAdapter.this.mDelegate.itemClickedListener(result);
					// Styles the cell as read at once, without waiting for a rebind.
					itemViewHolder.updateViewState(true);
				}

				AlarmMessageAdapter.this.showMessageDialog(itemViewHolder, result);

                //打点
                Map<String, String> map = new HashMap<>();
                String userId = GlobalSessionManager.getInstance().getOpenId();
                // SimpleDateFormat uses the device's default time zone, so the tracked time is
                // local.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                String time = formatter.format(System.currentTimeMillis());
                map.put("userId", userId);
                map.put("time", time);
                map.put("ifOwner", TrackInfo.getIfOwner());
                AlarmMessageAdapter.this.eventTracker.trackEvent("checkAlarmMessage", null, "message", map);
			}
		});

		itemViewHolder.timeTextView.setText(DateUtil.getHHmmssDateStr(result.getTime()));

		ImageView deleteImgView = itemViewHolder.deleteImageView;
		if (mIsInEditState) {
			/*进入编辑状态：显示删除按钮*/
			float alphaVaule = deleteImgView.getAlpha();
			if (Math.abs(alphaVaule - 0) < 0.00001) {
				ObjectAnimator animator = ObjectAnimator.ofFloat(deleteImgView, "alpha", 0f, 1f).setDuration(300);
				animator.start();
			}

			itemViewHolder.deleteImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row is found when the tap happens, so earlier deletions that shifted
					// rows are accounted for.
					AlarmMessageAdapter.this.removeItem(itemViewHolder);

                    //打点
                    Map<String, String> map = new HashMap<>();
                    String userId = GlobalSessionManager.getInstance().getOpenId();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    String time = formatter.format(System.currentTimeMillis());
                    map.put("userId", userId);
                    map.put("time", time);
                    map.put("ifOwner", TrackInfo.getIfOwner());
                    AlarmMessageAdapter.this.eventTracker.trackEvent("editDeleteSingleAlarmMessage", null, "message", map);
				}
			});
		} else {
			/*取消编辑状态：隐藏删除按钮*/
			float alphaVaule = deleteImgView.getAlpha();
			if (Math.abs(alphaVaule - 1) < 0.00001) {
				ObjectAnimator animator = ObjectAnimator.ofFloat(deleteImgView, "alpha", 1f, 0f).setDuration(300);
				animator.start();
			}

			// Clearing the listener makes taps on the faded button do nothing outside edit mode.
			itemViewHolder.deleteImageView.setOnClickListener(null);
		}

		// Applies the stored read flag, overriding any styling left from the holder's previous
		// entry.
		itemViewHolder.updateViewState(result.getIsRead() == 1);
	}

	/**
	 * Stops a second detail dialog from opening; set before the dialog shows and cleared only by
	 * its onDismiss callback.
	 */
	private boolean mIsDetailDialogShow = false;

	/**
	 * The cover image is an overlay shown on read messages; it is sized to match the preview.
	 */
	public static class ItemViewHolder extends RecyclerView.ViewHolder {
		ImageView coverGifImageView;
		ImageView gifImageView;
		ImageView deleteImageView;
		TextView timeTextView;
		Space endSpace;
		LinearLayout rootLayout;

		public ItemViewHolder(View itemView) {
			super(itemView);
			rootLayout = (LinearLayout) itemView.findViewById(R.id.alarmMessageItem_rootLayout);
			gifImageView = (ImageView) itemView.findViewById(R.id.alarmMessageItem_gif_imageView);
			coverGifImageView = (ImageView) itemView.findViewById(R.id.alarmMessageItem_gif_cover_imageView);
			deleteImageView = (ImageView) itemView.findViewById(R.id.alarmMessageItem_deleteImageView);
			timeTextView = (TextView) itemView.findViewById(R.id.alarmMessageItem_timeTextView);
			endSpace = (Space) itemView.findViewById(R.id.alarmMessageItem_endSpace);

			/*动态定义gifImageView和coverGifImageView的高度*/
			float screenDensity = CamApplication.SCREEN_DENSITY;
			float screenWidth = CamApplication.SCREEN_WIDTH;
			// Each preview takes a third of the screen width less 12 dp. On a 1080 px screen at
			// density 3, (1080 - 36) / 3 = 348 px wide and 348 × 0.5504587… truncates to 191 px
			// high.
			int singleImageViewWidth = (int) ((screenWidth - 12 * screenDensity) / 3.0F);
			int singleImageViewHeight = (int) (singleImageViewWidth * 0.5504587155963303);

			ViewGroup.LayoutParams gifImageViewParams = gifImageView.getLayoutParams();
			gifImageViewParams.height = singleImageViewHeight;

			ViewGroup.LayoutParams coverGifImageViewParams = coverGifImageView.getLayoutParams();
			coverGifImageViewParams.height = singleImageViewHeight;
		}

		/**
		 * Read entries get grey time text and a visible overlay; unread entries get dark text and
		 * no overlay.
		 */
		private void updateViewState(boolean isChecked) {
			if (isChecked) {
				/*已读*/
				timeTextView.setTextColor(CamApplication.Instance().getResources().getColor(R.color.color_B2B2B2));
				coverGifImageView.setVisibility(View.VISIBLE);
			} else {
				/*未读*/
				timeTextView.setTextColor(CamApplication.Instance().getResources().getColor(R.color.color_333333));
				coverGifImageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * sectionExpandOrCollapse updates this holder's text and arrow directly instead of rebinding
	 * it.
	 */
	public static class HeaderViewHolder extends RecyclerView.ViewHolder {
		View separatorLineView;
		TextView headerTitleTextView;
		TextView headerExpandedTextView;
		ImageView headerArrowImgView;

		public HeaderViewHolder(View itemView) {
			super(itemView);
			separatorLineView = itemView.findViewById(R.id.alarmMessageSection_line);
			headerTitleTextView = (TextView) itemView.findViewById(R.id.alarmMessageSection_title);
			headerExpandedTextView = (TextView) itemView.findViewById(R.id.alarmMessageSection_expand);
			headerArrowImgView = (ImageView) itemView.findViewById(R.id.alarmMessageSection_arrow);
		}
	}

	/**
	 * mContext must be a FragmentActivity, or the cast when showing the dialog throws
	 * ClassCastException. The callbacks hold on to this cell's holder, so onDelete removes
	 * whatever row that holder shows at that moment.
	 */
	public void showMessageDialog(final AlarmMessageAdapter.ItemViewHolder itemViewHolder, final AlarmMessageAction.AlarmMessageData.ResultEntity result) {
		if (!mIsDetailDialogShow) {
			mIsDetailDialogShow = true;
			AlarmMessageDialog messageDialog = new AlarmMessageDialog();
			messageDialog.setMessageDialog(result, new AlarmMessageDialog.MessageDialogListener() {
				@Override
				public void onDelete() {
					removeItem(itemViewHolder);

                    //打点
                    Map<String, String> map = new HashMap<>();
                    String userId = GlobalSessionManager.getInstance().getOpenId();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    String time = formatter.format(System.currentTimeMillis());
                    map.put("userId", userId);
                    map.put("time", time);
                    map.put("ifOwner", TrackInfo.getIfOwner());
                    eventTracker.trackEvent("deleteSingleAlarmMessage", null, "message", map);
				}

				@Override
				public void onSave(String videoUrl) {
                    //打点
                    Map<String, String> map = new HashMap<>();
                    String userId = GlobalSessionManager.getInstance().getOpenId();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    String time = formatter.format(System.currentTimeMillis());
                    map.put("userId", userId);
                    map.put("time", time);
                    map.put("ifOwner", TrackInfo.getIfOwner());
                    eventTracker.trackEvent("QAClarmSave", null, "message", map);

                    // Each save runs on a new task, because an AsyncTask can be executed only
                    // once.
                    SaveImageTask saveImageTask = new SaveImageTask(mContext);
                    saveImageTask.execute(videoUrl);
				}

				@Override
				public void onDismiss() {
					mIsDetailDialogShow = false;
				}
			});
			messageDialog.show(((FragmentActivity) mContext), "alarmMessageDialog");
		}
	}

	/**
	 * Downloads through Glide's cache on a background thread. Then, in onPostExecute on the main
	 * thread, it copies the file to a Gif folder under external storage and shows a toast with the
	 * result.
	 */
	public static class SaveImageTask extends AsyncTask<String, Void, File> {

		private final Context context;

		public SaveImageTask(Context context) {
			this.context = context;
		}

		@Override
		protected File doInBackground(String... params) {
			String url = params[0];
			try {
				// get() blocks the worker thread until the download ends. Any exception falls
				// through to null, which onPostExecute reports as a failure.
				return Glide.with(context)
						.load(url)
						.downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
						.get();
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(File result) {
			if (result != null) {
				String gifPath = result.getPath();
				String targetVideoPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "Olivecam" + File.separator + "Gif" + File.separator;
				// Creates the folder chain when it does not exist yet.
				isDirectoryExists(targetVideoPath);
				String targetFullFilePath = targetVideoPath + generateDownloadVideoName();

				extractAssets(gifPath, targetFullFilePath);
			} else {
				ToastUtil.showShortToast(AppContextUtil.getContext(), R.string.share_camera_messages_save_to_system_gallery_failed);
			}
		}

		private static boolean isDirectoryExists(String path) {
			File directory = new File(path);
			return directory.exists() ? true : directory.mkdirs();
		}

		/**
		 * Builds yyyyMMdd_HHmmss.gif from a single clock reading. Two saves in the same second get
		 * the same name, and FileOutputStream replaces the earlier file.
		 */
		private static String generateDownloadVideoName() {
			final long currentTimeMillis = System.currentTimeMillis();
			final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			final SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");

			return dateFormat.format(new Date(currentTimeMillis)) + "_" + timeFormat.format(new Date(currentTimeMillis)) + ".gif";
		}

		/**
		 * Copies in 1 KB chunks until read returns -1 at the end of the file. The success toast
		 * appears only after the whole copy and the flush; any IOException shows the failure toast
		 * instead. Both streams are closed either way.
		 */
		private static void extractAssets(String inputFullFilePath, String targetFullFilePath) {
			FileInputStream inFileInputStream = null;
			FileOutputStream outFileOutputStream = null;
			try {
				File inFile = new File(inputFullFilePath);
				inFileInputStream = new FileInputStream(inFile);

				File outFile = new File(targetFullFilePath);
				outFileOutputStream = new FileOutputStream(outFile);

				byte[] tempByte = new byte[1024];
				int length = 0;
				while ((length = inFileInputStream.read(tempByte)) > 0) {
					outFileOutputStream.write(tempByte, 0, length);
				}

				// 刷新流，从而保证所有缓存的输出字节都被写出到底层输出流中
				outFileOutputStream.flush();

				ToastUtil.showShortToast(AppContextUtil.getContext(), R.string.share_camera_messages_save_to_system_gallery_success);
			} catch (IOException e) {
				e.printStackTrace();
				ToastUtil.showShortToast(AppContextUtil.getContext(), R.string.share_camera_messages_save_to_system_gallery_failed);
			} finally {
				// 关闭IO流
				closeSilently(inFileInputStream);
				closeSilently(outFileOutputStream);
			}
		}

		/**
		 * Skips null, which happens when opening a stream failed, and swallows close errors so one
		 * failing close does not stop the other.
		 */
		private static void closeSilently(Closeable closeable) {
			if (closeable == null) {
				return;
			}
			try {
				closeable.close();
			} catch (Throwable ignored) {
			}
		}
	}

	public void editItems() {
		mIsInEditState = true;

		// Rebinding every visible cell runs the fade and attaches the delete listeners.
		notifyDataSetChanged();
	}

	public void cancelEditItems() {
		mIsInEditState = false;

		// Rebinding fades the buttons out and removes their listeners.
		notifyDataSetChanged();
	}

	public void setIsNeedLoadMore(boolean isNeedLoadMore) {
		mIsNeedLoadMore = isNeedLoadMore;
	}

	public boolean getIsNeedLoadMore() {
		return mIsNeedLoadMore;
	}

	/**
	 * Returns the time of the last entry in the last section; needs at least one section with an
	 * entry, or get throws.
	 */
	public long getLastMessageTime() {
		long time = 0;

		ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> lastSection = mDataArr.get(mDataArr.size() - 1);
		AlarmMessageAction.AlarmMessageData.ResultEntity entity = lastSection.get(lastSection.size() - 1);
		time = entity.getTime();

		return time;
	}

	/*pull down refresh*/
	public boolean pullDownRefreshData(ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> onceResultArr) {
		// Replaces all sections with the new list, resets every section to expanded and redraws
		// the whole list; it returns true in every case that does not throw. An empty list throws
		// at get(0).
		AlarmMessageAction.AlarmMessageData.ResultEntity entity = onceResultArr.get(0);
		if (mDataArr != null && entity.getTime() == mDataArr.get(0).get(0).getTime()) {
		}

		mDataArr = convertDataOneDimensionToTwoDimension(onceResultArr);

		mIsExpandArr.clear();
		for (int i=0; i<mDataArr.size(); ++i) {
			if (i == 0) {
				mIsExpandArr.add(true);
			} else {
				mIsExpandArr.add(true);
			}
		}

		AlarmMessageAdapter.this.notifyDataSetChanged();

		return true;
	}

	/*load more*/
	public void endLoadMore(ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> onceResultArr, boolean isRefreshSuccess) {
		if (isRefreshSuccess) {
			// State of the old last section is captured before addData can change it.
			int lastSection = mIsExpandArr.size() - 1;
			boolean isLastSectionExpand = mIsExpandArr.get(lastSection);
			int lastSectionOldSize = mDataArr.get(lastSection).size();

			int oldLastAllPosition = getTotalItemCount() - 1;
			int addItemCount = addData(onceResultArr);

			boolean isNowLastSectionExpand = mIsExpandArr.get(lastSection);
			int hiddenItemCount = 0;
			// If addData merged entries into a collapsed last section, it forced that section
			// open. The old last row is that section's header and is refreshed, and the items that
			// had been hidden join the inserted range.
			if (isNowLastSectionExpand != isLastSectionExpand) {
				notifyItemChanged(oldLastAllPosition);
				hiddenItemCount = lastSectionOldSize;
			}

			// Inserted rows are the new entries plus one header per new section plus any newly
			// shown items. For 5 entries where 3 join the expanded last section and 2 form a new
			// day, that is 5 + 1 = 6 rows.
			AlarmMessageAdapter.this.notifyItemRangeInserted(oldLastAllPosition + 1, onceResultArr.size() + addItemCount + hiddenItemCount);
		} else {
			setIsNeedLoadMore(false);
			ToastUtil.showToast(mContext, R.string.loadMore_completed);
		}
	}

	/**
	 * The first new day joins the last existing section when it is on the same day as that
	 * section's first entry; otherwise it becomes a section. Every later day is appended. Returns
	 * the number of sections added and adds an expanded flag for each one.
	 */
	private int addData(ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> onceResultArr) {
		int addItemCount = 0;

		ArrayList<ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity>> twoDimensionOnceResultArr = convertDataOneDimensionToTwoDimension(onceResultArr);

		ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> firstSection = twoDimensionOnceResultArr.get(0);
		AlarmMessageAction.AlarmMessageData.ResultEntity entity = firstSection.get(0);
		Calendar calendar = DateUtil.convertLongToCalendar(entity.getTime());
		ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> lastSection = mDataArr.get(mDataArr.size() - 1);
		entity = lastSection.get(0);
		Calendar lastCalendar = DateUtil.convertLongToCalendar(entity.getTime());
		if (DateUtil.isInSameDay(calendar, lastCalendar)) {
			lastSection.addAll(firstSection);

			mDataArr.remove(mDataArr.size() - 1);
			mDataArr.add(lastSection);

			mIsExpandArr.set(mIsExpandArr.size() - 1, true);
		} else {
			mDataArr.add(firstSection);
			++addItemCount;
		}

		for (int i=1; i<twoDimensionOnceResultArr.size(); ++i) {
			ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> subDataArr = twoDimensionOnceResultArr.get(i);
			mDataArr.add(subDataArr);
			++addItemCount;
		}

		for (int i=0; i<addItemCount; ++i) {
			mIsExpandArr.add(true);
		}

		return addItemCount;
	}

	/**
	 * Disables the cell's views first, so more taps during the removal animation do nothing. The
	 * absolute row is mapped to its section and index before the entry is removed.
	 */
	private void removeItem(int absolutePosition, ItemViewHolder itemViewHolder) {
		itemViewHolder.deleteImageView.setEnabled(false);
		itemViewHolder.gifImageView.setEnabled(false);

		int[] sectionAndRelativePosition = getSectionIndexAndRelativePosition(absolutePosition);
		AlarmMessageAction.AlarmMessageData.ResultEntity removeEntity = mDataArr.get(sectionAndRelativePosition[0]).remove(sectionAndRelativePosition[1]);

		if (mDataArr.get(sectionAndRelativePosition[0]).size() == 0) {
			/*当前删除的单元是整个Section中唯一的单元*/
			mDataArr.remove(mDataArr.get(sectionAndRelativePosition[0]));
			mIsExpandArr.remove(sectionAndRelativePosition[0]);
			// When the section becomes empty, its header and item are removed together. With the
			// header at row 4 and the only item at row 5, rows 4 and 5 go; Math.max keeps the
			// start at 0 or above.
			notifyItemRangeRemoved(Math.max(0, absolutePosition - 1), 2);
		} else {
			/*有多个单元，直接删除当前单元即可*/
			notifyItemRemoved(absolutePosition);
		}

		/*回调删除事件*/
		ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> removeEntityArr = new ArrayList<>();
		removeEntityArr.add(removeEntity);
		if (mDelegate != null) {
			mDelegate.deleteDataListener(removeEntityArr);
		}
	}

	private void removeItem(ItemViewHolder itemViewHolder) {
		// Uses the holder's current row rather than the row it was bound at, so deletions above it
		// are accounted for.
		int allPosition = itemViewHolder.getAdapterPosition();
		removeItem(allPosition, itemViewHolder);
	}

	public void sectionExpandOrCollapse(HeaderViewHolder headerViewHolder, int section) {
		boolean isExpanded = mIsExpandArr.get(section);
		boolean isNowExpand = !isExpanded;
		// The flag is flipped before notifying, so the new item count matches the change the
		// RecyclerView is told about.
		mIsExpandArr.set(section, isNowExpand);

		// Items start on the row after the section's header.
		int allPosition = getSectionInRealPosition(section);
		++allPosition;
		if (isExpanded) {
			notifyItemRangeRemoved(allPosition, mDataArr.get(section).size());

			headerViewHolder.headerExpandedTextView.setText(R.string.message_expand);
			headerViewHolder.headerArrowImgView.setImageResource(R.drawable.icon_main_caveat_expand);
		} else {
			notifyItemRangeInserted(allPosition, mDataArr.get(section).size());

			headerViewHolder.headerExpandedTextView.setText(R.string.message_collapse);
			headerViewHolder.headerArrowImgView.setImageResource(R.drawable.icon_main_caveat_collapse);
		}
	}

	/* rows of the list: each section is its header followed by its items */
	public int getTotalItemCount() {
		return getSectionInRealPosition(getSectionCount());
	}

	/**
	 * Adds a header plus the visible items for each earlier section. With an expanded section of 3
	 * and a collapsed section of 5, section 2 starts at (1 + 3) + (1 + 0) = 5, which is also the
	 * total row count.
	 */
	public int getSectionInRealPosition(int section) {
		int position = 0;
		for (int i = 0; i < section; ++i) {
			position += 1 + getItemCountForSection(i);
		}
		return position;
	}

	/* {section, position in the section}; a header gives -1 as its position */
	public int[] getSectionIndexAndRelativePosition(int absolutePosition) {
		int start = 0;
		for (int i = 0; i < getSectionCount(); ++i) {
			int end = start + 1 + getItemCountForSection(i);
			if (absolutePosition < end) {
				return new int[]{i, absolutePosition - start - 1};
			}
			start = end;
		}
		return new int[]{-1, -1};
	}

	/* headers take the whole row of the grid */
	public void setLayoutManager(final GridLayoutManager layoutManager) {
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Headers and rows past the end both have a negative relative position, so they
				// span the full width; each item takes one span.
				return getSectionIndexAndRelativePosition(position)[1] < 0 ? layoutManager.getSpanCount() : 1;
			}
		});
	}
}
