/*
 * Static helpers for strings: null and blank checks, conversion between ASCII and full-width
 * characters, UTF-8 URL encoding, regex validation of mail, password and phone input, dotted
 * version comparison, query-string building, thousands separators and a code-point-based
 * substring. The methods are independent and share no state, and the class cannot be instantiated.
 * Several validators treat an empty string as valid but throw on null.
 */
package com.netease.camera.global.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @brief 用于内容的提取
 */
public class StringUtil {
    /**
     * Throws even when reached through reflection, so the class stays static-only.
     */
    private StringUtil() {
        throw new AssertionError();
    }

    /**
     * Unlike isEmpty, whitespace-only input such as "  " counts as blank, because trim removes
     * characters up to U+0020.
     */
    public static boolean isBlank(String str) {
        return (str == null || str.trim().length() == 0);
    }

    /**
     * check if string is null or 0-length
     *
     * @param str
     * @return if string is null or 0-length return true, else return false.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * length of the sequence, 0 if null
     */
    public static int length(CharSequence str) {
        return str == null ? 0 : str.length();
    }

    /**
     * null Object to empty string
     *
     */
    public static String nullStrToEmpty(Object str) {
        return (str == null ? "" : (str instanceof String ? (String) str : str.toString()));
    }

    /**
     * capitalize first letter
     *
     * @param str
     * @return
     */
    public static String capitalizeFirstLetter(String str) {
        if (isEmpty(str)) {
            return str;
        }
        char c = str.charAt(0);
        // Non-letters and letters that are already upper case return the same instance unchanged,
        // e.g. "abc" becomes "Abc" while "1abc" stays as is.
        return (!Character.isLetter(c) || Character.isUpperCase(c)) ? str : new StringBuilder(str.length())
                .append(Character.toUpperCase(c)).append(str.substring(1)).toString();
    }

