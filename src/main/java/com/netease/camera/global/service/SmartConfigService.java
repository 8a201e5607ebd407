/*
 * Passes a Wi-Fi SSID, password, random number and auth mode to the ElianNative smart-connection
 * calls, returning their int codes. A static block calls ElianNative.a() once when the class
 * loads, before any instance creates its ElianNative. Callers either give the auth mode themselves
 * or let the Context overload derive it from the Wi-Fi scan results for the SSID. Init and stop
 * pass straight through to the native object.
 */
package com.netease.camera.global.service;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.mediatek.elian.ElianNative;
import com.netease.camera.global.util.AppContextUtil;

import java.util.List;

public class SmartConfigService {

    static {
        ElianNative.a();
    }

    /**
     * Byte codes for the auth mode argument of StartSmartConnection; the Context overload picks
     * one of them from a scan result's capabilities string.
     */
    private static final byte AuthModeOpen = 0;			//开放
    private static final byte AuthModeShared = 1;		//共享密钥
    private static final byte AuthModeAutoSwitch = 2;	//自动切换
    private static final byte AuthModeWPA = 3;
    private static final byte AuthModeWPAPSK = 4;
    private static final byte AuthModeWPANone = 5;
    private static final byte AuthModeWPA2 = 6;
    private static final byte AuthModeWPA2PSK = 7;
    private static final byte AuthModeWPA1WPA2 = 8;
    private static final byte AuthModeWPA1PSKWPA2PSK = 9;


    /**
     * One native instance per service, so init, start and stop on the same service all act on the
     * same object.
     */
    private ElianNative elianNative = new ElianNative();

    public int getSmartConfigProtoVersion() {
        return elianNative.GetProtoVersion();
    }

    public int getSmartConfigLibVersion() {
        return elianNative.GetLibVersion();
    }

    public int startSmartConfig(String ssid, String password, String randomNum, int authMode) {
        // authMode is narrowed to a byte; every constant above fits in that range.
        return elianNative.StartSmartConnection(ssid, password, randomNum, (byte) authMode);
    }

    /**
     * 启动SmartConfig
     *
     * @return <br/>
     *         -100：WIFI未开启或未扫描到该SSID，无法确定认证方式
     */
    public int startSmartConfig(Context context, String ssid, String password, String randomNum) {
        // A value of -1 means no mode has been found. It stays -1 when Wi-Fi is off or no scan
        // result matches the SSID, and the method then returns -100.
        int pAuthMode = -1;
        @SuppressWarnings("static-access")
        WifiManager wifiManager = (WifiManager) AppContextUtil.getContext().getSystemService(Context.WIFI_SERVICE);

        // Get authentication mode
        if (wifiManager.isWifiEnabled()) {
            wifiManager.getConnectionInfo();

            List<ScanResult> scanResults = wifiManager.getScanResults();

            for (ScanResult scanResult : scanResults) {
                String str = scanResult.SSID;
                // Scan SSIDs may be wrapped in double quotes; stripping them lets a quoted name
                // match the plain ssid, and the comparison ignores case.
                if (str.startsWith("\"") && str.endsWith("\"")) {
                    str = str.substring(1, str.length() - 1);
                }

                if (str.equalsIgnoreCase(ssid)) {
                    boolean isWPAPSK = scanResult.capabilities.contains("WPA-PSK");
                    boolean isWPA2PSK = scanResult.capabilities.contains("WPA2-PSK");
                    boolean isWPAEAP = scanResult.capabilities.contains("WPA-EAP");
                    boolean isWPA2EAP = scanResult.capabilities.contains("WPA2-EAP");
                    boolean isWEP = scanResult.capabilities.contains("WEP");

                    // The order matters. WEP is checked first and maps to the open code, then
                    // mixed WPA/WPA2 PSK before either alone, then the EAP forms in the same way;
                    // anything else is treated as open. For example,
                    // "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" contains both PSK markers and gives code 9.
                    if (isWEP) {
                        // open
                        pAuthMode = AuthModeOpen;
                    } else if (isWPAPSK && isWPA2PSK) {
                        pAuthMode = AuthModeWPA1PSKWPA2PSK;
                    } else if (isWPA2PSK) {
                        pAuthMode = AuthModeWPA2PSK;
                    } else if (isWPAPSK) {
                        pAuthMode = AuthModeWPAPSK;
                    } else if (isWPAEAP && isWPA2EAP) {
                        pAuthMode = AuthModeWPA1WPA2;
                    } else if (isWPA2EAP) {
                        pAuthMode = AuthModeWPA2;
                    } else if (isWPAEAP) {
                        pAuthMode = AuthModeWPA;
                    } else {
                        pAuthMode = AuthModeOpen;
                    }
                    // Only the first scan result whose name matches is used.
                    break;
                }
            }
        }

        if (pAuthMode != -1) {
            int retVal = 0;

            retVal = startSmartConfig(ssid, password, randomNum, pAuthMode);
            return retVal;
        }

        return -100;
    }

    public int initSmartConfig(String ssid, int authMode, int phoneType) {
        // authMode and phoneType are passed to the native init as ints, without the byte narrowing
        // that start applies.
        return elianNative.InitSmartConnection(ssid, authMode, phoneType);
    }

    public int stopSmartConfig() {
        // Returns the native stop code unchanged.
        return elianNative.StopSmartConnection();
    }
}
