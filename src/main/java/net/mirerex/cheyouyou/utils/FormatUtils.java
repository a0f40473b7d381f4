/*
 * Formats numbers and checks phone-number and licence-plate text against fixed patterns. matches()
 * must cover the whole string, so a partial match anywhere in the text is not enough.
 */
package net.mirerex.cheyouyou.utils;

import java.text.DecimalFormat;

public class FormatUtils {

    /**
     * Always gives two decimals. For example, 3.5 becomes "3.50" and 0 becomes "0.00".
     */
    public static String doubleFormat(double doub) {
        DecimalFormat mDecimalFormat = new DecimalFormat("0.00");
        return mDecimalFormat.format(doub);
    }

    /**
     * 验证手机格式
     */
    public static boolean isValidePhoneNumber(String phoneNumber) {
        // Accepts exactly 11 characters: a 1, one character from the bracket class, then nine
        // digits.
        String telRegex = "^1[3|4|5|7|8]\\d{9}$";
        return phoneNumber.matches(telRegex);
    }

    /**
     * 验证车牌号
     */
    public static boolean isValideCarNumber(String carNumber) {
        // Accepts exactly seven characters. The first is one CJK ideograph in the range U+4E00 to
        // U+9FA5, the second comes from the A-z class, and the last five come from the second
        // class.
        String plateRegex = "[\\u4e00-\\u9fa5]{1}[A-z]{1}[A-z_0-9]{5}";
        return carNumber.matches(plateRegex);
    }

}
