/*
 * Bean for the global switch reply: a top-level message beside a nested result whose two values
 * are left as text for callers to interpret. Nothing here parses or checks them.
 */
package com.netease.camera.homePage.datainfo;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Reply of the global switches: the automatic and manual switch values, kept as strings.
 */
public class GlobeSwitchData {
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
        /**
         * Naming the key on the field, getter and setter makes fastjson read and write AUTO_SWITCH
         * exactly, rather than a property name derived from the accessor; HAND_SWITCH is handled
         * the same way.
         */
        @JSONField(name = "AUTO_SWITCH")
        private String AUTO_SWITCH;
        @JSONField(name = "HAND_SWITCH")
        private String HAND_SWITCH;

        @JSONField(name = "AUTO_SWITCH")
        public String getAUTO_SWITCH() {
            return AUTO_SWITCH;
        }

        @JSONField(name = "AUTO_SWITCH")
        public void setAUTO_SWITCH(String AUTO_SWITCH) {
            this.AUTO_SWITCH = AUTO_SWITCH;
        }

        @JSONField(name = "HAND_SWITCH")
        public String getHAND_SWITCH() {
            return HAND_SWITCH;
        }

        @JSONField(name = "HAND_SWITCH")
        public void setHAND_SWITCH(String HAND_SWITCH) {
            this.HAND_SWITCH = HAND_SWITCH;
        }
    }
}
