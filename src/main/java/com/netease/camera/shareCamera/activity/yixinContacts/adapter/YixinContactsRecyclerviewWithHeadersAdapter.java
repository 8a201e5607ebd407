/*
 * Feeds a RecyclerView of Yixin contacts with sticky alphabetic headers and a side index, and lets
 * the user tick the contacts to share with. Rows and headers both read the contacts list. A header
 * id is the first character of a contact's first letter, and the index maps a section to the first
 * matching row. A tap toggles the row's checkbox, adds or removes the entity in the shared
 * selected-friends list, sets its selected flag and refreshes the avatar adapter. New ticks are
 * refused once already-shared plus ticked contacts plus the non-Yixin user count reach 20.
 */
package com.netease.camera.shareCamera.activity.yixinContacts.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.camera.R;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.shareCamera.activity.yixinContacts.YixinContactsActivity;
import com.netease.camera.shareCamera.activity.yixinContacts.indexableScroller.util.StringMatcher;
import com.netease.camera.shareCamera.activity.yixinContacts.model.YixinContactModel;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.List;

/**
 * 易信联系人recycleview adapter
 */
public class YixinContactsRecyclerviewWithHeadersAdapter
        extends RecyclerView.Adapter<YixinContactsRecyclerviewWithHeadersAdapter.YixinRecyclerviewViewHolder>
        implements
        SectionIndexer,
        StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {


    /**
     * Section characters in index order; getSections turns each one into a one-letter string,
     * giving 27 sections from "A" to "#".
     */
    private String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    Context mContext;
    /**
     * The list edited on each tap. Selection is also mirrored in each entity's selected flag,
     * which bind reads.
     */
    List<YixinContactModel.ResultEntity> selectedFriends;
    List<YixinContactModel.ResultEntity> yixinContactModelList;
    /**
     * Supplies the number of non-Yixin users, which counts toward the 20-account limit.
     */
    YixinContactsActivity.SharedNonYixinUserCount mSharedNonYixinUserCount;

    SelectedFriendsIconsAdapter selectedFriendsIconsAdapter = null;


    public YixinContactsRecyclerviewWithHeadersAdapter(Context context,
                                                       List<YixinContactModel.ResultEntity> yixinContactModelList,
                                                       List<YixinContactModel.ResultEntity> selectedFriends,
                                                       YixinContactsActivity.SharedNonYixinUserCount sharedNonYixinUserCount,
                                                       SelectedFriendsIconsAdapter selectedFriendsIconsAdapter) {

        mContext = context;
        this.selectedFriends = selectedFriends;
        this.selectedFriendsIconsAdapter = selectedFriendsIconsAdapter;
        mSharedNonYixinUserCount = sharedNonYixinUserCount;
        this.yixinContactModelList = yixinContactModelList;

    }


    @Override
    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++) {
            sections[i] = String.valueOf(mSections.charAt(i));
        }
        return sections;
    }

    /**
     * Starts at the requested section and walks back toward 0, returning the first row whose first
     * letter matches that section's character. A letter with no contacts therefore jumps to the
     * nearest earlier letter that has some. Example: with contacts only under B and D, asking for
     * C (section 2) finds no C row, then returns the first B row. Each step scans every row.
     */
    @Override
    public int getPositionForSection(int section) {

        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getItemCount(); j++) {
                // At index 0, rows are tested against the digits 0 to 9 instead of against the
                // first character of mSections. If nothing matches at any index, the method falls
                // through to return 0.
                if (i == 0) {
                    // For numeric section
                    for (int k = 0; k <= 9; k++) {
                        if (StringMatcher.match(String.valueOf(
                                (yixinContactModelList.get(j).getFirstLetter())), String.valueOf(k))) {
                            return j;
                        }
                    }
                } else {
                    if (StringMatcher.match(yixinContactModelList.get(j).getFirstLetter() + "",
                                            String.valueOf(mSections.charAt(i)))) {
                        return j;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Always 0; this adapter keeps no mapping from position to section.
     */
    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public YixinRecyclerviewViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        LayoutInflater inflater = LayoutInflater.from(mContext);

        View itemYixinContactsView =
                inflater.inflate(R.layout.item_yixin_contacts_nickname, viewGroup, false);

        YixinRecyclerviewViewHolder yixinRecyclerviewViewHolder =
                new YixinRecyclerviewViewHolder(itemYixinContactsView);
        yixinRecyclerviewViewHolder.nicknameTextView =
                (TextView) itemYixinContactsView.findViewById(
                        R.id.yixin_contacts_nickname_tv);
        yixinRecyclerviewViewHolder.nicknameCheckbox =
                (CheckBox) itemYixinContactsView.findViewById(
                        R.id.yixin_contacts_nickname_cb);
        yixinRecyclerviewViewHolder.rootView = (ViewGroup) itemYixinContactsView;
        yixinRecyclerviewViewHolder.headPicRoundImageView =
                (ImageView) itemYixinContactsView.findViewById(R.id.yixin_contacts_headpic_riv);

        return yixinRecyclerviewViewHolder;
    }

    /**
     * 初始化数据、点击事情等操作
     *
     * @param holder
     * @param i
     */
    @Override
    public void onBindViewHolder(final YixinRecyclerviewViewHolder holder, int i) {


        final YixinContactModel.ResultEntity contactsModel = yixinContactModelList.get(i);

        holder.nicknameTextView.setText(contactsModel.getNickName());

        // Both branches set the enabled and the checked state, because recycled holders would
        // otherwise keep the previous row's state. Contacts already shared to me show as checked
        // and locked.
        if (contactsModel.isAlreadySharedToMe()) {
            holder.nicknameCheckbox.setChecked(true);
            holder.nicknameCheckbox.setEnabled(false);
        } else {
            holder.nicknameCheckbox.setEnabled(true);
            holder.nicknameCheckbox.setChecked(contactsModel.isSelected());
        }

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
                // Re-reads the entity at the holder's current adapter position at click time
                // rather than using the one captured at bind.
                YixinContactModel.ResultEntity contactsModel =
                        yixinContactModelList.get(holder.getAdapterPosition());

                //已经分享给我（或者分享给我但是尚未接受），不能重复分享
                if (contactsModel.isAlreadySharedToMe()){
                    return;
                }

                // 易信联系人中所有已经勾选的用户总数
                int count = 0;
                // Counts every contact across the whole list that is already shared or ticked,
                // then adds the non-Yixin users. The tapped row is included if it is ticked.
                for (YixinContactModel.ResultEntity yixinContactModel : yixinContactModelList) {
                    if (yixinContactModel.isAlreadySharedToMe() || yixinContactModel.isSelected()) {
                        count++;
                    }
                }

                count +=
                        mSharedNonYixinUserCount.getCount();

                // The limit applies only when the tap would tick the box; unticking always passes.
                // Example: 17 ticked, 1 already shared and 2 non-Yixin users make 20, so a new
                // tick shows the toast while an untick still works.
                if (!holder.nicknameCheckbox.isChecked() && (count >= 20)) {
                    ToastUtil.showToast(mContext, mContext.getString(
                            R.string.share_camera_yixin_contacts_max_share_account_is_20));
                    return;
                }

                // The checkbox is flipped first, and its new state then decides whether the entity
                // joins or leaves the selection.
                holder.nicknameCheckbox.setChecked(!holder.nicknameCheckbox.isChecked());

                if (holder.nicknameCheckbox.isChecked()) {
                    // The contains checks keep the list free of duplicates and leave the flag
                    // alone when the list already agrees with the checkbox.
                    if (!selectedFriends.contains(contactsModel)) {
                        selectedFriends.add(contactsModel);
                        contactsModel.setSelected(true);
                    }

                } else {
                    if (selectedFriends.contains(contactsModel)) {
                        selectedFriends.remove(contactsModel);
                        contactsModel.setSelected(false);
                    }
                }

                // Called with no null check, so the avatar adapter must have been passed to the
                // constructor.
                selectedFriendsIconsAdapter.notifyDataSetChanged();


            }

        });

    }

    @Override
    public long getHeaderId(int i) {
        // The header id is the character code of the first letter's first character, for example
        // 'B' gives 66, so rows sharing that character share a header. An empty first letter
        // throws StringIndexOutOfBoundsException here.
        return yixinContactModelList.get(i).getFirstLetter().charAt(0);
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


        // The header root view is cast to TextView, so the header layout's root must be a
        // TextView.
        TextView textView = (TextView) viewholder.itemView;
        textView.setText(String.valueOf(yixinContactModelList.get(i).getFirstLetter()));
    }

    @Override
    public int getItemCount() {
        return yixinContactModelList.size();
    }

    class YixinRecyclerviewViewHolder extends RecyclerView.ViewHolder {

        ViewGroup rootView;
        TextView nicknameTextView;
        CheckBox nicknameCheckbox;
        ImageView headPicRoundImageView;


        public YixinRecyclerviewViewHolder(View itemView) {
            super(itemView);
        }
    }
}
