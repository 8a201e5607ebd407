/*
 * A frame layout holding a report, share and cancel menu. Each button forwards the stored item
 * number to the single listener, and removing the view from its parent is how the menu closes.
 * Callbacks carry whatever bindToItem last stored, or -1 if it was never called.
 */
package com.netease.camera.cameraRelated.publicCamera.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.camera.R;

/**
 * The pop-up menu of a public camera (report, share, cancel). FeedContextMenuManager adds it to
 * the window content and moves mContainerLayout next to the view that opened it.
 */
public class FeedContextMenu extends FrameLayout {

    public interface OnFeedContextMenuItemClickListener {
        void onReportClick(int feedItem);

        void onShareClick(int feedItem);

        void onCancelClick(int feedItem);
    }

    /**
     * Package-private, so classes in this package can read it directly; it holds the inner
     * container view from the layout.
     */
    View mContainerLayout;

    /**
     * Stays -1 until bindToItem is called. Each click reports the value stored at click time, not
     * the value at inflation.
     */
    private int feedItem = -1;
    private OnFeedContextMenuItemClickListener onItemClickListener;

    public FeedContextMenu(Context context) {
        super(context);
        // Inflated with attachToRoot set to true, so the layout's views become children of this
        // frame and the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_feed_context_menu, this, true);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mContainerLayout = findViewById(R.id.feed_context_menu_container_ll);
        findViewById(R.id.feed_context_menu_report_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click does nothing when no listener is set; the same holds for the other two
                // buttons.
                if (onItemClickListener != null) {
                    onItemClickListener.onReportClick(feedItem);
                }
            }
        });
        findViewById(R.id.feed_context_menu_share_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onShareClick(feedItem);
                }
            }
        });
        findViewById(R.id.feed_context_menu_cancel_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onCancelClick(feedItem);
                }
            }
        });
    }

    public void bindToItem(int feedItem) {
        this.feedItem = feedItem;
    }

    public void setOnFeedContextMenuItemClickListener(OnFeedContextMenuItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Removes the menu from its parent; FeedContextMenuManager hears the detach.
     */
    public void dismiss() {
        // When the menu has no parent this does nothing, so repeated calls are harmless.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
