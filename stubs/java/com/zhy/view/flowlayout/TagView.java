/*
 * Stand-in for hongyangAndroid's TagView (com.zhy.view.flowlayout.TagView): the frame
 * TagFlowLayout puts around each tag view the adapter makes; getTagView gives that view back.
 * A working replacement, written for this project; not the real library.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class TagView extends FrameLayout {

    public TagView(Context context) {
        super(context);
    }

    public View getTagView() {
        return getChildAt(0);
    }
}
