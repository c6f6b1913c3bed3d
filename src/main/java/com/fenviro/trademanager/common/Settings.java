/*
 * Holds process-wide user and device settings as static state, with checks and lookups backed by
 * Config and DeviceUtils.
 */
package com.fenviro.trademanager.common;

import com.fenviro.trademanager.application.Config;
import com.fenviro.trademanager.device.DeviceUtils;

/**
 * @description 设置类
 */
public class Settings {
    /**
     * 用户id
     */
    public static String userId;

    /**
     * 是否是手动获取序列号
     */
    public static boolean isManualGetSN = false;

    /**
     * @description 是否已绑定设备
     */
    public static boolean isBind() {
        // Counts as bound only when the stored value is exactly 1; a missing entry reads as 0 and
        // so counts as unbound.
        return Config.getInt(Config.BIND_SETTINGS, 0) == 1;
    }

    /**
     * @description 是否已注册
     */
    public static boolean isRegistered() {
        return userId != null && !userId.isEmpty();
    }



    /**
     * @description 获取原始设备序列号
     */
    public static String getOriginalSN() {
        // Prefers the live device serial. When that is null or empty, it decrypts the copy stored
        // in Config instead, and the final null check means callers never receive null.
        String sn = DeviceUtils.getSN();
        if (sn == null || sn.isEmpty()) {
            String cryptSN = Config.getString(Config.SN, null);
            sn = DeviceUtils.getDecryptedSN(cryptSN);
        }
        if (sn == null) sn = "";
        return sn;
    }
}
