/*
 * Main control screen: it shows the device serial, whether the device is under control, and the
 * managed functions with their saved values. initData goes back to the launch screen when the
 * device is not registered. Otherwise it sets up the device manager, the list, the serial and the
 * trade service, and adjusts install-source rules. While the screen is started, a broadcast
 * receiver refreshes the whole list or a single switch and ends pull-to-refresh when a query
 * finishes. Five quick taps on the device logo ask for a password derived from the serial, which
 * stops control.
 */
package com.fenviro.trademanager.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenviro.trademanager.R;
import com.fenviro.trademanager.api.ApiManager;
import com.fenviro.trademanager.application.Config;
import com.fenviro.trademanager.application.Dbg;
import com.fenviro.trademanager.common.ActionID;
import com.fenviro.trademanager.common.AppUtils;
import com.fenviro.trademanager.common.Fun;
import com.fenviro.trademanager.common.FunLvwAdapter;
import com.fenviro.trademanager.common.FunSettings;
import com.fenviro.trademanager.common.Settings;
import com.fenviro.trademanager.common.TradeService;
import com.fenviro.trademanager.device.DeviceUtils;
import com.fenviro.trademanager.ui.PasswordDialog;
import com.fenviro.trademanager.utils.PermissionUtils;
import com.fenviro.trademanager.utils.TextUtils;
import com.fenviro.trademanager.utils.ToastUtils;
import com.huawei.android.app.admin.DevicePackageManager;
import com.mbg.library.ISingleRefreshListener;
import com.mbg.library.RefreshRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements PermissionUtils.OnRequestPermissionsResultCallbacks, ISingleRefreshListener {
    /**
     * Request code that ties the phone-state permission request to its result callbacks.
     */
    private static final int REQUEST_PERMISSION_PHONE = 1;
    private TextView tv_device_sn, tv_bind_state;
    private ListView mSettingsView;
    private FunLvwAdapter mFunLvwAdapter;
    private ApiManager mApiManager;
    private RefreshRelativeLayout mRefreshLayout;
    /**
     * Counts quick taps on the device logo; a gap over 500 ms since mLastDeviceClickTime restarts
     * the count.
     */
    private int mDeviceClickCount;
    private long mLastDeviceClickTime;

    /**
     * Stays null until the device is under control and the list is built; updateFunState relies on
     * that to ignore switch updates before then.
     */
    private List<Fun> mFunList = null;

    @Override
    protected int bindLayout() {
        // BaseActivity calls bindLayout before setting content, so the status bar is tinted for
        // this screen at the earliest point.
        setStatusBarColor(Color.WHITE);
        return R.layout.activity_main;
    }

    @Override
    protected void initView(View view) {
        tv_device_sn = $(R.id.tv_device_sn);
        tv_bind_state = $(R.id.tv_bind_state);
        mSettingsView = $(R.id.mSettingsView);
        mRefreshLayout = $(R.id.mRefreshLayout);
        $(R.id.iv_about).setOnClickListener(this);
        $(R.id.iv_device_logo).setOnClickListener(this);
        $(R.id.bn_device_details).setOnClickListener(this);
    }

    @Override
    protected void initData(Context mContext) {
        // An unregistered device is handed back to the launch flow, and this screen finishes
        // before any other setup runs.
        if (!Settings.isRegistered()) {
            go(LaunchActivity.class);
            finish();
        } else {
            mApiManager = ApiManager.getInstance();
            mApiManager.initDeviceManager(this.getApplicationContext());
            initManageList();
            initDeviceInfo();

            // 启动交易配置服务
            TradeService.start(this, TradeService.MODE_NORMAL);
            // Only the pull-down (positive) refresh is enabled, and it calls onRefresh.
            mRefreshLayout.setNegativeEnable(false);
            mRefreshLayout.addPositiveRefreshListener(this);

            // One package source goes on the disabled list, and the install-source white list is
            // logged entry by entry, or as a single placeholder when empty. Package install is
            // then enabled for this admin. Catching Throwable also covers Errors from these vendor
            // calls, so start-up continues with a toast.
            List<String> disabledSources=new ArrayList<>();
            disabledSources.add("com.abc123");
            try {
                DevicePackageManager dpm=new DevicePackageManager();
                dpm.disableInstallSource(ApiManager.getInstance().getAdminName(),disabledSources);
                List<String> pkgList=dpm.getInstallPackageSourceWhiteList(ApiManager.getInstance().getAdminName());
                if(pkgList!=null && !pkgList.isEmpty()){
                    for(String s:pkgList){
                        Dbg.print("getInstallPackageSourceWhiteList", s);
                    }
                }else{
                    Dbg.print("getInstallPackageSourceWhiteList", "无");
                }
                dpm.enableInstallPackage(ApiManager.getInstance().getAdminName());
            } catch (Throwable e) {
                ToastUtils.show(this, e.toString());
            }
        }
    }

    private void initManageList() {
        // The adapter starts with no data; refreshSettings fills it.
        mFunLvwAdapter = new FunLvwAdapter(this, null);
        mSettingsView.setAdapter(mFunLvwAdapter);
        refreshSettings();
    }

    private void refreshSettings() {
        if (!Settings.isRegistered()) {
            go(RegisterActivity.class);
            finish();
        } else {
            // Only a BIND_SETTINGS value of 1 shows the controlled state; any other value,
            // including the default 0, shows the uncontrolled state with an empty list.
            if (Config.getInt(Config.BIND_SETTINGS, 0) == 1) {
                // The configured home app is brought forward each time the controlled state is
                // refreshed.
                launchDefaultDesktop();
                tv_bind_state.setText("状态：管控中");

                String bindName = Config.getString(Config.BIND_NAME, null);
                if (TextUtils.has(bindName)) {
                    tv_bind_state.append("（" + bindName + "）");
                }

                // A fresh list is built on each refresh, then each non-title entry takes the saved
                // value stored under its id. Entries with no saved value keep their default; for
                // example, entry 3 with a saved entry 3 of value 1 ends with value 1.
                mFunList = ApiManager.makeManageList();
                Map<Integer, Fun> funMap = FunSettings.getAll();
                for (Fun fun : mFunList) {
                    if (!fun.isTitle) {
                        Fun saveFun = funMap.get(fun.id);
                        if (saveFun != null) {
                            fun.value = saveFun.value;
                        }
                    }
                }
                mFunLvwAdapter.setList(mFunList);
                refreshList();
            } else {
                tv_bind_state.setText("状态：未管控");
                mFunLvwAdapter.setList(null);
                refreshList();
            }
        }
    }

    private void launchDefaultDesktop() {
        // 获取配置的默认主屏应用
        String pkgName = FunSettings.getDefaultLauncherApp();
        // Nothing happens when no launcher app is configured or when it is this app; if its
        // launcher component cannot be resolved, it is started by package name alone.
        if (pkgName != null) {
            if (!AppUtils.isMe(pkgName)) {
                ComponentName component = AppUtils.getLauncherComponent(this, pkgName);
                if (component != null) {
                    AppUtils.launchFromCurrentStack(this, component.getPackageName(), component.getClassName());
                } else {
                    AppUtils.launchFromCurrentStack(this, pkgName);
                }
            }
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                switch (intent.getAction()) {
                    case ActionID.ACTION_UPDATE_MANAGE_SETTINGS: // 刷新全部配置文件
                    case ActionID.ACTION_CLEAR_MANAGE_SETTINGS:
                    case ActionID.ACTION_DEVICE_LOGOFF:
                        // No break follows, so these three actions also reach the funId check
                        // below, which does nothing unless the intent carries a funId extra.
                        refreshSettings();
                    case ActionID.ACTION_UPDATE_MANAGE_SWITCH:
                        // A missing funId defaults to -1, which skips the update; a missing state
                        // defaults to 0.
                        int funId = intent.getIntExtra("funId", -1);
                        int state = intent.getIntExtra("state", 0);
                        if (funId != -1) {
                            updateFunState(funId, state);
                        }
                        break;
                    case ActionID.ACTION_QUERY_MANAGE_FINISHED:
                        // Stops the pull-to-refresh spinner once the service reports that the
                        // query is done.
                        mRefreshLayout.positiveRefreshComplete();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered only between onStart and onStop, so refreshing here picks up
        // changes broadcast while the screen was stopped.
        refreshSettings();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActionID.ACTION_UPDATE_MANAGE_SETTINGS);
        filter.addAction(ActionID.ACTION_UPDATE_MANAGE_SWITCH);
        filter.addAction(ActionID.ACTION_CLEAR_MANAGE_SETTINGS);
        filter.addAction(ActionID.ACTION_DEVICE_LOGOFF);
        filter.addAction(ActionID.ACTION_QUERY_MANAGE_FINISHED);
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with registerReceiver in onStart; the spinner is also stopped because its finished
        // broadcast can no longer arrive.
        unregisterReceiver(mReceiver);
        mRefreshLayout.positiveRefreshComplete();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When Settings reports the device as registered and bound, returning to this screen sends
        // the user on to the configured home app.
        if (Settings.isRegistered() && Settings.isBind()) {
            launchDefaultDesktop();
        }
    }


    private void updateFunState(int id, int state) {
        // 未管控时还没有功能列表
        if (mFunList == null) {
            return;
        }
        // Only the first entry with a matching id is updated; an id not in the list is ignored.
        for (Fun fun : mFunList) {
            if (fun.id == id) {
                fun.value = state;
                refreshList();
                break;
            }
        }
    }

    private void refreshList() {
        if (mFunLvwAdapter != null) {
            mFunLvwAdapter.notifyDataSetChanged();
        }
    }

    ///////////////////////////////////// ↓ 设备信息 ↓ //////////////////////////
    private void initDeviceInfo() {
        showDeviceSN();
        // The serial is shown first; if the phone-state permission is missing it is requested, and
        // the serial is shown again when it is granted.
        if (!PermissionUtils.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
            PermissionUtils.requestPermissions(this, REQUEST_PERMISSION_PHONE,
                    Manifest.permission.READ_PHONE_STATE);
        }
    }

    private void showDeviceSN() {
        tv_device_sn.setText(String.format(getString(R.string.show_device_sn), Settings.getOriginalSN()));
    }

    @Override
    protected void viewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_about:
                go(AboutActivity.class);
                break;
            case R.id.iv_device_logo: // 弹出密码框退出管理
                long curTime = System.currentTimeMillis();
                // Each of the five taps must come within 500 ms of the previous one. For example,
                // taps at 0, 300 and 900 ms leave the count at 1 after the third, because 600 ms
                // passed.
                if (curTime - mLastDeviceClickTime > 500) {
                    mDeviceClickCount = 0;
                }
                mLastDeviceClickTime = curTime;
                mDeviceClickCount++;
                if (mDeviceClickCount == 5) { // 连续点击5次
                    // The count is reset before the dialog opens, so further taps start a new
                    // sequence.
                    mDeviceClickCount = 0;
                    new PasswordDialog(this).setOnPasswordListener(new PasswordDialog.OnPasswordListener() {
                        @Override
                        public void onPassword(String password) {
                            exitManage(password);
                        }
                    }).show();
                }
                break;
            case R.id.bn_device_details: // 显示设备信息
                go(DeviceInfoActivity.class);
                break;
        }
    }

    /**
     * 结束管控
     */
    private void exitManage(String password) {
        String sn = Settings.getOriginalSN();
        // Without a serial there is nothing to check the password against, so the exit is refused.
        if (TextUtils.isEmpty(sn)) {
            ToastUtils.show(this, R.string.cannot_get_device_sn);
        } else {
            // The expected password is computed from the serial, and only an exact match stops
            // control.
            String srcPassword = DeviceUtils.calcPasswordBySN(sn);
            if (TextUtils.equals(password, srcPassword)) {
                stopGuard();
            } else {
                ToastUtils.show(this, R.string.password_error);
            }
        }
    }

    /**
     * Stops the trade service, asks the API manager to restore the device, then closes this
     * screen.
     */
    private void stopGuard() {
        TradeService.stop(this);
        ApiManager.getInstance().restore(this.getApplicationContext());
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to PermissionUtils with this activity as the callback for the granted
        // and denied methods below.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, boolean isAllGranted) {
        switch (requestCode) {
            case REQUEST_PERMISSION_PHONE:
                showDeviceSN();
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, boolean isAllDenied) {
        switch (requestCode) {
            case REQUEST_PERMISSION_PHONE:
                tv_device_sn.setText(R.string.get_failure);
                ToastUtils.show(this, R.string.cannot_get_device_sn);
                break;

        }
    }

    /**
     * 下拉刷新组件的事件，刷新接口通知服务
     */
    @Override
    public void onRefresh() {
        // A pull-down asks the service to query; the spinner stops on ACTION_QUERY_MANAGE_FINISHED
        // or when the screen stops.
        TradeService.start(this, TradeService.MODE_QUERY);
    }
}
