package com.fenviro.trademanager.utils;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TextUtils {

    public static String getTime() {
        // A new formatter on each call, since SimpleDateFormat keeps mutable state. Gives 24-hour
        // local time, e.g. "14:05:09".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(new Date());
    }

    /**
     * 字符长度是否大于零。
     *
     * @param string 字符
     * @return 是否大于零
     */
    public static boolean has(String string) {
        return string != null && string.length() != 0;
    }

    /**
     * 去除首尾空白后字符长度是否大于零。
     *
     * @param value 字符串
     * @return 是否大于零
     */
    public static boolean hasValue(String value) {
        // Whitespace-only input such as "  " counts as no value here, but has(String) counts it as
        // present.
        return value != null && value.trim().length() != 0;
    }

    /**
     * 数组包含元素数量大于0。
     *
     * @param array 数组
     * @return 是否包含大于0的元素
     */
    public static boolean has(Object[] array) {
        return array != null && array.length != 0;
    }

    /**
     * 列表中包含元素数量大于0。
     *
     * @param list 列表
     * @return 是否包含大于0的元素
     */
    public static boolean has(List list) {
        return list != null && list.size() != 0;
    }

    /**
     * 容器对象包含元素数量大于0。
     *
     * @param collection 容器对象
     * @return 是否包含大于0的元素
     */
    public static boolean has(Collection collection) {
        return collection != null && !collection.isEmpty();
    }

    /**
     * 容器包含元素数量大于0。
     *
     * @param dict 容器
     * @return 是否包含大于0的元素
     */
    public static boolean has(Map dict) {
        return dict != null && !dict.isEmpty();
    }

    /**
     * 列表是否为空，包括空列表，空指针。
     */
    public static boolean isEmpty(List list) {
        return !has(list);
    }

    /**
     * 字符串是否为空
     */
    public static boolean isEmpty(String string) {
        return !has(string);
    }

    /**
     * 字符串去除首尾空白后是否为空
     */
    public static boolean isEmptyValue(String string) {
        return !hasValue(string);
    }

    /**
     * 两个值是否相等。
     *
     * @param a 字符1
     * @param b 字符2
     * @return 两个字符是否相等
     */
    public static boolean equalsValue(String a, String b) {
        // Null or empty input is never equal, so two "" strings give false.
        return has(a) && has(b) && a.equals(b);
    }

    /**
     * 两个值是否相等。
     *
     * @param a 字符1
     * @param b 字符2
     * @return 两个字符是否相等
     */
    public static boolean equals(String a, String b) {
        // A null on either side gives false, even when both are null.
        if (a != null && b != null) {
            return a.equals(b);
        } else {
            return false;
        }
    }

    /**
     * 两个值是否相等。
     *
     * @param a 字符1
     * @param b 字符2
     * @return 两个字符是否相等
     */
    public static boolean equalsFull(String a, String b) {
        // Two nulls count as equal here, unlike equals().
        if (a == null && b == null) {
            return true;
        } else if (a != null && b != null) {
            return a.equals(b);
        } else {
            return false;
        }
    }

    /**
     * 两个值是否不相等。
     *
     * @param a 字符1
     * @param b 字符2
     * @return 两个字符是否不相等
     */
    public static boolean notEquals(String a, String b) {
        // This is the exact negation of equalsFull: two nulls are not "not equal", and one null
        // against a value is.
        if (a == null && b == null) {
            return false;
        } else {
            return !equals(a, b);
        }
    }

    /**
     * 两个值是否相等，无大小写。
     *
     * @param a 字符1
     * @param b 字符2
     * @return 两个字符是否相等
     */
    public static boolean equalsIgnoreCase(String a, String b) {
        // Like equalsValue, null or empty strings never match.
        return has(a) && has(b) && a.equalsIgnoreCase(b);
    }

    // ********************** 数量操作 ********************** //
    public static int sizeof(List list) {
        // Null counts as size 0, so callers can loop without a null check.
        return list != null ? list.size() : 0;
    }

    public static int sizeof(Object[] array) {
        return array != null ? array.length : 0;
    }

    // ********************** 数量操作 ********************** //
    public static int length(String text) {
        return text != null ? text.length() : 0;
    }

}
