/*
 * Lets the user drag and resize a rectangle over the view and reports it as cell indices on a 22
 * by 15 grid. onMeasure derives the cell size and a minimum size of 5 by 3 cells, then updateArea
 * places areaRect from the stored cell range, or centres a minimum-size default when that range is
 * empty. onDraw dims everything outside areaRect, draws its dashed border and corner handles, and
 * rebuilds the corner hit squares, so those exist only after the first draw. onTouchEvent picks a
 * mode on press from those squares and then moves or resizes areaRect on each move, while
 * getAreaCooridate converts the current rectangle back to cells.
 */
package com.netease.camera.deviceSetting.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.netease.camera.R;
import com.netease.camera.deviceSetting.datainfo.AreaCooridateInfo;

/**
 * @描述：用于获取用户在框选区域的边线坐标
 */

public class AreaSelectView extends RelativeLayout {

    /**
     * Grid columns and rows; one cell is the view size divided by these, and getAreaCooridate
     * clamps its results to them.
     */
    private static final int H_COUNT = 22;
    private static final int V_COUNT = 15;

    /**
     * Minimum rectangle size in cells; resizing never goes below it, and the centred default
     * rectangle uses the same size.
     */
    private static final int DEFAULT_GRID_H_COUNT = 5;
    private static final int DEFAULT_GRID_V_COUNT = 3;

    /**
     * Values for handleMode, chosen on ACTION_DOWN and read on every ACTION_MOVE until the next
     * press.
     */
    private static final int UNSPECIAL_MODE = 0;
    private static final int DRAG_MODE = 1;
    private static final int CHANGE_LT_MODE = 2;
    private static final int CHANGE_LB_MODE = 3;
    private static final int CHANGE_RT_MODE = 4;
    private static final int CHANGE_RB_MODE = 5;

    int viewWidth;
    int viewHeight;
    /**
     * Pixel size of one cell, by integer division: a 1080 px wide view gives 1080 / 22 = 49,
     * leaving 2 px beyond the last column.
     */
    int hDistance;
    int vDistance;
    private int minWidth;
    private int minHeight;
    private int originWidth;
    private int originHeight;
    /**
     * Pointer position from the previous event, so each move applies only the delta since the last
     * move.
     */
    int oldX;
    int oldY;

    private Paint areaPaint = null;
    private Paint textPaint = null;
    private int strokeWidth;
    /**
     * Replaced in init by a dimension resource; half the side of each corner hit square.
     */
    private int circleRadius = 30;
    private String alarmTip;
    private float tipTextTop, tipTextBottom;
    private Paint dragPaint;
    private Paint bgPaint;

    /**
     * Corner hit squares centred on areaRect's corners, and the smaller filled squares drawn for
     * them.
     */
    private Rect lt, lb, rt, rb;
    private Rect corlt, corlb, corrt, corrb;
    /**
     * The selection in view pixels; updateArea replaces the object, and touch handling changes it
     * in place.
     */
    private Rect areaRect = new Rect();

    int handleMode = UNSPECIAL_MODE;

    public AreaSelectView(Context context) {
        super(context);
        init(context);
    }

    public AreaSelectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AreaSelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        final Resources resources = context.getResources();
        alarmTip = resources.getString(R.string.device_setting_main_alarm_select_alarm_area_tip);
        strokeWidth = resources.getDimensionPixelOffset(R.dimen.device_alarm_area_select_line_width);
        circleRadius = resources.getDimensionPixelOffset(R.dimen.device_alarm_area_select_touch_radius);
        areaPaint = new Paint();
        areaPaint.setAntiAlias(true);//抗锯齿
        areaPaint.setStyle(Paint.Style.STROKE);//填充模式为线
        areaPaint.setStrokeWidth(strokeWidth);
        areaPaint.setColor(0xffffffff);
        float distance = resources.getDimensionPixelOffset(R.dimen.device_alarm_area_select_dash_distance);
        // Dash and gap have equal length; the last argument is the phase offset into that pattern.
        areaPaint.setPathEffect(new DashPathEffect(new float []{distance,distance},1));

