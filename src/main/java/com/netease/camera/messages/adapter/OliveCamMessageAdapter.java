/*
 * Feeds a RecyclerView with camera message entries, choosing one of three item layouts by message
 * subtype and reporting taps, accept presses and deletions to a delegate. getItemViewType turns
 * each entry's subtype string into an enum ordinal, and onCreateViewHolder and onBindViewHolder
 * route the same ordinal groups to the default, share or reply holder and its bind method. The
 * message list is shared state: pullDownRefresh may replace it, endLoadMore appends to it and
 * removeItem deletes from it, each followed by the matching notify call. Click and long-press
 * listeners capture the bound position, so rows after a removal are rebound to keep those
 * positions in step.
 */
package com.netease.camera.messages.adapter;

import android.content.Context;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.camera.R;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.dialog.NormalSelectDialog;
import com.netease.camera.global.util.DateUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.messages.action.OliveCamMessageAction;
import com.netease.camera.pushNotification.constant.PushNotificationType;

import java.util.ArrayList;

/**
 * Holders are recycled, so every bind method resets each view it touches (spacer visibility, text,
 * colors, listeners) rather than relying on the inflated defaults.
 */
public class OliveCamMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for Glide loads, resource strings and the vibrator service, and cast to
     * FragmentActivity to show the delete dialog, so it must be an activity of that type when
     * long-press delete is used.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * May be null; every callback checks it before calling, so rows still render and recolor on
     * tap without a delegate.
     */
    private OliveCamMessageAdapterDelegate mDelegate;
    /**
     * The caller's list is stored by reference, not copied, so appends and removals here change
     * the caller's list until pullDownRefresh swaps in a new one.
     */
    private ArrayList<OliveCamMessageAction.OliveCamMessageData.ResultEntity> mDataArr;
    /**
     * Only stored and returned for the owner; endLoadMore clears it when no more data arrives, and
     * nothing inside the adapter reads it.
     */
    private boolean mIsNeedLoadMore;

    public OliveCamMessageAdapter(Context context, OliveCamMessageAdapterDelegate delegate,
                                  ArrayList<OliveCamMessageAction.OliveCamMessageData.ResultEntity> dataList)
    {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDelegate = delegate;
        mDataArr = dataList;
    }

    @Override
    public int getItemCount() {
        return mDataArr.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the ordinal of the subtype enum parsed from the entry's string, so type
        // values follow the enum's declaration order; nine subtypes fall into three groups that
        // both onCreateViewHolder and onBindViewHolder check.
        return PushNotificationType.convertSubTypeFromStringToEnum(mDataArr.get(position).getSubType()).ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        // DEFAULT, VIEW and MARKETING share the default layout and holder.
        if (viewType == PushNotificationType.OliveCamMessageSubtypeEnum.DEFAULT.ordinal() ||
                viewType == PushNotificationType.OliveCamMessageSubtypeEnum.VIEW.ordinal() ||
                viewType == PushNotificationType.OliveCamMessageSubtypeEnum.MARKETING.ordinal()) {
            view = mInflater.inflate(R.layout.item_olive_default_message, parent, false);
            viewHolder = new DefaultMessageItemViewHolder(view);
        }
        else if (viewType == PushNotificationType.OliveCamMessageSubtypeEnum.SHARE.ordinal() ||
                viewType == PushNotificationType.OliveCamMessageSubtypeEnum.REQUEST.ordinal() ||
                viewType == PushNotificationType.OliveCamMessageSubtypeEnum.VERIFY.ordinal()) {
            // SHARE, REQUEST and VERIFY use the share layout with its accept button.
            view = mInflater.inflate(R.layout.item_olive_share_message, parent, false);
            viewHolder = new ShareMessageItemViewHolder(view);
        }
        else if (viewType == PushNotificationType.OliveCamMessageSubtypeEnum.SHAREREPLY.ordinal() ||
                viewType == PushNotificationType.OliveCamMessageSubtypeEnum.REQUESTREPLY.ordinal() ||
                viewType == PushNotificationType.OliveCamMessageSubtypeEnum.VERIFYREPLY.ordinal()) {
            // Reply subtypes inflate the same share layout but wrap it in the reply holder, which
            // hides the accept button.
            view = mInflater.inflate(R.layout.item_olive_share_message, parent, false);
            viewHolder = new ReplyMessageItemViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Recomputed from the data rather than read from the holder, so each cast below matches
        // the holder onCreateViewHolder built for the same type.
        int viewType = getItemViewType(position);
        if (viewType == PushNotificationType.OliveCamMessageSubtypeEnum.DEFAULT.ordinal() ||
                viewType == PushNotificationType.OliveCamMessageSubtypeEnum.VIEW.ordinal() ||
                viewType == PushNotificationType.OliveCamMessageSubtypeEnum.MARKETING.ordinal()) {
            onBindDefaultViewHolder((DefaultMessageItemViewHolder) holder, position, viewType);
        }
        else if (viewType == PushNotificationType.OliveCamMessageSubtypeEnum.SHARE.ordinal() ||
                viewType == PushNotificationType.OliveCamMessageSubtypeEnum.REQUEST.ordinal() ||
                viewType == PushNotificationType.OliveCamMessageSubtypeEnum.VERIFY.ordinal()) {
            onBindShareViewHolder((ShareMessageItemViewHolder) holder, position, viewType);
        }
        else if (viewType == PushNotificationType.OliveCamMessageSubtypeEnum.SHAREREPLY.ordinal() ||
                viewType == PushNotificationType.OliveCamMessageSubtypeEnum.REQUESTREPLY.ordinal() ||
                viewType == PushNotificationType.OliveCamMessageSubtypeEnum.VERIFYREPLY.ordinal()) {
            onBindReplyViewHolder((ReplyMessageItemViewHolder) holder, position, viewType);
        }
    }

    private void onBindDefaultViewHolder(final DefaultMessageItemViewHolder defaultItemViewHolder, final int position, final int viewType) {
        // Captured by the click listener; each bind installs a new listener, so the listener
        // always refers to the entry last bound to this holder.
        final OliveCamMessageAction.OliveCamMessageData.ResultEntity messageData = mDataArr.get(position);

        // On a failed load the hardware icon drawable is shown instead of the entry's picture.
        Glide.with(mContext)
                .load(messageData.getPicUrl())
                .error(R.drawable.icon_player_hardware)
                .into(defaultItemViewHolder.mIconImageView);

        // The spacer adds a gap above the first row only; the else branch is needed because a
        // recycled holder that once sat at position 0 would otherwise keep the gap.
        if (position == 0) {
            defaultItemViewHolder.mFirstItemSpace.setVisibility(View.VISIBLE);
        }
        else {
            defaultItemViewHolder.mFirstItemSpace.setVisibility(View.GONE);
        }

        // Marketing messages show their title in the title row, while DEFAULT and VIEW show the
        // author. Null values become empty text so a recycled row does not keep the previous
        // entry's text.
        if (viewType == PushNotificationType.OliveCamMessageSubtypeEnum.MARKETING.ordinal()) {
            if (messageData.getTitle() != null) {
                defaultItemViewHolder.mTitleTextView.setText(messageData.getTitle());
            }
            else {
                defaultItemViewHolder.mTitleTextView.setText("");
            }
        }
        else {
            if (messageData.getAuthor() != null) {
                defaultItemViewHolder.mTitleTextView.setText(messageData.getAuthor());
            }
            else {
                defaultItemViewHolder.mTitleTextView.setText("");
            }
        }

        if (messageData.getContent() != null) {
            defaultItemViewHolder.mDescriptionTextView.setText(messageData.getContent());
        }
        else {
            defaultItemViewHolder.mDescriptionTextView.setText("");
        }

        defaultItemViewHolder.mTimeTextView.setText(DateUtil.getyyyyMMMddDateStr(messageData.getMessageTime()));

        defaultItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Computed on click from the captured view type, so the delegate can treat
                // marketing entries differently from DEFAULT and VIEW ones.
                boolean isMarketingData = viewType == PushNotificationType.OliveCamMessageSubtypeEnum.MARKETING.ordinal();
                if (mDelegate != null) {
                    mDelegate.defaultViewItemClicked(messageData, isMarketingData);
                }
                // View is already read
                defaultItemViewHolder.updateViewState(true);
            }
        });

        // Reinstalled on every bind so the long-press listener carries the current position.
        longPressToDeleteMessage(defaultItemViewHolder, position);

        // isRead equal to 1 counts as read; any other value gives the darker unread colors. The
        // click handler only recolors the holder and leaves isRead in the entry unchanged, so a
        // later rebind shows whatever the data then holds.
        defaultItemViewHolder.updateViewState(messageData.getIsRead() == 1);
    }

    private void onBindShareViewHolder(final ShareMessageItemViewHolder shareItemViewHolder,
                                       final int position, final int viewType)
    {
        final OliveCamMessageAction.OliveCamMessageData.ResultEntity messageData = mDataArr.get(position);

        shareItemViewHolder.mTitleTextView.setText(messageData.getAuthor());
        // Uses the default head portrait both while loading and on failure, unlike default rows,
        // which set no placeholder.
        Glide.with(mContext)
                .load(messageData.getPicUrl())
                .placeholder(R.drawable.personalcenter_default_headportrait)
                .error(R.drawable.personalcenter_default_headportrait)
                .into(shareItemViewHolder.mIconImageView);

        if (position == 0) {
            shareItemViewHolder.mFirstItemSpace.setVisibility(View.VISIBLE);
        }
        else {
            shareItemViewHolder.mFirstItemSpace.setVisibility(View.GONE);
        }

        if (messageData.getAuthor() != null) {
            shareItemViewHolder.mTitleTextView.setText(messageData.getAuthor());
        }
        else {
            shareItemViewHolder.mTitleTextView.setText("");
        }

        if (messageData.getContent() != null) {
            shareItemViewHolder.mDescriptionTextView.setText(messageData.getContent());
        }
        else {
            shareItemViewHolder.mDescriptionTextView.setText("");
        }

        // Set the note content
        if (!TextUtils.isEmpty(messageData.getDescription())) {
            // The description is inserted into the message_olive_note format string; a null or
            // empty description takes the else branch and shows the fixed no-note text, so the
            // note row is visible in both cases.
            shareItemViewHolder.mNoteTextView.setVisibility(View.VISIBLE);
            String finalTip = String.format(mContext.getResources().getString(R.string.message_olive_note), messageData.getDescription());
            shareItemViewHolder.mNoteTextView.setText(String.valueOf(finalTip));
        }
        else {
            shareItemViewHolder.mNoteTextView.setVisibility(View.VISIBLE);
            String finalTip = mContext.getResources().getString(R.string.message_olive_no_note);
            shareItemViewHolder.mNoteTextView.setText(String.valueOf(finalTip));
        }


        shareItemViewHolder.mTimeTextView.setText(DateUtil.getyyyyMMMddDateStr(messageData.getMessageTime()));

        // No accept or unaccept share previously, show accept button
        if (messageData.getShareState() == 0) {
            // Share state 0 means the request is still pending: the accept button shows and the
            // handled label hides.
            shareItemViewHolder.mAcceptButton.setVisibility(View.VISIBLE);
            shareItemViewHolder.mAcceptAlreadyTextView.setVisibility(View.GONE);

            // One listener serves all three subtypes; it dispatches on the captured view type and
            // passes the position so the delegate can later call updateShareViewState with it.
            final View.OnClickListener currentListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Share request
                    if (viewType == PushNotificationType.OliveCamMessageSubtypeEnum.SHARE.ordinal()) {
                        if (mDelegate != null) {
                            mDelegate.shareAcceptButtonClicked(messageData, position);
                        }
                    }
                    // Receive invitation request
                    else if (viewType == PushNotificationType.OliveCamMessageSubtypeEnum.REQUEST.ordinal()) {
                        if (mDelegate != null) {
                            mDelegate.requestShareButtonClicked(messageData, position);
                        }
                    }
                    // Receive binding request
                    else if (viewType == PushNotificationType.OliveCamMessageSubtypeEnum.VERIFY.ordinal()) {
                        if (mDelegate != null) {
                            mDelegate.verifyAcceptButtonClicked(messageData, position);
                        }
                    }
                }
            };

            shareItemViewHolder.mAcceptButton.setOnClickListener(currentListener);
        }
        // Already accept or unaccept this share operation
        else {
            // Any nonzero state, for example 1 or -2, hides the button; clearing the listener
            // keeps a recycled button from firing a callback for an entry it no longer shows.
            shareItemViewHolder.mAcceptButton.setVisibility(View.GONE);
            shareItemViewHolder.mAcceptAlreadyTextView.setVisibility(View.VISIBLE);
            shareItemViewHolder.mAcceptButton.setOnClickListener(null);
        }

        longPressToDeleteMessage(shareItemViewHolder, position);

        // Colors and the handled label text follow the same share state: 0 keeps the dark colors,
        // any other value fades the text and picks the label.
        shareItemViewHolder.updateViewState(messageData.getShareState());
    }

    private void onBindReplyViewHolder(final ReplyMessageItemViewHolder replyMessageItemViewHolder,
                                       final int position, final int viewType)
    {
        // Reply rows have no share state; their look depends on the read flag, as with default
        // rows.
        final OliveCamMessageAction.OliveCamMessageData.ResultEntity messageData = mDataArr.get(position);

        // Share reply, request reply and verify reply items share the share item layout
        replyMessageItemViewHolder.mTitleTextView.setText(messageData.getAuthor());
        Glide.with(mContext)
                .load(messageData.getPicUrl())
                .placeholder(R.drawable.personalcenter_default_headportrait)
                .error(R.drawable.personalcenter_default_headportrait)
                .into(replyMessageItemViewHolder.mIconImageView);

        if (position == 0) {
            replyMessageItemViewHolder.mFirstItemSpace.setVisibility(View.VISIBLE);
        }
        else {
            replyMessageItemViewHolder.mFirstItemSpace.setVisibility(View.GONE);
        }

        if (messageData.getAuthor() != null) {
            replyMessageItemViewHolder.mTitleTextView.setText(messageData.getAuthor());
        }
        else {
            replyMessageItemViewHolder.mTitleTextView.setText("");
        }

        if (messageData.getContent() != null) {
            replyMessageItemViewHolder.mDescriptionTextView.setText(messageData.getContent());
        }
        else {
            replyMessageItemViewHolder.mDescriptionTextView.setText("");
        }

        replyMessageItemViewHolder.mTimeTextView.setText(DateUtil.getyyyyMMMddDateStr(messageData.getMessageTime()));

        replyMessageItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VERIFYREPLY goes to its own callback; SHAREREPLY and REQUESTREPLY go to
                // replyItemClicked, with the flag true only for REQUESTREPLY.
                if (mDelegate != null) {
                    if (viewType == PushNotificationType.OliveCamMessageSubtypeEnum.VERIFYREPLY.ordinal()) {
                        mDelegate.verifyReplfyItemClicked(messageData);
                    }
                    else {
                        boolean isRequestReply = viewType == PushNotificationType.OliveCamMessageSubtypeEnum.REQUESTREPLY.ordinal();
                        mDelegate.replyItemClicked(messageData, isRequestReply);
                    }
                }
                // View is already read
                replyMessageItemViewHolder.updateViewState(true);
            }
        });

        longPressToDeleteMessage(replyMessageItemViewHolder, position);

        // An isRead of 1 fades the row and hides the label; other values keep it dark and show the
        // label.
        replyMessageItemViewHolder.updateViewState(messageData.getIsRead() == 1);
    }

    /**
     * Installed for every holder type, so any row can be deleted by long press.
     */
    private void longPressToDeleteMessage(RecyclerView.ViewHolder viewHolder, final int position) {
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Vibrates for 100 milliseconds as feedback before the confirm dialog appears.
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(100);
                showDeleteMessageDialog(position);
                // Returning true consumes the long press, so the row's click listener does not
                // also fire when the finger lifts.
                return true;
            }
        });
    }

    public void setIsNeedLoadMore(boolean bNeedLoadMore) {
        mIsNeedLoadMore = bNeedLoadMore;
    }

    public boolean getIsNeedLoadMore() {
        return mIsNeedLoadMore;
    }

    /**
     * Reads the message time of the last entry; the list must hold at least one entry, otherwise
     * get throws IndexOutOfBoundsException.
     */
    public long getLastMessageTime() {
        return mDataArr.get(mDataArr.size() - 1).getMessageTime();
    }

    /**
     * Only triggers a rebind of that row; the caller must first update the entry's share state,
     * since onBindShareViewHolder reads it from the list.
     */
    public void updateShareViewState(int position) {
        notifyItemChanged(position);
    }

    /**
     * Treats the refresh as new only when the list is null or empty, or when the first entries'
     * message times differ; only the heads are compared, not the rest of the lists. The new list
     * is adopted by reference.
     */
    public boolean pullDownRefresh(ArrayList<OliveCamMessageAction.OliveCamMessageData.ResultEntity> responseArray) {
        // New data is arrived
        boolean isHasNewData;
        // Example: old head time 1000 and new head 1000 keep the old list and return false; a new
        // head of 1200 replaces the whole list, redraws every row and returns true.
        if (mDataArr == null || mDataArr.isEmpty() || responseArray.get(0).getMessageTime() != mDataArr.get(0).getMessageTime()) {
            mDataArr = responseArray;
            notifyDataSetChanged();
            isHasNewData = true;
        }
        else {
            // Has no new data
            isHasNewData = false;
        }

        return isHasNewData;
    }

    /**
     * Appends the next page when isHasMoreData is true and announces only the added range;
     * otherwise it clears the load-more flag and shows the completed toast without touching the
     * list.
     */
    public void endLoadMore(ArrayList<OliveCamMessageAction.OliveCamMessageData.ResultEntity> responseArray, boolean isHasMoreData) {
        // New data is arrived
        if (isHasMoreData) {
            int startIndex = mDataArr.size();
            mDataArr.addAll(responseArray);
            // Example: 20 rows plus a page of 10 gives notifyItemRangeInserted(20, 10), so the
            // existing rows are not redrawn.
            notifyItemRangeInserted(startIndex, responseArray.size());
        }
        else {
            setIsNeedLoadMore(false);
            ToastUtil.showToast(mContext, R.string.loadMore_completed);
        }
    }

    /**
     * Finds the share layout's views once so each bind can set them without lookups.
     */
    public static class ShareMessageItemViewHolder extends RecyclerView.ViewHolder {
        ImageView mIconImageView;
        TextView mTitleTextView;
        TextView mDescriptionTextView;
        TextView mTimeTextView;
        View mSeparatorLine;
        Space mFirstItemSpace;
        Button mAcceptButton;
        TextView mAcceptAlreadyTextView;
        TextView mNoteTextView;

        public ShareMessageItemViewHolder(View itemView) {
            super(itemView);
            mIconImageView = (ImageView) itemView.findViewById(R.id.oliveMessage_shareItem_picImageView);
            mTitleTextView = (TextView) itemView.findViewById(R.id.oliveMessage_shareItem_titleTextView);
            mDescriptionTextView = (TextView) itemView.findViewById(R.id.oliveMessage_shareItem_descriptionTextView);
            mTimeTextView = (TextView) itemView.findViewById(R.id.oliveMessage_shareItem_timeTextView);
            mSeparatorLine = itemView.findViewById(R.id.oliveMessage_shareItem_separatorLine);
            mFirstItemSpace = (Space) itemView.findViewById(R.id.oliveMessage_shareItem_firstLineSpace);
            mAcceptButton = (Button) itemView.findViewById(R.id.oliveMessage_shareItem_acceptButton);
            mAcceptAlreadyTextView = (TextView) itemView.findViewById(R.id.oliveMessage_shareItem_acceptTextView);
            mNoteTextView = (TextView) itemView.findViewById(R.id.oliveMessage_shareItem_noteTextView);
        }

        /**
         * Only state 0 uses the darker unread colors; every other state fades all four texts, the
         * note included.
         */
        private void updateViewState(int shareState) {
            if (shareState == 0) {
                mTitleTextView.setTextColor(CamApplication.Instance().getResources().getColor(R.color.color_333333));
                mDescriptionTextView.setTextColor(CamApplication.Instance().getResources().getColor(R.color.color_666666));
                mTimeTextView.setTextColor(CamApplication.Instance().getResources().getColor(R.color.color_666666));
                mNoteTextView.setTextColor(CamApplication.Instance().getResources().getColor(R.color.color_666666));
            }
            else {
                mTitleTextView.setTextColor(CamApplication.Instance().getResources().getColor(R.color.color_999999));
                mDescriptionTextView.setTextColor(CamApplication.Instance().getResources().getColor(R.color.color_B2B2B2));
                mTimeTextView.setTextColor(CamApplication.Instance().getResources().getColor(R.color.color_B2B2B2));
                mNoteTextView.setTextColor(CamApplication.Instance().getResources().getColor(R.color.color_B2B2B2));
                // 1: accepted, -2: accept failed
                if (shareState == 1) {
                    mAcceptAlreadyTextView.setText(R.string.message_olive_acceptAlready);
                }
                else if (shareState == -2) {
                    mAcceptAlreadyTextView.setText(R.string.message_olive_acceptFailed);
                }
                else {
                    mAcceptAlreadyTextView.setText("");
                }
            }
        }
    }

    /**
     * Holds the default layout's views; icon, title, description and time are reset on every bind.
     */
    public static class DefaultMessageItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTitleTextView;
        ImageView mIconImageView;
        TextView mDescriptionTextView;
        TextView mTimeTextView;
        View mSeparatorLine;
        Space mFirstItemSpace;

        public DefaultMessageItemViewHolder(View itemView) {
            super(itemView);
            mTitleTextView = (TextView) itemView.findViewById(R.id.oliveMessage_defaultItem_titleTextView);
            mIconImageView = (ImageView) itemView.findViewById(R.id.oliveMessage_defaultItem_picImageView);
            mDescriptionTextView = (TextView) itemView.findViewById(R.id.oliveMessage_defaultItem_descriptionTextView);
            mTimeTextView = (TextView) itemView.findViewById(R.id.oliveMessage_defaultItem_timeTextView);
            mSeparatorLine = itemView.findViewById(R.id.oliveMessage_defaultItem_separatorLine);
            mFirstItemSpace = (Space) itemView.findViewById(R.id.oliveMessage_defaultItem_firstLineSpace);
        }

        /**
         * Read rows use the lighter grays, unread rows the darker ones.
         */
        private void updateViewState(boolean isRead) {
            if (isRead) {
                mTitleTextView.setTextColor(CamApplication.Instance().getResources().getColor(R.color.color_999999));
                mDescriptionTextView.setTextColor(CamApplication.Instance().getResources().getColor(R.color.color_B2B2B2));
                mTimeTextView.setTextColor(CamApplication.Instance().getResources().getColor(R.color.color_B2B2B2));
            }
            else {
                mTitleTextView.setTextColor(CamApplication.Instance().getResources().getColor(R.color.color_333333));
                mDescriptionTextView.setTextColor(CamApplication.Instance().getResources().getColor(R.color.color_666666));
                mTimeTextView.setTextColor(CamApplication.Instance().getResources().getColor(R.color.color_666666));
            }
        }
    }

    /**
     * Uses the share layout's view ids, since reply rows inflate that layout.
     */
    public static class ReplyMessageItemViewHolder extends RecyclerView.ViewHolder {
        ImageView mIconImageView;
        TextView mTitleTextView;
        TextView mDescriptionTextView;
        TextView mTimeTextView;
        View mSeparatorLine;
        Space mFirstItemSpace;
        Button mAcceptButton;
        TextView mAcceptAlreadyTextView;

        public ReplyMessageItemViewHolder(View itemView) {
            super(itemView);
            mIconImageView = (ImageView) itemView.findViewById(R.id.oliveMessage_shareItem_picImageView);
            mTitleTextView = (TextView) itemView.findViewById(R.id.oliveMessage_shareItem_titleTextView);
            mDescriptionTextView = (TextView) itemView.findViewById(R.id.oliveMessage_shareItem_descriptionTextView);
            mTimeTextView = (TextView) itemView.findViewById(R.id.oliveMessage_shareItem_timeTextView);
            mSeparatorLine = itemView.findViewById(R.id.oliveMessage_shareItem_separatorLine);
            mFirstItemSpace = (Space) itemView.findViewById(R.id.oliveMessage_shareItem_firstLineSpace);
            mAcceptButton = (Button) itemView.findViewById(R.id.oliveMessage_shareItem_acceptButton);
            mAcceptAlreadyTextView = (TextView) itemView.findViewById(R.id.oliveMessage_shareItem_acceptTextView);
            // Replies never show the accept button, so it is hidden once here; the label starts
            // with empty text, and updateViewState only toggles its visibility.
            mAcceptButton.setVisibility(View.GONE);
            mAcceptAlreadyTextView.setText("");
        }

        private void updateViewState(boolean isRead) {
            if (!isRead) {
                mTitleTextView.setTextColor(CamApplication.Instance().getResources().getColor(R.color.color_333333));
                mDescriptionTextView.setTextColor(CamApplication.Instance().getResources().getColor(R.color.color_666666));
                mTimeTextView.setTextColor(CamApplication.Instance().getResources().getColor(R.color.color_666666));
                mAcceptAlreadyTextView.setVisibility(View.VISIBLE);
            }
            else {
                mTitleTextView.setTextColor(CamApplication.Instance().getResources().getColor(R.color.color_999999));
                mDescriptionTextView.setTextColor(CamApplication.Instance().getResources().getColor(R.color.color_B2B2B2));
                mTimeTextView.setTextColor(CamApplication.Instance().getResources().getColor(R.color.color_B2B2B2));
                mAcceptAlreadyTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Confirming removes the row at the position captured when the long-press listener was
     * installed; cancelling does nothing.
     */
    private void showDeleteMessageDialog(final int position) {
        NormalSelectDialog dialog = new NormalSelectDialog();
        dialog.setCancelId(R.string.cancel);
        dialog.setConfirmId(R.string.dialog_ok);
        String content = mContext.getString(R.string.message_deleteMessageTip);
        dialog.setNormalSelectDialog(null, content, new NormalSelectDialog.OnNormalSelectListener() {
            @Override
            public void OnNormalSelectConfirm() {
                removeItem(position);
            }

            @Override
            public void OnNormalSelectCancel() {
            }
        });
        // mContext must be a FragmentActivity here, or the cast throws ClassCastException.
        dialog.show((FragmentActivity) mContext, "OliveCamMessageAdapter");
    }

    /**
     * Removes the row from the list and the screen, then hands the removed entry to the delegate
     * in a one-element list, after the local removal has happened.
     */
    private void removeItem(int position)
    {
        OliveCamMessageAction.OliveCamMessageData.ResultEntity currentData = mDataArr.get(position);
        notifyItemRemoved(position);
        // Example: with 5 rows, removing position 1 leaves getItemCount() at 4, so the next call
        // rebinds 3 rows starting at 1, whose listeners then capture positions 1 to 3.
        mDataArr.remove(position);
        // Rebind the following items so their stored positions stay correct
       notifyItemRangeChanged(position, getItemCount() - position);

        ArrayList<OliveCamMessageAction.OliveCamMessageData.ResultEntity> dataListener = new ArrayList<>();
        dataListener.add(currentData);

        if (mDelegate != null) {
            mDelegate.deleteDataListener(dataListener);
        }
    }

    /**
     * Callbacks for row interactions; each receives the entry itself, and accept actions also get
     * the position so the owner can refresh that row through updateShareViewState.
     */
    public interface OliveCamMessageAdapterDelegate {
        void shareAcceptButtonClicked(OliveCamMessageAction.OliveCamMessageData.ResultEntity shareMessageData, int position);
        void requestShareButtonClicked(OliveCamMessageAction.OliveCamMessageData.ResultEntity shareMessageData, int position);
        void verifyAcceptButtonClicked(OliveCamMessageAction.OliveCamMessageData.ResultEntity shareMessageData, int position);
        void verifyReplfyItemClicked(OliveCamMessageAction.OliveCamMessageData.ResultEntity replyMessageData);
        void replyItemClicked(OliveCamMessageAction.OliveCamMessageData.ResultEntity replyMessageData, boolean isRequestReply);
        void defaultViewItemClicked(OliveCamMessageAction.OliveCamMessageData.ResultEntity replyMessageData, boolean isSetMarketingData);
        /**
         * Receives entries already removed from the adapter's list; each call from removeItem
         * passes exactly one entry.
         */
        void deleteDataListener(ArrayList<OliveCamMessageAction.OliveCamMessageData.ResultEntity> messageData);
    }
}
