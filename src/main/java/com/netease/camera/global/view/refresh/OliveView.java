/*
 * Draws a progress indicator from stacked bitmaps: a grey camera over a green one, with the green
 * camera revealed bottom-up and then a green round image revealed top-down as the scale set by
 * handleScale grows. handleScale and setIsrote only store state and invalidate, and onDraw reads
 * that state on the next frame. Bitmaps are decoded in the constructor and on attach, and recycled
 * and nulled on detach, so drawing and measuring need the view attached.
 */
package com.netease.camera.global.view.refresh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.netease.camera.R;

public class OliveView extends View {
	private Bitmap bitmapcam1;
	private Bitmap bitmapcam2;
	private Bitmap bitmapquan1;
	private Bitmap bitmapquan2;

	private Bitmap bitmaprote;

	private Paint paint;

	/**
	 * Progress in [0, 1] after handleScale's mapping; 0 means nothing is revealed.
	 */
	private float scale = 0.0f;

	/**
	 * When true, onDraw skips the grey camera and the round image, leaving the green camera fully
	 * shown.
	 */
	private Boolean isrote = false;

	private Context mContext;

	public OliveView(Context context) {
		this(context, null);
	}

	public OliveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initPaint();
		initRes(context);
	}

	private void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * Decodes only bitmaps that are null, so it can run again after onDetachedFromWindow recycles
	 * them without reloading the ones still held.
	 */
	private void initRes(Context context) {
		if (bitmapcam1 == null) {
			bitmapcam1 = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_greycamera);
		}
		if (bitmapcam2 == null) {
			bitmapcam2 = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_greencamera);
		}
		if (bitmapquan1 == null) {
			bitmapquan1 = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_greyround);
		}
		if (bitmapquan2 == null) {
			bitmapquan2 = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_greenround);
		}
		if (bitmaprote == null) {
			bitmaprote = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_loading);
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The full green camera goes first; the grey one drawn over it hides it until the reveal
		// below repaints parts of it on top.
		canvas.drawBitmap(bitmapcam2, 0, 0, paint);

		if (!isrote) {
			canvas.drawBitmap(bitmapcam1, 0, 0, paint);
			if (scale != 0) {
				// The round image starts only past halfway: with scale 0.75 and height 100,
				// tempHeight is 0.25 * 100 * 2 = 50, so its top half is drawn, and at 1.0 the
				// whole image is drawn.
				float tempscale = scale - 0.5f;
					int tempHeight = (int) (tempscale * bitmapquan2.getHeight() * 2);
					// At or below scale 0.5 the height is zero or negative, which
					// Bitmap.createBitmap rejects.
					if (tempHeight > 0) {
						Bitmap tempBitmap = Bitmap.createBitmap(bitmapquan2, 0,
								0, bitmapquan2.getWidth(),
								tempHeight);
						canvas.drawBitmap(tempBitmap, 0, 0, paint);
					}
			}
		}
		if (scale != 0) {

			// Reveal the green camera from the bottom up during the first half of the pull
			float newScale;
			if (scale >= 0.5) {
				newScale = 0.5f;
			} else {
				newScale = scale;
			}

			// With scale 0.25 and height 100, newHeight is 50 and the crop starts at y = 50, so
			// the bottom half shows; from 0.5 up the whole image is used.
			int newHeight = (int) (newScale * bitmapcam2.getHeight() * 2);
			
			// Very small scales round to 0, and Bitmap.createBitmap needs a height of at least 1.
			if (newHeight < 1){
				newHeight = 1;
			}
			Bitmap tempBitmap = Bitmap.createBitmap(bitmapcam2, 0,
					(int) ((1 - newScale * 2) * bitmapcam2.getHeight()),
					bitmapcam2.getWidth(), newHeight);
			canvas.drawBitmap(tempBitmap, 0,
					(int) ((1 - newScale * 2) * bitmapcam2.getHeight()), paint);
		}

	}

	public void handleScale(float scale) {
		// Values in [1, 2] map to [0, 1]; anything else resets the view
		this.scale = scale;
		// For example 1.3 becomes 0.3, while 0.9 or 2.5 clear both the scale and isrote.
		if (scale >= 1f && scale <= 2f) {
			this.scale = scale - 1f;
		} else {
			this.scale = 0.0f;
			isrote = false;
		}
		invalidate();
	}

	public void setIsrote(Boolean isrote) {
		this.isrote = isrote;
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		initRes(mContext);
	}

	/**
	 * Recycled bitmaps are nulled so initRes in onAttachedToWindow decodes fresh copies; onDraw
	 * and onMeasure need them non-null.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (bitmapcam1 != null) {
			bitmapcam1.recycle();
			bitmapcam1 = null;
		}
		if (bitmapcam2 != null) {
			bitmapcam2.recycle();
			bitmapcam2 = null;
		}
		if (bitmapquan1 != null) {
			bitmapquan1.recycle();
			bitmapquan1 = null;
		}
		if (bitmapquan2 != null) {
			bitmapquan2.recycle();
			bitmapquan2 = null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		int width;
		int height;
		if (widthSpecMode == MeasureSpec.EXACTLY) {
			width = widthSpecSize;
		} else {
			// Without an exact size, the round image's size plus padding is the wanted size,
			// capped by the AT_MOST limit.
			width = bitmapquan1.getWidth() + getPaddingLeft()
					+ getPaddingRight();
			if (widthSpecMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSpecSize);
			}
		}
		if (heightSpecMode == MeasureSpec.EXACTLY) {
			height = heightSpecSize;
		} else {
			height = bitmapquan1.getHeight() + getPaddingTop()
					+ getPaddingBottom();
			if (heightSpecMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSpecSize);
			}
		}
		setMeasuredDimension(width, height);
	}

}
