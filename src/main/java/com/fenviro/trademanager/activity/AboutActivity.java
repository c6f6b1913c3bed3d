/*
 * Shows an about page whose version line fills the about_page_version format with a fixed version
 * string, and opens the agreement screen when the agreement view is tapped.
 */
package com.fenviro.trademanager.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenviro.trademanager.R;

public class AboutActivity extends BaseActivity {
    @Override
    protected int bindLayout() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView(View view) {
        TextView tv_version = $(R.id.tv_version);
        String version = String.format(getString(R.string.about_page_version), "1.0.3");
        tv_version.setText(version);
        // The tap reaches viewClick through BaseActivity.onClick, so any click on this view opens
        // the agreement.
        $(R.id.tv_agreement).setOnClickListener(this);
    }

    @Override
    protected void initData(Context mContext) {
    }

    @Override
    protected void viewClick(View v) {
        go(AgreementActivity.class);
    }
}
