/*
 * Deprecated fragment that shows a pull-to-refresh list of fixed strings inside BaseFragment's
 * custom-view container. A refresh only sleeps for two seconds on a background thread and then
 * ends the refresh on the UI thread. Tapping a row shows the base loading dialog and dismisses it
 * one second later in the same way, and load-more is declined.
 */
package com.netease.camera.global.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.refresh.BGARefreshLayout;

@Deprecated
public class HomeTab1MyCamerasFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {


    private BGARefreshLayout mBgaRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Row data for MyAdapter: getItemCount returns the array's length and each row shows the entry
     * at its position.
     */
    private String[] mData = new String[]{"sadf", "adsf", "sadf", "adsf", "sadf", "adsf", "sadf", "adsf", "sadf", "adsf", "sadf",
            "adsf", "sadf", "adsf", "sadf", "adsf", "sadf", "adsf", "sadf", "adsf", "sadf", "adsf", "sadf", "adsf",
            "sadf", "adsf", "sadf", "adsf", "sadf", "adsf", "sadf", "adsf", "sadf", "adsf", "sadf", "adsf", "sadf",
            "adsf", "sadf", "adsf", "sadf", "adsf", "sadf", "adsf", "sadf", "adsf", "sadf", "adsf", "sadf", "adsf"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.onCreateView must run first, because it creates the containers that showViewType
        // fills below; its root, not contentView, is returned.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.fragment_home_tab1_my_cameras, container, false);

        /**
         * 上拉加载 <br/>
         * https://github.com/bingoogolapple/BGARefreshLayout-Android
         */
        mBgaRefreshLayout = (BGARefreshLayout) contentView;
        // Makes this fragment receive the refresh and load-more callbacks below; the cast above
        // needs the inflated layout's root element to be a BGARefreshLayout.
        mBgaRefreshLayout.setDelegate(this);

        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.my_cameras_rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(new MyAdapter());


        // Puts the refresh layout into the custom-view container, replacing any children already
        // there.
        showViewType(BaseFragmentShowType.CUSTOM_VIEW, contentView, null, null);

        return rootView;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(final BGARefreshLayout refreshLayout) {
        ToastUtil.showShortToast(getContext(), "begin refreshing");
        // The wait runs off the UI thread; endRefreshing is posted back to it. If the fragment has
        // lost its activity after two seconds, or the thread is interrupted, the refresh is never
        // ended.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.currentThread();
                    Thread.sleep(2000);
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.endRefreshing();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false declines loading more, so scrolling to the end starts no load.
        return false;
    }


    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyVH> {

        @Override
        public MyVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyVH(getLayoutInflater(null).inflate(android.R.layout.simple_list_item_1, parent, false));
        }

        @Override
        public void onBindViewHolder(MyVH holder, int position) {
            holder.mTextView.setText(mData[position]);
            // Every bind sets a fresh listener, which replaces the one left on a recycled row.
            holder.mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs on the UI thread; the one-second wait happens on a new thread, and
                    // dismissal is posted back through the activity. If the activity is gone by
                    // then, the thread returns without dismissing.
                    showLoadingDialog();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.currentThread();
                                Thread.sleep(1000);
                                Activity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoadingDialog();

                                    }
                                });

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mData.length;
        }

        class MyVH extends RecyclerView.ViewHolder {
            TextView mTextView;

            public MyVH(View itemView) {
                super(itemView);
                mTextView = (TextView) itemView;
            }
        }
    }

    private TextView mTextView;

}
