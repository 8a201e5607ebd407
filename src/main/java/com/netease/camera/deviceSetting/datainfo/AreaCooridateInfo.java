/*
 * Holds an alarm area as four grid-cell bounds in a plain serializable bean with a no-argument
 * constructor, an all-fields constructor and getters and setters. Nothing here checks the bounds,
 * so left may exceed right, or a value may fall outside the grid, unless callers keep them in
 * range.
 */
package com.netease.camera.deviceSetting.datainfo;

import java.io.Serializable;

/**
 * Alarm area as a rectangle of grid cells on the 22 x 15 snapshot grid: left/top inclusive start,
 * right/bottom end. (0, 0, 22, 15) is the whole picture.
 */
public class AreaCooridateInfo implements Serializable {
    private int left;
    private int top;
    private int right;
    private int bottom;

    /**
     * Leaves all four bounds at 0, so until the setters run the area holds no cells, because right
     * equals left.
     */
    public AreaCooridateInfo() {
    }

    public AreaCooridateInfo(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    @Override
    public String toString() {
        return "AreaCooridateInfo{left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom + "}";
    }
}
