/*
 * Hosts a paged emoji keyboard. Its ViewPager shows EmojiconGridFragment pages built from
 * CommonEmojis, a row of dots marks the current page, and a send button reports presses to a
 * listener. The listener is the activity or the parent fragment, whichever implements
 * OnSendButtonListener, and is resolved in onAttach. The useSystemDefaults argument is read in
 * onCreate, before onCreateView passes it on to the pages. Page changes reach highlightDot through
 * onPageSelected. Emoji clicks are forwarded to the first page, and the static helpers insert an
 * emoji into or delete from an EditText.
 */
package com.netease.camera.emojicon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.camera.R;
import com.netease.camera.emojicon.emoji.CommonEmojis;
import com.netease.camera.emojicon.emoji.Emojicon;
import com.netease.camera.global.util.DeviceUtil;

import java.util.List;

public class QingguoEmojiconsKeyboardFragment extends Fragment implements ViewPager.OnPageChangeListener, EmojiconClickListener {

    private OnSendButtonListener listener;

    private EmojiconRecentsManager recentsManager;

    private PagerAdapter pagerAdapter;

    private LinearLayout dotIndicator;
    private Button       sendButton;

    /**
     * Set in onCreate from the "useSystemDefaults" argument, which is false when no arguments are
     * given.
     */
    private boolean useSystemDefaults = false;

    public QingguoEmojiconsKeyboardFragment() {}

    public void highlightDot(int position){
        // A position with no matching dot is ignored, so the highlight stays as it was.
        if(position < dotIndicator.getChildCount()){
            // Every dot is reset to the normal image first, so exactly one dot shows as selected
            // afterwards.
            for(int i = 0; i<dotIndicator.getChildCount() ; i++){
                ImageView iv = (ImageView)dotIndicator.getChildAt(i);
                iv.setImageResource(R.drawable.ind_live_keyboard_nor);
            }
            ImageView iv = (ImageView)dotIndicator.getChildAt(position);
            iv.setImageResource(R.drawable.ind_live_keyboard_pre);
        }
    }

    public void createDots(int dotCount){
        DeviceUtil.dip2px(6);
        // Each side of a dot gets half this spacing, so neighbouring dots end up 8 dp apart.
        int spacing = DeviceUtil.dip2px(8);
        dotIndicator.removeAllViews();

        for(int i=0; i < dotCount; i++){
            ImageView iv = new ImageView(getContext());
            iv.getLayoutParams();

            iv.setPadding(spacing / 2, 0, spacing/2,0);

            iv.setImageResource(R.drawable.ind_live_keyboard_nor);
            dotIndicator.addView(iv);
        }
        // The first page starts selected, matching the pager's initial position.
        highlightDot(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_qingguo_emoji_keyboard, container,
                false);
        ViewPager emojisPager = (ViewPager) rootView.findViewById(R.id.emojis_pager);

        dotIndicator = (LinearLayout)rootView.findViewById(R.id.emoji_keyboard_dot_indicator_ll);
        sendButton = (Button)rootView.findViewById(R.id.emoji_keyboard_send_btn);
        // A press is dropped when no listener is held, such as after onDetach.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null)
                    listener.onSendButtonPress(view);
            }
        });

        // This listener is set before the adapter, so the dots follow every later page change.
        emojisPager.setOnPageChangeListener(this);
        List<EmojiconGridFragment> pages = EmojiconPaginator
                .paginate(CommonEmojis.emojis, this, useSystemDefaults);
        pagerAdapter = new EmojiconPagerAdapter(getChildFragmentManager(), pages);
        emojisPager.setAdapter(pagerAdapter);

        // There is one dot per page of the paginated emoji set.
        createDots(pages.size());

        recentsManager = EmojiconRecentsManager.getInstance(rootView.getContext());
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The activity is checked before the parent fragment; if neither implements the interface,
        // attaching fails with an exception.
        if (getActivity() instanceof OnSendButtonListener) {
            listener = (OnSendButtonListener)getActivity();
        } else if (getParentFragment() instanceof OnSendButtonListener) {
            listener = (OnSendButtonListener)getParentFragment();
        } else {
            throw new IllegalArgumentException(activity
                    + " must implement interface "
                    + OnSendButtonListener.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        // Clearing the listener stops the send button from calling a host that is no longer
        // attached.
        listener = null;
        super.onDetach();
    }

    public static void insertEmojicon(EditText editText, Emojicon emojicon) {
        if(editText == null || emojicon == null){
            return;
        }

        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // A negative selection start means there is no cursor, so the emoji is added at the end of
        // the text.
        if (start < 0) {
            editText.append(emojicon.getEmoji());
        } else {
            // The selection is replaced by the emoji text. min and max keep the range valid when
            // the selection was made backwards, and an empty selection simply inserts at the
            // cursor.
            editText.getText().replace(Math.min(start, end),
                    Math.max(start, end), emojicon.getEmoji(), 0,
                    emojicon.getEmoji().length());
        }
    }

    @Override
    public void onEmojiconClicked(Context context, Emojicon emojicon) {
        try{
            ViewPager emojisPager = (ViewPager) getView().findViewById(R.id.emojis_pager);
            // The click is handed to whatever fragment is at pager index 0, cast to the recents
            // grid. Any failure, such as a missing view or a page of another type, is caught and
            // ignored, so the click is dropped without an error.
            EmojiconRecentsGridFragment fragment = (EmojiconRecentsGridFragment)pagerAdapter.instantiateItem(emojisPager, 0);
            fragment.onEmojiconClicked(context, emojicon);
        }catch(Exception ex){}
    }

    public static void backspace(EditText editText) {
        // Only a key-down DEL event is sent. The soft-keyboard flag makes it look as if it came
        // from the on-screen keyboard.
        KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
        KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        editText.dispatchKeyEvent(event);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        highlightDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public interface OnSendButtonListener{
        void onSendButtonPress(View v);
    }
    /**
     * The adapter serves pages from the list built up front, so the page count and order are fixed
     * when the view is created.
     */
    private static class EmojiconPagerAdapter extends FragmentStatePagerAdapter {

        private List<EmojiconGridFragment> fragments;

        public EmojiconPagerAdapter(FragmentManager fm, List<EmojiconGridFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the flag falls back to false, so emojis use the non-system style.
        if (getArguments() != null) {
            useSystemDefaults = getArguments().getBoolean("useSystemDefaults");
        }
        else{
            useSystemDefaults = false;
        }
    }
}
