/*
 * Returns the external storage root only while its state is mounted, and null otherwise, so
 * callers must check for null.
 */
package com.fenviro.trademanager.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {


    /** 获取存储设备的路径，内置或外置 */
    public static File getStorageDir() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory();// 获取跟目录
        }else{
            return null;
        }
    }


}
