/*
 * Formats the current local time as text built from per-digit character codes; PictureDecorator
 * draws the results as its date and time columns. getTime gives a fixed-width
 * "yyyy/MM/dd_HH:mm:ss" string, and getCNDate and getCNTime split it into fields. translate maps
 * each field through translateChar and applies extra '十'/'兩' rules to values up to 60.
 */
package com.netease.camera.cameraRelated.publicCamera.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    public static String getTime(){
        Date curDate = new Date(System.currentTimeMillis());
        // Month, day and time fields are two digits wide, so translate can treat index 0 as tens
        // and index 1 as units.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd_HH:mm:ss");
        return formatter.format(curDate);
    }

    public static String translate(String s){
        // Values above 60, in practice the four-digit year, are mapped digit by digit with nothing
        // added. Non-numeric input throws NumberFormatException from Integer.valueOf.
        if(Integer.valueOf(s)>60) {
            char[] arrayChar = s.toCharArray();
            StringBuilder temp = new StringBuilder(s);
            for (int i = 0; i < arrayChar.length; i++) {
                temp.setCharAt(i, translateChar(arrayChar[i]));
            }
            return temp.toString();
        }else{
            char[] arrayChar = s.toCharArray();
            StringBuilder temp = new StringBuilder(s);
            for (int i = 0; i < arrayChar.length; i++) {
                temp.setCharAt(i, translateChar(arrayChar[i]));
            }
            // temp still begins with the two mapped digits, the results are appended after them,
            // and substring(2) below strips that prefix.
            s = temp.toString();
            arrayChar = s.toCharArray();
            boolean isZero = false;
            for (int i = 0; i < arrayChar.length; i++) {
                char t = arrayChar[i];
                if (i == 0){
                    // 38646 and 19968 are the codes translateChar returns for '0' and '1'. A
                    // leading '0' adds nothing, a leading '1' adds only '十', and any other tens
                    // digit adds itself followed by '十'.
                    if(t == 38646) {
                        isZero = true;
                    }else if(t == 19968){
                        temp.append('十');
                    } else {
                        temp.append(t).append('十');
                    }
                }
                if(i == 1){
                    // For the units digit, a mapped '0' is kept only when the tens digit was also
                    // '0', so "00" yields one character; "02" yields '兩'. Traces: "25" gives
                    // mapped 2, '十', mapped 5; "10" gives '十'; "05" gives mapped 5.
                    if(t == 38646){
                        if(isZero)
                            temp.append(t);
                    }else{
                        if(isZero && t == 20108)
                            temp.append('兩');
                        else
                            temp.append(t);
                    }
                }
            }
            s = temp.substring(2);
            return s;
        }
    }

    public static char translateChar(char a){
        // Any character other than ASCII 0-9 maps to a space.
        char ret = ' ';
        switch(a){
            case '0': ret = 38646; break;
            case '1': ret = 19968; break;
            case '2': ret = 20108; break;
            case '3': ret = 19977; break;
            case '4': ret = 22235; break;
            case '5': ret = 20116; break;
            case '6': ret = 20845; break;
            case '7': ret = 19971; break;
            case '8': ret = 20843; break;
            case '9': ret = 20061; break;
            default: break;
        }
        return ret;
    }

    public static String getCNDate(){
        String s = getTime();
        String[] t = s.split("_")[0].split("/");
        // Each call reads the clock separately from getCNTime.
        return translate(t[0])+"年"+translate(t[1])+"月"+translate(t[2])+"日";
    }

    public static String getCNTime(){
        String s = getTime();
        String[] t = s.split("_")[1].split(":");
        return translate(t[0])+"點"+translate(t[1])+"分"+translate(t[2])+"秒";
    }
}
