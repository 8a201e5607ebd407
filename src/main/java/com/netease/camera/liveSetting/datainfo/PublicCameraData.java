/*
 * Wraps the live-settings reply in one ResultEntity holding the description, the publicType code,
 * the QR code picture URL, the follower count and a list of PersonEntity entries with avatar URL
 * and nickname. Only the description has fastjson annotations; every other field maps by its bean
 * name.
 */
package com.netease.camera.liveSetting.datainfo;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Reply of a public camera's live settings: its description, who may watch (0 all, 1 part, 2
 * needs verification), the QR code picture, the follower count and the first followers.
 */
public class PublicCameraData {
    private ResultEntity result;

    public ResultEntity getResult() {
        return result;
    }

    public void setResult(ResultEntity result) {
        this.result = result;
    }

    public static class ResultEntity {
        /**
         * Field, getter and setter carry the same annotation: parsing accepts the description
         * under abstractInfo or abractInfo, and output always writes it as abstractInfo.
         */
        @JSONField(name = "abstractInfo", alternateNames = {"abractInfo"})
        private String abractInfo;

        @JSONField(name = "abstractInfo", alternateNames = {"abractInfo"})
        public String getAbractInfo() {
            return abractInfo;
        }

        @JSONField(name = "abstractInfo", alternateNames = {"abractInfo"})
        public void setAbractInfo(String abractInfo) {
            this.abractInfo = abractInfo;
        }

        /**
         * Holds the raw int code; nothing here checks that it lies in 0 to 2, so any other value
         * passes through unchanged.
         */
        private int publicType;
        private String qrCodePicUrl;
        /**
         * Total followers, which may exceed the size of list, since list holds only the first few.
         */
        private int focusCount;
        private List<PersonEntity> list;

        public int getPublicType() {
            return publicType;
        }

        public void setPublicType(int publicType) {
            this.publicType = publicType;
        }

        public String getQrCodePicUrl() {
            return qrCodePicUrl;
        }

        public void setQrCodePicUrl(String qrCodePicUrl) {
            this.qrCodePicUrl = qrCodePicUrl;
        }

        public int getFocusCount() {
            return focusCount;
        }

        public void setFocusCount(int focusCount) {
            this.focusCount = focusCount;
        }

        public List<PersonEntity> getList() {
            return list;
        }

        public void setList(List<PersonEntity> list) {
            this.list = list;
        }

        public static class PersonEntity {
            private String headPicUrl;
            private String nickName;

            public String getHeadPicUrl() {
                return headPicUrl;
            }

            public void setHeadPicUrl(String headPicUrl) {
                this.headPicUrl = headPicUrl;
            }

            public String getNickName() {
                return nickName;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

        }
    }
}
