package com.netease.camera.shareCamera.activity.yixinContacts.indexableScroller.util;

/**
 * Matching used by the A-Z index: true when keyword appears in value as one run of characters,
 * e.g. "A" matches "A" and "BA", while "AB" does not match "ACB".
 */
public class StringMatcher {

    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null) {
            return false;
        }
        if (keyword.length() > value.length()) {
            return false;
        }

        int i = 0; // index in value
        int j = 0; // index in keyword
        do {
            if (keyword.charAt(j) == value.charAt(i)) {
                i++;
                j++;
            } else if (j > 0) {
                i = i - j + 1;
                j = 0;
            } else {
                i++;
            }
        } while (i < value.length() && j < keyword.length());

        return j == keyword.length();
    }
}
