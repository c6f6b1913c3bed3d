/*
 * Builds one text block describing the device and shows it in a single TextView when the view is
 * created. The hardware lines are model, brand, board, device, product, and screen size with
 * density. The identifier lines are IMEIs, serial, MAC and IP. Each line is a localised format
 * string filled with a value from the device or network helpers.
 */
package com.fenviro.trademanager.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenviro.trademanager.R;
import com.fenviro.trademanager.bean.Size;
import com.fenviro.trademanager.common.Settings;
import com.fenviro.trademanager.device.DeviceUtils;
import com.fenviro.trademanager.net.NetUtils;

public class DeviceInfoActivity extends BaseActivity {
    @Override
    protected int bindLayout() {
        return R.layout.activity_device_info;
    }

    @Override
    protected void initView(View view) {
        TextView tv_info = $(R.id.tv_info);
        tv_info.setText(getDeviceInfo());
    }

    /**
     * The screen line is skipped when the pixel size is unknown, and a blank line separates the
     * hardware lines from the identifier lines.
     */
    private String getDeviceInfo() {
        Size screenSize = DeviceUtils.getScreenPixel(this);
        int screenDpi = DeviceUtils.getScreenDpi();
        StringBuilder builder = new StringBuilder();
        builder.append(String.format(getString(R.string.dev_info_model), DeviceUtils.getModel()));
        builder.append(String.format(getString(R.string.dev_info_brand), DeviceUtils.getBrand()));
        builder.append(String.format(getString(R.string.dev_info_board), DeviceUtils.getBoard()));
        builder.append(String.format(getString(R.string.dev_info_device), DeviceUtils.getDevice()));
        builder.append(String.format(getString(R.string.dev_info_product), DeviceUtils.getProduct()));
        if (screenSize != null) {
            int x, y;
            // The longer side always goes first, so the line reads the same in portrait or
            // landscape; for example, a 1080 by 2340 screen is shown as 2340, 1080.
            if (screenSize.getWidth() >= screenSize.getHeight()) {
                x = screenSize.getWidth();
                y = screenSize.getHeight();
            } else {
                x = screenSize.getHeight();
                y = screenSize.getWidth();
            }
            // The format takes the long side, the short side, then the dpi.
            builder.append(String.format(getString(R.string.dev_info_screen_pixel), x, y, screenDpi));
        }
        builder.append("\n");
        builder.append(String.format(getString(R.string.dev_info_imei), DeviceUtils.getDeviceAllImei(this)));
        builder.append(String.format(getString(R.string.dev_info_sn), Settings.getOriginalSN()));
        builder.append(String.format(getString(R.string.dev_info_mac), NetUtils.getMacAddr()));
        builder.append(String.format(getString(R.string.dev_info_ip), NetUtils.getIpAddr()));
        return builder.toString();
    }

    @Override
    protected void initData(Context mContext) {

    }

    @Override
    protected void viewClick(View v) {

    }
}
