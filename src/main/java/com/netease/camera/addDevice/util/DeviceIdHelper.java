/*
 * Static helpers for the add-device flow. They check device IDs and name lengths, build a
 * time-based six-character short code, and join colon-separated device keys from that code plus
 * session and server-environment values. They also derive a numeric device type from ID prefixes
 * and digits. Both key builders call buildShortCode, so the keys depend on the second in which
 * they are built.
 */
package com.netease.camera.addDevice.util;

import android.util.Base64;

import com.netease.camera.global.constant.ServerEnv;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.util.SWJCatagoryUtil;

/**
 * 关于添加设备ID的校验，命名等工具类
 */
public class DeviceIdHelper
{
    public static boolean isSwjPrefix16301(String deviceId){
        // Returns true only when the ID starts with 16301; a null ID throws NullPointerException.
        return deviceId.indexOf("16301") == 0;
    }

    /**
     * 校验设备ID是否合法：15位数字且以163开头，或以189开头
     *
     * @param devId
     * @return
     */
    public static boolean isValidDeviceId(String devId){
        return devId != "" && devId.length() == 15 && devId.matches("[0-9]+") && devId.indexOf("163") == 0 || devId.indexOf("189") == 0;
    }

    /**
     * 校验ID+命名字串长度是否满足限制（50）
     *
     * @param devId
     * @param name
     * @return
     */
    public static boolean isWithinLengthLimit(String devId, String name) {
        // Compares the sum of both lengths in chars: a 15-character ID plus a 35-character name
        // totals exactly 50 and passes, while a 36-character name fails.
        return devId.length() + name.length() <= 50;
    }

    /**
     * 创建短时效Key的String， 时间戳+设备ID 的base64编码前6位
     *
     * @param deviceId
     * @return
     */
    public static String buildShortCode(String deviceId) {
        // Takes seconds since the epoch, prepends them to the ID, encodes the result with
        // Base64.DEFAULT and truncates it to 6 characters. A ten-digit seconds value alone already
        // encodes to more than 6 characters, so for current clocks the result always has length 6.
        long timestamp = System.currentTimeMillis() / 1000;
        String tmp = timestamp + deviceId;
        String keystring = new String(Base64.encode(tmp.getBytes(), Base64.DEFAULT));
        if (keystring.length() > 6)
            keystring = keystring.substring(0, 6);

        return keystring;
    }

    /**
     * 创建一个特定的设备密钥key: 打印ID + 短效码 + 易信ID + 服务器类型
     *
     * @param devId
     * @param printId
     * @return
     */
    public static String buildDeviceKey(String devId, String printId) {
        // Joins four fields with colons: printId, buildShortCode(devId), the session's
        // getYiXinId() and ServerEnv.getServiceEnvironment().
        StringBuilder sb = new StringBuilder();

        String tmp = printId;
        sb.append(tmp)
                .append(":")
                .append(buildShortCode(devId))
                .append(":")
                .append(GlobalSessionManager.getInstance().getYiXinId())
                .append(":")
                .append(ServerEnv.getServiceEnvironment());
        return sb.toString();
    }

    /**
     * 根据设备序列号后4位 创建一个短时效 设备密钥key: 设备序列号后4位 + 短效码 + 易信ID + 服务器类型
     * @param devId
     * @param devChar
     * @return
     */
    public static String buildShortDeviceKey(String devId, String devChar) {
        StringBuilder sb = new StringBuilder();

        // Keeps the last four characters of devChar, e.g. "ABC12345" gives "2345"; a devChar
        // shorter than four characters throws StringIndexOutOfBoundsException.
        String tmp = devChar.substring(devChar.length() - 4, devChar.length());
        sb.append(tmp)
                .append(":")
                .append(buildShortCode(devId))
                .append(":")
                .append(GlobalSessionManager.getInstance().getYiXinId())
                .append(":")
                .append(ServerEnv.getServiceEnvironment());
        return sb.toString();
    }

    /**
     * 根据Id获取设备类型
     *
     * @param deviceId
     * @return
     */
    public static int getDeviceType(String deviceId){
        // Returns 0 for non-SWJ IDs starting with 16301 and 1 for any SWJ category. For 16302,
        // 16328 and 16329 prefixes it returns 1 when the two-digit value at positions 6-7 is below
        // 16, or is 16 with positions 8-9 below 5. Every other ID keeps the default 2.
        int type = 2;

        if (SWJCatagoryUtil.getCatagory(deviceId).equals(SWJCatagoryUtil.SWJCatagory.NOT_SWJ)) {
            if (deviceId.indexOf("16301") == 0) {
                type = 0;
            }
            else if (deviceId.indexOf("16302") == 0 || deviceId.indexOf("16328") == 0 || deviceId.indexOf("16329") == 0) {
                // 按ID第6-7位和第8-9位的数值判断
                int deviceTypeInt12_13 = Integer.parseInt(deviceId.substring(5, 7));
                // Example: "163021604..." gives 16 and 4, so type 1; "163021605..." gives 16 and
                // 5, so it stays 2; "163021512..." gives 15, so type 1. Non-digit characters throw
                // NumberFormatException, and IDs shorter than 9 characters throw
                // StringIndexOutOfBoundsException.
                int deviceTypeInt14_15 = Integer.parseInt(deviceId.substring(7, 9));
                if (deviceTypeInt12_13 <= 16) {
                    if (deviceTypeInt12_13 == 16) {
                        if (deviceTypeInt14_15 < 5)
                            type = 1;
                    }
                    else {
                        type = 1;
                    }
                }
            }
        }
        else {
            // Any ID that SWJCatagoryUtil places in an SWJ category is type 1 without any prefix
            // check.
            type = 1;
        }

        return  type;
    }
}
