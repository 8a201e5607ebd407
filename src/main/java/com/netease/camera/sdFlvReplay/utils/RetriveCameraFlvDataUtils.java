/*
 * Builds request ids and reads the per-device list of recorded files held in
 * IRetriveDataByWebSocket.camerasSdFlvFilesInfoCache. The list is taken as ordered by time, with
 * start and end in seconds, and every helper multiplies by 1000 to work in milliseconds. A
 * timestamp is located by a binary search over that list, the next file is the one at the
 * following index, and the first, middle and last entries give default points for the timeline.
 * Most helpers turn a missing or empty list into null or 0.
 */
package com.netease.camera.sdFlvReplay.utils;

import com.netease.camera.global.util.Encrypt.MD5;
import com.netease.camera.recordCamera.view.RecordTimebarView;
import com.netease.camera.sdFlvReplay.interfaces.IRetriveDataByWebSocket;
import com.netease.camera.sdFlvReplay.model.WS_7001_model;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class RetriveCameraFlvDataUtils {

    /** 生成提交给摄像机的消息的id */
    public static String generateReqId(String action) {
        String reqId;
        try {
            // Date.toString has one-second precision; nanoTime keeps two requests of one second
            // apart (a shared id made the reply of one complete both, and dropped a later
            // stop-push). UUID is used only when MD5 is unavailable.
            reqId = MD5.getMD5(action + new Date().toString() + System.nanoTime());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            reqId = UUID.randomUUID().toString();
        }
        return reqId;
    }

    /**
     * 根据时间戳获取对应的文件信息, 时间戳用来找到对应的文件片段
     */
    public static WS_7001_model.DaysRecordListEntity.FileInfoEntiry getCameraFileInfoByTimestamp(String deviceId, long timeStamp) {

        // A device with no cached list yields null before any search.
        if(IRetriveDataByWebSocket.camerasSdFlvFilesInfoCache.get(deviceId) == null){
            return null;
        }

        WS_7001_model.DaysRecordListEntity.FileInfoEntiry targetFileInfo = searchTimestampContainedInWhichDuration(
                timeStamp,
                IRetriveDataByWebSocket.camerasSdFlvFilesInfoCache.get(deviceId));

        return targetFileInfo;
    }

    /**
     * 根据以播放文件信息,拿到接下来要播放的文件位置
     */
    public static WS_7001_model.DaysRecordListEntity.FileInfoEntiry getNextFileToPlay(String deviceId, WS_7001_model.DaysRecordListEntity.FileInfoEntiry alreadyPlayedFile) {
        WS_7001_model.DaysRecordListEntity.FileInfoEntiry nextToPlayFile = null;

        if(IRetriveDataByWebSocket.camerasSdFlvFilesInfoCache.get(deviceId) == null){
            return null;
        }

        try {
            // indexOf matches by equals. A file not in the list gives -1, so the first file comes
            // back; the last file makes get throw, which is caught and gives null.
            int currentIndex = IRetriveDataByWebSocket.camerasSdFlvFilesInfoCache.get(deviceId).indexOf(alreadyPlayedFile);
            nextToPlayFile = IRetriveDataByWebSocket.camerasSdFlvFilesInfoCache.get(deviceId).get(currentIndex + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nextToPlayFile;
    }

    public static long getLatestRecordTime(String deviceId) {
        long latestRecordTime = 0;

        List<WS_7001_model.DaysRecordListEntity.FileInfoEntiry> allFilesInfo = IRetriveDataByWebSocket.camerasSdFlvFilesInfoCache.get(deviceId);
        try {
            // This is the start, not the end, of the last file: a last file starting at 1,700 s
            // gives 1,700,000 ms.
            latestRecordTime = allFilesInfo.get(allFilesInfo.size() - 1).getStartTime() * 1000L;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return latestRecordTime;
    }

    public static long getFirstRecordTime(String deviceId) {
        long firstRecordTime = 0;

        List<WS_7001_model.DaysRecordListEntity.FileInfoEntiry> allFilesInfo = IRetriveDataByWebSocket.camerasSdFlvFilesInfoCache.get(deviceId);
        try {
            firstRecordTime = allFilesInfo.get(0).getStartTime() * 1000L;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return firstRecordTime;
    }

    public static long getDefaultToPlayRecordTime(String deviceId) {
        long defaultToPayRecordTime = 0;

        List<WS_7001_model.DaysRecordListEntity.FileInfoEntiry> allFilesInfo = IRetriveDataByWebSocket.camerasSdFlvFilesInfoCache.get(deviceId);
        try {
            // Middle entry by integer division: 5 files give index 2, and 4 files also give index
            // 2, the later of the two middle ones.
            defaultToPayRecordTime = allFilesInfo.get(allFilesInfo.size() / 2).getStartTime() * 1000L;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultToPayRecordTime;
    }


    /**
     * 控件需要显示的存在记录片段的时间块,是timestamp列表
     */
    public static List<RecordTimebarView.CloudRecordExistTimeClips> convertCameraSdFileListToCloudRecordTimeClips( List<WS_7001_model.DaysRecordListEntity.FileInfoEntiry> cameraSdFileList ){
        List<RecordTimebarView.CloudRecordExistTimeClips> cloudRecordExistTimeClipses = new ArrayList<>();
        for(WS_7001_model.DaysRecordListEntity.FileInfoEntiry entiry : cameraSdFileList){
            // Each entry becomes one clip in ms and keeps the entry itself so a clip leads back to
            // its file; the list must not be null here.
            cloudRecordExistTimeClipses.add(new RecordTimebarView.CloudRecordExistTimeClips(entiry.getStartTime()*1000L, entiry.getEndTime()*1000L, entiry));
        }
        return cloudRecordExistTimeClipses;
    }

    /**
     * 判断一个时间戳属于哪一个fileInfo包含的时间段
     * @param timeStamp 时间戳
     * @param cameraFileInfoList 一组按时间递增的fileInfo
     */
    private static WS_7001_model.DaysRecordListEntity.FileInfoEntiry searchTimestampContainedInWhichDuration(long timeStamp, List<WS_7001_model.DaysRecordListEntity.FileInfoEntiry> cameraFileInfoList){
        WS_7001_model.DaysRecordListEntity.FileInfoEntiry result = null;

        try {

            //相邻文件刚好边界值相等,都算上
            result = cameraFileInfoList.get(cameraFileInfoList.size() - 1);
            if(timeStamp >= result.getStartTime() * 1000L && timeStamp <= result.getEndTime() * 1000L){
                return result;
            }

            // Binary search over low..high; it needs entries ordered by start time without
            // overlap.
            int lowIndex = 0;
            int highIndex = cameraFileInfoList.size() - 1;
            while(true) {
                if (lowIndex < 0 || highIndex >= cameraFileInfoList.size() || lowIndex > highIndex) {
                    break;
                } else {
                    // Example: files [0,10], [10,20], [20,30] s and 15,000 ms. The last file
                    // misses, then low 0, high 2, middle 1; 15,000 lies in 10,000..20,000, so the
                    // second file returns.
                    int middleIndex = (lowIndex + highIndex) / 2;
                    result = cameraFileInfoList.get(middleIndex);

                    //相邻文件刚好边界值相等,都算上
                    if(timeStamp >= result.getStartTime() * 1000L && timeStamp <= result.getEndTime() * 1000L){
                        return result;
                    }else if (timeStamp < result.getStartTime() * 1000L) {
                        highIndex = middleIndex - 1;
                    } else {
                        lowIndex = middleIndex + 1;
                    }
                }
            }
            // A time in a gap between files, or outside the whole list, gives null.
            return null;
        }catch(Exception e){
            // An empty list makes get(-1) throw and a null list a NullPointerException; both end
            // here as null.
            result = null;
        }
        return result;
    }
}
