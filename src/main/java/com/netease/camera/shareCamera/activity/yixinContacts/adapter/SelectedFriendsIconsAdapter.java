/*
 * Shows a row of avatars, one per entry in the selected-friends list it was given, and lets the
 * user deselect a friend by tapping the avatar. A tap clears the entity's selected flag and
 * removes the entity from the list. It then redraws this row and, if one was attached through the
 * setter, the full contacts list, whose rows take their checkbox state from that flag. The list is
 * edited in place, so anything else holding the same list sees the removal.
 */
package com.netease.camera.shareCamera.activity.yixinContacts.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.netease.camera.R;
import com.netease.camera.shareCamera.activity.yixinContacts.model.YixinContactModel;

import java.util.List;

/**
 * 已选择好友的头像列表adapter
 */
public class SelectedFriendsIconsAdapter
        extends RecyclerView.Adapter<SelectedFriendsIconsAdapter.SelectedFriendsIconsViewHolder> {


    Context mContext;
    List<YixinContactModel.ResultEntity> mSelectedFriends;
    /**
     * Optional; it stays null until the setter is called, and until then taps refresh only this
     * adapter.
     */
    YixinContactsRecyclerviewWithHeadersAdapter mYixinContactsRvAdapter;

    public SelectedFriendsIconsAdapter(Context context,
                                       List<YixinContactModel.ResultEntity> selectedFriends) {
        mSelectedFriends = selectedFriends;
        mContext = context;

    }

    public void setYixinContactsRecyclerviewWithHeadersAdapter(
            YixinContactsRecyclerviewWithHeadersAdapter yixinContactsRvAdapter) {
        mYixinContactsRvAdapter = yixinContactsRvAdapter;
    }

    @Override
    public SelectedFriendsIconsAdapter.SelectedFriendsIconsViewHolder onCreateViewHolder(
            ViewGroup viewGroup, int i) {

        LayoutInflater inflater = LayoutInflater.from(mContext);

        View selectedFriendsIconView =
                inflater.inflate(R.layout.item_yixin_contacts_selected_round_image_view,
                                 viewGroup,
                                 false);

        SelectedFriendsIconsAdapter.SelectedFriendsIconsViewHolder selectedFriendsIconsViewHolder =
                new SelectedFriendsIconsAdapter.SelectedFriendsIconsViewHolder(
                        selectedFriendsIconView);
        selectedFriendsIconsViewHolder.roundImageView =
                (ImageView) selectedFriendsIconView.findViewById(R.id.selected_friend_riv);


        return selectedFriendsIconsViewHolder;
    }


    @Override
    public void onBindViewHolder(
            SelectedFriendsIconsAdapter.SelectedFriendsIconsViewHolder viewHolder, int i) {

        // The entity is captured per bind, and each bind replaces the recycled view's click
        // listener, so a tap always removes the friend currently shown.
        final YixinContactModel.ResultEntity friendModel = mSelectedFriends.get(i);

        // An empty or null URL skips Glide and sets the default picture directly, so a recycled
        // view never keeps the previous friend's avatar. Glide also shows that picture while
        // loading and on error.
        if (!TextUtils.isEmpty(friendModel.getHeadUrl())) {
            Glide.with(mContext).load(friendModel.getHeadUrl()).dontAnimate()
                    .placeholder(R.drawable.personalcenter_default_headportrait)
                    .error(R.drawable.personalcenter_default_headportrait).into(
                    viewHolder.roundImageView);
        } else {
            viewHolder.roundImageView.setImageResource((R.drawable.personalcenter_default_headportrait));
        }

        viewHolder.roundImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before any refresh, so the contacts list rebinds this friend
                // as unchecked.
                friendModel.setSelected(false);

                // List.remove(Object) drops the first element equal to this entity. The whole
                // adapter is then redrawn rather than sending a single removal notification.
                mSelectedFriends.remove(friendModel);
                notifyDataSetChanged();
                if (mYixinContactsRvAdapter != null) {
                    mYixinContactsRvAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mSelectedFriends.size();
    }

    class SelectedFriendsIconsViewHolder extends RecyclerView.ViewHolder {

        ImageView roundImageView;

        public SelectedFriendsIconsViewHolder(View itemView) {
            super(itemView);
        }
    }


}
