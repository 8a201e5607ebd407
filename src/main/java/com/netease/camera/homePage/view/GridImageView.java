/*
 * Darkens itself with a gray multiply filter on touch down and clears it on up or cancel, then
 * passes the event on to ImageView.
 */
package com.netease.camera.homePage.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The default cell of {@link NineGridImageView}: an ImageView that darkens while it is pressed.
 */
public class GridImageView extends ImageView {

    public GridImageView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                clearColorFilter();
                break;
        }
        // Returning the superclass result keeps ImageView's click handling, which the cell click
        // listeners set by NineGridImageView depend on.
        return super.onTouchEvent(event);
    }
}
