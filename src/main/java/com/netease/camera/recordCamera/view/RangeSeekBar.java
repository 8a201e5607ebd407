/*
 * Implements a two-thumb range selector for a video timeline. Each thumb carries a dialog with a
 * time label and a thumbnail, and the span between the thumbs is filled as the selected range.
 * Thumb positions are stored as normalized fractions in [0,1]. Those fractions map linearly to the
 * view's width for drawing and hit testing, and to the absolute range of type T for values. Touch
 * events move the pressed thumb by the finger's delta. On release the view asks the listener for a
 * thumbnail URL, then shows a spinner, a Glide-loaded placeholder, or a Volley-loaded bitmap drawn
 * on the canvas.
 */
package com.netease.camera.recordCamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.netease.camera.R;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.util.DeviceUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

/**
 * T must be Long, Double, Integer, Float, Short, Byte or BigDecimal, and NumberType decides this
 * from the absolute minimum alone. Every selected value is converted back to the minimum's type,
 * even if the maximum was given as a different boxed type.
 */
public class RangeSeekBar<T extends Number> extends RelativeLayout {
    public static final Integer DEFAULT_MINIMUM = 0;
    public static final Integer DEFAULT_MAXIMUM = 100;
    public static final int DEFAULT_COLOR = Color.argb(0xFF, 51, 181, 229);
    public static final int INVALID_POINTER_ID = 255;
    /**
     * These decode a raw pointer action. For action 0x0106, (0x0106 & 0xFF00) >> 8 gives pointer
     * index 1, and the low byte 6 matches MotionEvent.ACTION_POINTER_UP.
     */
    public static final int ACTION_POINTER_UP = 6;
    public static final int ACTION_POINTER_INDEX_MASK = 0xFF00;
    public static final int ACTION_POINTER_INDEX_SHIFT = 8;

    public static final int TEXT_LATERAL_PADDING_IN_DP = 3;
    private static final int DEFAULT_TEXT_SIZE_IN_DP = 16;
    private static final int DEFAULT_TEXT_DISTANCE_TO_TOP_IN_DP = 8;
    private static final int DEFAULT_TEXT_DISTANCE_TO_BUTTON_IN_DP = 8;
    private static final int INITIAL_PADDING_IN_DP = 8;

    private final int LINE_HEIGHT_IN_DP = 1;

    private T absoluteMinValue, absoluteMaxValue;
    private NumberType numberType;
    private double absoluteMinValuePrim, absoluteMaxValuePrim;
    /**
     * The initial selection covers 30% to 60% of the width. These fractions, not the T values, are
     * the stored state, and both normalized setters keep 0 <= min <= max <= 1.
     */
    private double normalizedMinValue = 0.3d;
    private double normalizedMaxValue = 0.6d;
    /**
     * Holds the thumb the current gesture moves. It is null when ACTION_DOWN missed both hit
     * boxes, and ACTION_UP resets it to null. onDraw, the listener callbacks and refreshThumbImage
     * all read it.
     */
    private Thumb pressedThumb = null;
    private boolean notifyWhileDragging = true;
    private OnRangeSeekBarChangeListener<T> listener;
    private float INITIAL_PADDING;
    private int mScaledTouchSlop;
    private float mDownMotionX;
    private float mDownMotionY;
    private boolean mIsDragging;
    private int mTextSize;
    private int mTextOffset;
    private int mDistanceToTop;
    /**
     * When true, drags and taps never move the min thumb; the max thumb still moves.
     */
    private boolean mSingleThumb;
    private int mActivePointerId = INVALID_POINTER_ID;
    /**
     * Inset for the normalized-to-screen mapping. onDraw sets it to 0, so normalized 0 maps to x =
     * 0 and normalized 1 maps to the full view width.
     */
    private float padding;
    /**
     * Holds the selected span's x extent; onDraw overwrites left and right from the normalized
     * values on every frame.
     */
    private RectF mRect;
    private ProgressBar pbMin, pbMax;

    /**
     * Last touch x-coordinate, used to compute the drag offset of a thumb.
     */
    float lastX = 0f;
    /**
     * A single Paint is shared by every draw call in onDraw, which sets color and text size before
     * each use.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Java runs field initializers after the RelativeLayout constructor returns, so getResources()
     * already works here. The decoded originals only feed the scaled copies below.
     */
    private final Bitmap thumbDialogImageToDrawBackgroundLeft_original = BitmapFactory
            .decodeResource(getResources(), R.drawable.bg_video_montage_left);
    private final Bitmap thumbDialogImageToDrawBackgroundRight_original = BitmapFactory
            .decodeResource(getResources(), R.drawable.bg_video_montage_right);
    private final int THUMB_IMAGE_TEXT_DIALOG_BG_BITMAP_WIDTH_IN_DP = 120;
    private final int THUMB_IMAGE_TEXT_DIALOG_BG_BITMAP_HEIGHT_IN_DP = 101;
    private final int THUMB_IMAGE_TEXT_DIALOG_BG_DRAGABLE_ZONE_WIDTH_IN_DP = 114;
    private final int THUMB_IMAGE_TEXT_DIALOG_BG_DRAGABLE_ZONE_HEIGHT_IN_DP = 93;
    private final int SELECTED_GREEN_RECT_ABOVE_TIMELINE_HEIGHT_IN_DP = 12;
    private final int SELECTED_GREEN_RECT_TOTAL_HEIGHT_IN_DP = 56; // 绿色方框的高度
    private final int THUMB_TEXT_TO_SELECTED_GREEN_RECT_TOP_IN_DP = 15;
    private final int THUMB_IMAGE_WIDTH_IN_DP = 112;
    private final int THUMB_IMAGE_HEIGHT_IN_DP = 63;
    private int THUMB_TEXT_AND_IMAGE_BG_PADDING_LEFT_IN_DP = 1;
    private int THUMB_TEXT_AND_IMAGE_BG_PADDING_TOP_IN_DP = 1;
    /**
     * The drag zone is the touchable part of each thumb dialog, a little smaller than the dialog
     * bitmap. evalPressedThumb and the text centering in onDraw both measure against it.
     */
    private final int THUMB_IMAGE_TEXT_DIALOG_BG_DRAGABLE_ZONE_WIDTH = (int) DeviceUtil
            .dip2px(THUMB_IMAGE_TEXT_DIALOG_BG_DRAGABLE_ZONE_WIDTH_IN_DP);
    private final int THUMB_IMAGE_TEXT_DIALOG_BG_DRAGABLE_ZONE_HEIGHT = (int) DeviceUtil
            .dip2px(THUMB_IMAGE_TEXT_DIALOG_BG_DRAGABLE_ZONE_HEIGHT_IN_DP);
    private int selectedGreenRectAboveTimelineHeight; // 绿色方框上面那个框的高度
    private final int THUMB_IMAGE_TEXT_DIALOG_BG_BITMAP_WIDTH = (int) DeviceUtil
            .dip2px(THUMB_IMAGE_TEXT_DIALOG_BG_BITMAP_WIDTH_IN_DP);
    private final int THUMB_IMAGE_TEXT_DIALOG_BG_BITMAP_HEIGHT = (int) DeviceUtil
            .dip2px(THUMB_IMAGE_TEXT_DIALOG_BG_BITMAP_HEIGHT_IN_DP);
    /**
     * Each dialog bitmap is scaled once per instance, without filtering, to the dialog size.
     * onDraw draws the left one ending at the min thumb's x and the right one starting at the max
     * thumb's x.
     */
    private final Bitmap thumbDialogImageToDrawBackgroundLeft = Bitmap
            .createScaledBitmap(thumbDialogImageToDrawBackgroundLeft_original,
                    THUMB_IMAGE_TEXT_DIALOG_BG_BITMAP_WIDTH,
                    THUMB_IMAGE_TEXT_DIALOG_BG_BITMAP_HEIGHT, false);
    private final Bitmap thumbDialogImageToDrawBackgroundRight = Bitmap
            .createScaledBitmap(thumbDialogImageToDrawBackgroundRight_original,
                    THUMB_IMAGE_TEXT_DIALOG_BG_BITMAP_WIDTH,
                    THUMB_IMAGE_TEXT_DIALOG_BG_BITMAP_HEIGHT, false);
    private final int THUMB_IMAGE_WIDTH = (int) DeviceUtil
            .dip2px(THUMB_IMAGE_WIDTH_IN_DP);
    private final int THUMB_IMAGE_HEIGHT = (int) DeviceUtil
            .dip2px(THUMB_IMAGE_HEIGHT_IN_DP);
    /**
     * Placeholders (dragging, no record, failure) go through these ImageViews via Glide, while a
     * loaded thumbnail is drawn straight onto the canvas. The state methods toggle visibility so
     * the ImageView, the spinner or the canvas bitmap shows for each thumb.
     */
    private ImageView thumbMinImageViewGlide, thumbMaxImageViewGlide;
    /**
     * These are the thumbnails onDraw paints when non-null. The constructor's refreshThumbImage
     * calls null them at once, and they only become non-null again when a Volley response for the
     * latest URL arrives.
     */
    private Bitmap timelineImageFromVolleyMinBitmap = BitmapFactory
            .decodeResource(getResources(), R.drawable.icon_video_montage_none);
    private Bitmap timelineImageFromVolleyMaxBitmap = BitmapFactory
            .decodeResource(getResources(), R.drawable.icon_video_montage_none);