    /**
     * encoded in utf-8
     *
     * @param str
     * @return
     */
    public static String utf8Encode(String str) {
        // Encodes only when the default-charset byte count differs from the char count; under a
        // UTF-8 default, plain ASCII such as "abc" is returned unchanged, while "中" (3 bytes, 1
        // char) becomes %E4%B8%AD.
        if (!isEmpty(str) && str.getBytes().length != str.length()) {
            try {
                return URLEncoder.encode(str, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("UnsupportedEncodingException occurred. ", e);
            }
        }
        return str;
    }

    /**
     * encoded in utf-8, if exception, return defultReturn
     *
     * @param str
     * @param defultReturn
     * @return
     */
    public static String utf8Encode(String str, String defultReturn) {
        // Uses the same test as the one-argument form; the fallback is returned only from the
        // encoding-exception path.
        if (!isEmpty(str) && str.getBytes().length != str.length()) {
            try {
                return URLEncoder.encode(str, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return defultReturn;
            }
        }
        return str;
    }

    /**
     * 全角转半角
     *
     * @param src
     *            String.
     * @return 半角字符串.
     */
    public static String fullWidthToHalfWidth(String src) {
        if (isEmpty(src)) {
            return src;
        }
        char[] c = src.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // 12288 is U+3000, the ideographic space, which maps to the ASCII space 32.
            if (c[i] == 12288) {// 全角空格
                c[i] = (char) 32;
                continue;
            }
            // Chars 65281–65374 shift down by 65248 to ASCII 33–126, e.g. full-width 'Ａ' 65313
            // becomes 'A' 65; anything else is kept.
            if (c[i] > 65280 && c[i] < 65375) {// 其他全角字符
                c[i] = (char) (c[i] - 65248);
            } else {
                c[i] = c[i];
            }
        }
        String returnString = new String(c);
        return returnString;
    }

    /**
     * 半角转全角
     *
     * @param src
     *            String.
     * @return 全角字符串
     */
    public static String halfWidthToFullWidth(String src) {
        if (isEmpty(src)) {
            return src;
        }
        char[] c = src.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 32) {
                c[i] = (char) 12288;
                continue;
            }
            // Inverse of fullWidthToHalfWidth: ASCII 33–126 shifts up by 65248, e.g. '!' 33
            // becomes 65281, while tabs, newlines and non-ASCII chars stay.
            if (c[i] > 32 && c[i] < 127) {
                c[i] = (char) (c[i] + 65248);
            } else {
                c[i] = c[i];
            }
        }
        return new String(c);
    }

    /**
     * 全角转半角的函数(DBC case)
     * 全角空格为12288，半角空格为32
     * 其他字符半角(33-126)与全角(65281-65374)的对应关系是：均相差65248
     *
     * @param input 任意字符串
     * @return 半角字符串
     */
    public static String ToSBC(String input) {
        // 判断输入的字符串是否为null或者空,一定不要少了这一步,否则如果是空的话后面就是new一个空的字符数组了,这时这个返回的空字符串就不是null了
        if (input != null) {
            // Uses the same mapping as fullWidthToHalfWidth, except that an empty input yields a
            // new empty string rather than the same instance.
            char c[] = input.toCharArray();
            for (int i = 0; i < c.length; i++) {
                if (c[i] == 12288) { // 全角空格
                    c[i] = (char) 32;
                } else if (c[i] > 65280 && c[i] < 65375) { // 其他全角字符
                    c[i] = (char) (c[i] - 65248);
                } else { // 原来就是半角字符
                    c[i] = c[i];
                }
            }
            return new String(c);
        } else {
            return null;
        }
    }

    /**
     * @param mail
     * @return true when correct
     */
    public static boolean checkMailCorrect(String mail) {
        // Empty input counts as valid and null throws NullPointerException; the \s* anchors allow
        // surrounding whitespace.
        if (mail.length() == 0) {
            return true;
        }
        Pattern pattern = Pattern.compile("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]"
                + "+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$");
        Matcher matcher = pattern.matcher(mail);
        return matcher.matches() ? true : false;
    }

    /**
     * @param password
     * @return
     */
    public static boolean checkPasswordCorrect(String password) {
        if (password.length() == 0) {
            return true;
        }
        // matches() must consume the whole input, so the password must be 6 to 20 ASCII letters or
        // digits; "abc12" (5 chars) fails, and so does any symbol.
        Pattern pattern = Pattern.compile("[a-zA-Z0-9]{6,20}");
        Matcher matcher = pattern.matcher(password);
        return matcher.matches() ? true : false;
    }

    /**
     * @param phoneNumber
     * @return
     */
    public static Boolean checkChinaPhoneNumberCorrect(String phoneNumber) {
        if (phoneNumber.length() == 0) {
            return true;
        }
        // Exactly 11 digits with no prefix or separators, so "+8613..." fails.
        Pattern pattern = Pattern.compile("([0-9]){11}");
        Matcher matcher = pattern.matcher(phoneNumber);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param phoneNumber
     * @return true when correct
     */
    public static Boolean checkPhoneNumberCorrect(String phoneNumber) {
        if (phoneNumber.length() == 0) {
            return true;
        }
        // Accepts 1 to 20 digits only, with no plus sign or spaces.
        Pattern pattern = Pattern.compile("([0-9]){1,20}");
        Matcher matcher = pattern.matcher(phoneNumber);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 拼接用户名
     *
     * @param accountName
     * @param loginDomain null 表示私有云登录
     * @return
     */
    public static String getAccountName(String accountName, String loginDomain) {
        // An account that contains @ is kept as is; otherwise, with a domain, "user" and "dom"
        // give "dom/user". A null accountName with a non-null domain throws.
        if (loginDomain != null && !accountName.contains("@")) {
            return loginDomain + "/" + accountName;
        }
        return accountName;
    }

    // 处理Get请求参数
    public static String getParamStringForGetMethod(Map<String, Object> params) {
        String paramStr = "";

        if (params == null) {
            return paramStr;
        }

        Set<String> keySet = params.keySet();
        if (null == keySet || keySet.size() == 0) {
            return paramStr;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("?");
        for (String key : keySet) {
            // A null value throws. Values are URL-encoded in UTF-8, and the order follows the map's
            // key iteration.
            String value;
            try {
                value = URLEncoder.encode(params.get(key).toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("UnsupportedEncodingException occurred. ", e);
            }
            builder.append(key).append("=").append(value).append("&");
        }

        // Drops the trailing &, e.g. {a=1, b="x y"} gives "?a=1&b=x+y".
        paramStr = builder.substring(0, builder.length() - 1);
        if (paramStr.equals("?")) {
            return "";
        }
        return paramStr;
    }

    /**
     * Returns 1, -1 or 0 by comparing dot-separated segments as integers; null or empty input on
     * either side gives 0.
     */
    public static int compareVersion(String vesion1, String version2) {
        if (vesion1 == null || version2 == null || vesion1.equals("") || version2.equals("")) {
            return 0;
        }

        // 去除括号  1.1.2.2(20140616)
        vesion1 = vesion1.split("\\(")[0];
        version2 = version2.split("\\(")[0];

        // S30 1.1.0
        String[] string1Array = vesion1.split("\\.");
        String[] string2Array = version2.split("\\.");
        List<Integer> list1 = new ArrayList<Integer>();
        List<Integer> list2 = new ArrayList<Integer>();

        for (int i = 0; i < string1Array.length; i++) {
            list1.add(Integer.parseInt(string1Array[i]));
        }

        for (int i = 0; i < string2Array.length; i++) {
            list2.add(Integer.parseInt(string2Array[i]));
        }

        int list1Size = list1.size();
        int list2Size = list2.size();

        // The shorter list is padded with zeros so that missing segments compare as 0, e.g. "1.2"
        // against "1.2.0" gives 0, and "1.2" against "1.2.1" gives -1.
        if (list1Size > list2Size) {
            int offset = list1Size - list2Size;
            for (int i = 0; i < offset; i++) {
                list2.add(0);
            }
        }

        if (list2Size > list1Size) {
            int offset = list2Size - list1Size;
            for (int i = 0; i < offset; i++) {
                list1.add(0);
            }
        }

        // The comparison is numeric, so "1.10" ranks above "1.9", unlike plain string order.
        for (int i = 0; i < list1.size(); i++) {
            int subVer1 = list1.get(i);
            int subVer2 = list2.get(i);

            if (subVer1 > subVer2) {
                return 1;
            } else if (subVer1 < subVer2) {
                return -1;
            }
        }
        return 0;
    }


    /**
     * Inserts a comma every three characters from the right by reversing, chunking and reversing
     * back, e.g. "1234567" reverses to "7654321", builds "765,432,1" and returns "1,234,567".
     * Empty input returns "" and null throws.
     */
    public static String addComma(String str) {
        String newString = new StringBuilder(str).reverse().toString();

        String newString2 = "";
        for (int i = 0; i < newString.length(); i++) {
            if (i * 3 + 3 > newString.length()) {
                newString2 += newString.substring(i * 3, newString.length());
                break;
            }
            newString2 += newString.substring(i * 3, i * 3 + 3) + ",";
        }

        // A length that is a multiple of three leaves a trailing comma, e.g. "123456" builds
        // "654,321,", which is removed here.
        if(newString2.endsWith(",")){
            newString2 = newString2.substring(0, newString2.length() - 1);
        }

        return new StringBuilder(newString2).reverse().toString();
    }

    /**
     * start and end count code points, not chars, so a surrogate-pair emoji counts as one and the
     * indices are first converted to char offsets. Any failure, such as an out-of-range index or a
     * null string, yields an empty string.
     */
    public static String subStringOfUtf16(String str,int start, int end){
        String subStr = "";
        try {
            int startOffset = str.offsetByCodePoints(0, start);
            int endOffset = str.offsetByCodePoints(0, end);
            subStr = str.substring(startOffset, endOffset);
        }catch (Exception e){

        }
        return subStr;
    }
}
