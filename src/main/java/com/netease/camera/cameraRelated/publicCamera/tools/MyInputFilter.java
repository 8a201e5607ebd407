/*
 * Limits an editable text to mMax characters by trimming or rejecting each insertion. It posts a
 * PubCamShowYellowToastEvent on the default EventBus only when an insertion is rejected outright.
 */
package com.netease.camera.cameraRelated.publicCamera.tools;

import android.text.InputFilter;
import android.text.Spanned;

import com.netease.camera.R;
import com.netease.camera.cameraRelated.publicCamera.event.PubCamShowYellowToastEvent;
import com.netease.camera.global.application.CamApplication;

import de.greenrobot.event.EventBus;

public class MyInputFilter implements InputFilter{
    private final int mMax;
    public MyInputFilter(int max){
        mMax = max;
    }
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Room left after the edit: max minus the length of the text outside the replaced range
        // dstart..dend. With max 50, 48 characters present and nothing selected, keep is 2.
        int keep = mMax - (dest.length() - (dend - dstart));
        if (keep <= 0) {
            EventBus.getDefault().post(new PubCamShowYellowToastEvent(CamApplication.Instance().getString(R.string.publiccamera_comment_most_50words_tip)));
            return "";
        } else if (keep >= end - start){
            return null; // keep original
        } else {
            // keep becomes an end index into source. Pasting 5 characters at 48 of 50 returns the
            // first 2, and truncation posts no toast.
            keep += start;
            // Drops a trailing high surrogate so that a surrogate pair is never split. If that
            // leaves nothing to insert, the insertion is rejected with the toast.
            if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                --keep;
                if (keep == start) {
                    EventBus.getDefault().post(new PubCamShowYellowToastEvent(CamApplication.Instance().getString(R.string.publiccamera_comment_most_50words_tip)));
                    return "";
                }
            }
            return source.subSequence(start, keep);
        }
    }

    public int getMax() {
        return mMax;
    }
}
