/*
 * Stand-in for Bigkoo's ConvenientBanner holder.Holder: makes the view of one banner page and
 * fills it with that page's data. Written for this project; not the real library.
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
