package com.jalvitro.utils;

import java.util.Locale;

/**
 * 数字格式化工具类
 * 将数字格式化为两位数字符串
 *
 */
public class NumberFormatHelper {
    /**
     * 将整数格式化为两位数字符串
     * 个位数补零
     *
     * @param value 输入整数
     * @return 两位数字符串（如 02、15）
     */
    public static String formatTwoDigits(int value) {
        // Pads to at least two digits: 5 gives "05", 123 gives "123", -5 gives "-5".
        return String.format(Locale.CHINESE, "%02d", value);
    }
}
