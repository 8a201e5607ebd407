package com.netease.camera.cameraRelated.publicCamera.datainfo;

import java.util.Random;

/**
 * Short classical verses printed vertically on a shared screenshot card. Each verse is one
 * string whose lines are separated by commas; every line becomes one column.
 */
public class PoetryData {

    private static final String[] POETRY = {
            "床前明月光,疑是地上霜",
            "白日依山尽,黄河入海流",
            "欲穷千里目,更上一层楼",
            "春眠不觉晓,处处闻啼鸟",
            "野旷天低树,江清月近人",
            "海上生明月,天涯共此时",
            "明月松间照,清泉石上流",
            "大漠孤烟直,长河落日圆",
            "孤帆远影碧空尽,唯见长江天际流",
            "两岸猿声啼不住,轻舟已过万重山"
    };

    private static final Random RANDOM = new Random();

    /**
     * @return one verse picked at random, lines separated by commas
     */
    public static String getPoetry() {
        return POETRY[RANDOM.nextInt(POETRY.length)];
    }
}
