/*
 * Implements IChartDataProvider as an empty source. It reports zero dates, so a chart drawing from
 * it has no columns to ask for values, labels or colours, and isEmpty reports true.
 */
package com.netease.camera.deviceSetting.datainfo;

import android.graphics.Color;

/**
 * Chart data provider without data: no columns, so an empty chart is drawn.
 */
public class NullChartDataProviderProvider implements IChartDataProvider {

    @Override
    public int getDateCount() {
        return 0;
    }

    @Override
    public int getChildCount() {
        // Returns 1, not 0, even with no dates. The per-date methods return 0, empty text or a
        // transparent colour for any index they get.
        return 1;
    }

    @Override
    public int getDateCount(int date) {
        return 0;
    }

    @Override
    public float getValue(int date, int child) {
        return 0;
    }

    @Override
    public String getCoordinateLabel(int date) {
        return "";
    }

    @Override
    public String getValueLabel(int date, int child) {
        return "";
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public int getChildColor(int date, int child) {
        return Color.TRANSPARENT;
    }
}
