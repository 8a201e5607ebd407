package com.netease.camera.emojicon.emoji;

import java.io.Serializable;

/**
 * One emoji: the text it inserts. Serializable so pages of emojis can travel in fragment
 * arguments.
 */
public class Emojicon implements Serializable {
    private static final long serialVersionUID = 1L;

    private String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    /**
     * The emoji of a Unicode code point, e.g. 0x1F604.
     */
    public static Emojicon fromCodePoint(int codePoint) {
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    public String getEmoji() {
        return emoji;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Emojicon && emoji.equals(((Emojicon) o).emoji);
    }

    @Override
    public int hashCode() {
        return emoji.hashCode();
    }
}
