/*
 * Reports whether a network is connected and reads the device's addresses. Each address lookup
 * catches its own exceptions and returns an empty string rather than throwing.
 */
package com.fenviro.trademanager.net;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetUtils {

    public static boolean hasNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network, the result is false.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * wlan0的MAC地址，没有wlan0时取第一个有硬件地址的非回环网卡；都没有时为空字符串
     */
    public static String getMacAddr() {
        String mac = "";
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] addr = ni.getHardwareAddress();
                // Loopback interfaces and those without a hardware address are skipped.
                if (ni.isLoopback() || addr == null || addr.length == 0) continue;
                StringBuilder sb = new StringBuilder();
                for (byte b : addr) {
                    if (sb.length() > 0) sb.append(':');
                    // Masking with 0xff keeps negative bytes from printing as signed values; for
                    // example, bytes {0x0A, 0xFF} give "0A:FF".
                    sb.append(String.format("%02X", b & 0xff));
                }
                // wlan0 is returned as soon as it is reached; until then, the first usable address
                // seen is kept as the fallback.
                if (ni.getName().equals("wlan0")) {
                    return sb.toString();
                }
                if (mac.isEmpty()) {
                    mac = sb.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac;
    }

    /**
     * 第一个非回环的IPv4地址，没有时为空字符串
     */
    public static String getIpAddr() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces that are down are skipped too. The first IPv4 address in enumeration
                // order wins, so it may not belong to the Wi-Fi interface.
                if (ni.isLoopback() || !ni.isUp()) continue;
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 蓝牙MAC地址，没有蓝牙时为空字符串
     */
    public static String getBluetoothAddr() {
        // Throwable is caught so that, for example, a missing Bluetooth permission yields an empty
        // string instead of a crash.
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && adapter.getAddress() != null) {
                return adapter.getAddress();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }
}
