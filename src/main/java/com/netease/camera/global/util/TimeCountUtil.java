/*
 * Adapts the platform countdown timer to a listener, forwarding each tick and the final finish to
 * the listener given at construction; a null listener makes both silent. The inherited start()
 * begins the countdown.
 */
package com.netease.camera.global.util;

import android.os.CountDownTimer;

/**
 * 倒计时（如验证码重发），每一跳和结束时回调监听者
 */
public class TimeCountUtil extends CountDownTimer {
    private CountDownListener mListener;

    public interface CountDownListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    public TimeCountUtil(long millisInFuture, long countDownInterval, CountDownListener listener) {
        super(millisInFuture, countDownInterval);
        mListener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (mListener != null) {
            mListener.onTick(millisUntilFinished);
        }
    }

    @Override
    public void onFinish() {
        if (mListener != null) {
            mListener.onFinish();
        }
    }
}
