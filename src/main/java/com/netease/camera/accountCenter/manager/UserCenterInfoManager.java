/*
 * Keeps the saved user accounts in an in-memory list mirrored to one serialized file under the
 * app's files directory, plus a cached head image per user in a sibling folder. The single
 * instance is built on first use, and its constructor creates both folders and loads the file,
 * decrypting each stored password. Users are found by account name plus area code, or by openId.
 * Writes move the touched entry to the list's end, so getLastUser returns the most recently saved
 * user. Each write rewrites the whole file, with passwords encrypted only while it is being
 * written.
 */
package com.netease.camera.accountCenter.manager;

import android.graphics.Bitmap;

import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.util.Encrypt.AES;
import com.netease.camera.global.util.FileUtil;
import com.netease.camera.global.util.ImageUtil;
import com.netease.camera.global.util.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class UserCenterInfoManager {

    private File headerImageDir;// 头像缓存路径
    private File userDataFile;// 存储用户数据文件
    private ArrayList<UserInfo> userList;// 用户列表
    private static UserCenterInfoManager instance;

    public static UserCenterInfoManager getInstance() {
        // The first call builds the instance, which creates folders and reads the user data file
        // on the calling thread.
        if (instance == null) {
            instance = new UserCenterInfoManager();
        }
        return instance;
    }

    private UserCenterInfoManager() {
        File rootDir = CamApplication.Instance().getFilesDir();
        File userCenterDir = new File(rootDir, "userCenter");
        if (!userCenterDir.exists()) {
            userCenterDir.mkdirs();
        }
        headerImageDir = new File(userCenterDir, "headerImages");
        if (!headerImageDir.exists()) {
            headerImageDir.mkdirs();
        }
        userDataFile = new File(userCenterDir, "userData");
        userList = new ArrayList<UserInfo>();
        // With no data file yet, the list starts empty rather than null, so the lookups can scan
        // it at once.
        if (userDataFile.exists()) {
            this.userList = loadUserData(userDataFile);
        }
    }

    public UserInfo findByOpenId(String openId) {
        UserInfo userInfo = null;
        // A null or empty openId returns null without scanning; otherwise the first user with an
        // equal openId wins.
        if (openId == null || openId.equals("") || userList == null) {
            return userInfo;
        }
        for (UserInfo info : userList) {
            if (openId.equals(info.getOpenId())) {
                userInfo = info;
                break;
            }
        }
        return userInfo;
    }

    public UserInfo findByAccount(String accountName, String areaCode) {
        UserInfo userInfo = null;
        if (accountName == null || accountName.equals("") || userList == null) {
            return userInfo;
        }
        for (UserInfo info : userList) {
            // Each side is combined with its own area code by the same helper, so a match compares
            // the combined forms rather than the raw names.
            String newAccountName = StringUtil.getAccountName(accountName, areaCode);
            String oldAccountName = StringUtil.getAccountName(info.getAccountName(), info.getAreaCode());
            if (newAccountName.equals(oldAccountName)) {
                userInfo = info;
                break;
            }
        }
        return userInfo;
    }

    public synchronized void saveUser(UserInfo info) {
        if (info == null) {
            return;
        }
        // Removing any entry for the same account keeps at most one entry per account and puts the
        // saved one at the end of the list.
        UserInfo originalInfo = findByAccount(info.getAccountName(), info.getAreaCode());
        if (originalInfo != null) {
            userList.remove(originalInfo);
        }
        userList.add(info);
        saveUserData(userDataFile, userList);
    }

    public synchronized boolean updateUserImage(String accountName, String areaCode, Bitmap bitmap, String imageNetUrl) {
        boolean success = false;
        if (accountName != null && !accountName.equals("")) {
            UserInfo info = findByAccount(accountName, areaCode);
            if (info != null) {
                info.mImageNetUrl = imageNetUrl;
                // Removing and re-adding moves this user to the end of the list, so it becomes the
                // last user.
                userList.remove(info);
                userList.add(info);
                saveUserData(userDataFile, userList);
                // The image is written after the data file, and a null bitmap leaves any cached
                // image in place; true means only that the account was found.
                if (bitmap != null) {
                    info.saveHeaderImage(headerImageDir, bitmap);
                }
                success = true;
            }
        }
        return success;
    }

    /**
     * 取出列表中最后一个用户，即最近保存的用户
     */
    public UserInfo getLastUser() {
        // Recency depends on saveUser, updateUser and updateUserImage each moving the touched
        // entry to the end of the list.
        return userList != null && userList.size() > 0 ? userList.get(userList.size() - 1) : null;
    }

    /**
     * Uses the same replace-and-append steps as saveUser, so the updated user also becomes the
     * last user.
     */
    public void updateUser(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        UserInfo originalInfo = findByAccount(userInfo.getAccountName(), userInfo.getAreaCode());
        if (originalInfo != null) {
            userList.remove(originalInfo);
        }
        userList.add(userInfo);
        saveUserData(userDataFile, userList);
    }

    /**
     * Only the in-memory list changes here; nothing is written, so the removal reaches the data
     * file with the next save.
     */
    public void removeUser(UserInfo info) {
        userList.remove(info);
    }

    /**
     * Stored by Java serialization as elements of the list, so serialVersionUID must stay
     * unchanged for existing data files to keep loading.
     */
    public static class UserInfo implements Serializable {

        static final long serialVersionUID = 102458268526L;

        private String mAccountName;
        private String mAreaCode;
        /**
         * Holds the plain value in memory; only saveUserData and loadUserData switch it to and
         * from the encrypted form.
         */
        private String mMD5Password;
        private String mOpenId;
        private String mYixinId;// 易信对应的ID
        private String mImageNetUrl;

        public UserInfo(String accountName, String areaCode, String md5Password, String openId, String yixinId,
                        String imageNetUrl) {
            mAccountName = accountName;
            mAreaCode = areaCode;
            mMD5Password = md5Password;
            mOpenId = openId;
            mYixinId = yixinId;
            mImageNetUrl = imageNetUrl;
        }

        public String getAccountName() {
            return mAccountName;
        }

        public String getAreaCode() {
            return mAreaCode;
        }

        public String getImageNetUrl() {
            return mImageNetUrl;
        }

        public String getMD5Password() {
            return mMD5Password;
        }

        public String getOpenId() {
            return mOpenId;
        }

        public String getYixinId() {
            return mYixinId;
        }

        private synchronized Bitmap loadHeaderImage(File headerPath) {
            // The file name comes from the openId, so all four image methods address the same file
            // even though callers find the user by account.
            String imageFileName = FileUtil.getMd5Name(mOpenId);
            File file = new File(headerPath, imageFileName);
            return ImageUtil.getBitmapFromSd(file);
        }


        private synchronized void saveHeaderImage(File headerPath, Bitmap bitmap) {
            String imageFileName = FileUtil.getMd5Name(mOpenId);
            File file = new File(headerPath, imageFileName);
            ImageUtil.saveBitmap(file, bitmap);
        }

        private synchronized void deleteHeaderImage(File headerPath) {
            String imageFileName = FileUtil.getMd5Name(mOpenId);
            File file = new File(headerPath, imageFileName);
            if (file.exists()) {
                file.delete();
            }
        }

        private synchronized boolean hasHeaderImage(File headerPath) {
            String imageFileName = FileUtil.getMd5Name(mOpenId);
            File file = new File(headerPath, imageFileName);
            return file.exists();
        }

    }

    /**
     * Encrypts each password in place, writes the list, then restores the plain values from old by
     * index. The old value is added before encryption, so if encrypt throws, the indexes still
     * line up and that entry is written with its plain value.
     */
    private void saveUserData(File file, ArrayList<UserInfo> userList) {
        ArrayList<String> old = new ArrayList<String>();
        for (UserInfo info : userList) {
            try {
                old.add(info.mMD5Password);
                info.mMD5Password = AES.encrypt("AES_KEY_PLACEHOLDER", info.mMD5Password);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        FileUtil.writeDataInfo(file, userList);
        // Restoring must follow the write, or the in-memory users would keep encrypted passwords
        // and lookups by password would see the wrong value.
        for (int i = 0; i < userList.size(); i++) {
            UserInfo info = userList.get(i);
            info.mMD5Password = old.get(i);
        }
    }

    private ArrayList<UserInfo> loadUserData(File file) {
        // The file holds the serialized ArrayList; each password is decrypted in place, and a
        // failed decrypt leaves that value as it was read.
        ArrayList<UserInfo> list = (ArrayList<UserInfo>) FileUtil.readDataInfo(file);
        for (UserInfo info : list) {
            try {
                info.mMD5Password = AES.decrypt("AES_KEY_PLACEHOLDER", info.mMD5Password);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 获得用户头像
     */
    public synchronized Bitmap getUserImage(String accountName, String areaCode) {
        // Null when no user matches the account, or when the loader returns no image.
        Bitmap bitmap = null;
        UserInfo info = findByAccount(accountName, areaCode);
        if (info != null) {
            bitmap = info.loadHeaderImage(headerImageDir);
        }
        return bitmap;
    }

    /**
     * 删除用户头像
     */
    public synchronized void deleteUserImage(String accountName, String areaCode) {
        UserInfo info = findByAccount(accountName, areaCode);
        if (info != null) {
            info.deleteHeaderImage(headerImageDir);
            // Clears the remote URL as well as the cached file, then writes the list so the URL
            // change is saved.
            info.mImageNetUrl = null;
            saveUserData(userDataFile, userList);
        }
    }

    /**
     * 判断是否有用户头像
     */
    public synchronized boolean hasUserImage(String accountName, String areaCode) {
        UserInfo info = findByAccount(accountName, areaCode);
        // An unknown account gives false instead of touching the folder.
        return info != null ? info.hasHeaderImage(headerImageDir) : false;
    }

}
