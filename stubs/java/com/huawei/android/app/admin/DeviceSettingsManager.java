/*
 * Stand-in for the device vendor's MDM API (a device): the members the app calls. It keeps what
 * is set, device-wide, so that a get returns it.
 */
package com.huawei.android.app.admin;

import android.content.ComponentName;

import java.util.HashSet;
import java.util.Set;

public class DeviceSettingsManager {
    private static final Set<String> sHiddenItems = new HashSet<>();
    private static final Set<ComponentName> sAccessibilityServices = new HashSet<>();

    /**
     * Hides one item of the system settings, or shows it again.
     */
    public void setSettingsItemHidden(ComponentName admin, String item, boolean hidden) {
        synchronized (sHiddenItems) {
            if (hidden) {
                sHiddenItems.add(item);
            } else {
                sHiddenItems.remove(item);
            }
        }
    }

    public boolean isSettingsItemHidden(ComponentName admin, String item) {
        synchronized (sHiddenItems) {
            return sHiddenItems.contains(item);
        }
    }

    /**
     * Turns on an accessibility service without asking the user; true when it is on.
     */
    public boolean enableAccessibilityService(ComponentName admin, ComponentName service) {
        synchronized (sAccessibilityServices) {
            sAccessibilityServices.add(service);
            return true;
        }
    }
}
