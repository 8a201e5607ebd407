package com.netease.camera.cameraRelated.publicCamera.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.netease.camera.cameraRelated.publicCamera.datainfo.LiveAdsData;
import com.netease.camera.cameraRelated.publicCamera.util.FileNameGenerator;
import com.netease.camera.cameraRelated.publicCamera.util.Md5FileNameGenerator;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.util.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Local cache of the live ads: the last ad list in a JSON file and the ad images as files named
 * by the MD5 of their URL, so a public camera can show an ad before the network answers.
 */
public class AdsInfoManager {

    private static final String ADS_FILE = "live_ads_info.json";
    private static final String ADS_IMAGE_DIR = "live_ads_images";

    private static AdsInfoManager instance;

    private final Context mContext;
    private final FileNameGenerator mFileNameGenerator = new Md5FileNameGenerator();

    private AdsInfoManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AdsInfoManager getInstance() {
        if (instance == null) {
            instance = new AdsInfoManager(CamApplication.Instance());
        }
        return instance;
    }

    /**
     * @return the cached ad list, or null when nothing was cached yet or the file is unreadable
     */
    public synchronized List<ResultEntity> readAdInfo() {
        File file = new File(mContext.getFilesDir(), ADS_FILE);
        if (!file.exists()) {
            return null;
        }
        try {
            String json = new String(readFully(file), "UTF-8");
            return JSON.parseArray(json, ResultEntity.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Replaces the cached ad list.
     */
    public synchronized void writeUserInfoFile(List<ResultEntity> list) {
        File file = new File(mContext.getFilesDir(), ADS_FILE);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(JSON.toJSONString(list).getBytes("UTF-8"));
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }

    public boolean isImageExist(String url) {
        if (url == null) {
            return false;
        }
        File file = imageFile(url);
        return file.exists() && file.length() > 0;
    }

    /**
     * @return the cached image of the URL, or null when it is not cached
     */
    public Bitmap readImage(String url) {
        return isImageExist(url) ? ImageUtil.getBitmapFromSd(imageFile(url)) : null;
    }

    /**
     * Writes the image of the URL to the cache; called off the main thread.
     */
    public void storeImage(String url, Bitmap bitmap) {
        if (url != null) {
            ImageUtil.saveBitmap(imageFile(url), bitmap);
        }
    }

    private File imageFile(String url) {
        return new File(new File(mContext.getCacheDir(), ADS_IMAGE_DIR), mFileNameGenerator.generate(url));
    }

    private static byte[] readFully(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        } finally {
            closeQuietly(in);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * One cached ad; the fields of LiveAdsData.ResultEntity, set at once.
     */
    public static class ResultEntity extends LiveAdsData.ResultEntity {

        public ResultEntity() {
        }

        public ResultEntity(int status, int id, String name, String webLink, long effectiveTime, long expireTime,
                            int probability, String adUrl, int adType, int platformType, int adDuration) {
            setStatus(status);
            setId(id);
            setName(name);
            setWebLink(webLink);
            setEffectiveTime(effectiveTime);
            setExpireTime(expireTime);
            setProbability(probability);
            setAdUrl(adUrl);
            setAdType(adType);
            setPlatformType(platformType);
            setAdDuration(adDuration);
        }
    }
}