    private int thumbLoadingGif = R.drawable.videocut_timeline_image_loading_gif; // gif图片加载中的占位图
    private int thumbDragingDrawable = R.drawable.icon_video_montage_none; // 选中框宫格拖动中的占位图
    private int thumbFailDrawable = R.drawable.icon_video_montage_fail; // 获取选中框宫格失败的占位图
    private int thumbNoRecordDrawable = R.drawable.icon_video_montage_none; // 正整点时刻无录制记录的占位图

    private int THUMB_TEXT_AND_IMAGE_BG_PADDING_LEFT = (int) DeviceUtil
            .dip2px(THUMB_TEXT_AND_IMAGE_BG_PADDING_LEFT_IN_DP); // 缩略图距离框左侧的padding
    private int THUMB_TEXT_AND_IMAGE_BG_PADDING_TOP = (int) DeviceUtil
            .dip2px(THUMB_TEXT_AND_IMAGE_BG_PADDING_TOP_IN_DP); // 缩略图距离框上面的padding
    private int THUMB_TEXT_AND_IMAGE_BG_DRAGING_3LINES_PART_WIDTH_IN_DP = 18;
    /**
     * 30 dp minus twice the 1 dp top padding, i.e. 28 dp.
     */
    private int THUMB_TEXT_AND_IMAGE_BG_DRAGING_3LINES_PART_HEIGHT_IN_DP = 30
            - THUMB_TEXT_AND_IMAGE_BG_PADDING_TOP_IN_DP * 2;
    private int THUMB_TEXT_AND_IMAGE_BG_DRAGING_3LINES_PART_WIDTH = (int) DeviceUtil
            .dip2px(THUMB_TEXT_AND_IMAGE_BG_DRAGING_3LINES_PART_WIDTH_IN_DP);
    private int THUMB_TEXT_AND_IMAGE_BG_DRAGING_3LINES_PART_HEIGHT = (int) DeviceUtil
            .dip2px(THUMB_TEXT_AND_IMAGE_BG_DRAGING_3LINES_PART_HEIGHT_IN_DP);
    /**
     * A listener that returns exactly this string from onRangeSeekBarThumbDragingFinish gets the
     * no-record placeholder, and no network request is made.
     */
    public static final String GET_IMAGE_URL_NO_RECORD = "THIS_TIME_NO_RECORD"; // 当前时刻无录制记录的特殊url
    /**
     * Holds the URL most recently requested for each thumb. Any Volley response whose request URL
     * differs from it is treated as stale.
     */
    private String volleyLastMinImageUrl = "";
    private String volleyLastMaxImageUrl = "";

    private int THUMB_TEXT_TO_SELECTED_GREEN_RECT_TOP;
    private int SELECTED_GREEN_RECT_TOTAL_HEIGHT = (int) DeviceUtil
            .dip2px(SELECTED_GREEN_RECT_TOTAL_HEIGHT_IN_DP);
    /**
     * Tolerance in px for isInThumbRange: a touch within 6 px either side of a thumb's x counts as
     * on that thumb.
     */
    private final float THUMB_HALF_WIDTH = 6.0f;

