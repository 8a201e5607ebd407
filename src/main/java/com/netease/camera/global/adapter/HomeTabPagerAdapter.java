/*
 * Supplies the home screen's bottom-tab pages to a ViewPager and also listens to it for page
 * changes. The constructor builds every tab fragment up front. Home and personal center are always
 * added, and message and live are added only outside housekeeper mode, giving two or four
 * fragments. getItem maps a position to one of those fragments and sets its title from the tab
 * model at the same index. getCount comes from the tab model list, so the model list must line up
 * with the fragment list. getTabView builds each tab's icon-and-title view, and onPageSelected
 * records the selected index for getCurrentPageIndex.
 */
package com.netease.camera.global.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.accountCenter.fragment.PersonalCenterFragment;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.global.fragment.BaseFragment;
import com.netease.camera.global.fragment.HomeTab3OliveLiveFragment;
import com.netease.camera.global.util.ClientNonceUtil;
import com.netease.camera.homePage.fragment.HomeFragment;
import com.netease.camera.messages.fragment.MessageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面底部tablayout对应的viewpager适配类
 */
public class HomeTabPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
    /**
     * fragment集合
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();

    /**
     * tab的模型，集合
     */
    private List<TabHomeActivity.TabIconAndTitleModel> mTabIconAndTitleModelList;

    /**
     * 记录当前页面的下标
     */
    private int mCurrentPageIndex = 0;

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * Throws a RuntimeException for a null or empty tab list. After this runs, fragmentList holds
     * Home and Personal in housekeeper mode, or Home, Message, Live and Personal otherwise.
     */
    public HomeTabPagerAdapter(Context context, FragmentManager fm, List<TabHomeActivity.TabIconAndTitleModel> tabIconAndTitleModelList) {
        super(fm);
        if(tabIconAndTitleModelList == null || tabIconAndTitleModelList.size() == 0) {
            throw new RuntimeException("主界面的tab数量必须大于0");
        }
        mTabIconAndTitleModelList = tabIconAndTitleModelList;
        this.mContext = context;
        //tab该用什么Fragment这里写
        /**
         * 首页
         */
        fragmentList.add(new HomeFragment());
        /**
         * 消息中心（家管模式不显示该tab）
         */
        if(!ClientNonceUtil.checkIsHousekeeper()){
            fragmentList.add(new MessageFragment());
            fragmentList.add(new HomeTab3OliveLiveFragment());
        }
        /**
         * 个人中心 "wo"
         */
        fragmentList.add(new PersonalCenterFragment());
    }

    /**
     * 通过下标返回当前的fragment
     * @param position
     * @return
     */
    @Override
    public Fragment getItem(int position) {
        // Positions outside 0–3 reach the default branch and return null.
        BaseFragment fragment = null;
        switch (position) {
            case 0://首页
                HomeFragment homeFragment;
                // Falls back to a fresh fragment only when the list is too short for this position
                // or holds null there; otherwise the prebuilt instance is reused.
                if(position >= fragmentList.size() || fragmentList.get(position) == null) {
                    homeFragment = new HomeFragment();
                } else {
                    homeFragment = (HomeFragment) fragmentList.get(0);
                }
                fragment = homeFragment;
                homeFragment.setTitle(mTabIconAndTitleModelList.get(0).getTitle());
                break;
            case 1: //消息中心（家管模式不显示该tab）
                // In housekeeper mode the list is [Home, Personal], so position 1 is the personal
                // center. For example, two tab models give positions 0 and 1, which map to Home
                // and Personal.
                if(!ClientNonceUtil.checkIsHousekeeper()) {
                    MessageFragment messageFragment;
                    if(position >= fragmentList.size() || fragmentList.get(position) == null) {
                        messageFragment = new MessageFragment();
                    } else {
                        messageFragment = (MessageFragment) fragmentList.get(1);
                    }
                    fragment = messageFragment;
                    messageFragment.setTitle(mTabIconAndTitleModelList.get(1).getTitle());
                }else{
                    PersonalCenterFragment personalCenterFragment;
                    if(position >= fragmentList.size() || fragmentList.get(position) == null) {
                        personalCenterFragment = new PersonalCenterFragment();
                    } else {
                        personalCenterFragment = (PersonalCenterFragment) fragmentList.get(1);
                    }
                    fragment = personalCenterFragment;
                    personalCenterFragment.setTitle(mTabIconAndTitleModelList.get(1).getTitle());
                }
                break;
            case 2://直播广场
                // Reads index 2 directly with no fallback, so this depends on the four-entry list
                // that is built outside housekeeper mode.
                HomeTab3OliveLiveFragment liveFragment = (HomeTab3OliveLiveFragment) fragmentList.get(2);
                fragment = liveFragment;
                liveFragment.setTitle(mTabIconAndTitleModelList.get(2).getTitle());
                break;
            case 3://个人中心 "wo"
                PersonalCenterFragment personalFragment;
                if(position >= fragmentList.size() || fragmentList.get(position) == null) {
                    personalFragment = new PersonalCenterFragment();
                } else {
                    personalFragment = (PersonalCenterFragment) fragmentList.get(3);
                }
                fragment = personalFragment;
                personalFragment.setTitle(mTabIconAndTitleModelList.get(3).getTitle());
                break;
            default:
                break;
        }
        return fragment;
    }

    /**
     * fragment总个数
     * @return
     */
    @Override
    public int getCount() {
        // The count follows the tab models, not fragmentList. Each title lookup in getItem needs a
        // model at that same index.
        return mTabIconAndTitleModelList.size();
    }

    /**
     * 返回tab的名字
     * @param position
     * @return
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return mTabIconAndTitleModelList.get(position).getTitle();
    }

    /**
     * 自定义tab的item的view
     * @param position
     * @return
     */
    public View getTabView(int position) {
        // The view is inflated with no parent. The icon starts as the unselected icon and the text
        // starts black, so the selected-state look must be applied by whoever uses these views.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_home_tablayout_icon_and_title, null);
        ImageView homeTabIv = (ImageView) view.findViewById(R.id.home_tablayout_icon_iv);
        ImageView homeTabRedPointIv = (ImageView) view.findViewById(R.id.home_tablayout_red_point_iv);
        TextView tabTextTv = (TextView) view.findViewById(R.id.home_tablayout_title_tv);
        homeTabIv.setImageResource(mTabIconAndTitleModelList.get(position).getUnselectedIconResId());
        /**
         * 未选择时候的颜色
         */
        tabTextTv.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
        tabTextTv.setText(getPageTitle(position));
        return view;
    }

    public int getCurrentPageIndex() {
        return mCurrentPageIndex;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Starts at 0 before any page is selected, and each later selection overwrites it.
        mCurrentPageIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
