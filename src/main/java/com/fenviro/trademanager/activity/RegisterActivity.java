/*
 * Drives device activation. It works out a serial number, encrypts it, and posts it with device
 * details to the server. On success it stores the returned user id and the encrypted serial, then
 * opens the main screen. The serial comes from an "sn" extra on the launching intent or from
 * DeviceUtils. When neither yields one, a dialog offers manual input or a detour through system
 * status settings with an accessibility service. Phone-state and storage permissions are asked for
 * first. The request code then decides whether a grant only shows the serial or carries on into
 * registration.
 */
package com.fenviro.trademanager.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenviro.trademanager.R;
import com.fenviro.trademanager.api.ApiManager;
import com.fenviro.trademanager.application.Config;
import com.fenviro.trademanager.application.Dbg;
import com.fenviro.trademanager.common.ActionID;
import com.fenviro.trademanager.common.MyAccessibilityService;
import com.fenviro.trademanager.common.Settings;
import com.fenviro.trademanager.device.DeviceStatus;
import com.fenviro.trademanager.device.DeviceUtils;
import com.fenviro.trademanager.device.UserDevice;
import com.fenviro.trademanager.net.ErrorArgs;
import com.fenviro.trademanager.net.JsonParse;
import com.fenviro.trademanager.net.NetRequest;
import com.fenviro.trademanager.net.Response;
import com.fenviro.trademanager.net.ResultData;
import com.fenviro.trademanager.net.UrlRequest;
import com.fenviro.trademanager.ui.InputSnDialog;
import com.fenviro.trademanager.utils.AESUtils;
import com.fenviro.trademanager.utils.DialogUtils;
import com.fenviro.trademanager.utils.PermissionUtils;
import com.fenviro.trademanager.utils.TextUtils;
import com.fenviro.trademanager.utils.ToastUtils;
import com.fenviro.trademanager.widget.CustomCheckBox;

import java.util.List;

public class RegisterActivity extends BaseActivity implements CustomCheckBox.OnCheckedChangeListener, PermissionUtils.OnRequestPermissionsResultCallbacks {
    private TextView tv_status_msg;//激活状态
    private TextView tv_version;//版本号
    private TextView tv_sn;//设备SN
    private Button bn_active_device;//激活设备
    private CustomCheckBox cb_agree; //协议勾选
    /**
     * Request codes steer onPermissionsGranted: AUTO comes from screen start and only displays the
     * serial, MANUAL comes from the activate button and continues into initRegister.
     */
    private static final int REQUEST_PERMISSION_AUTO = 1;
    private static final int REQUEST_PERMISSION_MANUAL = 2;
    /**
     * Registered in initData only when the device is not yet registered; a non-empty serial in the
     * broadcast relaunches this screen through restartRegister.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && intent.getAction().equals(ActionID.ACTION_DEVICE_SN_FOUND)) {
                String sn = intent.getStringExtra("sn");
                if (TextUtils.has(sn)) {
                    restartRegister(sn);
                }
            }
        }
    };
    private ApiManager mApiManager;
    /**
     * Set only from the launching intent's "sn" extra; while non-null, initRegister registers this
     * value instead of reading the serial from the device.
     */
    private String mManualSn;
    /**
     * True only after the receiver has been registered, so onDestroy unregisters it only then;
     * when initData finishes early for an already registered device, unregistering would throw
     * IllegalArgumentException.
     */
    private boolean isRunning;

    @Override
    protected int bindLayout() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView(View view) {
        cb_agree = $(R.id.cb_agree);
        cb_agree.setOnCheckedChangeListener(this);
        bn_active_device = $(R.id.bn_active_device);
        bn_active_device.setOnClickListener(this);
        tv_status_msg = $(R.id.tv_status_msg);
        tv_version = $(R.id.tv_version);
        tv_sn = $(R.id.tv_sn);
        $(R.id.tv_agreement).setOnClickListener(this);
    }

    @Override
    protected void initData(Context mContext) {
        // Returns before the receiver is registered and before isRunning is set, which is what
        // keeps onDestroy from unregistering.
        if (Settings.isRegistered()) {
            finish();
            return;
        }
        registerReceiver(mReceiver, new IntentFilter(ActionID.ACTION_DEVICE_SN_FOUND));
        isRunning = true;
        mApiManager = ApiManager.getInstance();
        // The same ApiManager instance is used later by autoGetSn to try to switch the
        // accessibility service on.
        mApiManager.initDeviceManager(this);
        bn_active_device.setEnabled(false);
        // The checkbox starts ticked, so the activate button is usable right away; unticking
        // disables it through onChecked.
        cb_agree.setChecked(true);
        bn_active_device.setEnabled(true);
        tv_version.setText(String.format(getString(R.string.register_page_version), "1.0.3"));
        initAutoRegister();
    }

