/*
 * Renders a 750x1334 share image in layers: the camera name in brackets at the top, the given
 * bitmap resized into a fixed frame, an optional poem with the current date and time as vertical
 * text columns, and a footer. The footer holds the app icon, a share string and the user's
 * nickname. translate() creates a new bitmap and runs the draw steps in order over one shared
 * Paint, so each step inherits the alignment, size and color that earlier steps left behind.
 */
package com.netease.camera.cameraRelated.publicCamera.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.util.Log;

import com.netease.camera.R;
import com.netease.camera.accountCenter.helper.NickNameProvider;
import com.netease.camera.cameraRelated.publicCamera.datainfo.PoetryData;
import com.netease.camera.global.application.CamApplication;

import de.greenrobot.event.EventBus;

public class PictureDecorator {

    /**
     * Replaced by its resized copy in drawPicture.
     */
    private Bitmap oldBitmap;
    private Bitmap newBitmap;
    private Canvas mCanvas;
    private Paint mPaint;
    private String mCamNameStr;
    private String poetry;
    /**
     * Computed by drawPoetry and reused by drawTime, so drawTime depends on drawPoetry having run
     * first in the same translate().
     */
    private int poetryAndTimeAndSpaceTotalWidth;
    private int timeTotalWidth;
    private int poetryTotalWidth;
    private final int mTotalWidth = 750;

    public PictureDecorator(Bitmap b, String s) {
        oldBitmap = b;
        mCamNameStr = s;
    }

    public Bitmap translate() {
        init();
        generateTemplete();
        return newBitmap;
    }

    private void init() {
        // Each call allocates a new bitmap, so bitmaps returned earlier are not drawn over again.
        newBitmap = Bitmap.createBitmap(mTotalWidth, 1334, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(newBitmap);
        mCanvas.drawColor(CamApplication.Instance().getResources().getColor(R.color.color_ebebeb));
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(2);
        mPaint.setTextSize(30);
        mPaint.setColor(CamApplication.Instance().getResources().getColor(R.color.color_333333));
    }

    private void generateTemplete() {
        poetry = PoetryData.getPoetry();
        drawHead();
        drawPicture();
        // The poem and time columns are drawn only when PoetryData returns non-empty text, and the
        // time columns are placed from the poem's width.
        if(!TextUtils.isEmpty(poetry)){
            drawPoetry();
            drawTime();
        }
        drawTail();
    }

    private void drawHead() {
        Rect s = new Rect(0, 70, mTotalWidth, 100);
        Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
        // Centers the text vertically in the 70..100 band. fontMetrics.top is negative, so
        // subtracting top and bottom and halving puts the middle of the glyph box at y 85.
        int baseline = (s.bottom + s.top - fontMetrics.bottom - fontMetrics.top) / 2;
        // CENTER alignment is never reset, so every later drawText, including the footer's, treats
        // x as the center of the text.
        mPaint.setTextAlign(Paint.Align.CENTER);

        String str = "「 " + mCamNameStr + " 」";
        mCanvas.drawText(str, s.centerX(), baseline, mPaint);
    }

    private void drawPicture() {
        // Scales to 672x378 and draws at x 39, leaving a 39 px margin on both sides of the
        // 750-wide canvas.
        oldBitmap = BitmapUtil.resize(oldBitmap, 672, 378);
        mCanvas.drawBitmap(oldBitmap, 39, 194, null);
    }

    private void drawPoetry() {
        setPoetryPaint();
        if (!TextUtils.isEmpty(poetry)) {
            // Each comma-separated sentence becomes one vertical column, 40 px wide.
            String[] sentencelist = poetry.split(",");
            poetryTotalWidth = sentencelist.length * 40;
            timeTotalWidth = 80;
            // Block width is the poem columns plus 80 for the two time columns plus a 48 gap. With
            // 3 sentences: 120 + 80 + 48 = 248.
            poetryAndTimeAndSpaceTotalWidth = poetryTotalWidth + timeTotalWidth + 48;
            // The first sentence goes in the rightmost poem column and later sentences step left.
            // With 3 sentences the left margin is (750 - 248) / 2 = 251, so the columns sit at
            // 331, 291 and 251.
            int startX = (mTotalWidth - poetryAndTimeAndSpaceTotalWidth) / 2 + (sentencelist.length - 1) * 40;
            for (int i = 0; i < sentencelist.length; i++) {
                drawTextVertical(sentencelist[i], startX - i * 40, 696);
            }
        }
    }

    private void setPoetryPaint(){
        mPaint.setStrokeWidth(1);
        mPaint.setTextSize(26);
        mPaint.setColor(CamApplication.Instance().getResources().getColor(R.color.colorBlack));
    }

    private void setTimePaint(){
        setPoetryPaint();
        mPaint.setColor(CamApplication.Instance().getResources().getColor(R.color.color_999999));
    }

    private void drawTime() {
        setTimePaint();
        // Each TimeUtil call reads the clock again.
        Log.d("time",TimeUtil.getCNTime()+TimeUtil.getCNDate());
        Log.d("time",TimeUtil.getTime());
        poetryAndTimeAndSpaceTotalWidth = poetryTotalWidth + timeTotalWidth + 48;
        // Mirrors the poem's margin from the right edge. In the 3-sentence example, 750 - 251 - 40
        // = 459, so the date column is at 459 and the time column at 419.
        int startX = mTotalWidth - (mTotalWidth - poetryAndTimeAndSpaceTotalWidth) / 2 - 40;
        drawTextVertical(TimeUtil.getCNDate(), startX, 696);
        drawTextVertical(TimeUtil.getCNTime(), startX - 40, 696);
    }

    private void drawTail() {
        Bitmap logo = BitmapFactory.decodeResource(CamApplication.Instance().getResources(), R.mipmap.ic_launcher);
        logo = ThumbnailUtils.extractThumbnail(logo, 30, 30);
        mCanvas.drawBitmap(logo, 39, 1255, null);

        // Size 24 keeps the last color set: the time color when a poem was drawn, otherwise the
        // header color.
        mPaint.setTextSize(24);
        String str = CamApplication.Instance().getResources().getString(R.string.screenshot_share);
        mCanvas.drawText(str, 229, 1280, mPaint);

        // Requires a sticky NickNameProvider event to have been posted on the default EventBus.
        String nickName = EventBus.getDefault().getStickyEvent(NickNameProvider.class).getNickName();
        Log.d("nickname", String.valueOf(nickName));
        if(nickName != null) {
            // Nicknames longer than 7 characters show their first 7 plus "...".
            if (nickName.length() > 7)
                nickName = nickName.substring(0, 7) + "...";
            str = "by:" + nickName;
            mCanvas.drawText(str, 640, 1280, mPaint);
        }
    }

    private void drawTextVertical(String text, float x, float y) {
        char[] arrayChar = text.toCharArray();
        float textSize = mPaint.getTextSize();
        // Each character sits one step below the previous one, stepping text size plus 10; at size
        // 26 the step is 36 px.
        float dis = textSize + 10;
        for (int i = 0; i < arrayChar.length; i++) {
            float h = y + dis * i;
            String t = text.substring(i, i + 1);
            mCanvas.drawText(t, x, h, mPaint);
        }
    }
}
