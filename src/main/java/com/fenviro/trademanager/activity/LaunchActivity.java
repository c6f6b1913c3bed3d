/*
 * Decides where the app starts. The user must already have accepted the licence agreement, or
 * accept it in the dialog shown here. It then opens the main screen when a user id is stored, and
 * the register screen otherwise. The launch screen finishes itself in both dialog outcomes and
 * after an earlier acceptance, so it does not stay on the back stack; declining only closes it.
 */
package com.fenviro.trademanager.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fenviro.trademanager.R;
import com.fenviro.trademanager.api.SampleEula;
import com.fenviro.trademanager.api.SharedPreferenceUtil;
import com.fenviro.trademanager.application.Config;
import com.fenviro.trademanager.common.Settings;

public class LaunchActivity extends BaseActivity {
    @Override
    protected int bindLayout() {
        return R.layout.activity_launch;
    }

    @Override
    protected void initView(View view) {
        SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil(this);
        boolean hasAccpted = sharedPreferenceUtil.hasUserAccepted();
        if (hasAccpted) {
            init();
            finish();
        } else {
            // 弹出eula对话框
            new SampleEula(this).setOnClickListener(new SampleEula.OnClickListener() {
                @Override
                public void onClick(boolean isOk) {
                    if (isOk) {
                        init();
                        finish();
                    } else {
                        finish();
                    }
                }
            }).show();
        }
    }

    private void init() {
        boolean registed = false;
        // An empty stored id counts the same as none; a non-empty one is also copied into
        // Settings.userId for other code to read.
        String userId = Config.getString(Config.USER_ID, null);
        if (userId != null && !userId.isEmpty()) {
            Settings.userId = userId;
            registed = true;
        }
        if (registed) {
            Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(LaunchActivity.this, RegisterActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void initData(Context mContext) {

    }

    @Override
    protected void viewClick(View v) {

    }
}