        textPaint = new Paint();
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.font_size_18));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Cached once so onDraw can centre the tip text vertically without measuring each frame.
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        tipTextTop = fontMetrics.top;
        tipTextBottom = fontMetrics.bottom;

        dragPaint = new Paint();
        dragPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        dragPaint.setColor(0xffffffff);

        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bgPaint.setColor(resources.getColor(R.color.colorBlack_50));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The border stroke is centred on areaRect's edges, so the dim bands reach half a stroke
        // inward to the border's inner edge; the border is drawn over them afterwards.
        int areaStrokHalfWidth = strokeWidth / 2;
        //draw bg four rect
        canvas.drawRect(0,0,areaRect.left+areaStrokHalfWidth, viewHeight, bgPaint);
        // Top and bottom bands span only between the side bands, so no part of the view is painted
        // twice.
        canvas.drawRect(areaRect.left + areaStrokHalfWidth,0
                ,areaRect.right-areaStrokHalfWidth,areaRect.top+areaStrokHalfWidth, bgPaint);
        canvas.drawRect(areaRect.right-areaStrokHalfWidth,0,viewWidth, viewHeight, bgPaint);
        canvas.drawRect(areaRect.left+areaStrokHalfWidth, areaRect.bottom-areaStrokHalfWidth
        , areaRect.right-areaStrokHalfWidth, viewHeight, bgPaint);

        //draw rect
        canvas.drawRect(areaRect, areaPaint);
        //init touch rect
        lt = new Rect(areaRect.left - circleRadius, areaRect.top - circleRadius,
                areaRect.left + circleRadius, areaRect.top + circleRadius);
        lb = new Rect(areaRect.left - circleRadius, areaRect.bottom - circleRadius,
                areaRect.left + circleRadius, areaRect.bottom + circleRadius);
        rt = new Rect(areaRect.right - circleRadius, areaRect.top - circleRadius,
                areaRect.right + circleRadius, areaRect.top + circleRadius);
        rb = new Rect(areaRect.right - circleRadius, areaRect.bottom - circleRadius,
                areaRect.right + circleRadius, areaRect.bottom + circleRadius);
        //init touch visual rect
        corlt = new Rect(lt);
        corlb = new Rect(lb);
        corrt = new Rect(rt);
        corrb = new Rect(rb);
        // The drawn handle is smaller than its hit square: with circleRadius 30 the hit square is
        // 60 px wide and the inset of 10 per side leaves a 40 px handle.
        int inset = circleRadius / 3;
        corlt.inset(inset, inset);
        corlb.inset(inset, inset);
        corrt.inset(inset, inset);
        corrb.inset(inset, inset);
        //draw touch visual rect
        canvas.drawRect(corlt, dragPaint);
        canvas.drawRect(corlb, dragPaint);
        canvas.drawRect(corrt, dragPaint);
        canvas.drawRect(corrb, dragPaint);
        //draw text
        textPaint.setShadowLayer(10.0f, 0.0f, 20.0f, 0x7f000000);
        // top is negative and bottom positive, so subtracting their mean puts the middle of the
        // text box on the centre line: with top -40 and bottom 10 the baseline lands 15 px below
        // centreY.
        int textY = (int) (areaRect.centerY() - tipTextTop / 2 - tipTextBottom / 2);
        canvas.drawText(alarmTip, areaRect.centerX(), textY, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventX = (int) event.getX();
        int eventY = (int) event.getY();

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                oldX = eventX;
                oldY = eventY;
                // Corners are tested before the body, so a press near a corner resizes rather than
                // drags; when hit squares overlap, lt wins, then lb, rt and rb.
                if(lt.contains(eventX, eventY)){
                    handleMode = CHANGE_LT_MODE;
                }else if(lb.contains(eventX, eventY)){
                    handleMode = CHANGE_LB_MODE;
                }else if(rt.contains(eventX, eventY)){
                    handleMode = CHANGE_RT_MODE;
                }else if(rb.contains(eventX, eventY)){
                    handleMode = CHANGE_RB_MODE;
                }else if(areaRect.contains(eventX, eventY)){
                    handleMode = DRAG_MODE;
                }else{
                    // A press outside the rectangle and its handles makes the following moves do
                    // nothing.
                    handleMode = UNSPECIAL_MODE;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:{
                if(handleMode == UNSPECIAL_MODE){
                    break;
                }

                if(handleMode == DRAG_MODE){
                    int dx = eventX - oldX;
                    int dy = eventY - oldY;
                    areaRect.offset(dx, dy);
                    // width() is read before left is reset, so the size is kept: left -10 and
                    // right 90 become left 0 and right 100.
                    if(areaRect.left < 0){
                        areaRect.right = areaRect.width();
                        areaRect.left = 0;
                    }
                    if(areaRect.top < 0){
                        areaRect.bottom = areaRect.height();
                        areaRect.top = 0;
                    }

                    if(areaRect.right > viewWidth){
                        areaRect.left = viewWidth - areaRect.width();
                        areaRect.right = viewWidth;
                    }

                    if(areaRect.bottom > viewHeight){
                        areaRect.top = viewHeight - areaRect.height();
                        areaRect.bottom = viewHeight;
                    }
                    invalidate();
                }else{
                    // Only the edges meeting the dragged corner follow the finger; the min and max
                    // keep the opposite edge at least minWidth or minHeight away, so with right
                    // 500 and minWidth 245 a finger at x 400 gives left 255.
                    if(handleMode == CHANGE_LT_MODE){
                        areaRect.left = Math.min(eventX, areaRect.right - minWidth);
                        areaRect.top = Math.min(eventY, areaRect.bottom - minHeight);
                    }

                    if(handleMode == CHANGE_LB_MODE){
                        areaRect.left = Math.min(eventX, areaRect.right - minWidth);
                        areaRect.bottom = Math.max(eventY, areaRect.top + minHeight);
                    }

                    if(handleMode == CHANGE_RT_MODE){
                        areaRect.right = Math.max(eventX, areaRect.left + minWidth);
                        areaRect.top = Math.min(eventY, areaRect.bottom - minHeight);
                    }

                    if(handleMode == CHANGE_RB_MODE){
                        areaRect.right = Math.max(eventX, areaRect.left + minWidth);
                        areaRect.bottom = Math.max(eventY, areaRect.top + minHeight);
                    }
                    invalidate();
                }
                oldX = eventX;
                oldY = eventY;
            }
            break;
            default:
                break;
        }

        // Every event is consumed, so the view keeps receiving the rest of each gesture.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes come from the measure specs whatever their mode; each pass rebuilds areaRect from
        // the stored cell range, which touch handling does not change, so a re-measure returns the
        // rectangle to its last set position.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // A 1100 by 600 view gives 50 by 40 px cells and a minimum of 250 by 120 px.
        hDistance = viewWidth / H_COUNT;
        vDistance = viewHeight / V_COUNT;

        minWidth = DEFAULT_GRID_H_COUNT * hDistance;
        minHeight = DEFAULT_GRID_V_COUNT * vDistance;

        originWidth = minWidth;
        originHeight = minHeight;

        updateArea();
    }

    /**
     * Left and top are floored and right and bottom ceiled, so every cell the rectangle touches is
     * included: with 50 px cells, left 130 and right 380 give cells 2 and 8.
     */
    public AreaCooridateInfo getAreaCooridate(){
        AreaCooridateInfo info = new AreaCooridateInfo();
        int singleRectWidth = viewWidth / H_COUNT;
        int singleRectHeight = viewHeight / V_COUNT;
        float areaRectLeft = areaRect.left;
        float areaRectTop = areaRect.top;
        float areaRectRight = areaRect.right;
        float areaRectBottom = areaRect.bottom;
        //根据坐标算出单位小矩形的相对坐标,根据此矩形所对应ipc中矩形的左上，右下坐标一致
        info.setLeft(Math.max(0, (int)Math.floor(areaRectLeft / singleRectWidth)));
        info.setTop(Math.max(0, (int)Math.floor(areaRectTop / singleRectHeight)));
        info.setRight(Math.min(H_COUNT, (int)Math.ceil(areaRectRight / singleRectWidth)));
        info.setBottom(Math.min(V_COUNT, (int)Math.ceil(areaRectBottom / singleRectHeight)));

        return info;
    }

    /**
     * A null argument leaves everything unchanged; if called before measuring, cell sizes are
     * still zero until onMeasure rebuilds the rectangle.
     */
    public void setAreaCooridate(AreaCooridateInfo info){
        if(info != null){
            leftCooridate = info.getLeft();
            topCooridate = info.getTop();
            rightCooridate = info.getRight();
            bottomCooridate = info.getBottom();
            updateArea();
            invalidate();
        }
    }

    /**
     * Last cell range given to setAreaCooridate; all start at zero, which makes updateArea use the
     * centred default.
     */
    private int leftCooridate;
    private int rightCooridate;
    private int topCooridate;
    private int bottomCooridate;

    private void updateArea(){
        // An empty or inverted range selects the default: in a 1100 by 600 view with a 250 by 120
        // minimum that is (425, 240, 675, 360).
        if(leftCooridate >= rightCooridate || topCooridate >= bottomCooridate){
            areaRect = new Rect(viewWidth / 2 - originWidth / 2, viewHeight / 2 - originHeight / 2
                    , viewWidth / 2 + originWidth / 2, viewHeight / 2 + originHeight / 2);
        }else{
            // Cell indices scaled to pixels: cells (2, 1, 8, 5) with 50 by 40 px cells become
            // (100, 40, 400, 200).
            areaRect = new Rect(leftCooridate * hDistance, topCooridate * vDistance
                    , rightCooridate * hDistance, bottomCooridate * vDistance);
        }
    }
}
