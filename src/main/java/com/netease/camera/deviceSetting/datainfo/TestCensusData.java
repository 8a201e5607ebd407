/*
 * Supplies sample chart data: 24 columns of one child each, with a random value from 52 up to 152
 * on every getValue call, labels built from the column index, and one fixed colour.
 */
package com.netease.camera.deviceSetting.datainfo;

import android.graphics.Color;

public class TestCensusData  implements IChartDataProvider  {
	@Override
	public int getDateCount() {
		return 24;
	}

	@Override
	public int getChildCount() {
		return 1;
	}

	@Override
	public int getDateCount(int date) {
		return 0;
	}

	@Override
	public float getValue(int date, int child) {
		return (float)(Math.random() * 100 + 52);
	}

	@Override
	public String getCoordinateLabel(int date) {
		return date+"月3日";
	}
	@Override
	public String getValueLabel(int date, int child) {
		// Calls getValue again, so the label holds a new random number, not the one drawn.
		return getValue(date,child)+"";
	}
	@Override
	public boolean isEmpty() {
		return false;
	}


	@Override
	public int getChildColor(int date, int child) {
		return Color.parseColor("#f87319");
	}
}
