/*
 * Shows one public camera's details (name, owner nickname, city, play count, description and owner
 * avatar) from data that the hosting PublicCameraActivity hands back. It switches between a
 * success layout and a failure layout. Views are bound in onViewCreated. The fragment subscribes
 * to the activity's detail callbacks in onResume and unsubscribes in onPause, so results reach it
 * only while it is resumed and after its views exist. The activity reference set in onAttach is
 * cleared in onDetach.
 */
package com.netease.camera.cameraRelated.publicCamera.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.camera.R;
import com.netease.camera.cameraRelated.publicCamera.activity.PublicCameraActivity;
import com.netease.camera.cameraRelated.publicCamera.datainfo.CameraDetailData;
import com.netease.camera.global.fragment.BaseFragment;

public class PublicCamDetailFragment extends BaseFragment implements PublicCameraActivity.OnCameraDetailDataBack{
    /**
     * Set in onAttach and cleared in onDetach; onResume and onPause dereference it, so they rely
     * on running while the fragment is attached.
     */
    PublicCameraActivity mPublicCameraActivity;
    LinearLayout mSuccessLayout,mFailedLayout;
    ImageView mUserIconImageView,mLocationImageView,mLookImageView;
    TextView mCamNameTextView,mUserNameTextView,mLocationTextView,mLookTextView,mCamDetailTextView;

    public PublicCamDetailFragment(){

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host other than PublicCameraActivity fails here at once, because listener
        // registration needs that type.
        if (context instanceof PublicCameraActivity)
            mPublicCameraActivity = (PublicCameraActivity) context;
        else
            throw new RuntimeException("MessageFragment Attach Context error");

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mPublicCameraActivity = null;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Paired with removeListener in onPause, so the fragment is registered only while it is
        // resumed.
        mPublicCameraActivity.addListener(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        mPublicCameraActivity.removeListener(this);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            System.out.println(args.getString("flag"));
        }
        // Inflated with no parent, so the container's layout params are not applied to the root
        // view.
        return inflater.inflate(R.layout.fragment_publiccam_detail,null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCamNameTextView = (TextView)view.findViewById(R.id.detail_camname_txv);
        mUserNameTextView = (TextView)view.findViewById(R.id.detail_username_txv);
        mLocationTextView = (TextView)view.findViewById(R.id.detail_location_txv);
        mLookTextView = (TextView)view.findViewById(R.id.detail_look_txv);
        mCamDetailTextView = (TextView)view.findViewById(R.id.detail_camdetail_txv);
        mUserIconImageView = (ImageView)view.findViewById(R.id.detail_usericon_imgView);
        mLocationImageView = (ImageView)view.findViewById(R.id.detail_location_imgView);
        mLookImageView = (ImageView)view.findViewById(R.id.detail_look_imgView);
        // The two layouts are used as alternatives: each callback makes exactly one of them
        // visible.
        mSuccessLayout = (LinearLayout)view.findViewById(R.id.detail_success_layout);
        mFailedLayout = (LinearLayout)view.findViewById(R.id.detail_failed_layout);
    }

    @Override
    public void cameraDetailDataSuccess(CameraDetailData cameraDetailData) {
        // A response that arrives without a camera detail is shown the same way as a request
        // error.
        if(cameraDetailData.getResult().getCameraDetail() == null){
            mSuccessLayout.setVisibility(View.GONE);
            mFailedLayout.setVisibility(View.VISIBLE);
        }else{
            mSuccessLayout.setVisibility(View.VISIBLE);
            mFailedLayout.setVisibility(View.GONE);
            mLocationImageView.setVisibility(View.VISIBLE);
            mLookImageView.setVisibility(View.VISIBLE);
            mCamNameTextView.setText(cameraDetailData.getResult().getCameraDetail().getName());
            mUserNameTextView.setText("播主: "+cameraDetailData.getResult().getCameraDetail().getNickName());
            String addr = cameraDetailData.getResult().getCameraDetail().getCity();
            // Cities longer than 10 characters are cut to their first 9 plus "...". A 12-character
            // city shows 9 characters and the ellipsis, while a 10-character city is shown whole.
            mLocationTextView.setText(addr.length()>10? addr.substring(0,9)+"...": addr);
            // Concatenating with "" turns the play count into its text form for setText.
            mLookTextView.setText(""+cameraDetailData.getResult().getCameraDetail().getPlayCount());
            // An empty abstract falls back to the text_firsttime_dolive string resource; calling
            // equals on it assumes the abstract is non-null.
            mCamDetailTextView.setText(cameraDetailData.getResult().getCameraDetail().getAbstractInfo().equals("") ? getText(R.string.text_firsttime_dolive).toString() : cameraDetailData.getResult().getCameraDetail().getAbstractInfo());
            //glide
            Glide.with(getContext()).load(cameraDetailData.getResult().getCameraDetail().getHeadPicUrl())
                    .crossFade()
                    .placeholder(R.drawable.personalcenter_default_headportrait)
                    .into(mUserIconImageView);
        }
    }

    @Override
    public void cameraDetailDataError() {
        // Texts set by an earlier success stay in place but are hidden behind the failure layout.
        mSuccessLayout.setVisibility(View.GONE);
        mFailedLayout.setVisibility(View.VISIBLE);
    }
}
