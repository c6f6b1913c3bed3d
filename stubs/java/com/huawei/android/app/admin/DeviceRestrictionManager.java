/*
 * Stand-in for the device vendor's MDM API (a device): the members the app calls. It keeps what
 * is set, device-wide, so that a get returns it; nothing on this machine is restricted for real.
 */
package com.huawei.android.app.admin;

import android.content.ComponentName;

import java.util.HashSet;
import java.util.Set;

public class DeviceRestrictionManager {
    private static final Set<String> sDisabled = new HashSet<>();

    /**
     * Turns one device function (camera, wifi, ...) off or back on.
     */
    public void setDisabled(ComponentName admin, String function, boolean disabled) {
        synchronized (sDisabled) {
            if (disabled) {
                sDisabled.add(function);
            } else {
                sDisabled.remove(function);
            }
        }
    }

    public boolean isDisabled(ComponentName admin, String function) {
        synchronized (sDisabled) {
            return sDisabled.contains(function);
        }
    }
}
