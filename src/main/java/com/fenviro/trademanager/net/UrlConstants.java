/*
 * Assign the server through setServer and not through SERVER directly, because only setServer also
 * rebuilds the two derived addresses.
 */
package com.fenviro.trademanager.net;

/**
 * 管理服务器的地址。只有SERVER一项设置，其余地址都由它得出；setServer可把应用指向另一台服务器。
 */
public class UrlConstants {
    public static String SERVER;
    /**
     * 设备注册，POST表单
     */
    public static String REGISTER_URL;
    /**
     * 设备的WebSocket连接，其后接用户id
     */
    public static String SOCKET_URL;

    static {
        // Sets the default server when the class is loaded, so every address is usable before any
        // setServer call.
        setServer("http://app.vendor.example");
    }

    public static void setServer(String server) {
        SERVER = server;
        REGISTER_URL = server + "/device/register";
        SOCKET_URL = server.replaceFirst("^http", "ws") + "/device/socket/";
    }
}
