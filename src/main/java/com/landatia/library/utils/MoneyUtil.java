/*
 * Money strings are trimmed, parsed as BigDecimal and rounded half-up to two decimals. One method
 * strips trailing zeros for display, the other keeps exactly two decimals.
 */
package com.landatia.library.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额格式化：四舍五入到分
 */
public class MoneyUtil {

    private MoneyUtil() {
    }

    /**
     * 显示用的金额：最多两位小数，去掉末尾的0，如 "12.50" -> "12.5"，"3.0" -> "3"
     */
    public static String convertDecimal(String money) {
        // toPlainString avoids exponent form after stripping: 100.00 strips to 1E+2, which prints
        // as 100.
        return round(money).stripTrailingZeros().toPlainString();
    }

    /**
     * 固定两位小数的金额，如 "12.5" -> "12.50"，用于提交和支付
     */
    public static String convertTwoDecimal(String money) {
        return round(money).toPlainString();
    }

    private static BigDecimal round(String money) {
        // Null throws NullPointerException and non-numeric text throws NumberFormatException.
        // Example: 2.345 rounds to 2.35, 2.344 to 2.34.
        return new BigDecimal(money.trim()).setScale(2, RoundingMode.HALF_UP);
    }
}
