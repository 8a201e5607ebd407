package com.netease.camera.cameraRelated.baseCamera.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * <br> ClassName:   AnimTextView
 * <br> Description: 一行行文字依次出现的动画效果View
 */
public class AnimTextView extends View {

    private int width;
    private int height;
    /**
     * Bound to the looper of the thread that constructs the view; every delayed step is posted
     * here so onDetachedFromWindow can drop them all at once.
     */
    private final Handler handler = new Handler();

    private Paint textPaint;
    /**
     * One AnimText and one entry animator are built per entry at first layout, so a replacement
     * array must be set before then and must not grow afterwards.
     */
    private String[] title = {"title1...", "title2...", "title3...", "title3..."};
    private List<AnimText> animTextList;//动画文字集合
    /**
     * Holds the entry animators only, in the same order as title; the fade-out animators are
     * created on the fly and are not kept.
     */
    private List<ValueAnimator> valueAnimatorList;

    public AnimTextView(Context context) {
        this(context, null);
    }

    public AnimTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must be set before anything draws, because onDraw uses it to look up the display
        // density.
        this.context = context;
        init();
    }

    private void init() {

        textPaint = new Paint();
        textPaint.setAntiAlias(true);//消除锯齿
        textPaint.setStyle(Paint.Style.FILL);//绘制实心

    }

    Context context;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //设置文字大小
        textPaint.setTextSize(16 * getDensity(context));

        //绘制文字，水平方向居中
        for (int i = 0; i < title.length; i++) {
            // Builds an #AARRGGBB colour from the line's two-digit alpha and white; for example,
            // alpha "7f" gives "#7fFFFFFF", roughly half-transparent white.
            textPaint.setColor(Color.parseColor("#" + animTextList.get(i).getAlphaPrecent() + "FFFFFF"));
            // Half the canvas width minus half the text width centres the line; with a 400 px
            // canvas and 120 px of text, x is 140.
            int x = (int) (canvas.getWidth() / 2 - textPaint.measureText(title[i]) / 2);
            // The animated value is used as the text baseline, so at getHeight() the glyphs sit
            // just above the bottom edge.
            int y = animTextList.get(i).getChangeheight();
            // Lines that have not started yet, and lines that have finished fading, are skipped.
            if (animTextList.get(i).isShow()) {
                canvas.drawText(title[i], x, y, textPaint);

            }
        }
    }


    boolean isInit = false;

    @Override
    protected void onLayout(boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Guards the setup so that later layout passes do not rebuild the lists or restart the
        // chain; the height read here is therefore fixed for the life of the view.
        if (!isInit) {
            //初始化AnimText集合
            animTextList = new ArrayList<AnimText>();
            for (int i = 0; i < title.length; i++) {
                AnimText animText = new AnimText();
                // Starts the baseline at the bottom edge, which is where the entry animator
                // begins.
                animText.setChangeheight(getHeight());//初始时文字显示在底部
                if (i == 0) {
                    animText.setIsShow(true);//首行立即显示
                } else {
                    animText.setIsShow(false);//其他行隐藏
                }
                animTextList.add(animText);
            }

            valueAnimatorList = new ArrayList<>();
            // Must run after animTextList exists and getHeight() is known, because each animator
            // captures the current height and its listeners index into the list.
            initAnim();
            isInit = true;

            //开始执行
            valueAnimatorList.get(0).start();//首先执行第一行的
            if (title.length > 1) {
                doItemAnim(1);//再执行第二行的
            }
        }
    }

    private void initAnim() {

        for (int i = 0; i < title.length; i++) {
            final int finalI = i;
            // Entry moves the baseline from the bottom to the middle; in a 200 px tall view it
            // runs from 200 to 100 over 250 ms.
            final ValueAnimator valueAnimator = ValueAnimator.ofInt(getHeight(), getHeight() / 2);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    animTextList.get(finalI).setChangeheight((Integer) valueAnimator.getAnimatedValue());
                    invalidate();
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The last line has no follow-up step, so it stays at mid-height and fully
                    // opaque.
                    if (finalI != title.length - 1) {
                        // Keeps the line at the middle for 1200 ms before its exit begins.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final ValueAnimator valueAnimator1 = ValueAnimator.ofInt(getHeight() / 2, 0);//此属性动画负责向上移出
                                //不断更新文字高度和透明度
                                valueAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator valueAnimator1) {
                                        animTextList.get(finalI).setChangeheight((Integer) valueAnimator1.getAnimatedValue());
                                        // Scales the baseline to an alpha that falls from 255 at
                                        // the middle to 0 at the top; with a half-height of 100
                                        // and a value of 50 this gives 127, which is hex "7f".
                                        // Math.max keeps the divisor at 1 or more when the view is
                                        // under 2 px tall.
                                        int alphaTmp = (Integer) valueAnimator1.getAnimatedValue() * 255 / Math.max(1, getHeight() / 2);
                                        // Values up to 25 become "00". This also keeps every alpha
                                        // at two hex digits, since toHexString of 0 to 15 would
                                        // give one digit and break the colour string.
                                        if (alphaTmp <= 25) {
                                            animTextList.get(finalI).setAlphaPrecent("00");
                                        } else {
                                            animTextList.get(finalI).setAlphaPrecent(Integer.toHexString(alphaTmp));
                                        }


                                        invalidate();
                                    }
                                });
                                valueAnimator1.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        // Hides the line once it reaches the top, so onDraw stops
                                        // drawing it while it is fully transparent.
                                        animTextList.get(finalI).setIsShow(false);
                                    }


                                });
                                valueAnimator1.setDuration(250);
                                valueAnimator1.start();

                            }
                        }, 1200);
                    }
                }
            });
            // Entry and exit both take 250 ms, and the 1450 ms step in doItemAnim depends on this
            // plus the 1200 ms hold.
            valueAnimator.setDuration(250);
            valueAnimatorList.add(valueAnimator);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops every pending hold and every pending next-line post.
        handler.removeCallbacksAndMessages(null);
        //离开页面时停止动画
        if (valueAnimatorList != null && valueAnimatorList.size() > 0) {
            for (ValueAnimator valueAnimator : valueAnimatorList) {
                valueAnimator.cancel();
            }
        }
    }

    public void doAnim() {
    }

    private void doItemAnim(final int index) {
        //延时执行这一行的动画
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The line becomes visible only now, so it is not drawn sitting at the bottom
                // while it waits.
                animTextList.get(index).setIsShow(true);
                valueAnimatorList.get(index).start();

                if (index < title.length - 1) {
                    doItemAnim(index + 1);
                }
            }
        }, 1450);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int measuredWidth;
        if (widthMode == MeasureSpec.EXACTLY) {
            //精确值模式 10dp/match_parent
            measuredWidth = widthSize;
        } else {
            //wrap_content   至多模式
            //最终加上左右的padding值
            measuredWidth = width + getPaddingLeft() + getPaddingRight();
            // The private width field is never assigned in this class, so wrap_content gives only
            // the horizontal padding, capped at the parent's limit.
            if (widthMode == MeasureSpec.AT_MOST) {
                measuredWidth = Math.min(measuredWidth, widthSize);
            }
        }

        // Height follows the same rule as width; under UNSPECIFIED the desired height, just the
        // vertical padding, is used as it is.
        if (heightMode != MeasureSpec.EXACTLY) {
            //最终加上上下的padding值
            int desireHeight = height + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                heightSize = Math.min(desireHeight, heightSize);
            } else {
                heightSize = desireHeight;
            }
        }
        setMeasuredDimension(measuredWidth, heightSize);

        System.out.println("---onMeasure");
    }

    /**
     * Holds per-line animation state that the animator listeners write and onDraw reads.
     */
    public static class AnimText {
        /**
         * The line's current text baseline y, in pixels.
         */
        int changeheight;
        boolean isShow;
        /**
         * Two hex digits used as the alpha of the line's colour; it starts at "FF", fully opaque.
         */
        String alphaPrecent = "FF";

        public AnimText() {
        }

        public String getAlphaPrecent() {
            return alphaPrecent;
        }

        public void setAlphaPrecent(String alphaPrecent) {
            this.alphaPrecent = alphaPrecent;
        }

        public int getChangeheight() {
            return changeheight;
        }

        public void setChangeheight(int changeheight) {
            this.changeheight = changeheight;
        }

        public boolean isShow() {
            return isShow;
        }

        public void setIsShow(boolean show) {
            isShow = show;
        }
    }

    /**
     * Animation setup uses the new array only if it is set before the first layout; after that,
     * onDraw still loops over the new array but indexes the old state list with it.
     */
    public void setTitle(String[] title) {
        this.title = title;
    }

    /**
     * 计算像素密度
     */
    private static float getDensity(Context mContext) {
        // Density is the display's dp-to-px scale, for example 2.0 at 320 dpi, so the 16 dp text
        // in onDraw becomes 32 px.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }
}
