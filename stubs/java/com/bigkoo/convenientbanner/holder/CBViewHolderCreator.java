/*
 * Stand-in for Bigkoo's ConvenientBanner holder.CBViewHolderCreator: makes a new Holder for each
 * banner page. Written for this project; not the real library.
 */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
