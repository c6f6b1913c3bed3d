/*
 * Stand-in for the device vendor's MDM API (a device): the members the app calls. It keeps what
 * is set, device-wide, so that a get returns it.
 */
package com.huawei.android.app.admin;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.List;

public class DevicePackageManager {
    private static final List<String> sInstallSourceWhiteList = new ArrayList<>();

    /**
     * Lets only the given installer packages install apps.
     */
    public void disableInstallSource(ComponentName admin, List<String> whiteList) {
        synchronized (sInstallSourceWhiteList) {
            sInstallSourceWhiteList.clear();
            sInstallSourceWhiteList.addAll(whiteList);
        }
    }

    public List<String> getInstallPackageSourceWhiteList(ComponentName admin) {
        synchronized (sInstallSourceWhiteList) {
            return new ArrayList<>(sInstallSourceWhiteList);
        }
    }

    /**
     * Allows installing apps again.
     */
    public void enableInstallPackage(ComponentName admin) {
        new DeviceRestrictionManager().setDisabled(admin, "install_package", false);
    }
}
