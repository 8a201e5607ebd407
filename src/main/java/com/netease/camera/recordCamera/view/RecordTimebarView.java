package com.netease.camera.recordCamera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.util.ArrayMap;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.netease.camera.R;
import com.netease.camera.global.util.DeviceUtil;
import com.netease.camera.sdFlvReplay.model.WS_7001_model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * In view coordinates a time t (seconds) sits at x = screenWidth / 2 + pixelsPerSecond * (t -
 * mostLeft), so half a screen of padding on each side lets both range ends reach the screen
 * centre; the view's left edge is kept between -(getWidth() - screenWidth) and 0.
 */
public class RecordTimebarView extends View {
    /**
     * Values for mode: onTouchEvent sets DRAG when the first finger goes down, ZOOM when a second
     * finger joins and NONE on lift, and only DRAG lets MOVE events scroll the ruler.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private static final int BIG_TICK_HALF_WIDTH_IN_DP = 2;
    private static final int BIG_TICK_HEIGHT_IN_DP = 9;
    private static final int SMALL_TICK_HALF_WIDTH_IN_DP = 1;
    private static final int SMALL_TICK_HEIGHT_IN_DP = 6;
    private static final int KEY_TICK_TEXT_SIZE_IN_DP = 10;
    private static final int TICK_TEXT_TO_TICK_MARGIN_IN_DP = 2;
    private static final int VIEW_HEIGHT_IN_DP = 56;
    private static final int CLOUD_RECORD_COLORED_AXIS_TO_TICK_TEXT_MARGIN_IN_DP = 5;
    private static final int CLOUD_RECORD_COLORED_AXIS_HEIGHT_IN_DP = 21;
    /**
     * These pixel sizes are computed once, when the class is initialised, from the *_IN_DP values
     * through DeviceUtil.dip2px.
     */
    private static final int BIG_TICK_HALF_WIDTH = DeviceUtil.dip2px(BIG_TICK_HALF_WIDTH_IN_DP);
    private static final int BIG_TICK_HEIGHT = DeviceUtil.dip2px(BIG_TICK_HEIGHT_IN_DP);
    private static final int SMALL_TICK_HALF_WIDTH = DeviceUtil.dip2px(SMALL_TICK_HALF_WIDTH_IN_DP);
    private static final int SMALL_TICK_HEIGHT = DeviceUtil.dip2px(SMALL_TICK_HEIGHT_IN_DP);
    private static final int KEY_TICK_TEXT_SIZE = DeviceUtil.dip2px(KEY_TICK_TEXT_SIZE_IN_DP);
    private static final int TICK_TEXT_TO_TICK_MARGIN = DeviceUtil.dip2px(TICK_TEXT_TO_TICK_MARGIN_IN_DP);
    private static final int VIEW_HEIGHT = DeviceUtil.dip2px(VIEW_HEIGHT_IN_DP);//中间的carema标识高度和tick部分高度的总高
    private static final int CLOUD_RECORD_COLORED_AXIS_TO_TICK_TEXT_MARGIN = DeviceUtil.dip2px(CLOUD_RECORD_COLORED_AXIS_TO_TICK_TEXT_MARGIN_IN_DP);
    /**
     * Rows stack up from the bottom edge: tick marks, a margin, the label text, another margin,
     * then the coloured axis of this height; in dp the axis spans 26 to 47 dp above the bottom of
     * the 56 dp view.
     */
    private static final int CLOUD_RECORD_COLORED_AXIS_HEIGHT = DeviceUtil.dip2px(CLOUD_RECORD_COLORED_AXIS_HEIGHT_IN_DP);
    private static final int SECONDS_PER_DAY = 24 * 60 * 60;
    /**
     * Range length in whole seconds; it divides the ruler length to give pixelsPerSecond and
     * scales every criterion's viewLength, e.g. the 7-day default gives 604800.
     */
    private long WHOLE_TIMEBAR_TOTAL_SECONDS;


    /**
     * Parallel lists filled together by addBookmark, so index i in one belongs to index i in the
     * other.
     */
    private ArrayList<Bookmark> bookmarks = new ArrayList<>();
    private ArrayList<Rect> bookmarksRect = new ArrayList<>();
    private Paint bookmarkPaint;
    private OnBarMoveListener mOnBarMoveListener;
    private OnBarScaledListener mOnBarScaledListener;
    private OnBarScaleFinishListener mOnBarScaleFinishListener;
    private OnBarMoveStopListener mOnBarMoveStopListener;
    /**
     * Ends of the ruler in epoch milliseconds; mostLeftTimeInMillisecond maps to view x =
     * screenWidth / 2 and mostRightTimeInMillisecond to x = getWidth() - screenWidth / 2.
     */
    private long mostLeftTimeInMillisecond;
    private long mostRightTimeInMillisecond;
    /**
     * Refreshed each time getScreenLeftTimeInMillisecond or getScreenRightTimeInMillisecond runs,
     * so read them through those getters.
     */
    private long screenLeftTimeInMillisecond;
    private long screenRightTimeInMillisecond;
    /**
     * Raw screen coordinates of the last DOWN or handled MOVE, used to get the per-event drag
     * delta.
     */
    float lastX, lastY;
    // pixels/second on 1X
    private float pixelsPerSecond = 0;
    /**
     * Number of smallest ticks across the whole range at the current zoom, recomputed whenever the
     * criterion index changes; at index 2 a 604800 s range holds 604800 / 300 = 2016.
     */
    private long totalTicks;

    /**
     * Read once in init; screenWidth is both the total side padding and the visible width used in
     * every time-to-pixel conversion.
     */
    private int screenWidth, screenHeight;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * Time under the screen centre; dragging writes it, and drawing, the listener callbacks and
     * the final layout in onDraw all derive positions from it.
     */
    private long currentTimeInMillisecond;
    /**
     * When true, onDraw paints the clip that contains the current time in a brighter colour.
     */
    private boolean showCurrent = false;

    public RecordTimebarView(Context context) {
        super(context);
        init(null);
    }

    public RecordTimebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RecordTimebarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public void setShowCurrent(boolean showCurrent) {
        this.showCurrent = showCurrent;
    }

    /**
     * Returns the field itself; setCloudRecordExistTimeClipsList swaps in a fresh map, so a
     * reference kept from here stops tracking later updates.
     */
    public Map<Long, List<CloudRecordExistTimeClips>> getCloudRecordExistTimeClipsListMap() {
        return cloudRecordExistTimeClipsListMap;
    }

    public List<CloudRecordExistTimeClips> getCloudRecordExistTimeClipsList() {
        return cloudRecordExistTimeClipsList;
    }

