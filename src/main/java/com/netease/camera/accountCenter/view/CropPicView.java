/*
 * Lets the user pan and pinch-zoom a picture under a mask with a crop window, keeping the picture
 * over that window. Three children are stacked in order: a black background, the centered image
 * and the MaskView on top. onTouchEvent drags the image with one finger, zooms with two in fixed
 * steps of CHANGE_RANGE up to maxScale, and on release starts fling animations from the measured
 * velocity. All moves set the current bounds and lay the image out directly with layout(). The
 * original bounds keep the image's scale-1 position and act as zoom limits.
 */
package com.netease.camera.accountCenter.view;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.camera.global.view.MaskView;

public class CropPicView extends FrameLayout {

    private ImageView mImageView;
    private ImageView mBackgroundView;
    private MaskView mMaskView;

    /**
     * Each constructor sets this so the first touch captures the image bounds once, on top of the
     * capture in onSizeChanged.
     */
    private boolean mNeedInitSizeValues;

    private float oldDist = 0;

    /**
     * moveImageView ignores steps of 2 px or less on both axes; at least one axis must move by
     * more than this.
     */
    private int sensitivity = 2;
    /**
     * the point of last onTouch
     */
    private Point prePoint = new Point(0, 0);
    /**
     * 手指第一次touch的点
     */
    private Point mFirstPointerPoint = new Point(0, 0);
    /**
     * 当前的缩放比例
     */
    private double scale = 1;
    /**
     * 每次缩放的比例
     */
    private double CHANGE_RANGE = 0.2;
    /**
     * Where the image is laid out now; changeSize resets width and height to the original size
     * times scale.
     */
    private int currentLeft;
    private int currentRight;
    private int currentBottom;
    private int currentTop;
    private int currentWidth;
    private int currentHeight;
    /**
     * The image bounds at scale 1, captured by initSizeValues and used by changeSize as the limits
     * a zoomed image may not move inside of.
     */
    private int originalLeft;
    private int originalRight;
    private int originalBottom;
    private int originalTop;
    private int originalHeight;
    private int originalWidth;

    private ValueAnimator xFlipAnim;
    private ValueAnimator yFlipAnim;

    /**
     * Passed to computeCurrentVelocity as its units, so velocity comes out in pixels per 20 ms and
     * is then used directly as a per-frame offset.
     */
    private final int FLIP_SENSITIVITY = 20;
    private final int MOVE_SENSITIVITY = 10;
    private VelocityTracker mVelocityTracker = null;
    private int FLIP_ANIM_DURATION = 500;

    /**
     * Cleared when a second finger goes down, so the rest of that gesture neither drags nor
     * flings; ACTION_DOWN sets it again.
     */
    private boolean shouldMoveVideoView = true;

    /**
     * zoomOut undoes any step that would take scale past this value.
     */
    private float maxScale = 5;

    public CropPicView(Context context) {
        super(context);
        mNeedInitSizeValues = true;
        init(null, context);
    }

