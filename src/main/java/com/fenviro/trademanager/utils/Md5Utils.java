/*
 * Hashes the UTF-8 bytes of a string with MD5 into 32 lowercase hex digits; b & 0xff with %02x
 * turns byte -1 into "ff" and 10 into "0a".
 */
package com.fenviro.trademanager.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Md5Utils {

    /**
     * 字符串（UTF-8）的MD5，32位小写十六进制
     */
    public static String calc(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
