/*
 * Shows the user's contacts from the server, lets them pick some, and sends those picks a share
 * invite for the camera whose id came in the intent. onCreate wires two lists to adapters: the
 * full contact list and the current selection, both held as fields and handed to the adapters by
 * reference. getYixinContactsListInfo refills the contact list, derives pinyin and marks contacts
 * already in the caller's shared list. It then sorts the list and refreshes both adapters. Picks
 * can also come back from the search screen through onActivityResult. The OK button calls
 * requestShareInvite, which on success returns NEED_TO_REFRESH_SHARED_LIST_WHEN_RETURN to the
 * caller and finishes.
 */
package com.netease.camera.shareCamera.activity.yixinContacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.netease.camera.R;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.datainfo.DefaultData;
import com.netease.camera.global.http.volley.HttpDataError;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.qrCodeCapture.dialog.QRcodeNetworkErrorDialog;
import com.netease.camera.shareCamera.activity.yixinContacts.action.ShareToYixinContactsAction;
import com.netease.camera.shareCamera.activity.yixinContacts.adapter.SelectedFriendsIconsAdapter;
import com.netease.camera.shareCamera.activity.yixinContacts.adapter.YixinContactsRecyclerviewWithHeadersAdapter;
import com.netease.camera.shareCamera.activity.yixinContacts.indexableScroller.widget.IndexableRecyclerView;
import com.netease.camera.shareCamera.activity.yixinContacts.model.YixinContactModel;
import com.netease.camera.shareCamera.dialog.ShareInviteResponseErrorDialog;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YixinContactsActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Result code returned to the caller after a successful invite, or on back while the loading
     * dialog is showing, telling it to reload its shared list.
     */
    public static final int NEED_TO_REFRESH_SHARED_LIST_WHEN_RETURN = 1281;

    private ShareToYixinContactsAction mShareToYixinContactsAction;

    private String mDeviceId;

    private IndexableRecyclerView mYixinFriendsRecyclerView;
    private RecyclerView mSelectedFriendsIconsRecyclerView;

    private EditText mEditText;

    private Button okButton;

    private ViewGroup noFriendsTipLinearLayout;
    private TextView emptyTipTextView;

    /**
     * Declared as ArrayList because putParcelableArrayListExtra in onClick needs that type to pass
     * the whole list to the search screen.
     */
    private ArrayList<YixinContactModel.ResultEntity> yixinContactModelList = new ArrayList<YixinContactModel.ResultEntity>();

    /**
     * The same list instance is given to both adapters in onCreate, so it is always emptied and
     * filled in place, never replaced.
     */
    private List<YixinContactModel.ResultEntity> selectedFriendsList = new ArrayList<YixinContactModel.ResultEntity>();

    private YixinContactsRecyclerviewWithHeadersAdapter yixinContactsRvAdapter;
    private SelectedFriendsIconsAdapter selectedFriendsIconsAdapter;

    private ArrayList<String> mAlreadySharedUserList;

    /**
     * Item count seen at the previous onChanged, used to scroll the icon strip only when the
     * selection has grown.
     */
    private int lastSelectedIconsCount = 0;

    /**
     * The list adapter gets this holder in onCreate, before the count is known. The count is later
     * set on the same instance rather than on a new one, so that reference stays current.
     */
    private SharedNonYixinUserCount mSharedNonYixinUserCount = new SharedNonYixinUserCount();

    /**
     * Request code for the search screen, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_SEARCH_ACTIVITY = 0x102;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_yixin_contacts);
        setTitle(R.string.share_camera_yixin_contacts_title);

        mDeviceId = getIntent().getStringExtra("deviceId");
        mAlreadySharedUserList = getIntent().getStringArrayListExtra("sharedList");

        noFriendsTipLinearLayout = (ViewGroup) findViewById(R.id.yixin_contacts_no_friends_tip_ll);
        // The tip starts out not clickable. showNoContentEmptyTipPage makes it clickable only for
        // a load error, where a tap reloads through onClick.
        noFriendsTipLinearLayout.setClickable(false);
        noFriendsTipLinearLayout.setOnClickListener(this);

        okButton = (Button) findViewById(R.id.yixin_contacts_ok_btn);
        okButton.setOnClickListener(this);

        mEditText = (EditText) findViewById(R.id.share_camera_search_input_et);
        mEditText.setOnClickListener(this);

        emptyTipTextView = (TextView) findViewById(R.id.yixin_contacts_no_friends_tip_tv);

        mShareToYixinContactsAction = new ShareToYixinContactsAction();

        mSelectedFriendsIconsRecyclerView = (RecyclerView) findViewById(R.id.yixin_contacts_selected_icons_rv);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mSelectedFriendsIconsRecyclerView.setLayoutManager(mLayoutManager);

        selectedFriendsIconsAdapter = new SelectedFriendsIconsAdapter(this, selectedFriendsList);

        mSelectedFriendsIconsRecyclerView.setAdapter(selectedFriendsIconsAdapter);

        // Observes the icon adapter's onChanged, which notifyDataSetChanged triggers. Finer
        // notifications such as notifyItemInserted go to other callbacks that are not overridden
        // here, so they neither toggle the OK button nor scroll.
        selectedFriendsIconsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
        {
            @Override
            public void onChanged()
            {
                super.onChanged();

                int selectedCount = selectedFriendsIconsAdapter.getItemCount();

                // OK is enabled only while at least one contact is selected; an empty selection
                // disables it.
                if (selectedCount > 0)
                {
                    okButton.setEnabled(true);
                } else
                {
                    okButton.setEnabled(false);
                }

                // Scrolls to the newest icon only on growth: going from 2 to 3 icons scrolls to
                // position 2, while going from 3 to 2 leaves the strip where it is.
                if (selectedCount > lastSelectedIconsCount)
                {
                    mSelectedFriendsIconsRecyclerView.smoothScrollToPosition(selectedFriendsIconsAdapter.getItemCount() - 1);
                }

                lastSelectedIconsCount = selectedCount;

            }

        });

        mYixinFriendsRecyclerView = (IndexableRecyclerView) findViewById(R.id.recyclerView);
        mYixinFriendsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        yixinContactsRvAdapter = new YixinContactsRecyclerviewWithHeadersAdapter(this, yixinContactModelList,
                selectedFriendsList, mSharedNonYixinUserCount, selectedFriendsIconsAdapter);

        mYixinFriendsRecyclerView.setAdapter(yixinContactsRvAdapter);

        // Gives the icon adapter a reference back to the list adapter.
        selectedFriendsIconsAdapter.setYixinContactsRecyclerviewWithHeadersAdapter(yixinContactsRvAdapter);

        // The list adapter also serves as the header provider for the sticky letter headers.
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(yixinContactsRvAdapter);
        mYixinFriendsRecyclerView.addItemDecoration(headersDecor);
        mYixinFriendsRecyclerView.addItemDecoration(new DividerDecoration(this));

        // Hides the tip before the first load so no stale message shows while loading.
        showNoContentEmptyTipPage(false, false);

        getYixinContactsListInfo();
    }

    private void getYixinContactsListInfo()
    {
        showLoadingDialog();

        // Both lists are cleared before each request, so a retry cannot duplicate contacts. Any
        // earlier selection is dropped.
        yixinContactModelList.clear();
        selectedFriendsList.clear();
        mShareToYixinContactsAction.requestYixinContactsListInfo(new CommonResponseListener<YixinContactModel>()
        {

            @Override
            public void onSuccessListener(YixinContactModel responseData)
            {
                // Only code 200 with a non-null result fills the list. A 200 with a null result
                // shows the "no friends" tip, and any other code shows the clickable error tip.
                if (responseData.getCode() == 200)
                {
                    if (responseData.getResult() != null)
                    {
                        yixinContactModelList.addAll(responseData.getResult());

                        // Pinyin is derived before marking and sorting, so every contact has it by
                        // the time the adapters are notified.
                        initPinyinForNickname();

                        // compute the already shared friends count
                        int alreadySharedUserCount = 0;

                        for (YixinContactModel.ResultEntity yixinContact : yixinContactModelList)
                        {

                            // Matches on openId against the ids the caller passed in as
                            // "sharedList".
                            boolean already = mAlreadySharedUserList.contains(yixinContact.getOpenId());

                            if (already)
                            {
                                yixinContact.setAlreadySharedToMe(true);
                                alreadySharedUserCount++;
                            }
                        }

                        // Entries in the shared list that matched no contact are counted as
                        // non-contact users. For example, 5 shared ids with 3 matched gives a
                        // count of 2.
                        mSharedNonYixinUserCount.setCount(mAlreadySharedUserList.size() - alreadySharedUserCount);

                        // Sorts by the first character of getFirstLetter, with '#' always last.
                        // Otherwise it uses the char difference, so 'a' against 'c' gives -2 and
                        // 'a' comes first. Collections.sort is stable, so contacts with the same
                        // letter keep their server order.
                        Collections.sort(yixinContactModelList, new Comparator<YixinContactModel.ResultEntity>()
                        {

                            @Override
                            public int compare(YixinContactModel.ResultEntity lhs,
                                               YixinContactModel.ResultEntity rhs)
                            {

                                if (lhs.getFirstLetter().charAt(0) == '#' && rhs.getFirstLetter().charAt(0) == '#')
                                {
                                    return 0;
                                } else if (lhs.getFirstLetter().charAt(0) == '#')
                                {
                                    return 1;
                                } else if (rhs.getFirstLetter().charAt(0) == '#')
                                {
                                    return -1;
                                } else
                                {
                                    return lhs.getFirstLetter().charAt(0) - rhs.getFirstLetter().charAt(0);
                                }
                            }
                        });

                        // A successful but empty result shows the "no friends" tip, which is not
                        // clickable.
                        if (yixinContactModelList.size() == 0)
                        {
                            showNoContentEmptyTipPage(true, false);
                        } else
                        {
                            showNoContentEmptyTipPage(false, false);
                        }

                    } else
                    {
                        showNoContentEmptyTipPage(true, false);
                    }

                } else
                {
                    showNoContentEmptyTipPage(true, true);
                }
                // Both adapters are refreshed on every success path. Notifying the icon adapter
                // fires onChanged on the now empty selection, which disables the OK button.
                yixinContactsRvAdapter.notifyDataSetChanged();
                selectedFriendsIconsAdapter.notifyDataSetChanged();
                dismissLoadingDialog();
            }

            @Override
            public void onFailedListener(VolleyError error)
            {
                // Transport failure: shows the network dialog and the clickable tip, so a tap on
                // the tip retries the load.
                error.printStackTrace();
                QRcodeNetworkErrorDialog networkErrorDialog = new QRcodeNetworkErrorDialog();

                networkErrorDialog.show(YixinContactsActivity.this, "GetYixinContactsNetworkErrorDialog");
                showNoContentEmptyTipPage(true, true);
                dismissLoadingDialog();
            }
        });
    }

    private void requestShareInvite()
    {
        showLoadingDialog();

        // Sends the current selection for mDeviceId. OK is enabled only when the icon adapter
        // reports at least one item.
        mShareToYixinContactsAction.requestShareInvite(mDeviceId, selectedFriendsList, new CommonResponseListener<DefaultData>()
        {

            @Override
            public void onSuccessListener(DefaultData responseData)
            {
                if (responseData.getCode() == 200)
                {
                    dismissLoadingDialog();
                    // The result code must be set before finish so the caller receives it.
                    setResult(NEED_TO_REFRESH_SHARED_LIST_WHEN_RETURN);
                    finish();

                } else
                {
                    dismissLoadingDialog();
                    ShareInviteResponseErrorDialog errorResponseDialog = new ShareInviteResponseErrorDialog();
                    errorResponseDialog.setMessage(YixinContactsActivity.this.getResources().getString(R.string.share_camera_share_sent_invite_response_network_error));
                    errorResponseDialog.show(YixinContactsActivity.this, "shareInviteErrorResponseDialogTag");
                }

            }

            @Override
            public void onFailedListener(VolleyError error)
            {

                ShareInviteResponseErrorDialog errorResponseDialog = null;

                // Only HttpDataError carries a server error code. Known codes 404, 1220001 and
                // 1220021 each get their own message. Other codes, and other kinds of VolleyError,
                // get the generic network error message.
                if (error instanceof HttpDataError)
                {
                    switch (((HttpDataError) error).getErrorCode())
                    {
                        case 404:

                            errorResponseDialog = new ShareInviteResponseErrorDialog();
                            errorResponseDialog.setMessage(YixinContactsActivity.this.getResources().getString(R.string.share_camera_share_sent_invite_response_404));
                            errorResponseDialog.show(YixinContactsActivity.this, "shareInviteErrorResponseDialogTag");

                            break;

                        case 1220001:

                            errorResponseDialog = new ShareInviteResponseErrorDialog();
                            errorResponseDialog.setMessage(YixinContactsActivity.this.getResources().getString(R.string.share_camera_share_sent_invite_response_arguments_illegal));
                            errorResponseDialog.show(YixinContactsActivity.this, "shareInviteErrorResponseDialogTag");

                            break;

                        case 1220021:

                            errorResponseDialog = new ShareInviteResponseErrorDialog();
                            errorResponseDialog.setMessage(YixinContactsActivity.this.getResources().getString(R.string.share_camera_share_sent_invite_response_overflow_share_limit));
                            errorResponseDialog.show(YixinContactsActivity.this, "shareInviteErrorResponseDialogTag");

                            break;

                        default:
                        {
                            errorResponseDialog = new ShareInviteResponseErrorDialog();
                            errorResponseDialog.setMessage(YixinContactsActivity.this.getResources().getString(R.string.share_camera_share_sent_invite_response_network_error));
                            errorResponseDialog.show(YixinContactsActivity.this, "shareInviteErrorResponseDialogTag");

                            break;
                        }
                    }

                } else
                {
                    errorResponseDialog = new ShareInviteResponseErrorDialog();
                    errorResponseDialog.setMessage(YixinContactsActivity.this.getResources().getString(R.string.share_camera_share_sent_invite_response_network_error));
                    errorResponseDialog.show(YixinContactsActivity.this, "shareInviteErrorResponseDialogTag");

                }

                // The loading dialog is dismissed on every failure branch, after the error dialog
                // is shown.
                dismissLoadingDialog();
            }
        });
    }

    /**
     * The arguments give three states. With (true, false) the tip says there are no friends and is
     * not clickable. With (true, true) it shows a load error and is clickable, so a tap reloads.
     * With false first the tip is hidden and not clickable, whatever the second argument is.
     */
    private void showNoContentEmptyTipPage(boolean isShowNoContentEmptyPage, boolean hasNetWorkError)
    {
        if (isShowNoContentEmptyPage)
        {
            noFriendsTipLinearLayout.setVisibility(View.VISIBLE);

            if (hasNetWorkError)
            {
                noFriendsTipLinearLayout.setClickable(true);
                emptyTipTextView.setText(getResources().getString(R.string.share_camera_yixin_contacts_network_error_getting_yixin_contacts));

            } else
            {
                noFriendsTipLinearLayout.setClickable(false);
                emptyTipTextView.setText(getResources().getString(R.string.share_camera_yixin_contacts_you_have_no_yixin_friends));
            }

        } else
        {
            noFriendsTipLinearLayout.setVisibility(View.GONE);
            noFriendsTipLinearLayout.setClickable(false);
        }
    }

    /**
     * Stores, per contact, the full pinyin of the nickname without tones and the short pinyin
     * initials, both lowercased. Each contact has its own try block, so an exception on one
     * nickname leaves that contact's pinyin fields unset and the loop goes on to the rest.
     */
    private void initPinyinForNickname()
    {
        for (YixinContactModel.ResultEntity yixinContact : yixinContactModelList)
        {
            try
            {
                String pinyin = PinyinHelper.convertToPinyinString(yixinContact.getNickName(), "", PinyinFormat.WITHOUT_TONE).toLowerCase();
                yixinContact.setNickNamePinyin(pinyin);

                String pinyinFirstLetters = PinyinHelper.getShortPinyin(yixinContact.getNickName()).toLowerCase();
                yixinContact.setNickNamePinyinFirstLetters(pinyinFirstLetters);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onResume()
    {
        // Keeps the soft keyboard hidden on resume. The search field only opens the search screen
        // when clicked.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Cancels requests still outstanding on the action when the screen is destroyed.
        mShareToYixinContactsAction.cancelAllRequest();
    }

    @Override
    public void onBackPressed()
    {
        // While the loading dialog is visible, the caller is told to refresh; otherwise the result
        // is RESULT_CANCELED.
        if (isLoadingDialogVisible)
            setResult(NEED_TO_REFRESH_SHARED_LIST_WHEN_RETURN);
        else
            setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Toolbar back-arrow variant, with the same result rule as the system back key.
     */
    @Override
    protected void onBackPressed(MenuItem item)
    {
        if (isLoadingDialogVisible)
            setResult(NEED_TO_REFRESH_SHARED_LIST_WHEN_RETURN);
        else
            setResult(Activity.RESULT_CANCELED);
        super.onBackPressed(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case REQUEST_CODE_SEARCH_ACTIVITY:
                if (data != null)
                {
                    // The returned contact comes out of a parcel, so it is a separate object. The
                    // matching instance in the main list is looked up by openId so both adapters
                    // see the change on their own objects.
                    YixinContactModel.ResultEntity selectedContact = (YixinContactModel.ResultEntity) data.getParcelableExtra("selectedContact");

                    YixinContactModel.ResultEntity foundContactInMainList = null;
                    for (YixinContactModel.ResultEntity contact : this.yixinContactModelList)
                    {
                        if (contact.getOpenId().equals(selectedContact.getOpenId()))
                        {
                            foundContactInMainList = contact;
                            break;
                        }
                    }

                    // If no contact in the main list has that openId, nothing changes.
                    if (foundContactInMainList != null)
                    {
                        foundContactInMainList.setSelected(true);

                        yixinContactsRvAdapter.notifyDataSetChanged();

                        // The contains check prevents a contact already picked in the main list
                        // from being added twice to the selection.
                        if (!selectedFriendsList.contains(foundContactInMainList))
                        {
                            selectedFriendsList.add(foundContactInMainList);

                            // Notifying here runs the observer in onCreate, which enables OK and
                            // scrolls to the new icon.
                            selectedFriendsIconsAdapter.notifyDataSetChanged();
                        }
                    }
                }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Sends the invite and then logs a tracking event carrying whether the user is the
            // owner.
            case R.id.yixin_contacts_ok_btn:
                requestShareInvite();

                //track
                Map<String, String> props = new HashMap<>();
                props.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("confirmShareToFriend", "Share", props);

                break;

            // Only reached while the tip is clickable, which is the network error state.
            case R.id.yixin_contacts_no_friends_tip_ll:
                getYixinContactsListInfo();
                break;

            // The search screen gets the whole contact list and the non-contact shared count. Its
            // pick comes back in onActivityResult under REQUEST_CODE_SEARCH_ACTIVITY.
            case R.id.share_camera_search_input_et:
                Intent intent = new Intent(this, YixinContactsSearchActivity.class);
                intent.putParcelableArrayListExtra("wholeYixinContacts", yixinContactModelList);
                intent.putExtra("mSharedNonYixinUserCount", mSharedNonYixinUserCount.getCount());
                startActivityForResult(intent, REQUEST_CODE_SEARCH_ACTIVITY);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

        }

    }

    /**
     * Mutable int holder, so every holder of the reference sees the value once the contact
     * response sets it. It holds the number of shared ids that matched no contact.
     */
    public static class SharedNonYixinUserCount
    {

        private int count = 0;

        public int getCount()
        {
            return count;
        }

        public void setCount(int count)
        {
            this.count = count;
        }

    }
}
