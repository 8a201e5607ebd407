/*
 * Provides a search screen over a contacts list passed in through the launching intent. Each edit
 * of the input box, or the keyboard search action, filters that list into a second list, sorts it
 * and refreshes a sticky-header RecyclerView adapter that holds both lists. The adapter receives
 * the filtered ArrayList once, when it is created, so the search methods change that same instance
 * in place and then call notifyDataSetChanged instead of handing over a new list. After each
 * search an empty-result tip is shown or hidden from the adapter's item count, and the cancel
 * button closes the screen with a fixed result code.
 */
package com.netease.camera.shareCamera.activity.yixinContacts;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.shareCamera.activity.yixinContacts.adapter.YixinContactsSearchRecyclerviewWithHeadersAdapter;
import com.netease.camera.shareCamera.activity.yixinContacts.model.YixinContactModel;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class YixinContactsSearchActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Result code set on the way out through the cancel button, so the starting activity can tell
     * from onActivityResult that its shared list should be reloaded.
     */
    public static final int RESULT_CODE_NEED_TO_REFRESH_SHARED_LIST = 0x00000201;

    private RecyclerView mYixinFriendsRecyclerView;
    private EditText mEditText;
    private ImageView mCancelRoundImageView;
    private TextView mCancelTextView;

    private YixinContactsSearchRecyclerviewWithHeadersAdapter yixinContactsSearchRvAdapter;
    private ArrayList<YixinContactModel.ResultEntity> wholeContactsModelList = new ArrayList<>();
    /**
     * Holds the current matches. It is cleared and refilled by searchLocalYixinContacts and must
     * stay the same instance the adapter was built with, or the adapter would keep showing a stale
     * list.
     */
    private ArrayList<YixinContactModel.ResultEntity> searchedYixinContactModelList = new ArrayList<>();
    private YixinContactsActivity.SharedNonYixinUserCount mSharedNonYixinUserCount = new YixinContactsActivity.SharedNonYixinUserCount();
    //no Yixin friends tip layout;

    private ViewGroup noFriendsTipLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yixin_contacts_search);
        setTitle(R.string.share_camera_search);
        wholeContactsModelList = getIntent().getParcelableArrayListExtra("wholeYixinContacts");
        // The count defaults to 0 when the intent has no such extra, and the holder object is
        // handed to the adapter below.
        mSharedNonYixinUserCount.setCount(getIntent().getIntExtra("mSharedNonYixinUserCount", 0));
        noFriendsTipLinearLayout = (ViewGroup) findViewById(R.id.yixin_contacts_no_friends_tip_ll);

        mCancelRoundImageView = (ImageView) findViewById(R.id.search_share_user_cancel_riv);
        mCancelRoundImageView.setOnClickListener(this);
        mCancelTextView = (TextView) findViewById(R.id.search_share_user_cancel_btn);
        mCancelTextView.setOnClickListener(this);
        mEditText = (EditText) findViewById(R.id.share_camera_search_input_et);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The round clear icon is made INVISIBLE rather than GONE, so it keeps its space
                // in the layout while the box is empty.
                if(s.length() > 0) mCancelRoundImageView.setVisibility(View.VISIBLE);
                else mCancelRoundImageView.setVisibility(View.INVISIBLE);
                String keyword = mEditText.getEditableText().toString();

                // Searching on every change means a blank keyword clears the match list, because
                // searchLocalYixinContacts empties the list before it checks the keyword.
                searchLocalYixinContacts(keyword);
                sortSearchedYixinContactModelList();
                yixinContactsSearchRvAdapter.notifyDataSetChanged();
                if(yixinContactsSearchRvAdapter.getItemCount() == 0) {
                    showNoContentEmptyTipPage(true);
                }
                else {
                    showNoContentEmptyTipPage(false);
                }
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                boolean isOnSearch = false;
                // Handles both the IME search action and a hardware Enter key; keyEvent is null
                // for pure IME actions, hence the null check.
                if(actionId == EditorInfo.IME_ACTION_SEARCH || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    showNoContentEmptyTipPage(false);
                    String keyword = mEditText.getEditableText().toString();
                    // A blank or whitespace-only keyword only shows a toast and returns false, so
                    // the editor falls back to its default handling of the action.
                    if(TextUtils.isEmpty(keyword.trim())){
                        ToastUtil.showShortToast(YixinContactsSearchActivity.this, getResources().getString(R.string.share_camera_search_please_input_keyword));
                    }
                    else{
                        searchLocalYixinContacts(keyword);
                        sortSearchedYixinContactModelList();
                        yixinContactsSearchRvAdapter.notifyDataSetChanged();
                        if(yixinContactsSearchRvAdapter.getItemCount() == 0) {
                            showNoContentEmptyTipPage(true);
                        }
                        else {
                            showNoContentEmptyTipPage(false);
                        }
                        isOnSearch = true;
                    }
                }
                return isOnSearch;
            }
        });
        mYixinFriendsRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mYixinFriendsRecyclerView.setLayoutManager(linearLayoutManager);
        // Both the full list and the shared match list go to the adapter, along with the non-Yixin
        // count holder.
        yixinContactsSearchRvAdapter = new YixinContactsSearchRecyclerviewWithHeadersAdapter(this, wholeContactsModelList, searchedYixinContactModelList, mSharedNonYixinUserCount);
        mYixinFriendsRecyclerView.setAdapter(yixinContactsSearchRvAdapter);
        StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(yixinContactsSearchRvAdapter);
        mYixinFriendsRecyclerView.addItemDecoration(headersDecoration);
        mYixinFriendsRecyclerView.addItemDecoration(new DividerDecoration(this));
        Collections.sort(searchedYixinContactModelList, new Comparator<YixinContactModel.ResultEntity>() {
            @Override
            public int compare(YixinContactModel.ResultEntity lhs, YixinContactModel.ResultEntity rhs) {
                return lhs.getFirstLetter().charAt(0) - rhs.getFirstLetter().charAt(0);
            }
        });
        // Starts with the tip hidden even though the match list is empty, so the screen opens
        // blank rather than showing a no-results message before any input.
        showNoContentEmptyTipPage(false);
    }
    private void showNoContentEmptyTipPage(boolean isShow) {
       if(isShow) {
           noFriendsTipLinearLayout.setVisibility(View.VISIBLE);
       }
       else {
           noFriendsTipLinearLayout.setVisibility(View.GONE);
       }
    }
    /**
     * Puts every contact whose first letter is '#' after all others and orders the rest by the
     * char code of their first letter. For example, first letters B, #, A come out as A, B, #.
     * Collections.sort is stable, so contacts sharing a letter keep their match order.
     */
    private void sortSearchedYixinContactModelList() {
        if(searchedYixinContactModelList == null || searchedYixinContactModelList.size() == 0) {
            return;
        }
        Collections.sort(searchedYixinContactModelList, new Comparator<YixinContactModel.ResultEntity>() {
            @Override
            public int compare(YixinContactModel.ResultEntity lhs, YixinContactModel.ResultEntity rhs) {
                if(lhs.getFirstLetter().charAt(0) == '#' && rhs.getFirstLetter().charAt(0) == '#') {
                    return 0;
                }
                else if(lhs.getFirstLetter().charAt(0) == '#') {
                    return 1;
                }
                else if(rhs.getFirstLetter().charAt(0) == '#') {
                    return -1;
                }
                else {
                    return lhs.getFirstLetter().charAt(0) - rhs.getFirstLetter().charAt(0);
                }
            }
        });
    }

    /**
     * Rebuilds the match list from the full list. The first pass is a case-insensitive nickname
     * substring match. The keyword is then classed by its chars: code 0 to 255 counts as English
     * (spaces included), anything above counts as Chinese. A keyword mixing both stops after the
     * first pass. Each add is guarded by a contains check, so a contact matched by several passes
     * appears once.
     */
    private void searchLocalYixinContacts(String inputKeyword) {
        searchedYixinContactModelList.clear();
        if(TextUtils.isEmpty(inputKeyword.trim())) {
            return;
        }
        // 先根据昵称搜索;
        for(YixinContactModel.ResultEntity yixinContactModel : wholeContactsModelList) {
            if(yixinContactModel.getNickName() != null && yixinContactModel.getNickName().toLowerCase().contains(inputKeyword.toLowerCase())  && !searchedYixinContactModelList.contains(yixinContactModel)){
                searchedYixinContactModelList.add(yixinContactModel);
            }
        }
        boolean isContainEnglish = false;
        boolean isContainChinese = false;
        for(int i = 0; i < inputKeyword.length(); i++) {
            char c = inputKeyword.charAt(i);
            if(c >= 0 && c <= 255) {
                isContainEnglish = true;
            }
            else {
                isContainChinese = true;
            }
            // Returning here keeps mixed keywords out of the pinyin passes; the nickname matches
            // already added remain.
            if(isContainEnglish == true && isContainChinese == true){
                return;
            }
        }
        if(isContainChinese) {
            for(YixinContactModel.ResultEntity yixinContactModel : wholeContactsModelList) {
                // This pass is case-sensitive, so it can only add contacts the case-insensitive
                // first pass did not already add, and the contains guard drops those repeats.
                if(yixinContactModel.getNickName() != null && yixinContactModel.getNickName().contains(inputKeyword)&& !searchedYixinContactModelList.contains(yixinContactModel)) {
                    searchedYixinContactModelList.add(yixinContactModel);
                }
            }
        }
        else if(isContainEnglish) {
            for(YixinContactModel.ResultEntity yixinContactModel : wholeContactsModelList) {
                // Only the keyword is lowercased, so this works when the stored pinyin is already
                // lowercase. For example, "ZS" becomes "zs" and matches a contact whose pinyin
                // first letters contain "zs".
                if(yixinContactModel.getNickNamePinyin() != null && yixinContactModel.getNickNamePinyin().contains(inputKeyword.toLowerCase())&& !searchedYixinContactModelList.contains(yixinContactModel)) {
                    searchedYixinContactModelList.add(yixinContactModel);
                }
                if(yixinContactModel.getNickNamePinyinFirstLetters() != null && yixinContactModel.getNickNamePinyinFirstLetters().contains(inputKeyword.toLowerCase()) && !searchedYixinContactModelList.contains(yixinContactModel)) {
                    searchedYixinContactModelList.add(yixinContactModel);
                }
            }
        }

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_share_user_cancel_riv: {
                // setText("") fires afterTextChanged, which clears the list and may show the tip.
                // The explicit clear and hide that follow leave the screen blank instead of
                // showing a no-results message.
                mEditText.setText("");
                searchedYixinContactModelList.clear();
                showNoContentEmptyTipPage(false);
                yixinContactsSearchRvAdapter.notifyDataSetChanged();
                break;
            }
            case R.id.search_share_user_cancel_btn: {
                setResult(RESULT_CODE_NEED_TO_REFRESH_SHARED_LIST);
                finish();
                // Called right after finish so the fade replaces the default exit animation of
                // this activity.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            }
        }
    }
}
