/*
 * Stand-in for Bigkoo's ConvenientBanner listener.OnItemClickListener: a tap on the banner page
 * at a position of the data list. Written for this project; not the real library.
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
