package com.netease.camera.deviceSetting.datainfo;

import java.io.Serializable;

/**
 * Extends Serializable, so every field of an implementation must be serializable or transient for
 * Java serialization to succeed.
 */
public interface IChartDataProvider extends Serializable {
	/**
	 * 横坐标数量
	 */
	int getDateCount();

	/**
	 * 每个横坐标对应的子节点数量<br>
	 * 子节点数量为一个恒定值时，实现该方法请返回一个大于0恒定值，此时方法getDateCount(int date)不会被调用<br>
	 * 子节点数量为不定值时，实现该方法请返回一个0或者负数，此时getDateCount(int date)会被调用来获取每个子节点的数量
	 * 
	 * @return 返回值大于零表示该值为恒定值，否则为不定值
	 */
	int getChildCount();

	/**
	 * 子节点数量为不定值时，获取每个横坐标对应的子节点数量
	 */
	int getDateCount(int date);

	/**
	 * 获取图表值
	 */
	float getValue(int date, int child);

	/**
	 * 获取坐标值
	 */
	String getCoordinateLabel(int date);

	/**
	 * 获取值
	 */
	String getValueLabel(int date, int child);

	/**
	 * 确定数据是否为空
	 */
	boolean isEmpty();

	/**
	 * 获取颜色值
	 */
	int getChildColor(int date, int child);
}
