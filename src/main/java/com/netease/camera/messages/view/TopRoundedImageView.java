package com.netease.camera.messages.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.netease.camera.global.application.CamApplication;

public class TopRoundedImageView extends ImageView {

    private boolean isPathValid = false;
    private Path path = new Path();
    private static float radius = 12f;

    public TopRoundedImageView(Context context) {
        super(context);
        init(context);
    }

    public TopRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Below API 18 clipPath is not supported on hardware-accelerated canvases, so this view draws
     * in software there.
     */
    private void init(Context context) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Built on first draw from the size at that moment and rebuilt after the size changes;
     * otherwise later draws reuse the cached path. Only the top corners are rounded, 12 each
     * times density: at density 3.0 that is 36 px.
     */
    private Path getRoundRectPath() {
        if (isPathValid) {
            return path;
        } else {
            path.reset();
            int width = getWidth();
            int height = getHeight();

            RectF rectF = new RectF(0,0,width,height);
            path = RoundedRect(rectF.left, rectF.top, rectF.right, rectF.bottom, radius*CamApplication.SCREEN_DENSITY, radius*CamApplication.SCREEN_DENSITY, true, true, false, false);
            isPathValid = true;
            return path;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        isPathValid = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip must come before super.onDraw so the image itself is cut to the rounded shape.
        canvas.clipPath(getRoundRectPath());
        super.onDraw(canvas);
    }

    /**
     * 创建可指定各角是否为圆角的矩形Path
     *
     * @param left
     * @param top
     * @param right
     * @param bottom
     * @param rx             x方向半径
     * @param ry             y方向半径
     * @param topleft        是否左上角圆角
     * @param topright       是否右上角圆角
     * @param bottomright    是否右下角圆角
     * @param bottomleft     是否左下角圆角
     * @return Path
     */
    public static Path RoundedRect(float left, float top, float right, float bottom, float rx, float ry, boolean topleft, boolean topright, boolean bottomright, boolean bottomleft) {
        // Negative radii become 0, and radii are capped at half the width or height so the
        // straight edges never get negative length: width 40 with rx 36 gives rx 20 and
        // widthMinusCorners 0.
        Path path = new Path();
        if (rx < 0) rx = 0;
        if (ry < 0) ry = 0;
        float width = right - left;
        float height = bottom - top;
        if (rx > width / 2) rx = width / 2;
        if (ry > height / 2) ry = height / 2;
        float widthMinusCorners = (width - (2 * rx));
        float heightMinusCorners = (height - (2 * ry));

        // Starts on the right edge ry below the top and goes along top, left, bottom, then right;
        // a square corner draws two lines through the corner point and ends where the curve would.
        path.moveTo(right, top + ry);
        // Rounded corners are quadratic curves with the control point at the corner, not circular
        // arcs.
        if (topright)
            path.rQuadTo(0, -ry, -rx, -ry);//top-right corner
        else {
            path.rLineTo(0, -ry);
            path.rLineTo(-rx, 0);
        }
        path.rLineTo(-widthMinusCorners, 0);
        if (topleft)
            path.rQuadTo(-rx, 0, -rx, ry); //top-left corner
        else {
            path.rLineTo(-rx, 0);
            path.rLineTo(0, ry);
        }
        path.rLineTo(0, heightMinusCorners);

        if (bottomleft)
            path.rQuadTo(0, ry, rx, ry);//bottom-left corner
        else {
            path.rLineTo(0, ry);
            path.rLineTo(rx, 0);
        }

        path.rLineTo(widthMinusCorners, 0);
        if (bottomright)
            path.rQuadTo(rx, 0, rx, -ry); //bottom-right corner
        else {
            path.rLineTo(rx, 0);
            path.rLineTo(0, -ry);
        }

        path.rLineTo(0, -heightMinusCorners);

        path.close();//Given close, last lineto can be removed.

        return path;
    }
}
