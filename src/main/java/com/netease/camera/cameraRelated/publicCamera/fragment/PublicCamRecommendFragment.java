/*
 * Shows cameras related to the current one in a two-column grid, or else an empty or failure
 * layout, depending on what the hosting PublicCameraActivity reports. Like the detail fragment, it
 * binds views in onViewCreated. It receives detail callbacks only between onResume and onPause,
 * when it is registered with the activity. Each successful result builds a fresh layout manager
 * and adapter from the whole CameraDetailData.
 */
package com.netease.camera.cameraRelated.publicCamera.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.netease.camera.R;
import com.netease.camera.cameraRelated.publicCamera.activity.PublicCameraActivity;
import com.netease.camera.cameraRelated.publicCamera.adapter.PublicCamRecommendRvAdapter;
import com.netease.camera.cameraRelated.publicCamera.datainfo.CameraDetailData;
import com.netease.camera.global.fragment.BaseFragment;

public class PublicCamRecommendFragment extends BaseFragment implements PublicCameraActivity.OnCameraDetailDataBack {
    PublicCameraActivity mPublicCameraActivity;
    /**
     * Replaced on every successful callback, so nothing is merged between results.
     */
    PublicCamRecommendRvAdapter mPublicCamRecommendRvAdapter;
    private RecyclerView mRecyclerView;
    LinearLayout mFailedLayout,mEmptyLayout;
    public PublicCamRecommendFragment(){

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
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Unregisters before the view can be torn down; onResume registers again.
        mPublicCameraActivity.removeListener(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        mPublicCameraActivity.addListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            System.out.println(args.getString("flag"));
        }
        return inflater.inflate(R.layout.fragment_publiccam_recommend,null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView)view.findViewById(R.id.recycleView);
        mFailedLayout = (LinearLayout)view.findViewById(R.id.recommend_failed_layout);
        mEmptyLayout = (LinearLayout)view.findViewById(R.id.recommend_empty_layout);
    }

    @Override
    public void cameraDetailDataSuccess(CameraDetailData cameraDetailData) {
        // Any non-empty related list shows the grid. The list must be non-null, because size() is
        // called on it directly.
        if(cameraDetailData.getResult().getRelateList().size() > 0){
            mRecyclerView.setVisibility(View.VISIBLE);
            mFailedLayout.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.GONE);
            // Two spans per row, and the lookup below gives every position one span, so each item
            // fills half a row.
            final GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
            mRecyclerView.setLayoutManager(manager);
            // The adapter gets the layout manager and the full detail data, not just the related
            // list.
            mPublicCamRecommendRvAdapter = new PublicCamRecommendRvAdapter(getContext(),cameraDetailData,manager);
            mRecyclerView.setAdapter(mPublicCamRecommendRvAdapter);
        }else{
            // An empty list also hides the failure layout, so only one of the three views is
            // visible at a time.
            mRecyclerView.setVisibility(View.GONE);
            mFailedLayout.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void cameraDetailDataError() {
        // All three views are switched together, so a failure that follows a success hides the old
        // grid.
        mEmptyLayout.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mFailedLayout.setVisibility(View.VISIBLE);
    }
}
