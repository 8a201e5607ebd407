/*
 * Classifies a device by the first five characters of its serial number into an SWJCatagory, then
 * answers capability questions (Wi-Fi, microphone, 4G, manual adding) from that category. Each
 * String overload calls getCatagory first and then the matching enum overload, so each inherits
 * its precondition: the serial must be non-null and at least five characters long. Prefixes that
 * are not listed map to NOT_SWJ, which counts as having Wi-Fi and a microphone but no 4G.
 * getCatagory never returns SC18_A; only getSC18DetailACatagory yields it, from a three-character
 * prefix.
 */
package com.netease.camera.global.util;

public class SWJCatagoryUtil {

    /**
     * Several serial prefixes can share one constant, e.g. both 16330 and 16334 map to SC30_A in
     * getCatagory.
     */
    public enum SWJCatagory {
        NOT_SWJ,
        SC30_A,
        SC30_B,
        SC30_C,
        SC30_D,
        SC30_E,

        SC32_A,
        SC32_B,
        SC32_C,
        SC32_D,
        SC32_E,

        SC18_A,
        SC18_B
    }

    /**
     * True for SC30_A, SC30_C, SC32_A, SC32_C, SC18_A and NOT_SWJ; a null category gives false.
     */
    public static boolean hasWifiModule(SWJCatagory catagory) {
        return catagory == SWJCatagory.SC30_A || catagory == SWJCatagory.SC30_C ||
                catagory == SWJCatagory.SC32_A || catagory == SWJCatagory.SC32_C || catagory == SWJCatagory.NOT_SWJ
                || catagory == SWJCatagory.SC18_A;
    }

    public static boolean hasWifiModule(String serialNumber) {
        return hasWifiModule(getCatagory(serialNumber));
    }

    public static boolean isManualAddedDevice(String serialNumber){
        SWJCatagory catagory = getCatagory(serialNumber);
        // Calls equals on the category, which relies on getCatagory never returning null; e.g.
        // prefix 18923 gives SC18_B, which has no Wi-Fi here but still returns true.
        return hasWifiModule(catagory) || catagory.equals(SWJCatagory.SC18_B);
    }

    public static boolean hasMicroPhoneModule(SWJCatagory catagory) {
        return catagory == SWJCatagory.SC30_C ||
                catagory == SWJCatagory.SC30_D ||
                catagory == SWJCatagory.SC30_E ||
                catagory == SWJCatagory.SC32_C ||
                catagory == SWJCatagory.SC32_D ||
                catagory == SWJCatagory.SC32_E || catagory == SWJCatagory.NOT_SWJ
                || catagory == SWJCatagory.SC18_A;
    }

    public static boolean hasMicroPhoneModule(String serialNunber) {
        return hasMicroPhoneModule(getCatagory(serialNunber));
    }

    /**
     * Only the E variants and SC18_B count; NOT_SWJ gives false.
     */
    public static boolean has4GModule(SWJCatagory catagory) {
        return catagory == SWJCatagory.SC30_E || catagory == SWJCatagory.SC32_E
                || catagory == SWJCatagory.SC18_B;
    }

    public static boolean has4GModule(String serialNumber) {
        return has4GModule(getCatagory(serialNumber));
    }

    public static boolean isDeviceSWJ(String SerialNumber) {
        return getCatagory(SerialNumber) != SWJCatagory.NOT_SWJ;
    }

    public static SWJCatagory getCatagory(String serialNunber) {
        // Throws StringIndexOutOfBoundsException for serials shorter than five characters and
        // NullPointerException for null.
        String modelStr = serialNunber.substring(0, 5);
        // Exact-match chain over the prefix, e.g. "16352..." yields SC32_C, while "18924..."
        // matches nothing and falls through to NOT_SWJ.
        return "16330".equals(modelStr) ? SWJCatagory.SC30_A :
                "16331".equals(modelStr) ? SWJCatagory.SC30_B :
                        "16332".equals(modelStr) ? SWJCatagory.SC30_C :
                                "16333".equals(modelStr) ? SWJCatagory.SC30_D :
                                        "16334".equals(modelStr) ? SWJCatagory.SC30_A :
                                                "16335".equals(modelStr) ? SWJCatagory.SC30_C :
                                                        "16350".equals(modelStr) ? SWJCatagory.SC32_A :
                                                                "16351".equals(modelStr) ? SWJCatagory.SC32_B :
                                                                        "16352".equals(modelStr) ? SWJCatagory.SC32_C :
                                                                                "16353".equals(modelStr) ? SWJCatagory.SC32_D :
                                                                                        "16354".equals(modelStr) ? SWJCatagory.SC32_E :
                                                                                                "18923".equals(modelStr)?SWJCatagory.SC18_B:SWJCatagory.NOT_SWJ;
    }

    public static SWJCatagory getSC18DetailACatagory(String serialNunber) {
        // Checks only the first three characters, so any serial starting with 189, including the
        // 18923 ones that getCatagory labels SC18_B, yields SC18_A here; serials shorter than
        // three characters throw.
        return "189".equals(serialNunber.substring(0, 3)) ? SWJCatagory.SC18_A : SWJCatagory.NOT_SWJ;
    }

}
