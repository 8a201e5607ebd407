/*
 * A drop-down dialog anchored to the top of the screen that shows title strings as tags in a flow
 * layout. The titles and a vertical offset come from the fragment arguments under titlesArgKey and
 * yArgKey. onActivityCreated then makes the window background transparent and full width, and
 * shifts the window down by that offset.
 */
package com.netease.camera.liveSquare.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.camera.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

public class LiveSquareTitlesDialog extends DialogFragment {
    private static String titlesArgKey = "ARG_TITLES";
    private static String yArgKey = "ARG_Y";

    private TagFlowLayout tagLayout;
    /**
     * Defaults to one empty string, so without arguments the layout shows a single empty tag.
     */
    private String[] titles = {""};
    private int yOffset=0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Arguments are kept across recreation, so the titles and offset are read back here
            // each time the fragment is created.
            titles = getArguments().getStringArray(titlesArgKey);
            yOffset = getArguments().getInt(yArgKey);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        params.width = (int) WindowManager.LayoutParams.MATCH_PARENT;
        // With the TOP gravity set in onCreateDialog, y moves the window down from the top edge by
        // yOffset pixels.
        params.y = yOffset;
        window.setAttributes(params);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setGravity(Gravity.TOP);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_live_square_all_themes_titles_dropbox, container, false);
        tagLayout = (TagFlowLayout) rootView.findViewById(R.id.id_flowlayout);
        tagLayout.setAdapter(new TagAdapter<String>(titles) {
            @Override
            public View getView(FlowLayout parent, int position, String t) {
                return createTagView(parent, position, t);
            }

            public View createTagView(FlowLayout parent, int position, String t) {
                // tagLayout is passed only for layout params and the view is not attached; the
                // flow layout adds the returned view itself.
                TextView tv = (TextView)inflater.inflate(R.layout.item_live_square_dropbox_title_tv, tagLayout, false);
                tv.setText(t);
                return tv;
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
