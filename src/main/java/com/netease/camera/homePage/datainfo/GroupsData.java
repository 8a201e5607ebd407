/*
 * Holds the grouped camera reply as three levels of plain beans: GroupsData wraps one
 * ResultEntity, which holds the ungrouped count and list plus a list of GroupsEntity, and each
 * GroupsEntity names a group and lists its cameras. The getters return only what was set, so the
 * result and every list stay null, and counts stay 0, until assigned.
 */
package com.netease.camera.homePage.datainfo;

import java.util.List;

/**
 * Reply of the grouped camera list: the first page of ungrouped cameras with their total, and
 * every group with the cameras it holds.
 */
public class GroupsData {
    private ResultEntity result;

    public ResultEntity getResult() {
        return result;
    }

    public void setResult(ResultEntity result) {
        this.result = result;
    }

    public static class ResultEntity {
        /**
         * Kept apart from ungroupCameras, whose size counts only the cameras delivered here; 0
         * until set.
         */
        private int ungroupTotal;
        private List<CamerasEntity> ungroupCameras;
        private List<GroupsEntity> groups;

        public int getUngroupTotal() {
            return ungroupTotal;
        }

        public void setUngroupTotal(int ungroupTotal) {
            this.ungroupTotal = ungroupTotal;
        }

        public List<CamerasEntity> getUngroupCameras() {
            return ungroupCameras;
        }

        public void setUngroupCameras(List<CamerasEntity> ungroupCameras) {
            this.ungroupCameras = ungroupCameras;
        }

        public List<GroupsEntity> getGroups() {
            return groups;
        }

        public void setGroups(List<GroupsEntity> groups) {
            this.groups = groups;
        }

        public static class GroupsEntity {
            private long id;
            private String groupName;
            /**
             * Uses the same entry type as ungroupCameras, so a camera reads alike whether or not
             * it sits in a group.
             */
            private List<CamerasEntity> cameraList;

            public long getId() {
                return id;
            }

            public void setId(long id) {
                this.id = id;
            }

            public String getGroupName() {
                return groupName;
            }

            public void setGroupName(String groupName) {
                this.groupName = groupName;
            }

            public List<CamerasEntity> getCameraList() {
                return cameraList;
            }

            public void setCameraList(List<CamerasEntity> cameraList) {
                this.cameraList = cameraList;
            }

        }
    }
}
