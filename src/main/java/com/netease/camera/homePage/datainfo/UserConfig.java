/*
 * Wraps the user config reply as a message string and a ResultEntity with one int flag read
 * through getIsDataFree, so an absent flag reads 0, never the value that marks free data.
 */
package com.netease.camera.homePage.datainfo;

/**
 * Reply of the user config; isDataFree is 1 when the user's data traffic is free.
 */
public class UserConfig {
    private String message;
    private ResultEntity result;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ResultEntity getResult() {
        return result;
    }

    public void setResult(ResultEntity result) {
        this.result = result;
    }

    public static class ResultEntity {
        private int isDataFree;

        public int getIsDataFree() {
            return isDataFree;
        }

        public void setIsDataFree(int isDataFree) {
            this.isDataFree = isDataFree;
        }

    }
}
