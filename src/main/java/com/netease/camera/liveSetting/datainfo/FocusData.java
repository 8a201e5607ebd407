/*
 * Holds one page of a camera's followers as two nested lists: the outer list holds ListEntity
 * groups, and each group holds ListPersonEntity entries with tag, nickname, picture URL and user
 * token. hasMore is false when unset, so a reply without it reads as the last page.
 */
package com.netease.camera.liveSetting.datainfo;

import java.util.List;

/**
 * Reply of a camera's followers: groups of followers (grouped by the first letter of their tag)
 * and whether more followers are left after this page.
 */
public class FocusData {
    private boolean hasMore;
    private List<ListEntity> list;

    /**
     * Named isHasMore so the boolean property hasMore follows bean getter naming.
     */
    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public static class ListEntity {
        /**
         * Members of one group in the order the reply lists them; nothing here sorts or regroups
         * them.
         */
        private List<ListPersonEntity> list;

        public List<ListPersonEntity> getList() {
            return list;
        }

        public void setList(List<ListPersonEntity> list) {
            this.list = list;
        }

        public static class ListPersonEntity {
            private String tag;
            private String nickname;
            private String imgUrl;
            private String userToken;

            public String getTag() {
                return tag;
            }

            public void setTag(String tag) {
                this.tag = tag;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getImgUrl() {
                return imgUrl;
            }

            public void setImgUrl(String imgUrl) {
                this.imgUrl = imgUrl;
            }

            public String getUserToken() {
                return userToken;
            }

            public void setUserToken(String userToken) {
                this.userToken = userToken;
            }

        }
    }
}
