/*
 * Holds the parsed friend list and turns each friend into a Parcel and back. The reply fills code,
 * msg and result at the top level. Each ResultEntity's wire fields, flags and pinyin strings all
 * travel through writeToParcel and the Parcel constructor in one fixed order.
 */
package com.netease.camera.shareCamera.activity.yixinContacts.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Reply of share/getUserFriends: {"code":200,"result":[{uid, openId, nickName, headUrl,
 * firstLetter}...]}. firstLetter is 'A' to 'Z', or '#' for any other first character. The other
 * fields of a contact (selected, already shared, pinyin) are filled in by the app.
 */
public class YixinContactModel {
    private int code;
    private String msg;
    /**
     * This is null until set, so check it before iterating.
     */
    private List<ResultEntity> result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<ResultEntity> getResult() {
        return result;
    }

    public void setResult(List<ResultEntity> result) {
        this.result = result;
    }

    /**
     * One Yixin friend. Parcelled whole, the app's own fields included, so the search screen gets
     * the same state back.
     */
    public static class ResultEntity implements Parcelable {
        private String uid;
        private String openId;
        private String nickName;
        private String headUrl;
        private String firstLetter;
        /**
         * selected and alreadySharedToMe start false on a new entity and change only through their
         * setters or a Parcel.
         */
        private boolean selected;
        private boolean alreadySharedToMe;
        /**
         * Both pinyin fields stay null until set, and they survive a Parcel round trip like the
         * other fields.
         */
        private String nickNamePinyin;
        private String nickNamePinyinFirstLetters;

        /**
         * Leaves every string null and both flags false, ready to be filled through the setters.
         */
        public ResultEntity() {
        }

        /**
         * Reads in exactly the order writeToParcel writes: five strings, two flag bytes, then the
         * two pinyin strings. Adding a field means changing both methods the same way; otherwise
         * later fields read the wrong bytes.
         */
        protected ResultEntity(Parcel in) {
            uid = in.readString();
            openId = in.readString();
            nickName = in.readString();
            headUrl = in.readString();
            firstLetter = in.readString();
            // Any non-zero byte reads as true, matching the 1 written for true.
            selected = in.readByte() != 0;
            alreadySharedToMe = in.readByte() != 0;
            nickNamePinyin = in.readString();
            nickNamePinyinFirstLetters = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(uid);
            dest.writeString(openId);
            dest.writeString(nickName);
            dest.writeString(headUrl);
            dest.writeString(firstLetter);
            // Flags are written as single bytes, 1 for true and 0 for false.
            dest.writeByte((byte) (selected ? 1 : 0));
            dest.writeByte((byte) (alreadySharedToMe ? 1 : 0));
            dest.writeString(nickNamePinyin);
            dest.writeString(nickNamePinyinFirstLetters);
        }

        @Override
        public int describeContents() {
            // Returns 0 because the entity holds no file descriptors.
            return 0;
        }

        /**
         * Android rebuilds entities from a Parcel through this static field, and newArray supplies
         * typed arrays for lists of them.
         */
        public static final Creator<ResultEntity> CREATOR = new Creator<ResultEntity>() {
            @Override
            public ResultEntity createFromParcel(Parcel in) {
                return new ResultEntity(in);
            }

            @Override
            public ResultEntity[] newArray(int size) {
                return new ResultEntity[size];
            }
        };

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getOpenId() {
            return openId;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getHeadUrl() {
            return headUrl;
        }

        public void setHeadUrl(String headUrl) {
            this.headUrl = headUrl;
        }

        public String getFirstLetter() {
            return firstLetter;
        }

        public void setFirstLetter(String firstLetter) {
            this.firstLetter = firstLetter;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isAlreadySharedToMe() {
            return alreadySharedToMe;
        }

        public void setAlreadySharedToMe(boolean alreadySharedToMe) {
            this.alreadySharedToMe = alreadySharedToMe;
        }

        public String getNickNamePinyin() {
            return nickNamePinyin;
        }

        public void setNickNamePinyin(String nickNamePinyin) {
            this.nickNamePinyin = nickNamePinyin;
        }

        public String getNickNamePinyinFirstLetters() {
            return nickNamePinyinFirstLetters;
        }

        public void setNickNamePinyinFirstLetters(String nickNamePinyinFirstLetters) {
            this.nickNamePinyinFirstLetters = nickNamePinyinFirstLetters;
        }
    }
}
