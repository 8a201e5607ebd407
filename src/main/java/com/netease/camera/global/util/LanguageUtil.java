/*
 * Picks the UI language code; any stored value other than the two known codes, including none,
 * falls through to the system locale.
 */
package com.netease.camera.global.util;

import com.netease.camera.global.preference.CamPrefeHelper;

import java.util.Locale;

/**
 * 应用语言："zh" 或 "en"。用户在语言设置里选过的优先，否则按系统语言，中文以外都用英文。
 */
public class LanguageUtil {
    public static final String ZH = "zh";
    public static final String EN = "en";

    public static String getLanguage() {
        String language = CamPrefeHelper.getLanguage(AppContextUtil.getContext());
        if (ZH.equals(language) || EN.equals(language)) {
            return language;
        }
        // Example: a system language of "ja" gives "en".
        return ZH.equals(Locale.getDefault().getLanguage()) ? ZH : EN;
    }
}
