/*
 * Feeds the search-results list, with sticky headers, where the user picks one contact to share
 * with. Rows come from the filtered list, but the 20-account limit counts over the whole contact
 * list plus the non-Yixin user count. A valid tap changes no selection here. Instead it returns
 * the chosen entity to the calling screen as the "selectedContact" extra with result code 513,
 * then closes the search activity with a fade.
 */
package com.netease.camera.shareCamera.activity.yixinContacts.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.camera.R;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.shareCamera.activity.yixinContacts.YixinContactsActivity;
import com.netease.camera.shareCamera.activity.yixinContacts.YixinContactsSearchActivity;
import com.netease.camera.shareCamera.activity.yixinContacts.model.YixinContactModel;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索后recycleView的adapter
 */
public class YixinContactsSearchRecyclerviewWithHeadersAdapter
        extends
        RecyclerView.Adapter<YixinContactsSearchRecyclerviewWithHeadersAdapter.YixinSearchRecyclerviewViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {


    Context mContext;
    /**
     * Rows, header ids and click targets all come from this list.
     */
    List<YixinContactModel.ResultEntity> searchedYixinContactModelList;

    /**
     * The full list, used only to count shared and ticked contacts when applying the limit.
     */
    ArrayList<YixinContactModel.ResultEntity> wholeContactsModelList;

    YixinContactsActivity.SharedNonYixinUserCount mSharedNonYixinUserCount;


    public YixinContactsSearchRecyclerviewWithHeadersAdapter(Context context,
                                                             ArrayList<YixinContactModel.ResultEntity> wholeContactsModelList,
                                                             List<YixinContactModel.ResultEntity> searchedYixinContactModelList,
                                                             YixinContactsActivity.SharedNonYixinUserCount sharedNonYixinUserCount) {

        mContext = context;
        this.searchedYixinContactModelList = searchedYixinContactModelList;
        this.wholeContactsModelList = wholeContactsModelList;
        mSharedNonYixinUserCount = sharedNonYixinUserCount;

    }

    @Override
    public YixinContactsSearchRecyclerviewWithHeadersAdapter.YixinSearchRecyclerviewViewHolder onCreateViewHolder(
            ViewGroup viewGroup, int i) {

        LayoutInflater inflater = LayoutInflater.from(mContext);

        View itemYixinContactsView =
                inflater.inflate(R.layout.item_yixin_contacts_search_nickname, viewGroup, false);

        YixinSearchRecyclerviewViewHolder yixinSearchRecyclerviewViewHolder =
                new YixinSearchRecyclerviewViewHolder(itemYixinContactsView);
        yixinSearchRecyclerviewViewHolder.nicknameTextView =
                (TextView) itemYixinContactsView.findViewById(
                        R.id.yixin_contacts_nickname_tv);
        yixinSearchRecyclerviewViewHolder.nicknameCheckbox =
                (CheckBox) itemYixinContactsView.findViewById(
                        R.id.yixin_contacts_nickname_cb);
        yixinSearchRecyclerviewViewHolder.rootView = (ViewGroup) itemYixinContactsView;
        yixinSearchRecyclerviewViewHolder.headPicRoundImageView =
                (ImageView) itemYixinContactsView.findViewById(R.id.yixin_contacts_headpic_riv);

        return yixinSearchRecyclerviewViewHolder;
    }

    @Override
    public void onBindViewHolder(final YixinSearchRecyclerviewViewHolder holder, int i) {

        final YixinContactModel.ResultEntity contactsModel = searchedYixinContactModelList.get(i);

        holder.nicknameTextView.setText(contactsModel.getNickName());
        // Only the checked state comes from the selected flag; unlike the main list, the checkbox
        // is never disabled here.
        holder.nicknameCheckbox.setChecked(contactsModel.isSelected());

        if (!TextUtils.isEmpty(contactsModel.getHeadUrl())) {
            Glide.with(mContext).load(contactsModel.getHeadUrl()).dontAnimate()
                    .placeholder(R.drawable.personalcenter_default_headportrait)
                    .error(R.drawable.personalcenter_default_headportrait).into(
                    holder.headPicRoundImageView);
        } else {
            holder.headPicRoundImageView.setImageResource((R.drawable.personalcenter_default_headportrait));
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the entity at the holder's position at click time rather than the one
                // captured at bind.
                YixinContactModel.ResultEntity contactsModel =
                        searchedYixinContactModelList.get(holder.getAdapterPosition());

                //已经分享给我（或者分享给我但是尚未接受），不能重复分享
                if (contactsModel.isAlreadySharedToMe()||contactsModel.isSelected()) {
                    // A contact already shared to me or already ticked cannot be picked again, so
                    // the tap only shows a toast.
                    ToastUtil.showShortToast(mContext, mContext.getResources().getString(
                            R.string.share_camera_yixin_contacts_already_shared_to_this_user));
                    return;
                }

                // 易信联系人中所有已经勾选的用户总数
                int count = 0;
                // Counts shared or ticked contacts over the whole list, not just the search
                // results, and then adds the non-Yixin users.
                for (YixinContactModel.ResultEntity yixinContactModel : wholeContactsModelList) {
                    if (yixinContactModel.isAlreadySharedToMe() || yixinContactModel.isSelected()) {
                        count++;
                    }
                }

                count +=
                        mSharedNonYixinUserCount.getCount();

                // There is no untick case here, because a tap can only add. Example: 18 ticked
                // plus 2 non-Yixin users make 20, so the pick is refused.
                if (count >= 20) {
                    ToastUtil.showToast(mContext, mContext.getString(
                            R.string.share_camera_yixin_contacts_max_share_account_is_20));
                    return;
                }

                //finish当前activity,返回YixinContts activity
                YixinContactsSearchActivity yixinContactsSearchActivity =
                        (YixinContactsSearchActivity) mContext;
                // The cast just above requires this adapter to be created with a
                // YixinContactsSearchActivity as its context; any other context makes the click
                // throw ClassCastException.
                Intent intent = new Intent();
                intent.putExtra("selectedContact", contactsModel);

                // The calling activity must look for result code 513 and the "selectedContact" key
                // to receive the pick.
                yixinContactsSearchActivity.setResult(513, intent);

                yixinContactsSearchActivity.finish();
                // Called right after finish so that the closing screen fades out instead of using
                // the default transition.
                yixinContactsSearchActivity.overridePendingTransition(android.R.anim.fade_in,
                                                                      android.R.anim.fade_out);

            }

        });
    }

    @Override
    public long getHeaderId(int i) {
        // Same header scheme as the main list: the character code of the first letter's first
        // character.
        return searchedYixinContactModelList.get(i).getFirstLetter().charAt(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View itemYixinContactsHeaderView =
                inflater.inflate(R.layout.item_yixin_contacts_nickname_header, viewGroup, false);

        RecyclerView.ViewHolder holder =
                new RecyclerView.ViewHolder(itemYixinContactsHeaderView) {
                };
        return holder;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int i) {
        // The header root must be a TextView for this cast to succeed.
        TextView textView = (TextView) viewholder.itemView;
        textView.setText(String.valueOf(searchedYixinContactModelList.get(i).getFirstLetter()));
    }

    @Override
    public int getItemCount() {
        return searchedYixinContactModelList.size();
    }

    class YixinSearchRecyclerviewViewHolder extends RecyclerView.ViewHolder {

        ViewGroup rootView;
        TextView nicknameTextView;
        CheckBox nicknameCheckbox;
        ImageView headPicRoundImageView;


        public YixinSearchRecyclerviewViewHolder(View itemView) {
            super(itemView);
        }
    }
}