    public CropPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNeedInitSizeValues = true;
        init(attrs, context);
    }

    public CropPicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mNeedInitSizeValues = true;
        init(attrs, context);
    }

    private void init(AttributeSet attrs, Context context) {
        // Child order is drawing order, so the mask is drawn over the image and the background
        // under it.
        LayoutParams mParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mBackgroundView = new ImageView(context);
        mBackgroundView.setBackgroundColor(Color.BLACK);
        addView(mBackgroundView, mParams);

        mImageView = new ImageView(context);
        // WRAP_CONTENT with center gravity lets the size set by setImage decide the image's first
        // position.
        mParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mParams.gravity = Gravity.CENTER;
        addView(mImageView, mParams);

        mMaskView = new MaskView(context);
        mParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mMaskView, mParams);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both the original and current bounds are taken from the image view as it stands at this
        // moment.
        initSizeValues();
    }

    private void initSizeValues() {
        originalLeft = currentLeft = mImageView.getLeft();
        originalTop = currentTop = mImageView.getTop();
        originalRight = currentRight = mImageView.getRight();
        originalBottom = currentBottom = mImageView.getBottom();
        originalHeight = currentHeight = mImageView.getHeight();
        originalWidth = currentWidth = mImageView.getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mNeedInitSizeValues) {
            initSizeValues();
            mNeedInitSizeValues = false;
        }
        // ACTION_MASK strips the pointer index bits so that pointer down and up events match these
        // cases for any finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The tracker is reused across gestures; clear drops the previous gesture's
                // samples.
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                } else {
                    mVelocityTracker.clear();
                }
                mVelocityTracker.addMovement(event);
                // 记录的点的位置
                prePoint.x = (int) event.getX();
                prePoint.y = (int) event.getY();
                mFirstPointerPoint.x = prePoint.x;
                mFirstPointerPoint.y = prePoint.y;

                // A new touch stops any fling that is still running, so the finger takes over at
                // once.
                if (xFlipAnim != null) {
                    xFlipAnim.cancel();
                }
                if (yFlipAnim != null) {
                    yFlipAnim.cancel();
                }
                shouldMoveVideoView = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger sets the pinch baseline; a third finger does not reset
                // it.
                if (event.getPointerCount() == 2) {
                    // 计算前两个手指之间的距离
                    oldDist = (float) Math.sqrt((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1)) + (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1)));
                    shouldMoveVideoView = false;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_UP:
                mVelocityTracker.computeCurrentVelocity(FLIP_SENSITIVITY);
                // Only one-finger gestures fling; a gesture that was ever a pinch just stops.
                if (shouldMoveVideoView) {
                    startFlipAnimation((int) mVelocityTracker.getXVelocity(), (int) mVelocityTracker.getYVelocity());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mVelocityTracker != null) {
                    mVelocityTracker.clear();
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mVelocityTracker.addMovement(event);
                // Offsets are measured from prePoint, which these calls update, so each move event
                // gives only the change since the last one.
                int xOffset = getXOffset(event.getX());
                int yOffset = getYOffset(event.getY());

                // 只有一个手指touch，移动
                if (event.getPointerCount() == 1) {
                    if (shouldMoveVideoView) {
                        moveImageView(xOffset, yOffset);
                    }
                } else {
                    // 两个手指touch，计算两点距离，比上一次距离变小或变大，进行缩放
                    float newDist = (float) Math.sqrt((event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1)) + (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1)));
                    float x = (event.getX(0) + event.getX(1)) / 2;
                    float y = (event.getY(0) + event.getY(1)) / 2;
                    float offset = newDist - oldDist;
                    // A change over 2 px counts as one zoom step: fingers going from 100 to 104 px
                    // apart give offset 4, so zoomOut adds 0.2 to scale.
                    if (offset > 2) {
                        zoomOut(x, y);
                    } else if (offset < -2) {
                        zoomIn(x, y);
                    }
                    // The baseline moves on every event, even without a zoom, so a spread slower
                    // than 2 px per event never zooms.
                    oldDist = newDist;
                }
                break;
            case MotionEvent.ACTION_OUTSIDE:
            default:
                break;
        }
        return true;

    }

    /**
     * @return 返回和prePoint对应的offset
     */
    private int getXOffset(float to) {
        int offset;
        // Returns the movement since the last call and stores the new position, so each axis must
        // be read exactly once per event.
        offset = (int) to - prePoint.x;
        prePoint.x = (int) to;
        return offset;
    }

    /**
     * @return 返回和prePoint对应的offset
     */
    private int getYOffset(float to) {
        int offset;
        offset = (int) to - prePoint.y;
        prePoint.y = (int) to;
        return offset;
    }

    private void moveImageView(int xOffset, int yOffset) {
        if (xOffset > sensitivity || yOffset > sensitivity || xOffset < -sensitivity || yOffset < -sensitivity) {
            currentLeft = currentLeft + xOffset;
            currentTop = currentTop + yOffset;
            currentRight += xOffset;
            currentBottom += yOffset;
            // Each edge is pulled back so the image still covers the mask's blank window: with
            // blank left 100, an image left of 90 dragged by 20 would reach 110, so it is set to
            // 100 and right becomes 100 plus the width.
            if (currentLeft > mMaskView.getBlankViewLeft()) {
                currentLeft = mMaskView.getBlankViewLeft();
                currentRight = currentLeft + currentWidth;
            }
            if (currentTop > mMaskView.getBlankViewTop()) {
                currentTop = mMaskView.getBlankViewTop();
                currentBottom = currentTop + currentHeight;
            }
            if (currentRight < mMaskView.getBlankViewRight()) {
                currentRight = mMaskView.getBlankViewRight();
                currentLeft = currentRight - currentWidth;
            }
            if (currentBottom < mMaskView.getBlankViewBottom()) {
                currentBottom = mMaskView.getBlankViewBottom();
                currentTop = currentBottom - currentHeight;
            }
            mImageView.layout(currentLeft, currentTop, currentRight, currentBottom);
        }
    }

    @SuppressLint("NewApi")
    private void startFlipAnimation(int xV, int yV) {
        // The two animators are created on the first fling and reused after that.
        if (xFlipAnim == null && yFlipAnim == null) {
            DecelerateInterpolator interpolator = new DecelerateInterpolator();
            xFlipAnim = ValueAnimator.ofInt(xV, 0);
            xFlipAnim.setInterpolator(interpolator);
            xFlipAnim.setDuration(FLIP_ANIM_DURATION);
            yFlipAnim = ValueAnimator.ofInt(yV, 0);
            yFlipAnim.setInterpolator(interpolator);
            yFlipAnim.setDuration(FLIP_ANIM_DURATION);
            xFlipAnim.addUpdateListener(new AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each animated value is applied as a fresh offset, so the image keeps sliding
                    // by a shrinking step; once the value is 2 or less, moveImageView no longer
                    // moves it.
                    moveImageView((Integer) animation.getAnimatedValue(), 0);
                }
            });
            yFlipAnim.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    moveImageView(0, (Integer) animation.getAnimatedValue());
                }
            });

        }
        // A running fling is cancelled and restarted from the new release velocity down to 0.
        if (xFlipAnim.isRunning()) {
            xFlipAnim.cancel();
        }
        xFlipAnim.setIntValues(xV, 0);
        xFlipAnim.start();
        if (yFlipAnim.isRunning()) {
            yFlipAnim.cancel();
        }
        yFlipAnim.setIntValues(yV, 0);
        yFlipAnim.start();
    }

    /**
     * 根据当前的缩放比例以及缩放点的位置，重新计算该view的位置
     */
    public boolean changeSize(float x, float y) {
        /*
         * 按缩放点在当前宽度中所占的比例，把新增的宽度分配到左右两侧
         */
        float sx_cl = x - currentLeft;
        // The added width is split by where the pinch center lies: with left 0, width 200 and x
        // 50, al is 0.25; at scale 1.2 with original width 200, changeWidth is 40, so left moves
        // 10 px out and right 30 px out.
        float al = sx_cl / currentWidth;
        float ar = (1 - al);
        int changeWidth = (int) (originalWidth * scale) - currentWidth;
        currentLeft = (int) (currentLeft - changeWidth * al);
        currentRight = (int) (currentRight + changeWidth * ar);

        /*
         * 高度同理
         */
        float t = (y - currentTop) / currentHeight;
        float b = (1 - t);

        // The height is split the same way, by the center's position between top and bottom.
        int changeHeight = (int) (originalHeight * scale) - currentHeight;
        currentTop = (int) (currentTop - changeHeight * t);
        currentBottom = (int) (currentBottom + changeHeight * b);

        // A zoomed image may not move inside its scale-1 bounds; when an edge is pinned, the
        // opposite edge is placed from the new size, current plus change.
        if (currentLeft > originalLeft) {
            currentLeft = originalLeft;
            currentRight = currentLeft + currentWidth + changeWidth;
        }
        if (currentTop > originalTop) {
            currentTop = originalTop;
            currentBottom = currentTop + currentHeight + changeHeight;
        }
        if (currentRight < originalRight) {
            currentRight = originalRight;
            currentLeft = currentRight - currentWidth - changeWidth;
        }
        if (currentBottom < originalBottom) {
            currentBottom = originalBottom;
            currentTop = currentBottom - currentHeight - changeHeight;
        }
        mImageView.layout(currentLeft, currentTop, currentRight, currentBottom);
        // The size fields are updated only after layout, because the clamps above still need the
        // old size.
        currentHeight = (int) (originalHeight * scale);
        currentWidth = (int) (originalWidth * scale);

        return true;
    }

    /**
     * 放大
     */
    private void zoomOut(float x, float y) {

        // The step is applied first and undone when it would pass maxScale, so scale never goes
        // over it.
        scale += CHANGE_RANGE;
        if (scale <= maxScale) {
            changeSize(x, y);
        } else {
            scale -= CHANGE_RANGE;
        }
        return;
    }

    /**
     * 缩小
     */
    @SuppressLint("NewApi")
    private void zoomIn(float x, float y) {
        {
            // Shrinking stops at 1. A step that lands within 0.0005 of 1 snaps to exactly 1, which
            // absorbs floating-point drift from repeated 0.2 steps. A step that would go below 1
            // is undone, and at exactly 1 nothing happens.
            if (scale != 1) {
                scale -= CHANGE_RANGE;
                double offset = Math.abs(scale - 1);
                if (offset < 0.0005) {
                    scale = 1;
                    changeSize(x, y);
                    return;
                } else if (scale > 1) {
                    changeSize(x, y);
                    return;
                } else if (scale < 1) {
                    scale += CHANGE_RANGE;
                    return;
                }
            }
            return;
        }
    }

    /**
     * @param bitmap the bitmap for the imageview
     */
    public void setImage(Bitmap bitmap) {
        // Scales the bitmap so that one side matches the blank window and the other keeps the
        // aspect ratio. For example, a 400x200 bitmap with a 300x300 window gives rate 2 and a
        // 600x300 image.
        if (mImageView == null || bitmap == null) {
            return;
        }
        ViewGroup.LayoutParams params = mImageView.getLayoutParams();
        Bitmap scaledBitmap;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            float rate = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (mMaskView.getBlankViewWidth() * rate), mMaskView.getBlankViewHeight(), true);
            params.width = (int) (mMaskView.getBlankViewWidth() * rate);
            params.height = mMaskView.getBlankViewHeight();
        } else {
            float rate = (float) bitmap.getHeight() / (float) bitmap.getWidth();
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, mMaskView.getBlankViewWidth(), (int) (mMaskView.getBlankViewHeight() * rate), true);
            params.width = mMaskView.getBlankViewWidth();
            params.height = (int) (mMaskView.getBlankViewHeight() * rate);
        }
        mImageView.setImageBitmap(scaledBitmap);
        // The layout params match the scaled bitmap, so the centered image view wraps it exactly.
        mImageView.setLayoutParams(params);
    }

    /**
     * These getters pass on the mask window's bounds, which describe the crop area on screen.
     */
    public int getBlankViewLeft() {
        return mMaskView.getBlankViewLeft();
    }

    public int getBlankViewRight() {
        return mMaskView.getBlankViewRight();
    }

    public int getBlankViewTop() {
        return mMaskView.getBlankViewTop();
    }

    public int getBlankViewBottom() {
        return mMaskView.getBlankViewBottom();
    }

    public int getBorderWidth() {
        return mMaskView.getBorderWidth();
    }

    /**
     * A mutable pair, so prePoint and mFirstPointerPoint are updated in place on each event
     * instead of being replaced.
     */
    private static class Point {
        int x;
        int y;

        Point(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

}
