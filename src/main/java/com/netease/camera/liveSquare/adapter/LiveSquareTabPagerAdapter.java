/*
 * Supplies one page per category tag to a state-saving fragment pager. Position 0 is always the
 * index page. When the user is logged in, position 1 is the my-collection page. Every other
 * position is a general page built from its tag's name and id. Created fragments are cached in a
 * map so that repeated getItem calls can return the same instance. getTabView builds a custom tab
 * label from each tag's name.
 */
package com.netease.camera.liveSquare.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.global.fragment.HomeTab3OliveLiveFragment;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.liveSquare.datainfo.LiveSquareTagsData;
import com.netease.camera.liveSquare.fragment.LiveSquareGeneralPageFragment;
import com.netease.camera.liveSquare.fragment.LiveSquareIndexPageFragment;
import com.netease.camera.liveSquare.fragment.LiveSquareMyCollectionFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveSquareTabPagerAdapter extends FragmentStatePagerAdapter {
    private List<LiveSquareTagsData.ResultEntity> tags;
    private Context context;

    /**
     * Keys are -1 for the index page, MY_COLLECTON_TAG_ID for the collection page, and the tag id
     * for the other pages. Lookups use the tag id at the position, so a cached index or collection
     * page is found only when that tag's id equals its key.
     */
    private Map<Long, Fragment> fragmentCache = new HashMap<>();

    public LiveSquareTabPagerAdapter(Context context, FragmentManager fragmentManager, List<LiveSquareTagsData.ResultEntity> tags) {
        super(fragmentManager);
        this.tags = tags;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        long tagId;

        // An out-of-range position, or a null list or entry, is caught here. The stack trace is
        // printed and null is returned.
        try {
            tagId = tags.get(position).getId();
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        Fragment fragment = fragmentCache.get(tagId);
        if (fragment == null) {
            Log.d("liveFragment", "position: " + position + " fragment is null in map");
        }

        // Login state is read on every call, not at construction. The choice of page type
        // therefore follows the state at the moment each fragment is created.
        if (GlobalSessionManager.getInstance().isLogined()) {
            switch (position) {
                case 0:
                    if (fragment == null) {
                        fragment = LiveSquareIndexPageFragment.newInstance(tags.get(position).getTagName());
                        fragmentCache.put(-1L, fragment);
                    }
                    break;
                case 1:
                    if (fragment == null) {
                        fragment = LiveSquareMyCollectionFragment.newInstance(tags.get(position).getTagName());
                        fragmentCache.put(HomeTab3OliveLiveFragment.MY_COLLECTON_TAG_ID, fragment);
                    }

                    break;
                default:
                    if (fragment == null) {
                        fragment = LiveSquareGeneralPageFragment.newInstance(tags.get(position).getTagName(), tagId);
                        fragmentCache.put(tagId, fragment);
                    }
                    break;
            }
        }
        else {
            switch (position) {
                case 0:
                    if (fragment == null) {
                        fragment = LiveSquareIndexPageFragment.newInstance(tags.get(position).getTagName());
                        fragmentCache.put(-1L, fragment);
                    }
                    break;
                default:
                    if (fragment == null) {
                        fragment = LiveSquareGeneralPageFragment.newInstance(tags.get(position).getTagName(), tagId);
                        fragmentCache.put(tagId, fragment);
                    }
                    break;
            }
        }



        // A cached fragment is returned as is, and a new one is created only on a cache miss.
        return fragment;
    }


    @Override
    public int getCount() {
        // The page count follows the live tag list, including the collection tag whenever it is
        // present.
        return tags.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tags.get(position).getTagName();
    }

    public View getTabView(int position) {
        // The layout is inflated with a null parent, so the root's XML layout parameters are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_live_square_tablayout_title, null);

        TextView titleTV = (TextView) view.findViewById(R.id.live_square_tablayout_title_tv);
        // Every tab label is first set to black.
        titleTV.setTextColor(context.getResources().getColor(R.color.colorBlack));
        titleTV.setText(getPageTitle(position));

        return view;
    }
}
