package com.netease.camera.homePage.datainfo;

import java.util.List;

/**
 * Reply of one page of a group's cameras; total counts all cameras of the group.
 */
public class GroupCamsData {
    private int total;
    private List<CamerasEntity> result;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<CamerasEntity> getResult() {
        return result;
    }

    public void setResult(List<CamerasEntity> result) {
        this.result = result;
    }

}