    public RangeSeekBar(Context context) {
        super(context);
        init(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Reads a styleable entry as a Float when its resource type is float, and as an Integer
     * otherwise. An absent entry yields the Integer default. Since min and max are read
     * separately, they can come back as different boxed types.
     */
    private T extractNumericValueFromAttributes(TypedArray a,
                                                int attribute, int defaultValue) {
        TypedValue tv = a.peekValue(attribute);
        if (tv == null) {
            return (T) Integer.valueOf(defaultValue);
        }
        boolean useFloat = (tv.type == TypedValue.TYPE_FLOAT);
        if (useFloat) {
            return (T) Float.valueOf(a.getFloat(attribute, defaultValue));
        } else {
            return (T) Integer.valueOf(a.getInteger(attribute, defaultValue));
        }
    }

    /**
     * Builds the child views and pixel sizes, then requests thumbnails for both thumbs. No
     * listener exists yet at construction, so getThumbImageUri returns null and both thumbs show
     * the failure placeholder. Calling refreshBothThumbImage after setOnRangeSeekBarChangeListener
     * replaces them.
     */
    private void init(Context context, AttributeSet attrs) {
        // A ViewGroup skips onDraw by default; clearing this flag lets the range, dialogs and
        // labels be painted.
        setWillNotDraw(false);

        if (attrs == null) {
            setRangeToDefaultValues();
        } else {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.RangeSeekBar, 0, 0);
            // Styleable indices 0, 1 and 2 are min, max and single-thumb. A missing min or max
            // falls back to 0 or 100.
            setRangeValues(extractNumericValueFromAttributes(a, 0, DEFAULT_MINIMUM),
                    extractNumericValueFromAttributes(a, 1, DEFAULT_MAXIMUM));
            mSingleThumb = a.getBoolean(2,
                    false);

            a.recycle();
        }

        thumbMinImageViewGlide = new ImageView(context);
        thumbMaxImageViewGlide = new ImageView(context);
        thumbMinImageViewGlide.setImageDrawable(context.getResources()
                .getDrawable(R.drawable.videocut_timeline_image_empty));
        thumbMaxImageViewGlide.setImageDrawable(context.getResources()
                .getDrawable(R.drawable.videocut_timeline_image_empty));
        // The ImageViews are added before the ProgressBars. With the default child drawing order,
        // each spinner therefore draws above its ImageView.
        addView(thumbMinImageViewGlide);
        addView(thumbMaxImageViewGlide);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The bar is inflated without a root, so it gets no layout params from the XML parent;
        // they are set explicitly below.
        pbMin = (ProgressBar) inflater.inflate(R.layout.view_my_progressbar, null);
        pbMax = (ProgressBar) inflater.inflate(R.layout.view_my_progressbar, null);
        pbMin.setVisibility(View.INVISIBLE);
        pbMax.setVisibility(View.INVISIBLE);

        pbMin.setLayoutParams(new ViewGroup.LayoutParams(THUMB_IMAGE_WIDTH, THUMB_IMAGE_HEIGHT));
        pbMax.setLayoutParams(new ViewGroup.LayoutParams(THUMB_IMAGE_WIDTH, THUMB_IMAGE_HEIGHT));
        addView(pbMin);
        addView(pbMax);

        setValuePrimAndNumberType();

        INITIAL_PADDING = DeviceUtil.dip2px(INITIAL_PADDING_IN_DP);
        mTextSize = DeviceUtil.dip2px(DEFAULT_TEXT_SIZE_IN_DP);
        mDistanceToTop = DeviceUtil.dip2px(DEFAULT_TEXT_DISTANCE_TO_TOP_IN_DP);
        selectedGreenRectAboveTimelineHeight = DeviceUtil
                .dip2px(SELECTED_GREEN_RECT_ABOVE_TIMELINE_HEIGHT_IN_DP);
        THUMB_TEXT_TO_SELECTED_GREEN_RECT_TOP = DeviceUtil
                .dip2px(THUMB_TEXT_TO_SELECTED_GREEN_RECT_TOP_IN_DP);
        float lineHeight = DeviceUtil.dip2px(LINE_HEIGHT_IN_DP);

        // The top edge sits below the thumb dialogs and the strip above the timeline, and the rect
        // is one line tall. getWidth() is still 0 here, but onDraw resets left and right before
        // any use.
        mRect = new RectF(
                padding,
                THUMB_IMAGE_TEXT_DIALOG_BG_BITMAP_HEIGHT
                        + selectedGreenRectAboveTimelineHeight, getWidth()
                - padding,
                THUMB_IMAGE_TEXT_DIALOG_BG_BITMAP_HEIGHT
                        + selectedGreenRectAboveTimelineHeight + lineHeight);

        // make RangeSeekBar focusable.
        setFocusable(true);
        setFocusableInTouchMode(true);
        mScaledTouchSlop = ViewConfiguration.get(getContext())
                .getScaledTouchSlop();
        refreshThumbImage(Thumb.MIN, getSelectedMinValue(),
                getSelectedMaxValue());
        refreshThumbImage(Thumb.MAX, getSelectedMinValue(),
                getSelectedMaxValue());
    }

    /**
     * Clears the thumb's canvas bitmap and shows its spinner before asking for a new image. This
     * keeps the old thumbnail from lingering while the request runs.
     */
    public void refreshThumbImage(Thumb pressedThumb, T minValue, T maxValue) {
        if (pressedThumb == Thumb.MIN) {
            timelineImageFromVolleyMinBitmap = null;
            showThumbLoadingGifGlide(pressedThumb);
        } else if (pressedThumb == Thumb.MAX) {
            timelineImageFromVolleyMaxBitmap = null;
            showThumbLoadingGifGlide(pressedThumb);
        }
        getThumbVideoImageByTimeVolley(pressedThumb, minValue, maxValue);
        invalidate();
    }

    /**
     * Spinner state: the ImageView is hidden and the canvas bitmap is cleared, so only the
     * ProgressBar shows in the thumbnail slot.
     */
    private void showThumbLoadingGifGlide(Thumb pressedThumb) {
        if (pressedThumb == Thumb.MIN) {
            // 显示缩略图加载中的进度条
            thumbMinImageViewGlide.setVisibility(View.INVISIBLE);
            pbMin.setVisibility(View.VISIBLE);
            timelineImageFromVolleyMinBitmap = null;
        } else if (pressedThumb == Thumb.MAX) {
            // 显示缩略图加载中的进度条
            thumbMaxImageViewGlide.setVisibility(View.INVISIBLE);
            pbMax.setVisibility(View.VISIBLE);
            timelineImageFromVolleyMaxBitmap = null;
        }
    }

    /**
     * Called on ACTION_DOWN. Glide loads the dragging placeholder with the application context, so
     * the load follows the application's lifecycle rather than an activity's.
     */
    private void showThumbDragingGlide(Thumb pressedThumb) {
        if (pressedThumb == Thumb.MIN) {
            // 显示draging图片
            thumbMinImageViewGlide.setVisibility(View.VISIBLE);
            pbMin.setVisibility(View.INVISIBLE);
            timelineImageFromVolleyMinBitmap = null;
            Glide.with(getContext().getApplicationContext())
                    .load(thumbDragingDrawable).into(thumbMinImageViewGlide);
        } else if (pressedThumb == Thumb.MAX) {
            // 显示draging图片
            thumbMaxImageViewGlide.setVisibility(View.VISIBLE);
            pbMax.setVisibility(View.INVISIBLE);
            timelineImageFromVolleyMaxBitmap = null;
            Glide.with(getContext().getApplicationContext())
                    .load(thumbDragingDrawable).into(thumbMaxImageViewGlide);
        }
    }

    /**
     * No-record state: the ImageView shows the no-record placeholder, and the spinner and canvas
     * bitmap are cleared.
     */
    private void showThumbNoRecordGlide(Thumb pressedThumb) {
        if (pressedThumb == Thumb.MIN) {
            // 显示无录制图片
            thumbMinImageViewGlide.setVisibility(View.VISIBLE);
            pbMin.setVisibility(View.INVISIBLE);
            timelineImageFromVolleyMinBitmap = null;
            Glide.with(getContext().getApplicationContext())
                    .load(thumbNoRecordDrawable).into(thumbMinImageViewGlide);
        } else if (pressedThumb == Thumb.MAX) {
            // 显示无录制图片
            thumbMaxImageViewGlide.setVisibility(View.VISIBLE);
            pbMax.setVisibility(View.INVISIBLE);
            timelineImageFromVolleyMaxBitmap = null;
            Glide.with(getContext().getApplicationContext())
                    .load(thumbNoRecordDrawable).into(thumbMaxImageViewGlide);
        }
    }

    /**
     * Failure state, used for a missing URL or a Volley error: the spinner hides and the ImageView
     * shows the failure placeholder.
     */
    private void showThumbFailGlide(Thumb pressedThumb) {
        if (pressedThumb == Thumb.MIN) {
            pbMin.setVisibility(View.INVISIBLE);
            // 显示获取图片失败的图片
            thumbMinImageViewGlide.setVisibility(View.VISIBLE);
            timelineImageFromVolleyMinBitmap = null;
            Glide.with(getContext().getApplicationContext())
                    .load(thumbFailDrawable).into(thumbMinImageViewGlide);
        } else if (pressedThumb == Thumb.MAX) {
            pbMax.setVisibility(View.INVISIBLE);
            // 显示获取图片失败的图片
            thumbMaxImageViewGlide.setVisibility(View.VISIBLE);
            timelineImageFromVolleyMaxBitmap = null;
            Glide.with(getContext().getApplicationContext())
                    .load(thumbFailDrawable).into(thumbMaxImageViewGlide);
        }
    }

    /**
     * Gets the thumb's URL from the listener and records it as the latest for that thumb. A null
     * or empty URL shows the failure placeholder, and GET_IMAGE_URL_NO_RECORD shows the no-record
     * placeholder. Anything else starts a Volley load capped to the thumbnail size.
     */
    private void getThumbVideoImageByTimeVolley(final Thumb pressedThumb,
                                                T minValue, T maxValue) {
        final String getImageURL = getThumbImageUri(pressedThumb, minValue,
                maxValue);

        if (pressedThumb == Thumb.MIN) {
            // The URL is stored before the request is issued, because a cached image can make
            // Volley call onResponse synchronously inside get().
            volleyLastMinImageUrl = getImageURL;
        } else if (pressedThumb == Thumb.MAX) {
            volleyLastMaxImageUrl = getImageURL;
        }

        RequestQueue queue = RequestQueueManager.getRequestQueue(getContext());

        ImageLoader mImageLoader = new ImageLoader(queue, new BitmapCache());

        ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response,
                                   boolean isImmediate) {
                // Volley first calls onResponse synchronously with isImmediate true, passing a
                // null bitmap when nothing is cached. In that case the spinner from
                // showThumbLoadingGifGlide stays visible until the real response or
                // onErrorResponse.
                if (pressedThumb == Thumb.MIN) {
                    if (response.getBitmap() != null) {
                        // 这里需要特别判断一下是否是最后请求的url的返回结果
                        if (response.getRequestUrl().equals(
                                volleyLastMinImageUrl)) {
                            thumbMinImageViewGlide.setVisibility(View.INVISIBLE);
                            pbMin.setVisibility(View.INVISIBLE);
                            Bitmap temBitmap = response.getBitmap();
                            // The bitmap is rescaled to exactly the thumbnail slot, so onDraw
                            // draws it unscaled. The ImageView and spinner are hidden first so the
                            // canvas bitmap is what shows.
                            timelineImageFromVolleyMinBitmap = Bitmap
                                    .createScaledBitmap(temBitmap,
                                            THUMB_IMAGE_WIDTH,
                                            THUMB_IMAGE_HEIGHT, false);
                            invalidate();
                        } else {
                            // 旧请求的返回结果，保留当前缩略图
                        }
                    } else {
                        timelineImageFromVolleyMinBitmap = null;
                    }
                } else if (pressedThumb == Thumb.MAX) {
                    // The max branch checks staleness first, so even a null-bitmap response for an
                    // older URL is ignored.
                    if (response.getRequestUrl().equals(volleyLastMaxImageUrl)) {
                        if (response.getBitmap() != null) {
                            thumbMaxImageViewGlide.setVisibility(View.INVISIBLE);
                            pbMax.setVisibility(View.INVISIBLE);
                            Bitmap temBitmap = response.getBitmap();
                            timelineImageFromVolleyMaxBitmap = Bitmap
                                    .createScaledBitmap(temBitmap,
                                            THUMB_IMAGE_WIDTH,
                                            THUMB_IMAGE_HEIGHT, false);
                            invalidate();
                        } else {
                            timelineImageFromVolleyMaxBitmap = null;
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are not checked against the latest URL, so any failed request switches
                // its thumb to the failure placeholder.
                if (pressedThumb == Thumb.MIN) {
                    timelineImageFromVolleyMinBitmap = null;
                    showThumbFailGlide(pressedThumb);
                } else if (pressedThumb == Thumb.MAX) {
                    timelineImageFromVolleyMaxBitmap = null;
                    showThumbFailGlide(pressedThumb);
                }
            }
        };
        if (TextUtils.isEmpty(getImageURL)) {
            if (pressedThumb == Thumb.MIN) {
                timelineImageFromVolleyMinBitmap = null;
                showThumbFailGlide(pressedThumb);
            } else if (pressedThumb == Thumb.MAX) {
                timelineImageFromVolleyMaxBitmap = null;
                showThumbFailGlide(pressedThumb);
            }
        } else if (getImageURL.equals(GET_IMAGE_URL_NO_RECORD)) { // 返回的url为
            // THIS_TIME_NO_RECORD 时，为无录制
            if (pressedThumb == Thumb.MIN) {
                timelineImageFromVolleyMinBitmap = null;
                showThumbNoRecordGlide(pressedThumb);
            } else if (pressedThumb == Thumb.MAX) {
                timelineImageFromVolleyMaxBitmap = null;
                showThumbNoRecordGlide(pressedThumb);
            }
        } else {
            // The width and height limits make Volley decode the image at no more than the
            // thumbnail size.
            mImageLoader.get(getImageURL, listener, THUMB_IMAGE_WIDTH,
                    THUMB_IMAGE_HEIGHT);
        }
    }

    /**
     * Volley's image cache backed by an LruCache with a 5 MiB budget, measured in bytes. A 336x189
     * ARGB_8888 bitmap costs 1344 * 189 = 254,016 bytes, so about 20 such bitmaps fit before the
     * least recently used one is evicted.
     */
    private class BitmapCache implements ImageLoader.ImageCache {

        private LruCache<String, Bitmap> mCache;

        public BitmapCache() {
            int maxSize = 5 * 1024 * 1024;
            mCache = new LruCache<String, Bitmap>(maxSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
        }

        @Override
        public Bitmap getBitmap(String url) {
            return mCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            mCache.put(url, bitmap);
        }
    }

    /**
     * The listener doubles as the thumbnail URL provider. Without one the URL is null, which leads
     * to the failure placeholder.
     */
    private String getThumbImageUri(Thumb pressedThumb, T minValue, T maxValue) {
        if (listener != null) {
            return listener.onRangeSeekBarThumbDragingFinish(this,
                    pressedThumb, minValue, maxValue);
        } else {
            return null;
        }
    }

    /**
     * Changes the absolute range without touching the normalized selection, so the thumbs stay
     * where they are on screen while their T values rescale. Example: a selection of 0.3..0.6 over
     * 0..100 gives 30..60; after setRangeValues(0, 200) it gives 60..120.
     */
    public void setRangeValues(T minValue, T maxValue) {
        this.absoluteMinValue = minValue;
        this.absoluteMaxValue = maxValue;
        setValuePrimAndNumberType();
        invalidate();
    }

    private void setRangeToDefaultValues() {
        this.absoluteMinValue = (T) DEFAULT_MINIMUM;
        this.absoluteMaxValue = (T) DEFAULT_MAXIMUM;
        setValuePrimAndNumberType();
    }

    /**
     * Caches both bounds as doubles for the normalization arithmetic and picks the conversion type
     * from the minimum. A null bound throws a NullPointerException at doubleValue().
     */
    private void setValuePrimAndNumberType() {
        absoluteMinValuePrim = absoluteMinValue.doubleValue();
        absoluteMaxValuePrim = absoluteMaxValue.doubleValue();
        numberType = NumberType.fromNumber(absoluteMinValue);
    }

    /**
     * Moves the thumbs to the two ends: the min to normalized 0, then the max to normalized 1.
     */
    public void resetSelectedValues() {
        setSelectedMinValue(absoluteMinValue);
        setSelectedMaxValue(absoluteMaxValue);
    }

    public boolean isNotifyWhileDragging() {
        return notifyWhileDragging;
    }

    /**
     * Should the widget notify the listener callback while the user is still
     * dragging a thumb? Default is true.
     */
    public void setNotifyWhileDragging(boolean flag) {
        this.notifyWhileDragging = flag;
    }

    /**
     * Returns the absolute minimum value of the range.
     *
     * @return The absolute minimum value of the range.
     */
    public T getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    /**
     * Returns the absolute maximum value of the range.
     *
     * @return The absolute maximum value of the range.
     */
    public T getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    /**
     * Returns the currently selected min value.
     *
     * @return The currently selected min value.
     */
    public T getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
    }

    /**
     * Sets the currently selected minimum value. The widget will be
     * invalidated and redrawn.
     *
     * @param value The Number value to set the minimum value to. Will be
     *              clamped to given absolute minimum/maximum range.
     */
    public void setSelectedMinValue(T value) {
        // in case absoluteMinValue == absoluteMaxValue, avoid division by
        // zero when normalizing.
        if (0 == (absoluteMaxValuePrim - absoluteMinValuePrim)) {
            setNormalizedMinValue(0d);
        } else {
            // Values outside the absolute range normalize beyond [0,1] and are clamped by
            // setNormalizedMinValue, which also caps the min at the current max. Example over
            // 0..100 with the max at 0.6: setSelectedMinValue(80) gives 0.8, which is stored as
            // 0.6.
            setNormalizedMinValue(valueToNormalized(value));
        }
    }

    /**
     * Returns the currently selected max value.
     *
     * @return The currently selected max value.
     */
    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    /**
     * Sets the currently selected maximum value. The widget will be invalidated
     * and redrawn.
     *
     * @param value The Number value to set the maximum value to. Will be
     *              clamped to given absolute minimum/maximum range.
     */
    public void setSelectedMaxValue(T value) {
        // in case absoluteMinValue == absoluteMaxValue, avoid division by
        // zero when normalizing.
        if (0 == (absoluteMaxValuePrim - absoluteMinValuePrim)) {
            // With a zero-width range, the max goes to 1 while setSelectedMinValue puts the min at
            // 0.
            setNormalizedMaxValue(1d);
        } else {
            setNormalizedMaxValue(valueToNormalized(value));
        }
    }

    /**
     * Registers given listener callback to notify about changed selected
     * values.
     *
     * @param listener The listener who wants to be notified about changes.
     */
    public void setOnRangeSeekBarChangeListener(
            OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * ACTION_DOWN picks a thumb by hit box and starts dragging. ACTION_MOVE shifts that thumb by
     * the finger's delta, and ACTION_UP requests a fresh thumbnail and notifies the listener.
     * Returning true consumes each event that reaches the switch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // if this is not enabled, don't allow it to be edited
        if (!isEnabled())
            return false;

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Only one pointer is down on ACTION_DOWN, so this is the id of the pointer at
                // index 0.
                mActivePointerId = ev.getPointerId(ev.getPointerCount() - 1);
                final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                mDownMotionX = ev.getX(pointerIndex);
                mDownMotionY = ev.getY(pointerIndex);
                lastX = ev.getX();
                pressedThumb = evalPressedThumb(mDownMotionX, mDownMotionY);

                // No thumb was hit, so nothing is pressed, dragging is not started, and the
                // superclass decides what the event returns.
                if (pressedThumb == null) // if touched elsewhere.
                    return super.onTouchEvent(ev);
                if (pressedThumb == Thumb.MIN) {
                    // left thumb selected
                    showThumbDragingGlide(pressedThumb);
                } else if (pressedThumb == Thumb.MAX) {
                    // right thumb selected
                    showThumbDragingGlide(pressedThumb);
                }
                // 激活拖动模式
                setPressed(true);
                invalidate();
                // Dragging is marked right away, so ACTION_MOVE moves the thumb without waiting
                // for the touch slop to be crossed.
                onStartTrackingTouch();
                // Stops scrolling parents from intercepting the rest of this gesture while a thumb
                // moves.
                attemptClaimDrag();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    if (mIsDragging) {
                        // 记录拖动的点
                        int moveIndex;

                        moveIndex = ev.findPointerIndex(mActivePointerId);

                        if (moveIndex != -1) {
                            // 检测刻度尺left、right边缘及矫正
                            if (Thumb.MIN.equals(pressedThumb)
                                    && !mSingleThumb) {

                                // The thumb moves by the finger's change since the previous event,
                                // not to the finger's position. Example: the thumb is at x 400,
                                // lastX is 500 and the finger is now at 530, so the thumb goes to
                                // 430.
                                float firstThumbScreenX = normalizedToScreen(normalizedMinValue)
                                        + ev.getX(moveIndex)
                                        - lastX;

                                // The left dialog bitmap is drawn from x minus its width, so this
                                // floor keeps the whole dialog on screen.
                                if (firstThumbScreenX < THUMB_IMAGE_TEXT_DIALOG_BG_BITMAP_WIDTH) {
                                    firstThumbScreenX = THUMB_IMAGE_TEXT_DIALOG_BG_BITMAP_WIDTH;
                                }
                                // lastX advances on every move, so the next delta is measured from
                                // this event.
                                lastX = ev.getX();
                                setNormalizedMinValue(screenToNormalized(firstThumbScreenX));
                            } else if (Thumb.MAX.equals(pressedThumb)) {
                                float secondThumbScreenX = normalizedToScreen(normalizedMaxValue)
                                        + ev.getX(moveIndex) - lastX;
                                // The right dialog is drawn starting at x, so capping x at width
                                // minus the dialog width keeps it on screen.
                                if (secondThumbScreenX > (this.getWidth() - THUMB_IMAGE_TEXT_DIALOG_BG_BITMAP_WIDTH)) {
                                    secondThumbScreenX = (this.getWidth() - THUMB_IMAGE_TEXT_DIALOG_BG_BITMAP_WIDTH);
                                }
                                lastX = ev.getX();
                                setNormalizedMaxValue(screenToNormalized(secondThumbScreenX));
                            }
                        }
                    }
                    // Sent on every move while a thumb is pressed, even before mIsDragging is set.
                    // The values are already rounded by normalizedToValue.
                    if (notifyWhileDragging && listener != null) {
                        listener.onRangeSeekBarValuesChanged(this, pressedThumb,
                                getSelectedMinValue(), getSelectedMaxValue());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A completed drag just stops tracking. Otherwise the release counts as a tap, and
                // trackTouchEvent jumps the pressed thumb to the finger's x.
                if (mIsDragging) {
                    onStopTrackingTouch();
                    setPressed(false);
                } else {
                    // Touch up when we never crossed the touch slop threshold
                    // should be interpreted as a tap-seek to that location.
                    onStartTrackingTouch();
                    trackTouchEvent(ev);
                    onStopTrackingTouch();
                }
                // This runs before pressedThumb is cleared, because pressedThumb selects which
                // thumb's image to reload.
                refreshThumbImage(pressedThumb, getSelectedMinValue(),
                        getSelectedMaxValue());
                if (listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, pressedThumb,
                            getSelectedMinValue(), getSelectedMaxValue());
                }
                pressedThumb = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the drag and redraws, but requests no thumbnail and sends no
                // listener callback.
                if (mIsDragging) {
                    onStopTrackingTouch();
                    setPressed(false);
                }
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Reports the current values to the listener. The thumb argument is pressedThumb, which is
     * null outside a gesture.
     */
    public void callValuesChanged() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, pressedThumb,
                    getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    /**
     * Does nothing without a listener, since the listener supplies the thumbnail URLs.
     */
    public void refreshBothThumbImage() {
        if (listener != null) {
            refreshThumbImage(Thumb.MIN, getSelectedMinValue(),
                    getSelectedMaxValue());
            refreshThumbImage(Thumb.MAX, getSelectedMinValue(),
                    getSelectedMaxValue());
        }
    }

    /**
     * When the tracked pointer lifts, tracking moves to the other one. With two pointers down and
     * index 0 lifting, the pointer at index 1 becomes active and its x becomes the new down
     * position.
     */
    private final void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = (ev.getAction() & ACTION_POINTER_INDEX_MASK) >> ACTION_POINTER_INDEX_SHIFT;

        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mDownMotionX = ev.getX(newPointerIndex);
            mActivePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    /**
     * Unlike ACTION_MOVE, this maps the finger's absolute x straight to the thumb, with no edge
     * floor beyond [0,1]. Example: width 1000 and x 250 give 0.25.
     */
    private final void trackTouchEvent(MotionEvent event) {
        final int pointerIndex = event.findPointerIndex(mActivePointerId);
        final float x = event.getX(pointerIndex);

        if (Thumb.MIN.equals(pressedThumb) && !mSingleThumb) {
            setNormalizedMinValue(screenToNormalized(x));
        } else if (Thumb.MAX.equals(pressedThumb)) {
            setNormalizedMaxValue(screenToNormalized(x));
        }
    }

    /**
     * Tries to claim the user's drag motion, and requests disallowing any
     * ancestors from stealing events in the drag.
     */
    private void attemptClaimDrag() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    void onStartTrackingTouch() {
        mIsDragging = true;
    }

    void onStopTrackingTouch() {
        mIsDragging = false;
    }

    /**
     * The width is the spec size, or 200 px when the spec is unspecified. The height is the dialog
     * height plus the selected-rect height, capped by the spec size whenever the spec is not
     * unspecified, including exact specs.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        // width used when the width spec is unspecified
        int minw = 200;

        int w = View.MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED ? View.MeasureSpec
                .getSize(widthMeasureSpec) : minw;

        // dialog background plus the selected rect below it
        int minh = THUMB_IMAGE_TEXT_DIALOG_BG_BITMAP_HEIGHT
                + SELECTED_GREEN_RECT_TOTAL_HEIGHT;
        int h = View.MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED ? Math
                .min(minh, View.MeasureSpec.getSize(heightMeasureSpec)) : minh;

        setMeasuredDimension(w, h);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(mTextSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        paint.setAntiAlias(true);

        // Zero padding makes the normalized-to-screen mapping span the whole view width for this
        // frame and for touch handling.
        padding = 0;

        mRect.left = normalizedToScreen(normalizedMinValue);
        mRect.right = normalizedToScreen(normalizedMaxValue);
        // The selected range fills from the bottom of the thumb dialogs down through the full
        // selected-rect height, between the two thumb x positions.
        RectF selectedRect = new RectF(
                mRect.left, THUMB_IMAGE_TEXT_DIALOG_BG_BITMAP_HEIGHT,
                mRect.right, THUMB_IMAGE_TEXT_DIALOG_BG_BITMAP_HEIGHT
                + SELECTED_GREEN_RECT_TOTAL_HEIGHT);
        paint.setColor(getResources().getColor(R.color.colorVideocutRangeSelected));
        canvas.drawRect(selectedRect, paint);

        // Two 1 dp strips inside the range's edges mark the thumbs on the timeline.
        int LeftRightBorderWidth = DeviceUtil.dip2px(1);
        RectF selectedRectLeftBorder = new RectF(
                mRect.left, THUMB_IMAGE_TEXT_DIALOG_BG_BITMAP_HEIGHT,
                mRect.left + LeftRightBorderWidth, THUMB_IMAGE_TEXT_DIALOG_BG_BITMAP_HEIGHT
                + SELECTED_GREEN_RECT_TOTAL_HEIGHT);
        RectF selectedRectRightBorder = new RectF(
                mRect.right - LeftRightBorderWidth, THUMB_IMAGE_TEXT_DIALOG_BG_BITMAP_HEIGHT,
                mRect.right, THUMB_IMAGE_TEXT_DIALOG_BG_BITMAP_HEIGHT
                + SELECTED_GREEN_RECT_TOTAL_HEIGHT);
        paint.setColor(getResources().getColor(R.color.colorVideocutRangeSelectedLeftRightBorderLine));
        canvas.drawRect(selectedRectLeftBorder, paint);
        canvas.drawRect(selectedRectRightBorder, paint);

        // Index 0 is the min dialog, which ends at the min thumb. Index 1 is the max dialog, which
        // starts at the max thumb.
        drawInstantImageAndTimeDialogBackground(
                0,
                normalizedToScreen(normalizedMinValue),
                Thumb.MIN.equals(pressedThumb), canvas);
        drawInstantImageAndTimeDialogBackground(
                1,
                normalizedToScreen(normalizedMaxValue),
                Thumb.MAX.equals(pressedThumb),
                canvas);

        // draw min and max labels
        float thumbXleft = normalizedToScreen(normalizedMinValue)
                - THUMB_IMAGE_TEXT_DIALOG_BG_BITMAP_WIDTH;
        // thumbXleft is the left edge of the min dialog. thumbXright shifts the max dialog's left
        // edge by the dialog's width beyond its drag zone. Both match the hit boxes in
        // evalPressedThumb, so labels, thumbnails and touch areas line up.
        float thumbXright = normalizedToScreen(normalizedMaxValue)
                + (THUMB_IMAGE_TEXT_DIALOG_BG_BITMAP_WIDTH - THUMB_IMAGE_TEXT_DIALOG_BG_DRAGABLE_ZONE_WIDTH);

        paint.setTextSize(mTextSize);
        paint.setColor(Color.WHITE);
        // Both labels come from the rounded selected values, so they match what the listener
        // receives.
        String minTime = getTimeStringFromLong(getSelectedMinValue()
                .longValue());
        String maxTime = getTimeStringFromLong(getSelectedMaxValue()
                .longValue());
        String duration = getTimeDurationString(
                getSelectedMaxValue().longValue(),
                getSelectedMinValue().longValue());

        float widthMinText = paint.measureText(minTime);
        float widthMaxText = paint.measureText(maxTime);
        float widthText = paint.measureText(duration);

        // Centers each label in the drag zone after skipping the grip strip. Example: zone 342 px,
        // grip 54 px and text 200 px give (342 - 54 - 200) / 2 = 44 px of margin on each side.
        float horizontalDiffMin = (THUMB_IMAGE_TEXT_DIALOG_BG_DRAGABLE_ZONE_WIDTH
                - THUMB_TEXT_AND_IMAGE_BG_DRAGING_3LINES_PART_WIDTH - widthMinText) / 2;
        float horizontalDiffMax = (THUMB_IMAGE_TEXT_DIALOG_BG_DRAGABLE_ZONE_WIDTH
                - THUMB_TEXT_AND_IMAGE_BG_DRAGING_3LINES_PART_WIDTH - widthMaxText) / 2;

        float textMinXleft = thumbXleft
                + THUMB_TEXT_AND_IMAGE_BG_DRAGING_3LINES_PART_WIDTH
                + horizontalDiffMin;
        // This is half the vertical room left in the drag zone after the top and bottom padding,
        // the thumbnail and one text height.
        float verticalDiffMin = (THUMB_IMAGE_TEXT_DIALOG_BG_DRAGABLE_ZONE_HEIGHT
                - THUMB_TEXT_AND_IMAGE_BG_PADDING_TOP * 2
                - THUMB_IMAGE_HEIGHT - mTextSize) / 2;
        int textLeaveBottom = (int) DeviceUtil.dip2px(TEXT_LATERAL_PADDING_IN_DP);
        // drawText takes a baseline, so this puts the baseline that half-gap plus a 3 dp margin
        // above the drag zone's bottom.
        float textY = THUMB_IMAGE_TEXT_DIALOG_BG_DRAGABLE_ZONE_HEIGHT
                - verticalDiffMin - textLeaveBottom;

        float centerHorizontal = (mRect.left + mRect.right) / 2;
        float textXStart = centerHorizontal - widthText / 2;
        float textYStart = THUMB_IMAGE_TEXT_DIALOG_BG_BITMAP_HEIGHT + 60;

        canvas.drawText(minTime, textMinXleft, textY, paint);
        canvas.drawText(maxTime,
                thumbXright + (horizontalDiffMax), textY, paint);
        // The canvas bitmaps use the same rectangles that the ImageViews and spinners are laid out
        // to below, so every state fills the same slot.
        if (timelineImageFromVolleyMinBitmap != null) {
            canvas.drawBitmap(timelineImageFromVolleyMinBitmap,
                    THUMB_TEXT_AND_IMAGE_BG_PADDING_LEFT + thumbXleft,
                    THUMB_TEXT_AND_IMAGE_BG_PADDING_TOP, paint);
        }
        if (timelineImageFromVolleyMaxBitmap != null) {
            canvas.drawBitmap(timelineImageFromVolleyMaxBitmap,
                    THUMB_TEXT_AND_IMAGE_BG_PADDING_LEFT + thumbXright,
                    THUMB_TEXT_AND_IMAGE_BG_PADDING_TOP, paint);
        }

        // The children are positioned here, on each draw, so every invalidate moves the ImageViews
        // and spinners along with the thumbs' dialogs.
        ViewGroup.LayoutParams params = thumbMinImageViewGlide.getLayoutParams();
        ViewGroup.LayoutParams paramsRight = thumbMaxImageViewGlide.getLayoutParams();
        params.width = THUMB_IMAGE_WIDTH;
        params.height = THUMB_IMAGE_HEIGHT;
        paramsRight.width = THUMB_IMAGE_WIDTH;
        paramsRight.height = THUMB_IMAGE_HEIGHT;
        thumbMinImageViewGlide.setLayoutParams(params);
        thumbMaxImageViewGlide.setLayoutParams(paramsRight);
        pbMin.setLayoutParams(params);
        pbMax.setLayoutParams(params);
        thumbMinImageViewGlide.layout(
                (int) (THUMB_TEXT_AND_IMAGE_BG_PADDING_LEFT + thumbXleft),
                THUMB_TEXT_AND_IMAGE_BG_PADDING_TOP,
                (int) (THUMB_TEXT_AND_IMAGE_BG_PADDING_LEFT + thumbXleft + THUMB_IMAGE_WIDTH),
                THUMB_TEXT_AND_IMAGE_BG_PADDING_TOP + THUMB_IMAGE_HEIGHT);
        thumbMaxImageViewGlide
                .layout((int) (THUMB_TEXT_AND_IMAGE_BG_PADDING_LEFT + thumbXright),
                        THUMB_TEXT_AND_IMAGE_BG_PADDING_TOP,
                        (int) (THUMB_TEXT_AND_IMAGE_BG_PADDING_LEFT + thumbXright + THUMB_IMAGE_WIDTH),
                        THUMB_TEXT_AND_IMAGE_BG_PADDING_TOP
                                + THUMB_IMAGE_HEIGHT);
        pbMin.layout(
                (int) (THUMB_TEXT_AND_IMAGE_BG_PADDING_LEFT + thumbXleft),
                THUMB_TEXT_AND_IMAGE_BG_PADDING_TOP,
                (int) (thumbXleft
                        + THUMB_TEXT_AND_IMAGE_BG_PADDING_LEFT + THUMB_IMAGE_WIDTH),
                THUMB_TEXT_AND_IMAGE_BG_PADDING_TOP
                        + THUMB_IMAGE_HEIGHT);
        pbMax.layout(
                (int) (THUMB_TEXT_AND_IMAGE_BG_PADDING_LEFT + thumbXright),
                THUMB_TEXT_AND_IMAGE_BG_PADDING_TOP,
                (int) (thumbXright
                        + THUMB_TEXT_AND_IMAGE_BG_PADDING_LEFT + THUMB_IMAGE_WIDTH),
                THUMB_TEXT_AND_IMAGE_BG_PADDING_TOP
                        + THUMB_IMAGE_HEIGHT);

    }

    /**
     * Treats the value as epoch milliseconds and prints the time of day as 24-hour HH:mm:ss in the
     * default time zone. The date is dropped, so values exactly a day apart print the same.
     */
    private String getTimeStringFromLong(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        String dateString = formatter.format(time);
        return dateString;
    }

    /**
     * The duration is taken from the current selection. For example, 125,000 ms gives minute 2 and
     * second 5, so the result is "共02:05". At an hour or more, the hour count, a colon and the
     * minutes and seconds follow "共".
     */
    private String getTimeDurationString(long timeMax, long timeMin) {
        StringBuffer sbResult = new StringBuffer();
        sbResult.append("共");
        long duration = getSelectedMaxValue().longValue()
                - getSelectedMinValue().longValue();
        // Example with an hour or more: 3,725,000 ms gives hour 1, minute 62 - 60 = 2 and second
        // 3725 - 3600 - 120 = 5, so the result is "共1:02:05".
        long hour = (duration / (3600 * 1000));
        long minute = (duration / (60 * 1000) - 60 * hour);
        long second = (duration / 1000 - (60 * hour) * 60 - 60 * minute);

        if (hour > 0) {
            sbResult.append(hour).append(":");
            sbResult.append(String.format("%02d", minute)).append(":");
            sbResult.append(String.format("%02d", second));
        } else {
            sbResult.append(String.format("%02d", minute)).append(":");
            sbResult.append(String.format("%02d", second));
        }
        return sbResult.toString();
    }

    /**
     * Saves only the normalized thumb positions. The absolute range is not saved and comes from
     * whatever setRangeValues set at restore time.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", normalizedMinValue);
        bundle.putDouble("MAX", normalizedMaxValue);
        return bundle;
    }

    /**
     * Expects the Bundle built by onSaveInstanceState; any other Parcelable fails the cast. The
     * restored fractions are assigned directly, without clamping or invalidate.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable parcel) {
        final Bundle bundle = (Bundle) parcel;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        normalizedMinValue = bundle.getDouble("MIN");
        normalizedMaxValue = bundle.getDouble("MAX");
    }

    /**
     * Draws the dialog background bitmap of the min (index 0) or max (index 1)
     * thumb at the given screen x-coordinate.
     *
     * @param pressed If the thumb is currently pressed.
     * @param canvas  The canvas to draw upon.
     */
    private void drawInstantImageAndTimeDialogBackground(int index, float x,
                                                         boolean pressed, Canvas canvas) {
        // Any other index draws nothing.
        switch (index) {
            case 0:
                canvas.drawBitmap(thumbDialogImageToDrawBackgroundLeft, x
                        - THUMB_IMAGE_TEXT_DIALOG_BG_BITMAP_WIDTH, 0, paint);
                break;
            case 1:
                canvas.drawBitmap(thumbDialogImageToDrawBackgroundRight, x, 0,
                        paint);
                break;
        }

    }

    /**
     * Decides which (if any) thumb is touched by the given coordinates.
     *
     * @param touchX The x-coordinate of a touch event in screen space.
     * @return The pressed thumb or null if none has been touched.
     */
    private Thumb evalPressedThumb(float touchX, float touchY) {
        Thumb result = null;

        // Example with a 360 px dialog, a 342 px drag zone and the min thumb at 500: the min box
        // spans x 140 to 482. A max thumb at 800 gives a box from 818 to 1160. Both boxes span the
        // drag zone's height from y 0. Where the boxes overlap, the min thumb wins.
        double thumbRelativeLeft = normalizedToScreen(normalizedMinValue)
                - THUMB_IMAGE_TEXT_DIALOG_BG_BITMAP_WIDTH;
        double thumbRelativeRight = normalizedToScreen(normalizedMaxValue)
                + (THUMB_IMAGE_TEXT_DIALOG_BG_BITMAP_WIDTH - THUMB_IMAGE_TEXT_DIALOG_BG_DRAGABLE_ZONE_WIDTH);

        boolean minThumbPressed = touchX >= thumbRelativeLeft
                && touchX <= thumbRelativeLeft
                + THUMB_IMAGE_TEXT_DIALOG_BG_DRAGABLE_ZONE_WIDTH && touchY >= 0
                && touchY <= THUMB_IMAGE_TEXT_DIALOG_BG_DRAGABLE_ZONE_HEIGHT;

        boolean maxThumbPressed = touchX >= thumbRelativeRight
                && touchX <= thumbRelativeRight
                + THUMB_IMAGE_TEXT_DIALOG_BG_DRAGABLE_ZONE_WIDTH && touchY >= 0
                && touchY <= THUMB_IMAGE_TEXT_DIALOG_BG_DRAGABLE_ZONE_HEIGHT;

        // 先判定左边的范围，再判定右侧的范围
        if (minThumbPressed) {
            result = Thumb.MIN;
        } else if (maxThumbPressed) {
            result = Thumb.MAX;
        }

        return result;
    }

    /**
     * Decides if given x-coordinate in screen space needs to be interpreted as
     * "within" the normalized thumb x-coordinate.
     *
     * @param touchX               The x-coordinate in screen space to check.
     * @param normalizedThumbValue The normalized x-coordinate of the thumb to check.
     * @return true if x-coordinate is in thumb range, false otherwise.
     */
    private boolean isInThumbRange(float touchX, double normalizedThumbValue) {
        // Compares the touch with the thumb's screen x under the current padding and width.
        return Math.abs(touchX - normalizedToScreen(normalizedThumbValue)) <= THUMB_HALF_WIDTH;
    }

    /**
     * Sets normalized min value to value so that 0 <= value <= normalized max
     * value <= 1. The View will get invalidated when calling this method.
     *
     * @param value The new normalized min value to set.
     */
    private void setNormalizedMinValue(double value) {
        // Capping at the current max stops the thumbs from crossing. Example: with the max at 0.6,
        // a requested 0.8 becomes 0.6, and -0.2 becomes 0.
        normalizedMinValue = Math.max(0d,
                Math.min(1d, Math.min(value, normalizedMaxValue)));
        invalidate();
    }

    /**
     * Sets normalized max value to value so that 0 <= normalized min value <=
     * value <= 1. The View will get invalidated when calling this method.
     *
     * @param value The new normalized max value to set.
     */
    private void setNormalizedMaxValue(double value) {
        // Symmetric to the min setter: with the min at 0.3, a requested 0.1 becomes 0.3, and 1.4
        // becomes 1.
        normalizedMaxValue = Math.max(0d,
                Math.min(1d, Math.max(value, normalizedMinValue)));
        invalidate();
    }

    /**
     * Converts a normalized value to a Number object in the value space between
     * absolute minimum and maximum.
     */
    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        // Example over 0..100 with Integer values: normalized 0.337 gives 33.7, which rounds to
        // 33.7 at two decimals, and the int conversion then truncates it to 33.
        double v = absoluteMinValuePrim + normalized
                * (absoluteMaxValuePrim - absoluteMinValuePrim);
        // rounded to two decimal places
        return (T) numberType.toNumber(Math.round(v * 100) / 100d);
    }

    /**
     * Converts the given Number value to a normalized double.
     *
     * @param value The Number value to normalize.
     * @return The normalized double.
     */
    private double valueToNormalized(T value) {
        if (0 == absoluteMaxValuePrim - absoluteMinValuePrim) {
            // prevent division by zero, simply return 0.
            return 0d;
        }
        // Out-of-range values are not clamped here. Example over 0..100: 150 gives 1.5, and the
        // normalized setters later clamp it to 1.
        return (value.doubleValue() - absoluteMinValuePrim)
                / (absoluteMaxValuePrim - absoluteMinValuePrim);
    }

    /**
     * Converts a normalized value into screen space.
     *
     * @param normalizedCoord The normalized value to convert.
     * @return The converted value in screen space.
     */
    private float normalizedToScreen(double normalizedCoord) {
        // Example with padding 0 and width 1080: normalized 0.3 maps to x 324.
        return (float) (padding + normalizedCoord * (getWidth() - 2 * padding));
    }

    /**
     * Converts screen space x-coordinates into normalized values.
     *
     * @param screenCoord The x-coordinate in screen space to convert.
     * @return The normalized value.
     */
    private double screenToNormalized(float screenCoord) {
        int width = getWidth();
        // Before layout the width is 0, so every coordinate maps to 0 instead of dividing by zero.
        if (width <= 2 * padding) {
            // prevent division by zero, simply return 0.
            return 0d;
        } else {
            double result = (screenCoord - padding) / (width - 2 * padding);
            return Math.min(1d, Math.max(0d, result));
        }
    }

    /**
     * Thumb constants (min and max).
     */
    public static enum Thumb {
        /**
         * Identifies the left (MIN) and right (MAX) thumb in callbacks and in the pressed-thumb
         * state.
         */
        MIN, MAX
    }

    /**
     * Utility enumeration used to convert between Numbers and doubles.
     *
     */
    private static enum NumberType {
        /**
         * Carries the boxed type of the range so computed doubles convert back to the same Number
         * class as the absolute minimum.
         */
        LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

        public static <E extends Number> NumberType fromNumber(E value)
                throws IllegalArgumentException {
            if (value instanceof Long) {
                return LONG;
            }
            if (value instanceof Double) {
                return DOUBLE;
            }
            if (value instanceof Integer) {
                return INTEGER;
            }
            if (value instanceof Float) {
                return FLOAT;
            }
            if (value instanceof Short) {
                return SHORT;
            }
            if (value instanceof Byte) {
                return BYTE;
            }
            if (value instanceof BigDecimal) {
                return BIG_DECIMAL;
            }
            // Any other Number class, such as AtomicInteger or BigInteger, is rejected.
            throw new IllegalArgumentException("Number class '"
                    + value.getClass().getName() + "' is not supported");
        }

        /**
         * Narrowing casts truncate toward zero and can wrap. Example: BYTE converts 200.0 to
         * (byte) 200, which is -56, and INTEGER converts 33.7 to 33.
         */
        public Number toNumber(double value) {
            switch (this) {
                case LONG:
                    return Long.valueOf((long) value);
                case DOUBLE:
                    return Double.valueOf(value);
                case INTEGER:
                    return Integer.valueOf((int) value);
                case FLOAT:
                    return Float.valueOf((float) value);
                case SHORT:
                    return Short.valueOf((short) value);
                case BYTE:
                    return Byte.valueOf((byte) value);
                case BIG_DECIMAL:
                    return BigDecimal.valueOf(value);
            }
            throw new InstantiationError("can't convert " + this
                    + " to a Number object");
        }
    }

    /**
     * The first callback reports selection changes during drags, on release and through
     * callValuesChanged. The second supplies the thumbnail URL for a thumb: null or empty shows
     * the failure placeholder, GET_IMAGE_URL_NO_RECORD shows the no-record placeholder, and
     * anything else is fetched with Volley.
     */
    public static interface OnRangeSeekBarChangeListener<T> {
        /**
         * 选中值变化时的回调
         */
        public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
                                                Thumb thumbPressed, T minValue, T maxValue);

        /**
         * 滑动条停止时的回调,返回一个图片的url
         */
        public String onRangeSeekBarThumbDragingFinish(RangeSeekBar<?> bar,
                                                       Thumb thumbPressed, T minValue, T maxValue);
    }
}
