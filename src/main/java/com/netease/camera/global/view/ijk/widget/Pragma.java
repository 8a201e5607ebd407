/*
 * Holds one compile-time boolean constant, ENABLE_VERBOSE, set to true.
 */
package com.netease.camera.global.view.ijk.widget;

public class Pragma {
    public static final boolean ENABLE_VERBOSE = true;
}
