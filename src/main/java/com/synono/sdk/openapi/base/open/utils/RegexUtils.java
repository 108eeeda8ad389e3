/*
 * Validates mobile numbers, all-Chinese text and 15- or 18-digit ID numbers with anchored regexes,
 * and checks the 18-digit form against its weighted checksum too.
 */
package com.synono.sdk.openapi.base.open.utils;

import java.util.regex.Pattern;

/**
 * 正则校验工具
 */
public class RegexUtils {

    /**
     * Eleven digits, starting with 1 and then 3 to 9.
     */
    private static final String REGEX_MOBILE_EXACT = "^1[3-9]\\d{9}$";
    private static final String REGEX_ZH = "^[\\u4e00-\\u9fa5]+$";
    private static final String REGEX_ID_CARD15 = "^[1-9]\\d{7}((0[1-9])|(1[0-2]))((0[1-9])|([12]\\d)|(3[01]))\\d{3}$";
    private static final String REGEX_ID_CARD18 = "^[1-9]\\d{5}(18|19|20)\\d{2}((0[1-9])|(1[0-2]))((0[1-9])|([12]\\d)|(3[01]))\\d{3}[0-9Xx]$";
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    /**
     * 是否为手机号
     */
    public static boolean isMobileExact(String input) {
        return matches(REGEX_MOBILE_EXACT, input);
    }

    /**
     * 是否全为汉字
     */
    public static boolean isZh(String input) {
        return matches(REGEX_ZH, input);
    }

    /**
     * 是否为15位身份证号
     */
    public static boolean isIDCard15(String input) {
        return matches(REGEX_ID_CARD15, input);
    }

    /**
     * 是否为18位身份证号（含校验位验证）
     */
    public static boolean isIDCard18Exact(String input) {
        if (!matches(REGEX_ID_CARD18, input)) return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (input.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // The weighted sum of the first 17 digits mod 11 picks the expected last character, e.g.
        // sum 200 gives 200 % 11 = 2 and so 'X'; a lowercase x is accepted.
        return ID_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(input.charAt(17));
    }

    private static boolean matches(String regex, String input) {
        // A null input is rejected rather than throwing.
        return input != null && Pattern.matches(regex, input);
    }

}
