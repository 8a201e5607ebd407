/*
 * Shows a full-screen dialog that pages through a list of image URLs, starting at a chosen index,
 * with an "n/total" counter and, for logged-in users, a share control for the current image.
 * newInstance fills one static instance with context, camera name, URLs and start index, and show
 * adds it through the support fragment manager unless it is already added. onCreateDialog builds
 * the views, then initViewPager wires the pager, whose page-change listener keeps the counter and
 * mClickItemInt in step; onShare reads that index. While the dialog is up, onResume turns off the
 * PublicCameraActivity sensor listening, and onDismiss posts an event to turn it back on.
 */
package com.netease.camera.cameraRelated.publicCamera.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.cameraRelated.baseCamera.event.CameraSenersEvent;
import com.netease.camera.cameraRelated.publicCamera.action.ShareAction;
import com.netease.camera.cameraRelated.publicCamera.activity.PublicCameraActivity;
import com.netease.camera.cameraRelated.publicCamera.adapter.PictureViewAdapter;
import com.netease.camera.global.manager.GlobalSessionManager;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.List;

public class CommentPicturePageFragment extends DialogFragment{


    private static final String TAG = "COMMENT_PICTURE_PAGE";

    private Context mContext;

    private Dialog mDialog;

    private ViewPager mViewPager;

    /**
     * Zero-based index of the image in view: it starts as the clicked item, is updated by
     * onPageSelected and is read by onShare.
     */
    private int mClickItemInt;

    private List<String> mImageUrl;

    /**
     * Total shown after the slash, copied from the list size in newInstance; it is not recomputed
     * if the list changes later.
     */
    private int mPictureNumInt;

    private TextView mPictureNumTextView;

    private ImageView mShareImageView;

    private RelativeLayout mShareRl;

    private ShareAction mShareAction;

    private Bitmap mBitmap;

    /**
     * One shared instance reused by every newInstance call; it is also handed to the adapter, and
     * a click on the pager dismisses it.
     */
    public static CommentPicturePageFragment mFragment;

    private String mCamName;


    /**
     * url must be non-null because its size is read at once. Example: clickItem 2 with 5 URLs
     * opens on the third image with the counter at "3/5".
     */
    public static CommentPicturePageFragment newInstance(Context context, String camName,List<String> url,int clickItem){

        if (mFragment == null){
            mFragment = new CommentPicturePageFragment();
        }
        mFragment.mContext = context;
        mFragment.mCamName = camName;
        mFragment.mImageUrl = url;
        mFragment.mClickItemInt = clickItem;
        mFragment.mPictureNumInt = mFragment.mImageUrl.size();


        return mFragment;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        //取消监听陀螺仪事件
        ((PublicCameraActivity)mContext).unregisterSenser();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // On a restore where onSaveInstanceState recorded a showing dialog, only the plain base
        // dialog is built.
        if (savedInstanceState != null && savedInstanceState.getBoolean("DIALOG_SHOWN")) {
            return super.onCreateDialog(savedInstanceState);
        }

        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_comment_picture_page,null);

        mDialog = new Dialog(getActivity(), R.style.style_dialog);
        mViewPager = (ViewPager) v.findViewById(R.id.comment_picture_view_pager);
        mShareRl = (RelativeLayout) v.findViewById(R.id.comment_picture_share_rl);
        mPictureNumTextView = (TextView) v.findViewById(R.id.comment_picture_number_tv);
        mShareImageView = (ImageView) v.findViewById(R.id.comment_picture_share_iv);

        //设置大图页码
        mPictureNumTextView.setText(mClickItemInt+1+"/"+mPictureNumInt);
        // The share row is made visible and clickable only when logged in; otherwise it keeps the
        // visibility the layout gives it.
        if(GlobalSessionManager.getInstance().isLogined()){
            mShareRl.setVisibility(View.VISIBLE);
            mShareRl.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    onShare();
                }
            });
        }

        mDialog.setContentView(v);

        // Runs after the views are looked up, because it uses mViewPager and mPictureNumTextView.
        initViewPager();

        //设置Window属性
        Window w = mDialog.getWindow();
        w.setGravity(Gravity.CENTER);
        // No decor padding plus MATCH_PARENT width and height make the dialog cover the whole
        // window.
        w.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = w.getAttributes();
        //设置属性
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        w.setAttributes(lp);

        return mDialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        System.out.println("fragment onpause");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back by onCreateDialog to decide which dialog to build on restore.
        if (mDialog != null && mDialog.isShowing()) {
            outState.putBoolean("DIALOG_SHOWN", true);
        }
    }

    /**
     * With a null or empty list the pager gets no adapter, listeners or start position.
     */
    private void initViewPager(){


        //实例化ViewPager
        if(mImageUrl != null && mImageUrl.size() >0){
            PictureViewAdapter adapter = new PictureViewAdapter(getActivity(),mImageUrl,mFragment);
            mViewPager.setAdapter(adapter);
            // Set after the adapter so there are pages for the start position to select.
            mViewPager.setCurrentItem(mClickItemInt);
            mViewPager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFragment.dismiss();
                }
            });
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {

                    // Example: swiping to position 2 of 5 shows "3/5" and makes image 3 the one
                    // that is shared.
                    mPictureNumTextView.setText((position+1)+"/"+mPictureNumInt);

                    mClickItemInt = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    private void onShare(){
        // Bounds check on the current index before its URL is shared with the camera name.
        if(mClickItemInt < mImageUrl.size()){
            mShareAction = ShareAction.GenerateShareAction(getActivity(),mImageUrl.get(mClickItemInt),mCamName);
            mShareAction.showShareDialog();
        }
    }

    public void show(FragmentActivity context,String tag){

        // Runs queued transactions first so isAdded reflects an add that is still pending, which
        // keeps a second call from adding the same instance twice.
        context.getSupportFragmentManager().executePendingTransactions();
        if(!isAdded()){
            FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
            ft.add(this,tag);
            // Commits even after the activity has saved its state; such an add is not kept across
            // a restore.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only a PublicCameraActivity host gets the re-enable event, which pairs with the
        // unregisterSenser call in onResume.
        if(mContext.getClass().getName() == PublicCameraActivity.class.getName()){
            EventBus.getDefault().post(new CameraSenersEvent(true));
        }
        super.onDismiss(dialog);
    }

    /**
     * Click listener that drops clicks arriving within 1000 ms of the last accepted one. Example:
     * accepted at t=5000, a click at 5800 is dropped and one at 6001 goes through.
     */
    public abstract class NoDoubleClickListener implements View.OnClickListener {

        public static final int MIN_CLICK_DELAY_TIME = 1000;
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // The comparison is strict, so a click exactly 1000 ms later is dropped. The first
            // click passes because lastClickTime starts at 0, and only accepted clicks move the
            // timestamp.
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                onNoDoubleClick(v);
            }
        }

        public abstract void onNoDoubleClick(View v);
    }

}
