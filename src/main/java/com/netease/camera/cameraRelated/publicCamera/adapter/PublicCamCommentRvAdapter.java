/*
 * Binds a camera's public comment list to a RecyclerView, choosing a plain-text row or a picture
 * row for each comment from its message type. Every row shows a coloured, shortened user name and
 * a relative time. Text rows turn links into in-app jumps, and picture rows load a thumbnail.
 * Tapping a thumbnail gathers every picture comment in the list, orders them newest first and
 * opens CommentPicturePageFragment at the tapped image. The two screenShot lists are adapter
 * fields reused by each such tap.
 */
package com.netease.camera.cameraRelated.publicCamera.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.camera.R;
import com.netease.camera.cameraRelated.publicCamera.activity.PublicCameraActivity;
import com.netease.camera.cameraRelated.publicCamera.datainfo.PublicCommentData;
import com.netease.camera.cameraRelated.publicCamera.fragment.CommentPicturePageFragment;
import com.netease.camera.cameraRelated.publicCamera.fragment.PublicCamCommentFragment;
import com.netease.camera.emojicon.EmojiconTextView;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.http.glide.GlideManager;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.manager.OliveUrlUtils;
import com.netease.camera.global.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PublicCamCommentRvAdapter extends RecyclerView.Adapter<PublicCamCommentRvAdapter.CommentViewHolder> {
    public static final int VIEW_TYPE_TEXT_COMMENT      = 1;    //代表纯文本评论
    public static final int VIEW_TYPE_PICTURE_COMMENT   = 2;    //代表图文评论

    private static final int USERNAME_MAX_SHOW_LENGTH = 20;
    /**
     * Size passed to GlideManager.getDensityCommentUrl when building the thumbnail URL for a
     * picture comment.
     */
    private static final int PICTURE_COMMENT_SHOW_WIDTH = 300;
    private static final int PICTURE_COMMENT_SHOW_HEIGHT = 150;

    private LayoutInflater mLayoutInflater;
    private PublicCameraActivity mContext;

    /**
     * Held by reference and read on every bind and every thumbnail tap, so edits by the owner need
     * a notify call.
     */
    private List<PublicCommentData.ResultEntity > commentDataList;

    public PublicCamCommentRvAdapter(LayoutInflater layoutInflater, List<PublicCommentData.ResultEntity > dataList, PublicCameraActivity context){
        mLayoutInflater = layoutInflater;
        commentDataList = dataList;
        mContext = context;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView;
        CommentViewHolder holder = null;
        // getItemViewType only returns the two codes below, so a holder is always created here.
        switch (viewType){

            case VIEW_TYPE_TEXT_COMMENT:
                mView = mLayoutInflater.inflate(R.layout.item_pucliccamera_comment_text, parent, false);
                holder = new TextComnentViewHolder(mView);
                break;

            case VIEW_TYPE_PICTURE_COMMENT:
                mView = mLayoutInflater.inflate(R.layout.item_pucliccamera_comment_picture, parent, false);
                holder = new PictureComnentViewHolder(mView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        //如果是当前用户或摄像头主人的评论，就设置一个特殊颜色
        String ownerId = commentDataList.get(position).getOwnerId();
        // A null owner id gets grey first, so the equals calls below never run on null. A match
        // with the signed-in user's id or the camera owner's id wins over the default dark colour.
        if (ownerId == null) {
            holder.usernameTextView.setTextColor(mContext.getResources().getColor(R.color.color_B0B0B0));
        } else if (ownerId.equals(GlobalSessionManager.getInstance().getYiXinId()) || ownerId.equals(mContext.getCameraOwnerId())) {
            holder.usernameTextView.setTextColor(mContext.getResources().getColor(R.color.colorOliveGreen));//判断是否是主播发送的
        } else {
            holder.usernameTextView.setTextColor(mContext.getResources().getColor(R.color.color_363636));
        }
        //最多显示20个字符
        String originUsername = commentDataList.get(position).getUserName();
        String usernameToShow =originUsername;
        if (originUsername != null ){
            // For example, a 25-character name shows its first 20 characters followed by "...", 23
            // in all. A name of exactly 20 is shown unchanged, and a null name is passed to
            // setText as is.
            if (originUsername.length() > USERNAME_MAX_SHOW_LENGTH){
                usernameToShow = originUsername.substring(0, USERNAME_MAX_SHOW_LENGTH) +"...";
            }
        }
        holder.usernameTextView.setText(usernameToShow);
        //评论的发布时间
        holder.timeTextView.setText(DateUtil.convertTimeToText(commentDataList.get(position).getCreateTime(), PublicCamCommentFragment.serverCurrentTime));

        // The holder's runtime class mirrors the view type chosen in getItemViewType, so this
        // check decides which content is bound.
        if (holder instanceof TextComnentViewHolder){
            //评论的内容
            ((TextComnentViewHolder)holder).commentTextView.setText(commentDataList.get(position).getChatContent());
            ((TextComnentViewHolder)holder).commentTextView.setMovementMethod(LinkMovementMethod.getInstance());
            //把链接替换为应用内跳转，出现异常时保留原文本
                try {
                    // Reads back the text just set; only a Spannable result is rewritten,
                    // otherwise the plain text stays.
                    CharSequence text = ((TextComnentViewHolder)holder).commentTextView.getText();
                    if (text instanceof Spannable) {
                        int end = text.length();
                        Spannable sp = (Spannable) ((TextComnentViewHolder)holder).commentTextView.getText();
                        URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                        // The copy keeps the characters, and clearSpans drops every span from it,
                        // not only URL spans. Span positions are then taken from the original
                        // Spannable sp.
                        SpannableStringBuilder style = new SpannableStringBuilder(text);
                        style.clearSpans();// should clear old spans
                        for (URLSpan url : urls) {
                            // Each URLSpan is replaced over the same range by a MyURLSpan, so a
                            // tap goes to OliveUrlUtils.handleUrlJump rather than URLSpan's own
                            // handling.
                            MyURLSpan myURLSpan = new MyURLSpan(url.getURL(),mContext);
                            style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        ((TextComnentViewHolder)holder).commentTextView.setText(style);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }else if (holder instanceof PictureComnentViewHolder){
            //评论的内容
            final String oriString = commentDataList.get(position).getChatContent();
            // The original string is kept for the indexOf lookup at tap time, while the derived
            // URL is used only for the thumbnail.
            final String densityCommentUrl = GlideManager.getInstance(mContext).getDensityCommentUrl(oriString, PICTURE_COMMENT_SHOW_WIDTH, PICTURE_COMMENT_SHOW_HEIGHT);

            // dontAnimate turns off Glide's transition; the same default drawable serves as both
            // placeholder and error image.
            Glide.with(mContext)
                    .load(densityCommentUrl)
                    .fitCenter()
                    .dontAnimate()
                    .placeholder(R.drawable.bg_live_camera_default)
                    .error(R.drawable.bg_live_camera_default)
                    .into(((PictureComnentViewHolder)holder).pictureImageView);
            ((PictureComnentViewHolder)holder).pictureImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both lists are adapter fields, cleared here so each tap rebuilds them from
                    // the current commentDataList.
                    screenShotCommentDataList.clear();
                    screenShotStringList.clear();
                    //筛选list
                    for (PublicCommentData.ResultEntity resultEntity : commentDataList){
                        // The null check comes first because getMessageType returns a boxed value
                        // that would fail on unboxing.
                        if (resultEntity.getMessageType() != null){
                            if (resultEntity.getMessageType() == 1){
                                screenShotCommentDataList.add(resultEntity);
                            }
                        }
                    }
                    //按创建时间倒序排序
                    Collections.sort(screenShotCommentDataList, new Comparator<PublicCommentData.ResultEntity>() {
                        @Override
                        public int compare(PublicCommentData.ResultEntity lhs, PublicCommentData.ResultEntity rhs) {
                            // A larger createTime sorts first: with lhs 200 and rhs 100, diff is
                            // 100 and -1 puts lhs ahead. Only the sign of the long difference is
                            // returned, so no narrowing cast to int is involved.
                            long diff = lhs.getCreateTime() - rhs.getCreateTime();
                            return (diff == 0 ? 0 : (diff > 0 ? -1 : 1));
                        }
                    });
                    //提取url String到一条List
                    for (PublicCommentData.ResultEntity commentData : screenShotCommentDataList){
                        screenShotStringList.add(commentData.getChatContent());
                    }
                    //取得对应图片在List的index
                    final int index = screenShotStringList.indexOf(oriString);
                    //摄像头名称
                    String camName = "";
                    // Any failure in the getter chain is swallowed and the title stays empty.
                    if (mContext.mCameraDetailData != null){
                        try {
                            camName = mContext.mCameraDetailData.getResult().getCameraDetail().getName();
                        } catch (Exception e) {}
                    }
                    //展示大图
                    CommentPicturePageFragment.newInstance(mContext, camName, screenShotStringList, index).show(mContext, "test");
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return commentDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        int viewTpye;
        if (commentDataList.get(position).getMessageType() == null) {
            //消息类型为null，作为纯文本评论
            viewTpye = VIEW_TYPE_TEXT_COMMENT;
        }else if (commentDataList.get(position).getMessageType().intValue() == 1){
            //消息类型为1，代表是图文评论
            //因为是图文评论，内容属性存储的是图片的url
            viewTpye = VIEW_TYPE_PICTURE_COMMENT;

        }else{
            //同样作为文本评论
            viewTpye = VIEW_TYPE_TEXT_COMMENT;
        }
        return viewTpye;
    }

    /**
     * Base holder for both row types. Both layouts must contain the include_head view holding the
     * username and time TextViews, or these chained lookups fail.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder{
        TextView usernameTextView;   //评论人的用户名
        TextView timeTextView;       //评论的发布时间

        public CommentViewHolder(View itemView) {
            super(itemView);
            usernameTextView = (TextView)itemView.findViewById(R.id.include_head).findViewById(R.id.publiccamera_comment_username_tv);
            timeTextView = (TextView)itemView.findViewById(R.id.include_head).findViewById(R.id.publiccamera_comment_publishtime_tv);
        }
    }

    class TextComnentViewHolder extends CommentViewHolder{
        EmojiconTextView commentTextView; //评论的内容

        public TextComnentViewHolder(View itemView) {
            super(itemView);
            commentTextView = (EmojiconTextView)itemView.findViewById(R.id.publiccamera_comment_textcomment_tv);
        }
    }

    class PictureComnentViewHolder extends CommentViewHolder{
        ImageView pictureImageView; //图文评论的图片

        public PictureComnentViewHolder(View itemView) {
            super(itemView);
            pictureImageView = (ImageView)itemView.findViewById(R.id.publiccamera_comment_picturecomment_tv);
        }
    }

    /**
     * Holds the URL and the activity so a click can hand both to OliveUrlUtils.handleUrlJump;
     * being static, it keeps no reference to the adapter.
     */
    private static class MyURLSpan extends ClickableSpan {
        private String mUrl;
        private BaseActivity mContext;
        MyURLSpan(String url,BaseActivity context) {
            mUrl = url;
            mContext = context;
        }
        @Override
        public void onClick(View widget) {
            OliveUrlUtils.handleUrlJump(mUrl,mContext);
        }
    }

    /**
     * Reused across thumbnail taps; screenShotStringList is the same list instance handed to
     * CommentPicturePageFragment.newInstance.
     */
    private List<PublicCommentData.ResultEntity> screenShotCommentDataList = new ArrayList<>();     //带有截图列表
    private List<String> screenShotStringList = new ArrayList<>();                                  //带有String url 列表
}
