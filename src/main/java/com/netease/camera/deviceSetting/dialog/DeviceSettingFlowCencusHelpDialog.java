/*
 * Shows a two-page swipeable help popup on a transparent window, closed by a quit button or by a
 * confirm button on the last page. Both pages inflate the same item layout and are filled
 * differently. The first page shows an icon, a tip and a two-image page indicator, and the second
 * hides the indicator and shows the confirm button. A page-change listener moves the highlight
 * between the first page's two indicator images, and a small adapter hands the prebuilt page views
 * to the ViewPager.
 */
package com.netease.camera.deviceSetting.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.camera.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceSettingFlowCencusHelpDialog extends DialogFragment implements View.OnClickListener {
    public static DeviceSettingFlowCencusHelpDialog newInstance(){
        DeviceSettingFlowCencusHelpDialog dialog=new DeviceSettingFlowCencusHelpDialog();
        return dialog;
    }
    ViewPager vpHelp;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the inflated layout draw its own shape instead of
        // the default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View devicePop = inflater.inflate(R.layout.dialog_device_flow_cencus_help, container);
        TextView btnQuit = devicePop.findViewById(R.id.btn_quit_dialog);
        vpHelp= devicePop.findViewById(R.id.vp_help);
        btnQuit.setOnClickListener(this);
        List<View> pages=new ArrayList<>();
        // Pages are inflated without a parent, so the adapter can later add them to the pager,
        // which becomes their parent.
        View pageOne=inflater.inflate(R.layout.item_device_setting_flow_cencus_help,null);
        View pageTwo=inflater.inflate(R.layout.item_device_setting_flow_cencus_help,null);

        // init page one
        ImageView iv_icon1=pageOne.findViewById(R.id.iv_icon);
        TextView tv_tip1=pageOne.findViewById(R.id.tv_tip);
        View index1=pageOne.findViewById(R.id.index_container);
        ImageView iv_index1_select1=pageOne.findViewById(R.id.iv_select1);
        ImageView iv_index1_select2=pageOne.findViewById(R.id.iv_select2);
        iv_icon1.setImageResource(R.drawable.ic_device_setting_flow_cencus_help_1);
        tv_tip1.setText(R.string.device_setting_main_flow_cencus_help_tip1);
        index1.setVisibility(View.VISIBLE);
        // Image levels mark the indicator images: for page 0 the first is at level 1 and the
        // second at level 0.
        iv_index1_select1.setImageLevel(1);
        iv_index1_select2.setImageLevel(0);

        //init page two
        ImageView iv_icon2=pageTwo.findViewById(R.id.iv_icon);
        TextView tv_tip2=pageTwo.findViewById(R.id.tv_tip);
        TextView tv_btn=pageTwo.findViewById(R.id.tv_confim);
        View index2=pageTwo.findViewById(R.id.index_container);
        iv_icon2.setImageResource(R.drawable.ic_device_setting_flow_cencus_help_2);
        tv_tip2.setText(R.string.device_setting_main_flow_cencus_help_tip2);
        tv_btn.setVisibility(View.VISIBLE);
        // The second page hides its indicator, so only page one's indicator ever shows the
        // position.
        index2.setVisibility(View.GONE);
        tv_btn.setOnClickListener(this);

        pages.add(pageOne);
        pages.add(pageTwo);
        HelpPagerAdapter adapter=new HelpPagerAdapter(pages);
        vpHelp.setAdapter(adapter);
        vpHelp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Sets levels from the position: page 0 gives 1 and 0, page 1 gives 0 and 1. This
                // keeps page one's indicator correct when the user swipes back to it.
                iv_index1_select1.setImageLevel(1-position);
                iv_index1_select2.setImageLevel(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        return devicePop;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_quit_dialog:
                // Both buttons only close the dialog; nothing is reported back to the caller.
                dismiss();
                break;
            case R.id.tv_confim:
                dismiss();
                break;
            default:
                break;
        }
    }
    /**
     * Serves a fixed list of views that are already built. instantiateItem adds the view for a
     * position and returns that view as the page key, and isViewFromObject matches it by identity.
     */
    public class HelpPagerAdapter extends PagerAdapter{
        private List<View> mListViews;
        public HelpPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;//构造方法，参数是我们的页卡
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view from the pager; it stays in mListViews and is added again if
            // the page comes back.
            container.removeView(mListViews.get(position));//删除页卡
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {  //这个方法用来实例化页卡
            container.addView(mListViews.get(position), 0);//添加页卡
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return  mListViews.size();//返回页卡的数量
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0==arg1;
        }
    }
}
