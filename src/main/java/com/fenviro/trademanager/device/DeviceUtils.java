/*
 * Collects device identity and hardware details: serial number, IMEIs, Build fields, MAC addresses
 * and screen metrics. Most readers catch failures and return null, an empty string or zero instead
 * of throwing. Serials and IMEIs can be passed through AESUtils, and calcPasswordBySN turns a
 * serial into a numeric code that changes each hour. makeUserDevice gathers these readings into a
 * UserDevice, while wakeUpScreen and unlockKeyguard act on the power and keyguard state.
 */
package com.fenviro.trademanager.device;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.fenviro.trademanager.bean.Size;
import com.fenviro.trademanager.net.NetUtils;
import com.fenviro.trademanager.ui.UiUtils;
import com.fenviro.trademanager.utils.AESUtils;
import com.fenviro.trademanager.utils.Md5Utils;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @description 设备工具类
 */
public class DeviceUtils {
    /**
     * 获取设备序列号
     */
    public static String getSN() {
        String sn = null;
        try {
            // From API 26 the serial is available only through getSerial(), which requires
            // phone-state permission. Without it the SecurityException is caught below and sn
            // stays null.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                sn = android.os.Build.getSerial();
            } else {
                sn = Build.SERIAL;
            }
            if (sn != null) {
                // The "unknown" placeholder becomes null so callers treat it as a missing serial.
                if (sn.equalsIgnoreCase("unknown")) {
                    sn = null;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return sn;
    }

    /**
     * 获取加密的序列号
     */
    public static String getCryptedSN() {
        String sn = getSN();
        if (sn == null) return "";
        else return AESUtils.encrypt(sn);
    }

    /**
     * 加密imei
     */
    public static String encryptImei(String originalImei) {
        if (originalImei == null) return "";
        return AESUtils.encrypt(originalImei);
    }

    /**
     * 解密序列号
     * @param cryptSn 加密过的序列号
     */
    public static String getDecryptedSN(String cryptSn) {
       if (cryptSn == null) return "";
       else return AESUtils.decrypt(cryptSn);
    }

    /**
     * 通过SN码计算设备的临时密码，每个小时更换一个密码
     * @param sn    设备序列号
     */
    public static String calcPasswordBySN(String sn) {
        // The timestamp has hour resolution in the default time zone, so the result changes once
        // an hour and matches only for the same serial, hour and zone.
        String time =new SimpleDateFormat("yyyyMMddHH").format(new Date());
        String hex =  Md5Utils.calc(sn + time);
        // Keeps the first 8 hex digits (32 bits) of the MD5 and prints them as an unsigned
        // decimal; a prefix of 000000ff gives "255" and ffffffff gives "4294967295", which still
        // fits a long. If the digest has fewer than 8 characters, the serial itself is returned.
        if (hex.length() >= 8) {
            hex = hex.substring(0, 8);
            BigInteger bi = new BigInteger(hex, 16);
            sn = String.valueOf(bi.longValue());
        }
        return sn;
    }

    public static UserDevice makeUserDevice(Context context) {
        // Each Build read has its own try, so one failing field leaves the others filled; sn is
        // not set here.
        final UserDevice userDevice = new UserDevice();

        try {
            userDevice.brand = Build.BRAND;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            userDevice.model = Build.MODEL;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            userDevice.sdkVersion = Build.VERSION.SDK_INT;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The extra version string is added after a comma only when it is non-empty, giving
        // "Android <release>,<extra>".
        String emuiVer= getEmuiVersion();
        try {
            userDevice.releaseVersion = "Android " + Build.VERSION.RELEASE;
            if (emuiVer != null && !emuiVer.isEmpty()) {
                userDevice.releaseVersion += "," + emuiVer;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            userDevice.systemVersion = Build.DISPLAY;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        userDevice.imei = DeviceUtils.getDeviceAllImei(context);
        userDevice.wifiMac = NetUtils.getMacAddr();
        userDevice.blueMac = NetUtils.getBluetoothAddr();
        // Missing MAC addresses become empty strings, and imei is already non-null because getIMEI
        // never returns null.
        if (userDevice.wifiMac == null) userDevice.wifiMac = "";
        if (userDevice.blueMac == null) userDevice.blueMac = "";
        return userDevice;
    }

    /**
     * 获取设备上的所有IMEI码
     */
    public static String getDeviceAllImei(Context context) {
        // Before API 26 both calls return the same device id, so the equality check below keeps a
        // single value: A and B give "A; B", A and A give "A", and empty plus B gives "B".
        String imei1 = DeviceUtils.getIMEI(context, 0);
        String imei2 = DeviceUtils.getIMEI(context, 1);
        String data = "";
        if (imei1 != null && !imei1.isEmpty()) {
            data = imei1;
        }
        if (imei2 != null && !imei2.isEmpty()) {
            if (!data.isEmpty()) {
                if (!data.equals(imei2)) {
                    data += "; " + imei2;
                }
            } else {
                data = imei2;
            }
        }

        return data;
    }

    /**
     * Reads the named system property through the hidden SystemProperties.get by reflection;
     * returns null when the class or method cannot be reached.
     */
    public static String getEmuiVersion() {
        String emuiVersion = null;
        try {
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method getMethod = classType.getDeclaredMethod("get", String.class);
            emuiVersion = (String) getMethod.invoke(classType, "ro.build.version.emui");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return emuiVersion;
    }

    /**
     * 获取 imei，需要权限：READ_PHONE_STATE
     *
     * @param slotId 获取哪个sim卡， 0卡1 或 1卡2
     **/
    public static String getIMEI(Context context, int slotId) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Slot 0 uses the no-argument getImei() and other slots pass slotId; before API 26
            // getDeviceId() ignores slotId altogether.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (slotId == 0) {
                    imei = tm.getImei();
                } else {
                    imei = tm.getImei(slotId);
                }
            } else {
                imei = tm.getDeviceId();
            }
            // Only a null or empty answer reaches the reflective fallback. An exception skips it
            // and leaves imei null, which is then turned into an empty string.
            if (imei == null || imei.isEmpty()) {
                imei = invokeGetIMEI(context, slotId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (imei == null) imei = "";
        return imei;
    }

    /**
     * 通过反射获取 imei
     *
     * @param slotId  获取哪个sim卡 0卡1 或 1卡2
     */
    private static String invokeGetIMEI(Context context, int slotId) {
        String imei = null;
        String methodName = "getImei";

        try {
            TelephonyManager telephony = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);

            Class<?> telephonyClass = telephony.getClass();

            // Looks up a public getImei(int) on the runtime class; any failure in lookup or
            // invocation is caught and returns null.
            Method getImeiMethod = telephonyClass.getMethod(methodName, int.class);
            imei = (String) getImeiMethod.invoke(telephony, slotId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    @SuppressLint("InvalidWakeLockTag")
    public static void wakeUpScreen(Context context, boolean isUnlock) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                boolean result = pm.isScreenOn();// 如果为true,则表示屏幕“亮”了,否则屏幕“暗”了
                // The wake lock is taken only when the screen is off; its flags switch the screen
                // on at full brightness.
                if (!result) {
                    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
                    wl.acquire(10 * 1000); //点亮10秒
                    wl.release();
                }
            }
            // The keyguard is dismissed whether or not the screen was already on.
            if (isUnlock) {
                unlockKeyguard(context);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no try of its own: wakeUpScreen's catch covers it, but direct callers receive any
     * exception it throws.
     */
    public static void unlockKeyguard(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("unLock");

        keyguardLock.reenableKeyguard();
        keyguardLock.disableKeyguard();   // 解锁
    }

    /**
     * This and the following Build getters return an empty string when reading the field throws,
     * and they swallow the failure without logging it.
     */
    public static String getModel() {
        String val = "";
        try {
            val= Build.MODEL;
        } catch (Throwable e) {}
        return val;
    }

    public static String getBrand() {
        String val = "";
        try {
            val= Build.BRAND;
        } catch (Throwable e) {}
        return val;
    }

    public static String getBoard() {
        String val = "";
        try {
            val= Build.BOARD;
        } catch (Throwable e) {}
        return val;
    }

    public static String getDevice() {
        String val = "";
        try {
            val= Build.DEVICE;
        } catch (Throwable e) {}
        return val;
    }

    public static String getProduct() {
        String val = "";
        try {
            val= Build.PRODUCT;
        } catch (Throwable e) {}
        return val;
    }

    /**
     * @description 获取屏幕分辩率
     */
    public static Size getScreenPixel(Context context) {
        return UiUtils.getPhysicalScreenSize(context);
    }

    /**
     * @description 获取屏幕Dpi
     */
    public static int getScreenDpi() {
        // Uses the system resources' metrics, so no Context is needed; 0 means the density could
        // not be read.
        try {
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            if (dm!= null) {
                return dm.densityDpi;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }
}
