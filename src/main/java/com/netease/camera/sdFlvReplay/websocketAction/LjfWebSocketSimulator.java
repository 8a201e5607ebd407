package com.netease.camera.sdFlvReplay.websocketAction;

import android.os.Environment;
import android.util.Log;

import com.netease.camera.sdFlvReplay.events.CameraFileDataRetrivedEvent;
import com.netease.camera.sdFlvReplay.interfaces.IRetriveDataByWebSocket;
import com.netease.camera.sdFlvReplay.model.WS_7002_model;
import com.netease.pushservice.utils.Base64;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Random;

/**
 * Answers requests locally on background threads, serving file data from external storage and
 * posting results through EventBus.
 */
public class LjfWebSocketSimulator implements IRetriveDataByWebSocket {

    Random random = new Random();

    @Override
    public boolean requestFileListByDeviceId(String deviceId, long startTime, long endTime) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file-list request only sleeps 500 ms in 8 of 10 calls and never posts an
                // event, yet it always returns true.
                if(random.nextInt(10) >= 2){
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        return true;
    }

    @Override
    public boolean requestFileDataByCameraSdFileName(final String deviceId, final String filePath, final long start) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only 18 of 20 data requests (90%) produce a reply. The rest end silently with no
                // event.
                if(random.nextInt(20) >= 2){
                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    File dir = Environment.getExternalStorageDirectory();
                    // filePath must contain a separator. The leading separator is kept, and a path
                    // without one throws on this worker thread.
                    String simulatorCameraFileName = filePath.substring(filePath.lastIndexOf(File.separatorChar));
                    File cameraFileSimulatorMap = new File(dir, simulatorCameraFileName);

                    try {
                        FileInputStream fis = new FileInputStream(cameraFileSimulatorMap);
                        fis.skip(start);

                        byte[] data = new byte[51200];
                        // read returns at most 51200 bytes, or -1 at end of file. The whole buffer
                        // is encoded, so receivers must trim to the recorded length.
                        int len = fis.read(data);

                        WS_7002_model ws7002Model = new WS_7002_model();

                        WS_7002_model.ContentEntity content = new WS_7002_model.ContentEntity();
                        ws7002Model.setContent(content);
                        WS_7002_model.RecordEntity record = new WS_7002_model.RecordEntity();
                        record.setFilePath(filePath);
                        record.setStart(start);
                        record.setLength(len);
                        record.setFileContent(Base64.encode(data));

                        content.setRecord(record);
                        // The event is posted from this worker thread, not the caller's thread.
                        EventBus.getDefault().post(new CameraFileDataRetrivedEvent(deviceId, ws7002Model));
                        Log.d("ljfeventbus", "time : " + System.currentTimeMillis() + "get data start: " + start);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        return true;
    }

    @Override
    public boolean requestDeleteFileByDateList(String deviceId, List<Long> timeDaysList) {
        // Deletion is not supported and always reports false.
        return false;
    }

    @Override
    public void cancelAllRequests(Object o) {

    }

    @Override
    public void closeConnection() {

    }
}