    /**
     * The list reference is kept and walked directly by onDraw, while the day map is built only
     * here, so later changes to the list reach the map only after calling this again.
     */
    public void setCloudRecordExistTimeClipsList(List<CloudRecordExistTimeClips> cloudRecordExistTimeClipsList) {
        this.cloudRecordExistTimeClipsList = cloudRecordExistTimeClipsList;
        arrangeCloudRecordExistTimeClipsIntoMap(cloudRecordExistTimeClipsList);
    }

    int lastScale;
    int currentWidth;
    /**
     * Key into timebarTickCriterionMap, 0 to 4: 0 shows 10 minutes per screen and 4 shows 6 days.
     */
    private int currentTimebarTickCriterionIndex;
    private final int timebarTickCriterionCount = 5;
    /**
     * Filled by initTimebarTickCriterionMap with keys 0 to 4; every lookup in this class assumes
     * those five keys exist.
     */
    private Map<Integer, TimebarTickCriterion> timebarTickCriterionMap = new ArrayMap<>();
    /**
     * Keys are local-midnight epoch milliseconds and values the clips overlapping that day, so a
     * clip spanning several days sits in several lists.
     */
    private Map<Long, List<CloudRecordExistTimeClips>> cloudRecordExistTimeClipsListMap = new ArrayMap<>();
    private List<CloudRecordExistTimeClips> cloudRecordExistTimeClipsList = new ArrayList<>();


    public long getMostLeftTimeInMillisecond() {
        return mostLeftTimeInMillisecond;
    }

    public long getMostRightTimeInMillisecond() {
        return mostRightTimeInMillisecond;
    }

    public long getScreenLeftTimeInMillisecond() {
        // Half a screen in milliseconds is screenWidth * 1000 / 2 / pixelsPerSecond; with 1080 px
        // at 0.05 px/s that is 10,800,000 ms, so the left edge is three hours before the current
        // time.
        screenLeftTimeInMillisecond = getCurrentTimeInMillisecond() - (long) (screenWidth * 1000f / 2.0f / pixelsPerSecond);
        return screenLeftTimeInMillisecond;
    }

    public long getScreenRightTimeInMillisecond() {
        screenRightTimeInMillisecond = getCurrentTimeInMillisecond() + (long) (screenWidth * 1000f / 2.0f / pixelsPerSecond);
        return screenRightTimeInMillisecond;
    }

    /**
     * Groups the clips by each local day they touch, building a new map so that onDraw can jump to
     * the first clip of the day at the screen's left edge instead of scanning the whole list.
     */
    private void arrangeCloudRecordExistTimeClipsIntoMap(List<CloudRecordExistTimeClips> clipsList) {
        long taskStartTime = System.currentTimeMillis();
        Log.d("timebar", "start arrangeCloudRecordExistTimeClipsIntoMap(), time: " + taskStartTime);
        cloudRecordExistTimeClipsListMap = new ArrayMap<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        cloudRecordExistTimeClipsListMap.clear();
        // A null list logs an error and leaves the map empty; the redraw below still runs.
        if (clipsList != null) {
            for (CloudRecordExistTimeClips item : clipsList) {
                // A clip is added once per day it covers, in list order, so each day's list keeps
                // the input order.
                for (Long dayZeroOClock : item.getCoverDateZeroOClockList()) {
                    List<CloudRecordExistTimeClips> itemList = cloudRecordExistTimeClipsListMap.get(dayZeroOClock);
                    if (itemList == null) {
                        itemList = new ArrayList<>();
                        cloudRecordExistTimeClipsListMap.put(dayZeroOClock, itemList);
                    }
                    itemList.add(item);
                }
            }
        } else
            Log.e("timebar", "ERROR:clipsList == null, NOT enter for loop!!!");
        long taskFinishTime = System.currentTimeMillis();
        Log.d("timebar", "finish arrangeCloudRecordExistTimeClipsIntoMap(), time: " + taskFinishTime
                + "\n total time used : " + (taskFinishTime - taskStartTime) + "ms");
        // Redraw so onDraw uses the new map and list.
        invalidate();
    }

    /**
     * Controls whether onDraw paints the cursor bitmap at the current time.
     */
    public void setMiddleCursorVisible(boolean middleCursorVisible) {
        this.middleCursorVisible = middleCursorVisible;
        invalidate();
    }

    /**
     * One recorded interval [start, end] in epoch milliseconds with optional SD file info; the
     * constructor precomputes the local-midnight timestamp of every day the interval touches,
     * which is the key the view's day map uses.
     */
    public static class CloudRecordExistTimeClips {
        private long startTimeInMillisecond;
        private long endTimeInMillisecond;
        private WS_7001_model.DaysRecordListEntity.FileInfoEntiry cameraSdFileInfo;

        private List<Long> coverDateZeroOClockList = new ArrayList<>();
        /**
         * Static, so shared by every instance in the process and updated by each constructor call
         * without reset here; they hold the earliest start and latest end seen, not day starts.
         */
        static long mostLeftDayZeroTime = Long.MAX_VALUE;
        static long mostRightDayZeroTime = -1;

