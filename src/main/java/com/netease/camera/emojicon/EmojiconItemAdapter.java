/*
 * Fills each cell of an emoji grid from a list or an array of Emojicon items, giving every cell a
 * fixed square size of 44 dp. Inflated cells are reused through a ViewHolder kept in the view's
 * tag, so getView only inflates when no recycled view is passed in. An item whose emoji text
 * equals the marker "QgDelBtnFakeEmoji" is drawn as a delete image instead of text. The
 * useSystemDefault flag is copied to each text view once, when that view is first created.
 */
package com.netease.camera.emojicon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.netease.camera.R;
import com.netease.camera.emojicon.emoji.Emojicon;
import com.netease.camera.global.util.DeviceUtil;

import java.util.List;

class EmojiconItemAdapter extends ArrayAdapter<Emojicon> {
    /**
     * Caches the two child views of a cell so recycled cells skip findViewById.
     */
    static class ViewHolder {
        EmojiconTextView emojiText;

        ImageView deleteImage;
    }


    private boolean useSystemDefault = false;
    private final int itemWidth;
    private final int itemHeight;

    public EmojiconItemAdapter(Context context, List<Emojicon> data, boolean useSystemDefault) {
        super(context, R.layout.emojicon_item, data);
        itemWidth = DeviceUtil.dip2px(44);
        itemHeight = DeviceUtil.dip2px(44);

        this.useSystemDefault =useSystemDefault;
    }

    public EmojiconItemAdapter(Context context, Emojicon[] data, boolean useSystemDefault) {
        super(context, R.layout.emojicon_item, data);
        itemWidth = DeviceUtil.dip2px(44);
        itemHeight = DeviceUtil.dip2px(44);

        this.useSystemDefault = useSystemDefault;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled convertView already carries its holder in the tag, so only new views are set
        // up here.
        if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.emojicon_item, null);

                // Both sizes come from dip2px(44), so every cell is square whatever the layout
                // file declares.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(itemWidth, itemHeight);
                convertView.setLayoutParams(layoutParams);

                holder = new ViewHolder();
                holder.emojiText = (EmojiconTextView) convertView.findViewById(R.id.emojicon_icon);
                holder.deleteImage = (ImageView) convertView.findViewById(R.id.emojiicon_btn_iv);
                holder.emojiText.setUseSystemDefault(useSystemDefault);

                convertView.setTag(holder);
        }

        Emojicon item = getItem(position);
        // The marker item is the one EmojiconPaginator appends to each page. Both branches set
        // both visibilities, because a recycled view may last have shown the other kind of item.
        if (item.getEmoji().equals("QgDelBtnFakeEmoji")) {
            holder = (ViewHolder) convertView.getTag();
            holder.deleteImage.setVisibility(View.VISIBLE);
            holder.emojiText.setVisibility(View.GONE);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.deleteImage.setVisibility(View.GONE);
            holder.emojiText.setVisibility(View.VISIBLE);
            holder.emojiText.setText(item.getEmoji());
        }

        return convertView;
    }

}
