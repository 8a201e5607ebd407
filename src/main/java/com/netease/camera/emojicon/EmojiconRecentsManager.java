/*
 * Keeps the recently used emojis in a process-wide singleton that is itself an ArrayList. The list
 * is loaded once from SharedPreferences on the first getInstance call and written back after every
 * push. It is stored as one string of emoji texts joined by "~". Only push is synchronized; the
 * inherited ArrayList methods on the instance are not.
 */
package com.netease.camera.emojicon;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.camera.emojicon.emoji.Emojicon;

import java.util.ArrayList;

/**
 * The emojis used last, newest first, kept in the preferences so they survive a restart.
 */
public class EmojiconRecentsManager extends ArrayList<Emojicon> {

    private static final String PREFERENCE_NAME = "emojicon";
    private static final String PREF_RECENTS = "recent_emojis";
    private static final String DELIMITER = "~";
    private static final int MAX_RECENTS = 40;

    private static EmojiconRecentsManager instance;

    private final Context mContext;

    private EmojiconRecentsManager(Context context) {
        // Holds the application context, so the singleton does not keep a caller's activity alive.
        mContext = context.getApplicationContext();
        loadRecents();
    }

    public static synchronized EmojiconRecentsManager getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiconRecentsManager(context);
        }
        return instance;
    }

    /**
     * Moves the emoji to the front (adding it if new), drops the oldest beyond the limit and saves.
     */
    public synchronized void push(Emojicon emojicon) {
        if (emojicon == null) {
            return;
        }
        // remove relies on Emojicon.equals, which compares emoji text, so a repeated use moves the
        // existing entry instead of duplicating it.
        remove(emojicon);
        add(0, emojicon);
        // With MAX_RECENTS at 40, pushing a 41st distinct emoji drops the entry at index 40, which
        // is the oldest.
        while (size() > MAX_RECENTS) {
            remove(size() - 1);
        }
        saveRecents();
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private void loadRecents() {
        String str = getPreferences().getString(PREF_RECENTS, "");
        if (str.length() == 0) {
            return;
        }
        // String.split drops trailing empty strings, and this loop skips the empty pieces that
        // adjacent delimiters produce.
        for (String emoji : str.split(DELIMITER)) {
            if (emoji.length() > 0) {
                add(new Emojicon(emoji));
            }
        }
    }

    private void saveRecents() {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < size(); i++) {
            if (i > 0) {
                str.append(DELIMITER);
            }
            str.append(get(i).getEmoji());
        }
        // apply writes in the background, so push returns before the preference file is updated.
        getPreferences().edit().putString(PREF_RECENTS, str.toString()).apply();
    }
}