        public CloudRecordExistTimeClips(long startTimeInMillisecond, long endTimeInMillisecond) {
            this.startTimeInMillisecond = startTimeInMillisecond;
            this.endTimeInMillisecond = endTimeInMillisecond;
            if (startTimeInMillisecond < mostLeftDayZeroTime)
                mostLeftDayZeroTime = startTimeInMillisecond;
            if (endTimeInMillisecond > mostRightDayZeroTime)
                mostRightDayZeroTime = endTimeInMillisecond;
            // Formatting only the date and parsing it back with 00:00:00 yields local midnight in
            // the default time zone; onDraw uses the same technique, so the keys match.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String startDayBeginTimeString = dateFormat.format(startTimeInMillisecond) + " 00:00:00";
            String endDayBeginTimeString = dateFormat.format(endTimeInMillisecond) + " 00:00:00";
            try {
                Date startDayBeginTime = fullDateFormat.parse(startDayBeginTimeString);
                Date endDayBeginTime = fullDateFormat.parse(endDayBeginTimeString);
                long currentDayBeginTime = startDayBeginTime.getTime();
                Calendar dayBeginCalendar = Calendar.getInstance();
                dayBeginCalendar.setTime(startDayBeginTime);
                // Inclusive walk from the start day to the end day: start on day D at 23:00 and
                // end on day D+2 at 01:00 give three midnights, D, D+1 and D+2. Calendar.add by
                // one day keeps local midnight even on days with a daylight-saving shift; an end
                // day before the start day adds nothing.
                while (currentDayBeginTime <= endDayBeginTime.getTime()) {
                    coverDateZeroOClockList.add(currentDayBeginTime);
                    dayBeginCalendar.add(Calendar.DAY_OF_MONTH, 1);
                    currentDayBeginTime = dayBeginCalendar.getTimeInMillis();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        /**
         * Same as the two-argument form, then attaches the SD file entry.
         */
        public CloudRecordExistTimeClips(long startTimeInMillisecond, long endTimeInMillisecond, WS_7001_model.DaysRecordListEntity.FileInfoEntiry cameraSdFileInfo) {
            this(startTimeInMillisecond, endTimeInMillisecond);
            this.cameraSdFileInfo = cameraSdFileInfo;
        }

        public long getStartTimeInMillisecond() {
            return startTimeInMillisecond;
        }

        public long getEndTimeInMillisecond() {
            return endTimeInMillisecond;
        }

        public WS_7001_model.DaysRecordListEntity.FileInfoEntiry getCameraSdFileInfo() {
            return cameraSdFileInfo;
        }

        public void setCameraSdFileInfo(WS_7001_model.DaysRecordListEntity.FileInfoEntiry cameraSdFileInfo) {
            this.cameraSdFileInfo = cameraSdFileInfo;
        }

        /**
         * Returns the live list, not a copy.
         */
        public List<Long> getCoverDateZeroOClockList() {
            return coverDateZeroOClockList;
        }
    }

    /**
     * Replaces the range and current time, rebuilds all five criteria for the new span and snaps
     * to the standard zoom; resetToStandardWidth writes into getLayoutParams(), so the view must
     * already have layout params.
     */
    public void setTimebarLengthAndPosition(long mostLeftTimeInMillisecond, long mostRightTimeInMillisecond, long currentTimeInMillisecond) {
        this.mostLeftTimeInMillisecond = mostLeftTimeInMillisecond;
        this.mostRightTimeInMillisecond = mostRightTimeInMillisecond;
        this.currentTimeInMillisecond = currentTimeInMillisecond;
        // Uses the criterion table as it stood before this call; resetToStandardWidth recomputes
        // totalTicks for index 2 right after.
        this.totalTicks = (mostRightTimeInMillisecond - mostLeftTimeInMillisecond) / (timebarTickCriterionMap.get(currentTimebarTickCriterionIndex).minTickInSecond * 1000);
        this.WHOLE_TIMEBAR_TOTAL_SECONDS = (mostRightTimeInMillisecond - mostLeftTimeInMillisecond) / 1000;
        // Must follow the WHOLE_TIMEBAR_TOTAL_SECONDS update, because every viewLength is
        // screenWidth * WHOLE_TIMEBAR_TOTAL_SECONDS / seconds per screen.
        initTimebarTickCriterionMap();
        resetToStandardWidth();
    }

    /**
     * Set by button zooms, by scaleTimebarByFactor when isFromButton is true and by the end of a
     * pinch; onMeasure clears it and fires onBarScaleFinish once per flagged scale.
     */
    private boolean justScaledByPressingButton = false;
    /**
     * Field initialisers run after the View constructor and before init's body, so getResources()
     * is available here.
     */
    private Bitmap middle_cursor_bitmap_original_size = BitmapFactory.decodeResource(getResources(), R.drawable.ic_video_middle);
    // bitmap scaled to fit height of view
    private Bitmap middle_cursor_bitmap = Bitmap.createScaledBitmap(middle_cursor_bitmap_original_size,
            DeviceUtil.dip2px(13), VIEW_HEIGHT, false);

    public int getCurrentTimebarTickCriterionIndex() {
        return currentTimebarTickCriterionIndex;
    }

    /**
     * Changes only the zoom level and totalTicks, not the width; callers set the layout width
     * themselves.
     */
    public void setCurrentTimebarTickCriterionIndex(int currentTimebarTickCriterionIndex) {
        this.currentTimebarTickCriterionIndex = currentTimebarTickCriterionIndex;
        this.totalTicks = (mostRightTimeInMillisecond - mostLeftTimeInMillisecond) / (timebarTickCriterionMap.get(currentTimebarTickCriterionIndex).minTickInSecond * 1000);
    }

    private void init(AttributeSet attrs) {
        Log.d("DrawView", "init");
        screenWidth = DeviceUtil.getScreenResolution(getContext())[0];
        screenHeight = DeviceUtil.getScreenResolution(getContext())[1];
        // Default range: the centre is three hours before now, the right end is now, and the left
        // end is seven days before the right end, i.e. 604800 s.
        currentTimeInMillisecond = (System.currentTimeMillis() - 3 * 60 * 60 * 1000);
        mostRightTimeInMillisecond = currentTimeInMillisecond + 3 * 60 * 60 * 1000;
        mostLeftTimeInMillisecond = mostRightTimeInMillisecond - 7 * 24 * 60 * 60 * 1000;
        WHOLE_TIMEBAR_TOTAL_SECONDS = (mostRightTimeInMillisecond - mostLeftTimeInMillisecond) / 1000;
        // getWidth() is still zero during construction, so this value is provisional until
        // measureWidth and onDraw recompute it.
        pixelsPerSecond = (float) (getWidth() - screenWidth) / WHOLE_TIMEBAR_TOTAL_SECONDS;

        // The map must exist before the index setter, which reads the criterion for index 3.
        initTimebarTickCriterionMap();
        setCurrentTimebarTickCriterionIndex(3);

        // 设置关键刻度文本的画笔
        keyTickTextPaint.setTextSize(KEY_TICK_TEXT_SIZE);
        // keyTickTextPaint is already non-null because its field initialiser ran before this
        // constructor body.
        keyTickTextPaint.setColor(getContext().getResources().getColor(R.color.colorWhite));

        bookmarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bookmarkPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bookmarkPaint.setColor(Color.BLUE);

        GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                int top = getTop();
                int left = getLeft() - (int) (e2.getX() - e1.getX());
                int right = left + getWidth();
                int bottom = top + getHeight();

                // A left edge at or past 0 pins mostLeft at the screen centre; a right edge short
                // of screenWidth pins mostRight there, giving left = screenWidth - getWidth().
                if (left >= 0) {
                    left = 0;
                    right = getWidth();
                }
                if (right < screenWidth) {
                    right = screenWidth;
                    left = right - getWidth();
                }
                RecordTimebarView.this.layout(left, top, right, bottom);
                // Offset pixels become time linearly: with a 30240 px ruler over 604800 s, left =
                // -15120 gives 15120 * 604800000 / 30240 = 302,400,000 ms, i.e. 3.5 days after
                // mostLeft.
                currentTimeInMillisecond = (0 - left) * WHOLE_TIMEBAR_TOTAL_SECONDS * 1000 / (getWidth() - screenWidth) + mostLeftTimeInMillisecond;
                RecordTimebarView.this.invalidate();

                if (null != mOnBarMoveListener) {
                    mOnBarMoveListener.onBarMove(getScreenLeftTimeInMillisecond(), getScreenRightTimeInMillisecond(), currentTimeInMillisecond);
                }
                return true;
            }
        };

        ScaleGestureDetector.OnScaleGestureListener onScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies the current ruler length by the detector's per-event factor;
                // isFromButton is false, so the finish callback waits for onScaleEnd.
                scaleTimebarByFactor(detector.getScaleFactor(), false);
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // Flags the pinch as finished so the next measure pass fires onBarScaleFinish.
                justScaledByPressingButton = true;
            }
        };
        scaleGestureDetector = new ScaleGestureDetector(getContext(), onScaleGestureListener);
        gestureDetector = new GestureDetector(getContext(), simpleOnGestureListener);
    }

    /**
     * Rescales the ruler length, clamps it between the lengths of index 4 and index 0, and picks
     * the zoom level whose standard length is nearest by using midpoints between neighbouring
     * levels as thresholds.
     */
    public void scaleTimebarByFactor(float scaleFactor, boolean isFromButton) {
        int viewLength = (int) ((getWidth() - screenWidth) * scaleFactor);
        // With screenWidth 1080 and 604800 s, the level lengths are 1088640, 181440, 30240, 5040
        // and 1260 and the midpoints are 635040, 105840, 17640 and 3150; a 30240 ruler scaled by
        // 0.5 gives 15120, which falls below 17640 and at or above 3150, so index 3.
        if (viewLength > timebarTickCriterionMap.get(0).viewLength) {
            setCurrentTimebarTickCriterionIndex(0);
            viewLength = timebarTickCriterionMap.get(0).viewLength;
        } else if (viewLength < timebarTickCriterionMap.get(0).viewLength && viewLength >= getAverageWidthForTwoCriterion(0, 1)) {
            setCurrentTimebarTickCriterionIndex(0);
        } else if (viewLength < getAverageWidthForTwoCriterion(0, 1) && viewLength >= getAverageWidthForTwoCriterion(1, 2)) {
            setCurrentTimebarTickCriterionIndex(1);
        } else if (viewLength < getAverageWidthForTwoCriterion(1, 2) && viewLength >= getAverageWidthForTwoCriterion(2, 3)) {
            setCurrentTimebarTickCriterionIndex(2);
        } else if (viewLength < getAverageWidthForTwoCriterion(2, 3) && viewLength >= getAverageWidthForTwoCriterion(3, 4)) {
            setCurrentTimebarTickCriterionIndex(3);
        } else if (viewLength < getAverageWidthForTwoCriterion(3, 4) && viewLength >= timebarTickCriterionMap.get(4).viewLength) {
            setCurrentTimebarTickCriterionIndex(4);
        } else if (viewLength < timebarTickCriterionMap.get(4).viewLength) {
            setCurrentTimebarTickCriterionIndex(4);
            viewLength = timebarTickCriterionMap.get(4).viewLength;
        }
        if (isFromButton)
            justScaledByPressingButton = true;
        // Setting the width triggers a new layout; measureWidth then derives pixelsPerSecond from
        // it and fires onBarScaled.
        android.view.ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        layoutParams.width = viewLength;
        setLayoutParams(layoutParams);
    }

    /**
     * Steps one zoom level by comparing the current ruler length with the current level's standard
     * length: when equal it moves one level, and when a pinch left the length between levels the
     * first press snaps toward the nearer standard length in the pressed direction.
     */
    public void scaleByPressingButton(boolean zoomIn) {
        int viewLength = timebarTickCriterionMap.get(getCurrentTimebarTickCriterionIndex()).viewLength;
        int currentLength = getWidth() - screenWidth;
        // At the standard length zoom-in goes to index - 1 and zoom-out to index + 1; at index 0
        // or 4 the press in the outward direction does nothing.
        if (currentLength == viewLength) {
            int index;
            if (zoomIn) {
                index = getCurrentTimebarTickCriterionIndex() - 1;
                if (index >= 0) {
                    setCurrentTimebarTickCriterionIndex(index);
                    viewLength = timebarTickCriterionMap.get(index).viewLength;
                    justScaledByPressingButton = true;
                    ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
                    layoutParams.width = viewLength;
                    setLayoutParams(layoutParams);
                }
            } else {
                index = getCurrentTimebarTickCriterionIndex() + 1;
                // Five levels, matching timebarTickCriterionCount.
                if (index < 5) {
                    setCurrentTimebarTickCriterionIndex(index);
                    viewLength = timebarTickCriterionMap.get(index).viewLength;
                    justScaledByPressingButton = true;
                    ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
                    layoutParams.width = viewLength;
                    setLayoutParams(layoutParams);
                }
            }
        } else {
            // Longer than standard means the length lies between this level and the next zoomed-in
            // one, so zoom-in moves to index - 1 while zoom-out only snaps back to this level's
            // standard length.
            if (currentLength > viewLength) {
                if (zoomIn) {
                    int index = getCurrentTimebarTickCriterionIndex() - 1;
                    if (index >= 0) {
                        setCurrentTimebarTickCriterionIndex(index);
                        viewLength = timebarTickCriterionMap.get(index).viewLength;
                        justScaledByPressingButton = true;
                        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
                        layoutParams.width = viewLength;
                        setLayoutParams(layoutParams);
                    }
                } else {
                    viewLength = timebarTickCriterionMap.get(getCurrentTimebarTickCriterionIndex()).viewLength;
                    justScaledByPressingButton = true;
                    ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
                    layoutParams.width = viewLength;
                    setLayoutParams(layoutParams);
                }
            } else {
                // Shorter than standard: zoom-in snaps back to this level's standard length and
                // zoom-out moves to index + 1.
                if (zoomIn) {
                    viewLength = timebarTickCriterionMap.get(getCurrentTimebarTickCriterionIndex()).viewLength;
                    justScaledByPressingButton = true;
                    ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
                    layoutParams.width = viewLength;
                    setLayoutParams(layoutParams);
                } else {
                    int index = getCurrentTimebarTickCriterionIndex() + 1;
                    if (index < 5) {
                        setCurrentTimebarTickCriterionIndex(index);
                        viewLength = timebarTickCriterionMap.get(index).viewLength;
                        justScaledByPressingButton = true;
                        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
                        layoutParams.width = viewLength;
                        setLayoutParams(layoutParams);
                    }
                }
            }
        }
    }

    private float getAverageWidthForTwoCriterion(int leftIndex, int rightIndex) {
        int left = timebarTickCriterionMap.get(leftIndex).viewLength;
        int right = timebarTickCriterionMap.get(rightIndex).viewLength;
        // The sum is halved in integer arithmetic before becoming float, so an odd sum loses its
        // half: 5041 and 1260 give 3150, not 3150.5.
        return (left + right) / 2;
    }

    private void initTimebarTickCriterionMap() {
        TimebarTickCriterion timebarTickCriterion = new TimebarTickCriterion();
        timebarTickCriterion.totalSecondsInOneScreen = 10 * 60; //  10 分
        timebarTickCriterion.keyTickInSecond = 1 * 60; // 1 分
        timebarTickCriterion.minTickInSecond = 6; // 6 秒
        timebarTickCriterion.dataPattern = "HH:mm";
        // At this length one screen width shows exactly totalSecondsInOneScreen, since
        // pixelsPerSecond becomes screenWidth / totalSecondsInOneScreen; index 0 gives 1080 / 600
        // = 1.8 px/s.
        timebarTickCriterion.viewLength = (int) ((float) screenWidth * WHOLE_TIMEBAR_TOTAL_SECONDS / timebarTickCriterion.totalSecondsInOneScreen);
        timebarTickCriterionMap.put(0, timebarTickCriterion);

        timebarTickCriterion = new TimebarTickCriterion();
        timebarTickCriterion.totalSecondsInOneScreen = 1 * 60 * 60; // 1 小时
        timebarTickCriterion.keyTickInSecond = 10 * 60; // 10 分
        timebarTickCriterion.minTickInSecond = 60; // 1 分
        timebarTickCriterion.dataPattern = "HH:mm";
        timebarTickCriterion.viewLength = (int) ((float) screenWidth * WHOLE_TIMEBAR_TOTAL_SECONDS / timebarTickCriterion.totalSecondsInOneScreen);
        timebarTickCriterionMap.put(1, timebarTickCriterion);

        timebarTickCriterion = new TimebarTickCriterion();
        timebarTickCriterion.totalSecondsInOneScreen = 6 * 60 * 60; // 6 小时
        timebarTickCriterion.keyTickInSecond = 60 * 60; // 1 小时
        timebarTickCriterion.minTickInSecond = 5 * 60; // 5 分
        timebarTickCriterion.dataPattern = "HH:mm";
        timebarTickCriterion.viewLength = (int) ((float) screenWidth * WHOLE_TIMEBAR_TOTAL_SECONDS / timebarTickCriterion.totalSecondsInOneScreen);
        timebarTickCriterionMap.put(2, timebarTickCriterion);

        timebarTickCriterion = new TimebarTickCriterion();
        timebarTickCriterion.totalSecondsInOneScreen = 1 * 24 * 60 * 60 + 12 * 60 * 60; // 1天半
        timebarTickCriterion.keyTickInSecond = 6 * 60 * 60; // 6小时
        timebarTickCriterion.minTickInSecond = 30 * 60; // 30分
        timebarTickCriterion.dataPattern = "HH:mm";
        timebarTickCriterion.viewLength = (int) ((float) screenWidth * WHOLE_TIMEBAR_TOTAL_SECONDS / timebarTickCriterion.totalSecondsInOneScreen);
        timebarTickCriterionMap.put(3, timebarTickCriterion);


        timebarTickCriterion = new TimebarTickCriterion();
        timebarTickCriterion.totalSecondsInOneScreen = 6 * 24 * 60 * 60; // 6天
        timebarTickCriterion.keyTickInSecond = 1 * 24 * 60 * 60; // 1天
        timebarTickCriterion.minTickInSecond = 2 * 60 * 60; // 2小时
        // One-day key ticks are labelled with month and day instead of a time.
        timebarTickCriterion.dataPattern = "MM.dd";
        timebarTickCriterion.viewLength = (int) ((float) screenWidth * WHOLE_TIMEBAR_TOTAL_SECONDS / timebarTickCriterion.totalSecondsInOneScreen);
        timebarTickCriterionMap.put(4, timebarTickCriterion);
    }

    /**
     * Returns to index 2, six hours per screen; called on the first onDraw and after every range
     * change.
     */
    private void resetToStandardWidth() {
        setCurrentTimebarTickCriterionIndex(2);
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        layoutParams.width = timebarTickCriterionMap.get(currentTimebarTickCriterionIndex).viewLength;
        setLayoutParams(layoutParams);
    }

    /**
     * 获取中间时间（以毫秒为单位）
     */
    public long getCurrentTimeInMillisecond() {
        return currentTimeInMillisecond;
    }

    /**
     * Only redraws; the view is shifted to the new time by the layout call at the end of onDraw.
     */
    public void setCurrentTimeInMillisecond(long currentTimeInMillisecond) {
        this.currentTimeInMillisecond = currentTimeInMillisecond;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d("DrawView", "onMeasure");
        int measureWidth = measureWidth(widthMeasureSpec);
        setMeasuredDimension(measureWidth, VIEW_HEIGHT);
        if (justScaledByPressingButton && mOnBarScaleFinishListener != null) {
            justScaledByPressingButton = false;
            mOnBarScaleFinishListener.onBarScaleFinish(getScreenLeftTimeInMillisecond(), getScreenRightTimeInMillisecond(), currentTimeInMillisecond);
        }
    }


    /**
     * Treats the spec size as the ruler length and adds screenWidth of padding, so a layout width
     * of 30240 measures as 31320 on a 1080 px screen.
     */
    private int measureWidth(int measureSpec) {
        Log.d("DrawView", "measureWidth");
        int result = 0;
        int specModeW = MeasureSpec.getMode(measureSpec);
        int specSizeW = MeasureSpec.getSize(measureSpec);
        switch (specModeW) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                result = screenWidth + specSizeW;
                // Example: 30240 px over 604800 s gives 0.05 px/s, six hours per 1080 px screen.
                pixelsPerSecond = (float) specSizeW / WHOLE_TIMEBAR_TOTAL_SECONDS;
                if (mOnBarScaledListener != null) {
                    mOnBarScaledListener.onBarScaled(getScreenLeftTimeInMillisecond(), getScreenRightTimeInMillisecond(), currentTimeInMillisecond);
                }
                break;
            // Under UNSPECIFIED the suggested minimum width is used and pixelsPerSecond is left
            // unchanged.
            case MeasureSpec.UNSPECIFIED:
            default:
                result = getSuggestedMinimumWidth();
        }

        return result;
    }

    private String getTimeStringFromLong(long timeInMillisecond) {
        // Formats with the current level's pattern in the default time zone, so labels show local
        // wall time, matching the time-zone-aligned tick positions.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timebarTickCriterionMap.get(currentTimebarTickCriterionIndex).dataPattern);
        return simpleDateFormat.format(timeInMillisecond);
    }

    /**
     * The first onDraw only resets to the standard width; drawing starts from the next call.
     */
    private boolean notInited = true;
    /**
     * Reused for every rectangle; colour and style are set before each draw.
     */
    Paint timebarPaint = new Paint();
    TextPaint keyTickTextPaint = new TextPaint();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!notInited) {
            // Recomputed from the actual width, since this can differ from what measureWidth saw
            // between layout passes.
            this.pixelsPerSecond = (float) (getWidth() - screenWidth) / WHOLE_TIMEBAR_TOTAL_SECONDS;
            // Offset of the default zone at the current time in seconds, e.g. 28800 for UTC+8;
            // adding it turns epoch seconds into local wall-clock seconds.
            int timeZoneInSecond = Calendar.getInstance().getTimeZone().getOffset(currentTimeInMillisecond) / 1000;
            // Half a screen plus one minimum tick before the centre, in epoch seconds;
            // forwardOneTick mirrors it on the right but already includes the zone offset.
            long backOneTick = (long) (currentTimeInMillisecond / 1000 - screenWidth / pixelsPerSecond / 2.0f - timebarTickCriterionMap.get(currentTimebarTickCriterionIndex).minTickInSecond);
            long forwardOneTick = (long) (currentTimeInMillisecond / 1000 + screenWidth / pixelsPerSecond / 2.0f + timebarTickCriterionMap.get(currentTimebarTickCriterionIndex).minTickInSecond) + timeZoneInSecond;
            // The scan below checks each second for the first local time divisible by
            // minTickInSecond and converts it back to epoch seconds; the range is one screen plus
            // two minimum ticks wide, so a match turns up within minTickInSecond steps.
            long firstTickTime = -1;
            // 在时区换算之后，取余才会为0
            for (long tickTimePlusTimeZone = backOneTick + timeZoneInSecond; tickTimePlusTimeZone <= forwardOneTick; tickTimePlusTimeZone++) {
                if (tickTimePlusTimeZone % timebarTickCriterionMap.get(currentTimebarTickCriterionIndex).minTickInSecond == 0) {
                    firstTickTime = tickTimePlusTimeZone - timeZoneInSecond;
                    break;
                }
            }
            // Minimum ticks across one screen plus two; at index 2 with 1080 px, 21600 / 300 + 2 =
            // 74, so the loop runs from -20 to 84.
            int tickCountInOneScreen = (int) (screenWidth / pixelsPerSecond / timebarTickCriterionMap.get(currentTimebarTickCriterionIndex).minTickInSecond) + 2;
            // Label baseline sits TICK_TEXT_TO_TICK_MARGIN above the tops of the big ticks.
            float keyTickTextY = getHeight() - BIG_TICK_HEIGHT - TICK_TEXT_TO_TICK_MARGIN;
            // 左右各多画一些刻度，拖动时不会露出空白
            for (int tickIndex = -20; tickIndex <= tickCountInOneScreen + 10; tickIndex++) {
                long tickTime = timebarTickCriterionMap.get(currentTimebarTickCriterionIndex).minTickInSecond * tickIndex + firstTickTime;
                long tickTimePlusTimeZone = timeZoneInSecond + tickTime;
                // Key ticks are tested on local time: at index 4 with UTC+8, tickTime + 28800 must
                // be a multiple of 86400, which puts the labelled tick at local midnight.
                if (tickTimePlusTimeZone % timebarTickCriterionMap.get(currentTimebarTickCriterionIndex).keyTickInSecond == 0) {
                    // 画关键刻度
                    timebarPaint.setColor(getContext().getResources().getColor(R.color.color_33ffffff));
                    timebarPaint.setStyle(Paint.Style.FILL);
                    // Same time-to-x mapping as the rest of the view, in view coordinates;
                    // mostLeft itself lands at screenWidth / 2.
                    float tickMiddleXInScreen = screenWidth / 2f + pixelsPerSecond * (tickTime - mostLeftTimeInMillisecond / 1000);
                    RectF rectF = new RectF(tickMiddleXInScreen - BIG_TICK_HALF_WIDTH / 2, getHeight() - BIG_TICK_HEIGHT,
                            tickMiddleXInScreen + BIG_TICK_HALF_WIDTH / 2, getHeight());
                    canvas.drawRect(rectF, timebarPaint);
                    String keyTickTimeText = getTimeStringFromLong(tickTime * 1000);
                    canvas.drawText(keyTickTimeText, tickMiddleXInScreen - keyTickTextPaint.measureText(keyTickTimeText) / 2,
                            keyTickTextY, keyTickTextPaint);
                } else if (tickTimePlusTimeZone % timebarTickCriterionMap.get(currentTimebarTickCriterionIndex).minTickInSecond == 0) {
                    // 画普通刻度
                    timebarPaint.setColor(getContext().getResources().getColor(R.color.color_33ffffff));
                    timebarPaint.setStyle(Paint.Style.FILL);
                    float tickMiddleXInScreen = screenWidth / 2f + pixelsPerSecond * (tickTime - mostLeftTimeInMillisecond / 1000);
                    RectF rectF = new RectF(tickMiddleXInScreen - SMALL_TICK_HALF_WIDTH / 2, getHeight() - SMALL_TICK_HEIGHT,
                            tickMiddleXInScreen + SMALL_TICK_HALF_WIDTH / 2, getHeight());
                    canvas.drawRect(rectF, timebarPaint);
                }
            }
            // 开始画云录制线
            long cloudRecordColoredAxisLeftTime = firstTickTime + timebarTickCriterionMap.get(currentTimebarTickCriterionIndex).minTickInSecond * -20;
            float cloudRecordColoredAxisLeftX = screenWidth / 2f + pixelsPerSecond * (cloudRecordColoredAxisLeftTime - mostLeftTimeInMillisecond / 1000);
            float cloudRecordColoredAxisTopY = getHeight() - BIG_TICK_HEIGHT - TICK_TEXT_TO_TICK_MARGIN - KEY_TICK_TEXT_SIZE
                    - CLOUD_RECORD_COLORED_AXIS_TO_TICK_TEXT_MARGIN - CLOUD_RECORD_COLORED_AXIS_HEIGHT;
            float cloudRecordColoredAxisRightX = cloudRecordColoredAxisLeftX + screenWidth
                    + timebarTickCriterionMap.get(currentTimebarTickCriterionIndex).minTickInSecond * 40 * pixelsPerSecond;
            float cloudRecordColoredAxisBottomY = getHeight() - BIG_TICK_HEIGHT - TICK_TEXT_TO_TICK_MARGIN - KEY_TICK_TEXT_SIZE
                    - CLOUD_RECORD_COLORED_AXIS_TO_TICK_TEXT_MARGIN;
            RectF cloudRecordColoredAxisRectF = new RectF(cloudRecordColoredAxisLeftX, cloudRecordColoredAxisTopY, cloudRecordColoredAxisRightX, cloudRecordColoredAxisBottomY);
            timebarPaint.setColor(getContext().getResources().getColor(R.color.colorGrayTransparent));
            timebarPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(cloudRecordColoredAxisRectF, timebarPaint);
            // Clip bars are drawn over the grey axis only when the list is non-empty.
            if (cloudRecordExistTimeClipsList != null && cloudRecordExistTimeClipsList.size() > 0) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Local midnight of the day holding the axis's left end, turned into the map key
                // by the parse below.
                String screenLeftDayString = dateFormat.format(cloudRecordColoredAxisLeftTime * 1000) + " 00:00:00";
                float right = screenWidth / pixelsPerSecond + cloudRecordColoredAxisLeftTime;
                int emptySpacesRightOfOneScreen = 30;
                try {
                    // Seconds of one screen after the axis start plus 30 minimum ticks, in
                    // milliseconds; it bounds both the day search and the clip walk.
                    long rightBorderOfColoredAxis = (long) (right + timebarTickCriterionMap.get(currentTimebarTickCriterionIndex).minTickInSecond * emptySpacesRightOfOneScreen) * 1000;
                    Date screenLeftDayStartDateTime = fullDateFormat.parse(screenLeftDayString);
                    List<CloudRecordExistTimeClips> clipsList = cloudRecordExistTimeClipsListMap.get(screenLeftDayStartDateTime.getTime());
                    long nextDayStartTime;
                    // With no clips on that day, later days are tried one at a time, each computed
                    // from the base day plus a growing day count, until a list is found or the day
                    // start reaches the right border.
                    if (clipsList == null) {
                        int dayIncreasing = 1;
                        nextDayStartTime = screenLeftDayStartDateTime.getTime();
                        Calendar nextDayCalendar = Calendar.getInstance();
                        while (clipsList == null && nextDayStartTime < rightBorderOfColoredAxis) {
                            nextDayCalendar.setTime(screenLeftDayStartDateTime);
                            nextDayCalendar.add(Calendar.DAY_OF_MONTH, dayIncreasing);
                            nextDayStartTime = nextDayCalendar.getTimeInMillis();
                            clipsList = cloudRecordExistTimeClipsListMap.get(nextDayStartTime);
                            dayIncreasing++;
                        }
                    }
                    if (clipsList != null && clipsList.size() > 0) {
                        // indexOf compares by equals, which this clip class does not override, so
                        // it finds that exact object; clips listed before it are not drawn, so the
                        // list is expected in ascending time order.
                        int firstClipIndex = cloudRecordExistTimeClipsList.indexOf(clipsList.get(0));
                        long lastTime = (long) (screenWidth / pixelsPerSecond + cloudRecordColoredAxisLeftTime + timebarTickCriterionMap.get(currentTimebarTickCriterionIndex).minTickInSecond * emptySpacesRightOfOneScreen) * 1000;
                        for (int i = firstClipIndex; i < cloudRecordExistTimeClipsList.size(); i++) {
                            timebarPaint.setColor(getContext().getResources().getColor(R.color.color_BF12a76b));
                            timebarPaint.setStyle(Paint.Style.FILL);
                            // Clip edges use the same time-to-x mapping in milliseconds; bars
                            // running past the visible area are drawn at full length.
                            float topLeftCornerOffsetX = (cloudRecordExistTimeClipsList.get(i).getStartTimeInMillisecond() - mostLeftTimeInMillisecond) * pixelsPerSecond / 1000f;
                            float coloredLineLeftX = screenWidth / 2f + topLeftCornerOffsetX;
                            float coloredLineRightX = screenWidth / 2f + (cloudRecordExistTimeClipsList.get(i).getEndTimeInMillisecond() - mostLeftTimeInMillisecond) * pixelsPerSecond / 1000f;
                            float coloredLineTopY = getHeight() - BIG_TICK_HEIGHT - TICK_TEXT_TO_TICK_MARGIN - KEY_TICK_TEXT_SIZE
                                    - CLOUD_RECORD_COLORED_AXIS_TO_TICK_TEXT_MARGIN - CLOUD_RECORD_COLORED_AXIS_HEIGHT;
                            float coloredLineBottomY = getHeight() - BIG_TICK_HEIGHT - TICK_TEXT_TO_TICK_MARGIN - KEY_TICK_TEXT_SIZE
                                    - CLOUD_RECORD_COLORED_AXIS_TO_TICK_TEXT_MARGIN;
                            RectF coloredRectF = new RectF(coloredLineLeftX, coloredLineTopY, coloredLineRightX, coloredLineBottomY);
                            // The bounds are strict, so a current time exactly at a clip's start
                            // or end keeps the normal colour.
                            if (showCurrent && currentTimeInMillisecond > cloudRecordExistTimeClipsList.get(i).startTimeInMillisecond && currentTimeInMillisecond < cloudRecordExistTimeClipsList.get(i).endTimeInMillisecond) {
                                timebarPaint.setColor(getContext().getResources().getColor(R.color.color_11d787));
                                timebarPaint.setStyle(Paint.Style.FILL);
                                canvas.drawRect(coloredRectF, timebarPaint);
                            } else {
                                canvas.drawRect(coloredRectF, timebarPaint);
                            }
                            // The clip that reaches the right border is still drawn before the
                            // walk stops.
                            if (cloudRecordExistTimeClipsList.get(i).getEndTimeInMillisecond() >= lastTime)
                                break;
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // The cursor bitmap is centred on the current time's x and spans the full view height
            // from the top.
            if (middleCursorVisible) {
                timebarPaint.setColor(getContext().getResources().getColor(R.color.colorOliveGreen));
                timebarPaint.setStyle(Paint.Style.FILL);
                canvas.drawBitmap(middle_cursor_bitmap, (currentTimeInMillisecond / 1000 - mostLeftTimeInMillisecond / 1000) * pixelsPerSecond + screenWidth / 2f - (float) (middle_cursor_bitmap.getWidth() / 2),
                        0, timebarPaint);
            }

            // Shifts the view left by the current offset in pixels so the current time lands at
            // the screen centre; the offset is first cut to whole seconds, e.g. 302400 s at 0.05
            // px/s gives left = -15120.
            layout((int) (0 - ((currentTimeInMillisecond - mostLeftTimeInMillisecond) / 1000 * pixelsPerSecond)), getTop(),
                    getWidth() - (int) ((currentTimeInMillisecond - mostLeftTimeInMillisecond) / 1000 * pixelsPerSecond), getTop() + getHeight());

        } else {
            // Drawing is skipped on this pass; resetToStandardWidth triggers a relayout and
            // redraw.
            notInited = false;
            resetToStandardWidth();
        }
    }

    int mode = NONE;
    private boolean movedSinceDown = false;
    float oldDist = 1;//两手指初始距离

    /**
     * Each callback gets the screen's left and right times and the centre time in milliseconds:
     * onBarMove fires on each drag step, OnBarMoveStop on lift after a drag, onBarScaled on each
     * EXACTLY or AT_MOST measure pass, and onBarScaleFinish once after a flagged scale.
     */
    public interface OnBarMoveListener {
        void onBarMove(long screenLeftTimeInMillisecond, long screenRightTimeInMillisecond, long currentTimeInMillisecond);
    }

    public interface OnBarMoveStopListener {
        void OnBarMoveStop(long screenLeftTimeInMillisecond, long screenRightTimeInMillisecond, long currentTimeInMillisecond);
    }

    public interface OnBarScaledListener {
        void onBarScaled(long screenLeftTimeInMillisecond, long screenRightTimeInMillisecond, long currentTimeInMillisecond);
    }

    public interface OnBarScaleFinishListener {
        void onBarScaleFinish(long screenLeftTimeInMillisecond, long screenRightTimeInMillisecond, long currentTimeInMillisecond);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector always sees the event first; while a pinch is in progress the drag
        // handling below is skipped.
        scaleGestureDetector.onTouchEvent(event);
        boolean retVal = scaleGestureDetector.isInProgress();
        if (!retVal) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN ://主点按下
                    lastScale = 0;
                    movedSinceDown = false;
                    mode = DRAG;
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN: //副点按下
                    // Once a second finger lands, MOVE events stop dragging until the next
                    // first-finger DOWN.
                    mode = ZOOM;
                    break;
                case MotionEvent.ACTION_UP://主点擦起
                    // A tap without horizontal movement changes nothing and fires no stop
                    // callback.
                    if (mode == DRAG && movedSinceDown) {// 拖动
                        int left = 0 - getLeft();
                        currentTimeInMillisecond = left * WHOLE_TIMEBAR_TOTAL_SECONDS * 1000 / (getWidth() - screenWidth) + mostLeftTimeInMillisecond;
                        if (null != mOnBarMoveStopListener) {
                            mOnBarMoveStopListener.OnBarMoveStop(getScreenLeftTimeInMillisecond(), getScreenRightTimeInMillisecond(), currentTimeInMillisecond);
                        }
                    }
                    mode = NONE;
                    break;
                case MotionEvent.ACTION_MOVE://主点按下、移动
                    if (mode == DRAG) {
                        // Raw screen coordinates are used because the view itself is moved under
                        // the finger, which would skew view-relative getX values.
                        int deltaX = (int) (event.getRawX() - lastX);
                        int deltaY = (int) (event.getRawY() - lastY);
                        if (deltaX != 0) {
                            movedSinceDown = true;
                            int top = getTop();
                            int left = getLeft() + deltaX;
                            int right = left + getWidth();
                            int bottom = top + getHeight();
                            if (left >= 0) {
                                left = 0;
                                right = getWidth();
                            }
                            if (right < screenWidth) {
                                right = screenWidth;
                                left = right - getWidth();
                            }
                            // invalidate only schedules drawing, so the currentTimeInMillisecond
                            // set below is in place by the time onDraw re-anchors the view.
                            layout(left, top, right, bottom);
                            invalidate();
                            lastX = event.getRawX();
                            lastY = event.getRawY();

                            int offsetX = 0 - left;
                            Log.d("zr", "deltaX = " + offsetX);
                            currentTimeInMillisecond = offsetX * WHOLE_TIMEBAR_TOTAL_SECONDS * 1000 / (getWidth() - screenWidth) + mostLeftTimeInMillisecond;

                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

                            if (null != mOnBarMoveListener) {
                                mOnBarMoveListener.onBarMove(getScreenLeftTimeInMillisecond(), getScreenRightTimeInMillisecond(), currentTimeInMillisecond);
                            }
                        }
                    }
                    break;


            }

        }
        // Always true, so the view keeps receiving the rest of each gesture.
        return true;
    }

    /**
     * 计算两个触点的中点
     */
    private void midPoint(PointF point, MotionEvent event) {
        // Needs at least two pointers in the event; returns the average of the first two.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * The offset from mostLeft is an int of milliseconds, so it reaches at most about 24.8 days;
     * the view is moved directly without a redraw request.
     */
    public void setProgress(int timeInMillisecond) {
        currentTimeInMillisecond = mostLeftTimeInMillisecond + timeInMillisecond;
        int left = (int) (0 - (timeInMillisecond * pixelsPerSecond / 1000));
        layout(left, getTop(), getWidth() + left, getTop() + getHeight());
    }


    public void setVideoDuration(int videoDuration) {
        Log.d("DrawView", "setVideoDuration");
        this.videoDuration = videoDuration;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    /**
     * Defaults to 100 until setVideoDuration is called.
     */
    private int videoDuration = 100;

    public void setOnBarMoveListener(OnBarMoveListener onBarMoveListener) {
        this.mOnBarMoveListener = onBarMoveListener;
    }

    public void setOnBarScaledListener(OnBarScaledListener onBarScaledListener) {
        this.mOnBarScaledListener = onBarScaledListener;
    }

    public void setOnBarScaleFinishListener(OnBarScaleFinishListener onBarScaleFinishListener) {
        this.mOnBarScaleFinishListener = onBarScaleFinishListener;
    }

    public void setOnBarMoveStopListener(OnBarMoveStopListener onBarMoveStopListener) {
        this.mOnBarMoveStopListener = onBarMoveStopListener;
    }

    private String[] times = new String[]{"00:00", "01:00", "02:00", "03:00", "04:00", "05:00", "06:00", "07:00", "08:00", "09:00", "10:00", "11:00",
            "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00", "24:00"};

    /**
     * Visible by default; setMiddleCursorVisible toggles it.
     */
    private boolean middleCursorVisible = true;

    /**
     * Holds the two int values exactly as passed to addBookmark.
     */
    private class Bookmark {
        private int startTime_sec;
        private int time_milsec;

        public Bookmark(int startTime_sec, int time_milsec) {
            this.startTime_sec = startTime_sec;
            this.time_milsec = time_milsec;

        }

        public int getTime_milsec() {
            return time_milsec;
        }

        public int getStartTime_sec() {
            return startTime_sec;
        }


    }

    /**
     * Adds a zero-width placeholder rectangle spanning y 90 to 100 alongside each bookmark so both
     * lists stay the same length.
     */
    public void addBookmark(int startTime_sec, int time_milsec) {
        bookmarks.add(new Bookmark(startTime_sec, time_milsec));
        bookmarksRect.add(new Rect(0, 90, 0, 100));

        invalidate();
    }

}
