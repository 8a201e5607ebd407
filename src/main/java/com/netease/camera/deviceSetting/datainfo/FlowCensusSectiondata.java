package com.netease.camera.deviceSetting.datainfo;

import java.io.Serializable;

/**
 * One flow record of the flow statistics reply: its time (unix seconds) and the count.
 */
public class FlowCensusSectiondata implements Serializable {
    private long dataTime;
    private long flowCount;

    public long getDataTime() {
        return dataTime;
    }

    public void setDataTime(long dataTime) {
        this.dataTime = dataTime;
    }

    public long getFlowCount() {
        return flowCount;
    }

    public void setFlowCount(long flowCount) {
        this.flowCount = flowCount;
    }
}
