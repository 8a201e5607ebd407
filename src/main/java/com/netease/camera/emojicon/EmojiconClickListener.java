/*
 * Declares the callback through which a clicked emoji, with its context, is passed on.
 */
package com.netease.camera.emojicon;

import android.content.Context;

import com.netease.camera.emojicon.emoji.Emojicon;

public interface EmojiconClickListener {
    public void onEmojiconClicked(Context context, Emojicon emojicon);
}
