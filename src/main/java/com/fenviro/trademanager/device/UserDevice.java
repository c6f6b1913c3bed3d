package com.fenviro.trademanager.device;

/**
 * @description 用户设备信息
 */
public class UserDevice {
    /**
     * 原始的序列号
     */
    public String sn;

    /**
     * 系统发行版本
     */
    public String releaseVersion;

    /**
     * 系统版本号
     */
    public String systemVersion;

    /**
     * 安卓sdk版本号
     */
    public int sdkVersion;

    /**
     * 该设备上的IMEI, 多个IMEI以;号分隔
     */
    public String imei;

    /**
     * wifi网络mac地址
     */
    public String wifiMac;

    /**
     * 蓝牙mac地址
     */
    public String blueMac;

    /**
     * 品牌
     */
    public String brand;

    /**
     * 手机型号
     */
    public String model;
}
