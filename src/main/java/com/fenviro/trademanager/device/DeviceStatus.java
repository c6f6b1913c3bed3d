package com.fenviro.trademanager.device;

/**
 * 设备状态
 */
public class DeviceStatus {
    /**
     * 未授权
     */
    public static final int STATUS_UNAUTHORITY = 1;
    /**
     * 已停用
     */
    public static final int STATUS_DISABLED = 2;
    /**
     * 设备错误
     */
    public static final int STATUS_MAC_ERROR = 3;
}
