/*
 * Emptiness checks that treat null as empty, and whole-string regex checks that treat null as not
 * matching.
 */
package com.landatia.library.utils;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Needs at least one ASCII digit, so an empty string is not numeric.
     */
    private static final Pattern NUMERIC = Pattern.compile("[0-9]+");

    /** 手机号：1开头的11位数字 */
    private static final Pattern TEL = Pattern.compile("1[0-9]{10}");

    private static final Pattern MAIL = Pattern.compile("[\\w.%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");

    private Utils() {
    }

    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isArrayEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isMapEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * 是否全为数字（不能为空）
     */
    public static boolean isNumeric(String str) {
        return str != null && NUMERIC.matcher(str).matches();
    }

    /**
     * 是否为手机号
     */
    public static boolean isTel(String str) {
        return str != null && TEL.matcher(str).matches();
    }

    /**
     * 是否为邮箱
     */
    public static boolean isMail(String str) {
        return str != null && MAIL.matcher(str).matches();
    }
}
