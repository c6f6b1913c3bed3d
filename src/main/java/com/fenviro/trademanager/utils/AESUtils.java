/*
 * Encrypts and decrypts text for the management server with AES/CBC/PKCS5Padding under a fixed key
 * and IV, carrying ciphertext as Base64 without line breaks. Each call builds its own Cipher
 * through cipher(mode), so no cipher state is shared between calls or threads.
 */
package com.fenviro.trademanager.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与管理服务器约定的AES加解密（AES/CBC/PKCS5Padding，结果为Base64文本）
 */
public class AESUtils {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * Sixteen UTF-8 bytes, so the key is AES-128; a length other than 16, 24 or 32 would make init
     * throw, and both methods would return null.
     */
    private static final byte[] KEY = "fenviro.trade.mg".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "trademanager.iv.".getBytes(StandardCharsets.UTF_8);

    /**
     * 加密失败返回null
     */
    public static String encrypt(String text) {
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解密失败返回null
     */
    public static String decrypt(String text) {
        try {
            byte[] data = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
