/*
 * Models the live ad reply as a code, a message and a list of ResultEntity items, each a plain
 * record with getters and setters. No selection, timing or filtering happens here; the fields only
 * carry the time window, weight, link and duration for other code to read. The list reference is
 * stored and returned as given and stays null until set.
 */
package com.netease.camera.cameraRelated.publicCamera.datainfo;

import java.util.List;

/**
 * Reply of /yiXinApp/system/getLiveAds: the ads shown over a public camera. Times are in ms; probability is the weight of the draw; adDuration is in seconds.
 */
public class LiveAdsData {
    private int code;
    private String message;
    private List<ResultEntity> result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<ResultEntity> getResult() {
        return result;
    }

    public void setResult(List<ResultEntity> result) {
        this.result = result;
    }

    /**
     * One ad.
     */
    public static class ResultEntity {
        private int status;
        private int id;
        private String name;
        private String webLink;
        /**
         * A long, because a millisecond timestamp overflows int after 2,147,483,647 ms, which is
         * about 24.8 days.
         */
        private long effectiveTime;
        private long expireTime;
        /**
         * As a weight, its share is relative to the other ads: weights 1 and 3 give shares of 1/4
         * and 3/4. Nothing here checks for zero or negative values.
         */
        private int probability;
        private String adUrl;
        private int adType;
        private int platformType;
        /**
         * Counted in seconds, unlike the ms times above: 5 s matches a span of 5000 ms, so
         * multiply by 1000 before comparing the two.
         */
        private int adDuration;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getWebLink() {
            return webLink;
        }

        public void setWebLink(String webLink) {
            this.webLink = webLink;
        }

        public long getEffectiveTime() {
            return effectiveTime;
        }

        public void setEffectiveTime(long effectiveTime) {
            this.effectiveTime = effectiveTime;
        }

        /**
         * Returned as stored; no comparison with effectiveTime is made, so an expiry earlier than
         * the start is kept as is.
         */
        public long getExpireTime() {
            return expireTime;
        }

        public void setExpireTime(long expireTime) {
            this.expireTime = expireTime;
        }

        public int getProbability() {
            return probability;
        }

        public void setProbability(int probability) {
            this.probability = probability;
        }

        public String getAdUrl() {
            return adUrl;
        }

        public void setAdUrl(String adUrl) {
            this.adUrl = adUrl;
        }

        public int getAdType() {
            return adType;
        }

        public void setAdType(int adType) {
            this.adType = adType;
        }

        public int getPlatformType() {
            return platformType;
        }

        public void setPlatformType(int platformType) {
            this.platformType = platformType;
        }

        public int getAdDuration() {
            return adDuration;
        }

        public void setAdDuration(int adDuration) {
            this.adDuration = adDuration;
        }
    }
}
