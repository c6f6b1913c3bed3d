/*
 * Maps the app's numbered functions (camera, WLAN, USB debugging, uninstalling apps, developer
 * options, default launcher, boot app) onto the device vendor's MDM restriction and settings
 * managers. A single process-wide instance is made by init and read back through getInstance.
 * setFunState needs initDeviceManager to have run first, because the admin component and both
 * manager objects are created there; restore and enableAccessibility call it themselves.
 * makeManageList builds the ordered list of titles and functions, and getFunTypeById searches that
 * same list, so each function's type is defined in one place.
 */
package com.fenviro.trademanager.api;

import android.content.ComponentName;
import android.content.Context;

import com.fenviro.trademanager.R;
import com.fenviro.trademanager.common.BootReceiver;
import com.fenviro.trademanager.common.Fun;
import com.huawei.android.app.admin.DeviceRestrictionManager;
import com.huawei.android.app.admin.DeviceSettingsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过设备厂商的MDM接口管控设备功能
 */
public class ApiManager {
    /**
     * Only STATE_DISABLED turns a restriction on; any other value, not just STATE_ENABLED, counts
     * as enabled in isStateDisabled.
     */
    public static final int STATE_ENABLED = 0;
    public static final int STATE_DISABLED = 1;

    /**
     * Function ids; these are the funId and id values that TradeService reads from the server's
     * switch and settings commands.
     */
    public static final int FUN_CAMERA = 1001;
    public static final int FUN_WIFI = 2001;
    public static final int FUN_USB_DEBUG = 3001;
    public static final int FUN_UNINSTALL_APP = 5001;
    public static final int FUN_DEVELOPER_OPTIONS = 6001;
    public static final int FUN_DEFAULT_LAUNCHER = 10000;
    public static final int FUN_BOOT_APP = 10004;

    private static ApiManager mInstance;

    private Context mContext;
    private ComponentName mAdminName;
    private DeviceRestrictionManager mRestrictionManager;
    private DeviceSettingsManager mSettingsManager;

    private ApiManager(Context context) {
        mContext = context;
    }

    /**
     * Only the first call creates the instance, and later calls with another context are ignored.
     * The application context is kept so no Activity is held by the singleton.
     */
    public static void init(Context context) {
        if (mInstance == null) {
            mInstance = new ApiManager(context.getApplicationContext());
        }
    }

    /**
     * Null until init has run.
     */
    public static ApiManager getInstance() {
        return mInstance;
    }

    /**
     * 以本应用在设备上登记的组件作为管理者
     */
    public void initDeviceManager(Context context) {
        // mAdminName doubles as the "already set up" flag, so the admin name and both managers are
        // created together exactly once.
        if (mAdminName == null) {
            mAdminName = new ComponentName(context.getApplicationContext(), BootReceiver.class);
            mRestrictionManager = new DeviceRestrictionManager();
            mSettingsManager = new DeviceSettingsManager();
        }
    }

    public ComponentName getAdminName() {
        return mAdminName;
    }

