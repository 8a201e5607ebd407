package com.netease.camera.startLiveSetting.datainfo;

/**
 * Reply of the name check: result is false when the name holds forbidden words.
 */
public class CheckRubbishData {
    private boolean result;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

}
