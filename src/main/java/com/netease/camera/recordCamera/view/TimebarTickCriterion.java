package com.netease.camera.recordCamera.view;

/**
 * One zoom level of the time bar: how many seconds one screen shows, the seconds between the key
 * (labelled) ticks and between the small ticks, the label date pattern, and the bar's whole
 * length in pixels at this level.
 */
class TimebarTickCriterion {
    int totalSecondsInOneScreen;
    int keyTickInSecond;
    int minTickInSecond;
    String dataPattern;
    int viewLength;
}