    /**
     * Returns a new list on each call. A title entry groups the function entries after it until
     * the next title. Switch entries take an int state, while TYPE_COMMAND_EXTRA entries take a
     * string value.
     */
    public static List<Fun> makeManageList() {
        List<Fun> list = new ArrayList<>();
        list.add(Fun.newTitle(Fun.TITLE_ID_NORMAL, R.drawable.ic_title_normal, "常规"));
        list.add(newFun(FUN_CAMERA, "相机", Fun.TYPE_SWITCH_NORMAL));
        list.add(Fun.newTitle(Fun.TITLE_ID_DEFAULT_APP, R.drawable.ic_title_default_app, "默认应用"));
        list.add(newFun(FUN_DEFAULT_LAUNCHER, "默认桌面应用", Fun.TYPE_COMMAND_EXTRA));
        list.add(newFun(FUN_BOOT_APP, "开机启动应用", Fun.TYPE_COMMAND_EXTRA));
        list.add(Fun.newTitle(Fun.TITLE_ID_NETWORK, R.drawable.ic_title_network, "网络"));
        list.add(newFun(FUN_WIFI, "WLAN", Fun.TYPE_SWITCH_NORMAL));
        list.add(Fun.newTitle(Fun.TITLE_ID_SECURITY, R.drawable.ic_title_security, "安全"));
        list.add(newFun(FUN_USB_DEBUG, "USB调试", Fun.TYPE_SWITCH_NORMAL));
        list.add(Fun.newTitle(Fun.TITLE_ID_APP_CONTROL, R.drawable.ic_title_app_control, "应用管控"));
        list.add(newFun(FUN_UNINSTALL_APP, "卸载应用", Fun.TYPE_SWITCH_NORMAL));
        list.add(Fun.newTitle(Fun.TITLE_ID_SETTINGS, R.drawable.ic_title_settings, "系统设置"));
        list.add(newFun(FUN_DEVELOPER_OPTIONS, "开发者选项", Fun.TYPE_SWITCH_SETTINGS));
        return list;
    }

    private static Fun newFun(int id, String name, int type) {
        Fun fun = new Fun(id, name);
        fun.type = type;
        return fun;
    }

    /**
     * 不在管控列表中的id返回Fun.INVALID_ID
     */
    public static int getFunTypeById(int id) {
        // Rebuilds the list for every lookup and skips titles, so a title id can never match. For
        // example, 2001 gives TYPE_SWITCH_NORMAL and 9999 gives Fun.INVALID_ID.
        for (Fun fun : makeManageList()) {
            if (!fun.isTitle && fun.id == id) {
                return fun.type;
            }
        }
        return Fun.INVALID_ID;
    }

    public static boolean isStateDisabled(int state) {
        return state == STATE_DISABLED;
    }

    /**
     * 把一个开关功能的状态设到设备上，其他类型的功能不涉及设备
     */
    public void setFunState(int funId, int state) {
        // For example, state 1 gives true and the camera is restricted, while state 0 gives false
        // and the restriction is lifted.
        final boolean disabled = isStateDisabled(state);
        // FUN_DEFAULT_LAUNCHER, FUN_BOOT_APP and unknown ids match no case, so nothing is sent to
        // the device.
        switch (funId) {
            case FUN_CAMERA:
                mRestrictionManager.setDisabled(mAdminName, "camera", disabled);
                break;
            case FUN_WIFI:
                mRestrictionManager.setDisabled(mAdminName, "wifi", disabled);
                break;
            case FUN_USB_DEBUG:
                mRestrictionManager.setDisabled(mAdminName, "usb_debugging", disabled);
                break;
            case FUN_UNINSTALL_APP:
                mRestrictionManager.setDisabled(mAdminName, "uninstall_app", disabled);
                break;
            case FUN_DEVELOPER_OPTIONS:
                // Developer options are hidden from Settings through the settings manager rather
                // than restricted.
                mSettingsManager.setSettingsItemHidden(mAdminName, "developer_options", disabled);
                break;
        }
    }

    /**
     * 解除所有开关功能的管控
     */
    public void restore(Context context) {
        // Sets up the managers first so restore works even if nothing else has called
        // initDeviceManager.
        initDeviceManager(context);
        for (Fun fun : makeManageList()) {
            if (!fun.isTitle) {
                // Every non-title entry is passed here, including the two command entries, but
                // setFunState ignores those.
                setFunState(fun.id, STATE_ENABLED);
            }
        }
    }

    /**
     * 不经用户操作开启辅助功能服务，开启成功返回true
     */
    public boolean enableAccessibility(String pkg, String cls) {
        // Uses the application context stored by init and returns the vendor call's result
        // unchanged.
        initDeviceManager(mContext);
        return mSettingsManager.enableAccessibilityService(mAdminName, new ComponentName(pkg, cls));
    }
}
