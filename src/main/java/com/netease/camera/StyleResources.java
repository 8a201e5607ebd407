package com.netease.camera;

/**
 * 自定义控件的属性数组（declare-styleable），代码里按下标读取
 */
public class StyleResources {

    public static class PersonalCenterRedPointItemStyleable {
        /** 0: isUnderline */
        public static final int[] UnderlineEditText = R.styleable.UnderlineEditText;
        /** 0: beginValue, 1: endValue, 2: singleThumb */
        public static final int[] RangeSeekBar = R.styleable.RangeSeekBar;
        /** 0: showRightImage, 1: showRightAlertImage, 2: leftText, 3: rightText */
        public static final int[] KeyValueItem = R.styleable.KeyValueItem;
        /** 0: showRedPoint, 1: itemName */
        public static final int[] personalCenterRedPointItem = R.styleable.personalCenterRedPointItem;
        /** 0: showRedPoint, 1: text */
        public static final int[] redPointButtonItem = R.styleable.redPointButtonItem;
    }
}
