/*
 * Custom view that plays a one-pass caption sequence: each string in title rises from the bottom
 * edge to mid-height, and every one but the last then rises on to the top while fading out. On its
 * first layout the view builds one AnimText state and one rise animator per title, starts the
 * first and chains the rest with delayed posts. Animator updates write into the AnimText entries
 * and invalidate, and onDraw paints each visible entry centred horizontally at its current
 * baseline and alpha.
 */
package com.netease.camera.privacyCamera.view;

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

public class AnimTextView extends View {
    /**
     * 文字
     */
    private String[] title = {"title1...", "title2...", "title3...", "title3..."};

    /**
     * 画笔
     */
    private Paint textPaint;

    /**
     * Set by the first onLayout once the lists are built and the sequence is started; later layout
     * passes see it true and leave the running animation alone instead of rebuilding and
     * restarting it.
     */
    boolean isInit = false;
    /**
     * Kept for getDensity, which onDraw calls on every frame to scale the text size.
     */
    Context context;


    public AnimTextView(Context context) {
        this(context, null);
    }

    public AnimTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors funnel here, so the paint is created once whichever constructor
     * the inflater uses.
     */
    public AnimTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);//设置画笔样式为填充
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The text is 16 density-independent units, converted to pixels on every draw; at density
        // 2.0 that is 32 px.
        textPaint.setTextSize(16f * getDensity(context));
        for (int i = 0; i < title.length; i++) {
            // The colour is built as an 8-digit #AARRGGBB string: the entry's two hex alpha digits
            // followed by white, so "7f" gives half-transparent white. This reads animTextList, so
            // it relies on onLayout having run first.
            textPaint.setColor(Color.parseColor("#" + animTextList.get(i).getAlphaPrecent() + "FFFFFF"));
            // 计算文字宽度
            int textX = (int) (canvas.getWidth() / 2 - textPaint.measureText(title[i]) / 2);
            // The entry's animated value is the text baseline, going from getHeight() at the
            // bottom through getHeight()/2 to 0 at the top.
            int Y = animTextList.get(i).getChangeheight();
            // Entries not yet reached by the chain, or hidden after their fade, are not drawn.
            if (animTextList.get(i).isShow()) {
                canvas.drawText(title[i], textX, Y, textPaint);
            }
        }

    }


    /**
     * One rise animator per title, indexed like title; filled by initAnim and started by onLayout
     * and doItemAnim.
     */
    private List<ValueAnimator> valueAnimatorList;

    /**
     * Per-title drawing state written by the animators and read by onDraw; it is built once in
     * onLayout with title.length entries, and both are indexed by title position.
     */
    private List<AnimText> animTextList;


    /**
     * Mutable state of one caption: a two-digit hex alpha (default "FF", opaque), a baseline y,
     * and whether it is drawn.
     */
    public class AnimText {
        String alphaPrecent = "FF";
        int changeheight;
        boolean isShow;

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

        public void setIsShow(boolean isShow) {
            this.isShow = isShow;
        }
    }

    /**
     * Builds, without starting, one 250 ms animator per title that moves its baseline from full
     * height to half. The range is taken from getHeight() now, so this must run after layout has
     * sized the view. When one ends, every index but the last schedules, 1200 ms later, a second
     * 250 ms animator that carries the baseline from half height to 0, fades it, and then hides
     * the entry; the last title therefore stays at mid-height.
     */
    private void initAnim() {

        for (int i = 0; i < title.length; i++) {
            final ValueAnimator animator = ValueAnimator.ofInt(getHeight(), getHeight() / 2);
            final int index = i;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    animTextList.get(index).setChangeheight((int) animation.getAnimatedValue());

                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (index != title.length - 1) {
                        // The Handler is created on the thread running this end callback and posts
                        // back to that thread's Looper.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // getHeight() is read again here, when the fade starts, rather
                                // than captured in initAnim.
                                ValueAnimator va = ValueAnimator.ofInt(getHeight() / 2, 0);
                                //再写一个属性动画，让文字继续上移并淡出
                                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        animTextList.get(index).setChangeheight((int) animation.getAnimatedValue());
                                        // Opacity scales with the distance left to the top. With
                                        // height 200 and value 50, 50 * 255 / 100 = 127, which is
                                        // hex "7f". A height under 2 uses a divisor of 1.
                                        int alpha =
                                                (int) animation.getAnimatedValue() * 255
                                                        / Math.max(1, getHeight() / 2);
                                        // Alpha values of 25 or less snap to fully transparent.
                                        // Since 26 is hex "1a", every value that reaches
                                        // toHexString yields two digits, which the #AARRGGBB
                                        // string in onDraw needs.
                                        if (alpha <= 25) {
                                            animTextList.get(index).setAlphaPrecent("00");
                                        } else {
                                            animTextList.get(index)
                                                    .setAlphaPrecent(Integer.toHexString(alpha));
                                        }

                                        invalidate();
                                    }
                                });
                                va.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        // Once hidden, onDraw skips this entry, and nothing in
                                        // this view shows it again.
                                        animTextList.get(index).setIsShow(false);
                                    }
                                });
                                va.setDuration(250);
                                va.start();
                            }
                        }, 1200);

                    }
                }
            });
            animator.setDuration(250);
            valueAnimatorList.add(animator);
        }
    }

    public void doAnim() {
    }

    /**
     * Reveals and starts caption index 1450 ms after being called, then schedules the next one the
     * same way, so caption i begins at i × 1450 ms. 1450 is the 250 ms rise plus the 1200 ms
     * pause, so each caption starts rising as the previous one begins its fade: caption 0 rises
     * over 0–250 ms and fades over 1450–1700 ms while caption 1 rises over 1450–1700 ms. The
     * recursion stops after the last index.
     */
    private void doItemAnim(final int index) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animTextList.get(index).setIsShow(true);
                valueAnimatorList.get(index).start();
                if (index < title.length - 1) {
                    doItemAnim(index + 1);
                }

            }
        }, 1450);
    }


    private int width;
    private int height;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 测量宽度
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int width = 0;
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            width = widthSpecSize;
        } else {
            width = this.width + getPaddingLeft() + getPaddingRight();
            // 如果是AT_MOST，取小值
            if (widthSpecMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSpecSize);
            }
        }
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int height = 0;
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            height = heightSpecSize;
        } else {
            height = this.height + getPaddingTop() + getPaddingBottom();
            // 如果是AT_MOST，取小值
            if (heightSpecMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSpecSize);
            }
        }
        // 保存测量宽度和测量高度
        setMeasuredDimension(width, height);
        System.out.println("---onMeasure");
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The one-time setup runs here because getHeight() is known by now: every entry starts at
        // the bottom edge and only caption 0 is visible. Then the animators are built, the first
        // one is started immediately, and the chain from index 1 is scheduled.
        if (!isInit) {
            animTextList = new ArrayList<>();

            for (int i = 0; i < title.length; i++) {
                AnimText at = new AnimText();
                at.setChangeheight(getHeight());
                if (i == 0) {
                    at.setIsShow(true);
                } else {
                    at.setIsShow(false);
                }
                animTextList.add(at);
            }

            valueAnimatorList = new ArrayList<>();
            initAnim();
            isInit = true;
            valueAnimatorList.get(0).start();
            doItemAnim(1);
        }
        System.out.println("---onLayout");
    }


    /**
     * Replaces the strings that are drawn. The per-title lists and animators are built from title
     * only at the first layout, so the title set before then decides how many captions animate.
     */
    public void setTitle(String[] title) {
        this.title = title;
    }

    /**
     * Looks up the default display's metrics on each call; density is the scale factor from dp to
     * px.
     */
    private static float getDensity(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.density;
    }
}