    /**
     * A null argument means read the serial from the device; a null or empty result shows the
     * cannot-get text instead of the formatted serial.
     */
    private void initDeviceSN(String sn) {
        if (sn == null) {
            sn = DeviceUtils.getSN();
        }
        if (TextUtils.has(sn)) {
            tv_sn.setText(String.format(getString(R.string.register_device_sn), sn));
        } else {
            tv_sn.setText(R.string.cannot_get_device_sn);
        }
    }

    private void initAutoRegister() {
        String sn = null;
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("sn")) {
            sn = intent.getStringExtra("sn");
        }
        // Without an extra, only the serial is displayed and registration waits for the button;
        // permissions must be granted before DeviceUtils is read.
        if (sn == null) {
            if (!PermissionUtils.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)
                    || !PermissionUtils.canStorage(this)) {
                requestPermissions(REQUEST_PERMISSION_AUTO);
            } else {
                initDeviceSN(null);
            }
        } else {
            // With an extra, the value is kept for later taps and registration starts at once,
            // without the button and without a permission check.
            mManualSn = sn;
            initDeviceSN(sn);
            registerDevice(sn);
        }
    }

    @Override
    protected void viewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_agreement:
                go(AgreementActivity.class);
                break;
            case R.id.bn_active_device:
                // Permissions are rechecked on every tap, since the user may have revoked them
                // after screen start.
                if (!PermissionUtils.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)
                        || !PermissionUtils.canStorage(this)) {
                    requestPermissions(REQUEST_PERMISSION_MANUAL);
                    return;
                }
                initRegister();
                break;

        }
    }

    private void requestPermissions(int requestCode) {
        // The grant result comes back through onRequestPermissionsResult to PermissionUtils, which
        // calls onPermissionsGranted or onPermissionsDenied with this same request code.
        PermissionUtils.requestPermissions(this, requestCode, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void registerDevice(final String sn) {
        // Only the encrypted serial is sent; a null or empty encryption result stops with a dialog
        // before any network check.
        final String cryptSN = AESUtils.encrypt(sn);
        if (cryptSN == null || cryptSN.isEmpty()) {
            DialogUtils.show(this, R.string.cannot_encrypt_device_sn);
            return;
        }
        // When assertNetwork returns true, no request is sent.
        if (ToastUtils.assertNetwork(this)) {
            return;
        }
        UserDevice device = DeviceUtils.makeUserDevice(this);
        Dbg.print("imei:"+device.imei);
        // Both timeouts are 60000 ms, i.e. 60 seconds each for connecting and for reading.
        NetRequest.register(cryptSN, device)
                .setReadTimeout(60000)
                .setConnectTimeout(60000)
                .msg(this, R.string.requesting)
                .callback(new com.fenviro.trademanager.net.Callback() {

                    @Override
                    public void onSuccess(UrlRequest request, Response response, Object extraData) {
                        Dbg.print("注册设备完成" + response.getData());
                        ResultData<String> resultData = JsonParse.parseRegister(response.getData());
                        // Status 0 means success and the data field carries the user id. The three
                        // known device statuses each show a dialog; any other status only updates
                        // the status text.
                        if (resultData.status == 0) {
                            registerSuccess(cryptSN, resultData.data);
                        } else if (resultData.status == DeviceStatus.STATUS_UNAUTHORITY) {
                            DialogUtils.show(RegisterActivity.this, R.string.active_failure_this_device_unauthority);
                        } else if (resultData.status == DeviceStatus.STATUS_DISABLED) {
                            DialogUtils.show(RegisterActivity.this, R.string.active_failure_this_device_disabled);
                        } else if (resultData.status == DeviceStatus.STATUS_MAC_ERROR) {
                            DialogUtils.show(RegisterActivity.this, R.string.sn_and_mac_not_match);
                        } else {
                            tv_status_msg.setText(R.string.active_failure_server_error);
                        }
                    }

                    @Override
                    public void onFailure(UrlRequest request, ErrorArgs args) {
                        Dbg.httpError("注册设备失败", args);
                        Dbg.print(request.getUrl());
                        // Transport failures never show a dialog; the message built from the error
                        // args replaces the status text.
                        tv_status_msg.setText(NetRequest.makeErrorMsg(args));
                    }
                })
                .start();
    }

    /**
     * A serial from the launching intent takes priority over reading the device.
     */
    private void initRegister() {
        if (mManualSn == null) {
            String sn = DeviceUtils.getSN();
            Dbg.print("原始sn:"+sn);
            // An empty or unreadable serial offers the user a choice of accessibility-assisted
            // retrieval or typing it in.
            if (TextUtils.isEmpty(sn)) {
                tipSelectGetDeviceSn();
            } else {
                registerDevice(sn);
            }
        } else {
            registerDevice(mManualSn);
        }
    }

    private void tipSelectGetDeviceSn() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.tip)
                .setMessage(R.string.cannot_get_device_sn_please_select)
                .setPositiveButton(R.string.get_sn_by_accessibility, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        autoGetSn();
                    }
                })
                .setNegativeButton(R.string.manual_input_sn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showInputDeviceSNDialog();
                    }
                })
                .setNeutralButton(R.string.cancel, null)
                .create();
        // Only a button closes this dialog; the neutral cancel button does nothing else.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showInputDeviceSNDialog() {
        InputSnDialog dialog = new InputSnDialog(this);
        dialog.setOnInputSnListener(new InputSnDialog.OnInputSnListener() {
            @Override
            public void onInputSn(String sn) {
                // A typed serial goes straight to registerDevice and is not stored in mManualSn,
                // so a later tap reads the device again.
                registerDevice(sn);
            }
        });
        dialog.show();
    }

    private void autoGetSn() {
        // Clears the shared static flag before the accessibility path starts. If the service is
        // already on, or ApiManager manages to enable it, the user is sent towards the status
        // screen; otherwise they are asked to enable it themselves.
        Settings.isManualGetSN = false;
        if (PermissionUtils.isAccessibilityServiceEnabled(this, MyAccessibilityService.class)) {
            tipManualGetDeviceSN();
        } else {
            boolean success = mApiManager.enableAccessibility(getPackageName(), MyAccessibilityService.class.getCanonicalName());
            if (success) {
                tipManualGetDeviceSN();
            } else {
                tipOpenAccessibility();
            }
        }
    }

    private void tipManualGetDeviceSN() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.tip)
                .setMessage(R.string.tip_manual_get_sn)
                .setPositiveButton(R.string.go_set_sn_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goStatusSettings();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
    }

    /**
     * Targets the system status screen by explicit component. If starting it throws, for example
     * ActivityNotFoundException on a device without that screen, the general settings screen opens
     * instead.
     */
    private void goStatusSettings() {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.android.settings", "com.android.settings.Settings$StatusActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void tipOpenAccessibility() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.tip)
                .setMessage(R.string.tip_open_accessibility)
                .setPositiveButton(R.string.open_accessibility, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestAccessibilityPermission();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
    }

    private void requestAccessibilityPermission() {
        // Opens the system accessibility settings with request code 1.
        Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
        startActivityForResult(intent, 1);
    }

    /**
     * Stores the encrypted serial, not the plain one, next to the user id. Finishing keeps Back
     * from returning to this screen.
     */
    private void registerSuccess(String crypt, String userId) {
        Settings.userId = userId;
        Config.put(Config.USER_ID, userId);
        Config.put(Config.SN, crypt);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        this.finish();
    }

    @Override
    public void onChecked(CustomCheckBox checkBox, boolean isChecked) {
        // Ties the activate button to the agreement checkbox.
        bn_active_device.setEnabled(isChecked);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted) {
        // A partial grant is treated like a denial and shows the same failure dialog.
        if (isAllGranted) {
            if (requestCode == REQUEST_PERMISSION_AUTO) {
                initDeviceSN(null);
            } else {
                // Any code other than AUTO, in practice MANUAL from the button, continues
                // registration.
                initRegister();
            }
        } else {
            DialogUtils.show(this, R.string.register_failure_cannot_get_phone_permission);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isAllDenied) {
        DialogUtils.show(this, R.string.register_failure_cannot_get_phone_permission);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isRunning) {
            unregisterReceiver(mReceiver);
            isRunning = false;
        }
    }

    /**
     * Finishes this instance first, then starts a fresh one with the serial as an extra. For
     * example, a broadcast carrying a serial leads to a new screen whose initAutoRegister finds
     * the extra, stores it in mManualSn and calls registerDevice immediately.
     */
    private void restartRegister(String sn) {
        finish();
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("sn", sn);
        startActivity(intent);
    }
}
