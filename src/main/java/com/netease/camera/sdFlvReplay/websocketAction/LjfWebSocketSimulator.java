/*
 * Stands in for the camera connection by serving files from the top directory of external storage.
 * A file-list request gives each .flv file there a time span from its duration, stores the list in
 * the shared cache and posts CameraFileListRetrivedEvent. A data request reads one chunk of up to
 * 51,200 bytes from an offset and posts it, Base64-encoded, in a CameraFileDataRetrivedEvent. Each
 * request runs on a new thread with a random delay, so events arrive off the calling thread, and a
 * data request sometimes gets no answer.
 */
package com.netease.camera.sdFlvReplay.websocketAction;

import android.os.Environment;
import android.util.Log;

import com.netease.camera.sdFlvReplay.events.CameraFileDataRetrivedEvent;
import com.netease.camera.sdFlvReplay.events.CameraFileListRetrivedEvent;
import com.netease.camera.sdFlvReplay.interfaces.IRetriveDataByWebSocket;
import com.netease.camera.sdFlvReplay.model.WS_7001_model;
import com.netease.camera.sdFlvReplay.model.WS_7002_model;
import com.netease.pushservice.utils.Base64;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class LjfWebSocketSimulator implements IRetriveDataByWebSocket {

    Random random = new Random();

    @Override
    public boolean requestFileListByDeviceId(final String deviceId, final long startTime, final long endTime) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file-list request sleeps 500 ms in 8 of 10 calls before it answers.
                if(random.nextInt(10) >= 2){
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The simulated card holds the .flv files of external storage, played one after
                // another from startTime on (seconds).
                IRetriveDataByWebSocket.camerasSdFlvFilesInfoCache.put(deviceId, listSimulatorFiles(startTime));
                // The cache is filled before the event goes out, so a subscriber reading
                // camerasSdFlvFilesInfoCache on that event finds the list.
                EventBus.getDefault().post(new CameraFileListRetrivedEvent(deviceId));
            }
        }).start();
        // true only means the thread was started, not that the list is ready.
        return true;
    }

    private static List<WS_7001_model.DaysRecordListEntity.FileInfoEntiry> listSimulatorFiles(long startTime) {
        List<WS_7001_model.DaysRecordListEntity.FileInfoEntiry> list = new ArrayList<>();
        File[] files = Environment.getExternalStorageDirectory().listFiles();
        // listFiles gives null when the directory can't be listed; an empty list comes back then.
        if (files == null) {
            return list;
        }
        Arrays.sort(files);
        long fileStart = startTime;
        for (File file : files) {
            if (!file.isFile() || !file.getName().endsWith(".flv")) {
                continue;
            }
            WS_7001_model.DaysRecordListEntity.FileInfoEntiry info = new WS_7001_model.DaysRecordListEntity.FileInfoEntiry();
            info.setFilePath(File.separator + file.getName());
            info.setShowName(file.getName());
            info.setFileSize(file.length());
            // Each file starts where the previous one ended: from 1,000 s, files of 13 and 20 s
            // get [1000,1013] and [1013,1033], so neighbours share a boundary, and a file with no
            // duration found gets start equal to end.
            info.setStartTime(fileStart);
            fileStart += readFlvDurationSeconds(file);
            info.setEndTime(fileStart);
            list.add(info);
        }
        return list;
    }

    /**
     * Reads the "duration" (seconds, an AMF0 number) of the flv onMetaData tag; 0 if absent.
     */
    private static long readFlvDurationSeconds(File file) {
        // Only the first 2,048 bytes are read, so the duration must appear near the start of the
        // file or 0 comes back.
        byte[] head = new byte[2048];
        int len;
        try {
            FileInputStream fis = new FileInputStream(file);
            try {
                len = fis.read(head);
            } finally {
                fis.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        byte[] key = "duration".getBytes();
        // The bound keeps the byte after the key and the 8 bytes after that inside what was read;
        // if read returned -1 the loop doesn't run.
        for (int i = 0; i + key.length + 9 <= len; i++) {
            boolean match = true;
            for (int k = 0; k < key.length && match; k++) {
                match = head[i + k] == key[k];
            }
            // The byte after the key must be 0, the AMF0 number marker, before the next 8 bytes
            // are taken as the value.
            if (match && head[i + key.length] == 0) {
                // ByteBuffer reads big-endian by default, the order AMF0 uses; a duration of 12.3
                // s is rounded up to 13.
                double seconds = ByteBuffer.wrap(head, i + key.length + 1, 8).getDouble();
                return (long) Math.ceil(seconds);
            }
        }
        return 0;
    }

    @Override
    public boolean requestFileDataByCameraSdFileName(final String deviceId, final String filePath, final long start) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Answers in 18 of 20 calls after 60 ms; in the other 2 no event is posted at all,
                // so the request simply goes unanswered.
                if(random.nextInt(20) >= 2){
                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    File dir = Environment.getExternalStorageDirectory();
                    // Keeps the last path segment with its separator, e.g. /sd/x/a.flv gives
                    // /a.flv, which is looked up at the root of external storage, matching the
                    // paths the file list builds.
                    String simulatorCameraFileName = filePath.substring(filePath.lastIndexOf(File.separatorChar));
                    File cameraFileSimulatorMap = new File(dir, simulatorCameraFileName);

                    try {
                        FileInputStream fis = new FileInputStream(cameraFileSimulatorMap);
                        try {
                        fis.skip(start);

                        byte[] data = new byte[51200];
                        // read returns at most 51200 bytes, or -1 at end of file. Only the bytes
                        // read are encoded, so the end of the file gives an empty chunk.
                        int len = fis.read(data);

                        WS_7002_model ws7002Model = new WS_7002_model();

                        WS_7002_model.ContentEntity content = new WS_7002_model.ContentEntity();
                        ws7002Model.setContent(content);
                        WS_7002_model.RecordEntity record = new WS_7002_model.RecordEntity();
                        record.setFilePath(filePath);
                        record.setStart(start);
                        // The length carries read's result, so it is -1 at end of file while the
                        // content is empty.
                        record.setLength(len);
                        record.setFileContent(Base64.encode(Arrays.copyOf(data, Math.max(len, 0))));

                        content.setRecord(record);
                        EventBus.getDefault().post(new CameraFileDataRetrivedEvent(deviceId, ws7002Model));
                        Log.d("ljfeventbus", "time : " + System.currentTimeMillis() + "get data start: " + start);
                        } finally {
                            fis.close();
                        }
                    } catch (IOException e) {
                        // A missing file or a read error is only logged, and no event is posted,
                        // the same as a dropped reply.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        return true;
    }

    @Override
    public boolean requestDeleteFileByDateList(String deviceId, List<Long> timeDaysList) {
        // Deletion is not simulated, and this always reports false.
        return false;
    }

    @Override
    public void cancelAllRequests(Object o) {

    }

    @Override
    public void closeConnection() {

    }
}
