/*
 * Scales sizes from a 750-pixel-wide design model to the device screen, using a ratio computed
 * once, when the class loads, from the app's screen width.
 */
package com.netease.camera.liveSquare.datainfo;

import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.util.DeviceUtil;

public class LiveSquareConstants {

    public static int designModelPhoneWidthInPiexl = 750;

    public static float ratioOfRealPhoneAndDesignModel = (float)DeviceUtil.getScreenWidthPx(CamApplication.Instance())/(float)designModelPhoneWidthInPiexl;

    public static int liveSquareLiveItemCoverImageWidthInPiexl;
    public static int liveSquareLiveItemCoverImageHeightInPiexl;

    public static int convertDesignPxToRealPhonePx(int designPx){
        // Rounds up: on a 1125-pixel screen the ratio is 1.5, so 5 design px gives ceil(7.5) = 8.
        return (int)Math.ceil((float)designPx*ratioOfRealPhoneAndDesignModel);
    }

}
