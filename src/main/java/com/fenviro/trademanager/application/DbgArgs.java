/*
 * Global debug switches: activityLog gates lifecycle logging in TradeApp, and only LOCAL_MODE is a
 * constant.
 */
package com.fenviro.trademanager.application;

public class DbgArgs {
    public static final boolean LOCAL_MODE = false;//是否使用本地参数
    public static boolean activityLog = false;
    public static boolean enableManage = true;
    public static boolean enableAdb = false;
    public static boolean enablePersistent = true;
}
