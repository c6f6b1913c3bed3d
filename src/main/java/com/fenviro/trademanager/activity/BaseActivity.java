/*
 * Gives every screen one fixed setup sequence. onCreate reads the intent extras, inflates the
 * subclass layout from bindLayout and sets it as content, then calls initView with that view and
 * initData with the activity, in that order. The activity itself is the click listener, so
 * subclasses register this on views and handle taps in viewClick. Small helpers look up views,
 * start other activities and tint the status bar.
 */
package com.fenviro.trademanager.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 此类为所有activity的基类，提供findViewById的简洁方式，和设置setOnclicklisten的简洁方式
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected final String TAG = getClass().getSimpleName();
    /**
     * Extras of the starting intent, or null when it carried none; read once in onCreate.
     */
    protected Bundle mBundle;

    protected abstract void initData(Context mContext);

    protected abstract void initView(View view);

    protected abstract int bindLayout();

    protected abstract void viewClick(View v);

    private View mContentView = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBundle = getIntent().getExtras();
        // bindLayout is called before any content is set, so a subclass can adjust the window
        // inside it; with a null parent the root's XML layout parameters are not resolved against
        // a container.
        mContentView = LayoutInflater.from(this).inflate(bindLayout(), null);
        // The window feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mContentView);
        // initView runs before initData, so views looked up in initView are ready when initData
        // uses them.
        initView(mContentView);
        initData(this);
    }

    protected void setFullScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 这里无任何限制条件，只需要在子类中调用，必须传入正确的id
     */
    protected <T extends View> T $(int resId) {
        // The return type is inferred from the assignment target, so a wrong id gives null and a
        // wrong view type gives a ClassCastException at the call site.
        return super.findViewById(resId);
    }

    @Override
    public void onClick(View view) {
        viewClick(view);
    }

    protected void go(Class activityClass) {
        Intent intent = new Intent(this, activityClass);
        startActivity(intent);
    }

    protected void go(Class activityClass, int code) {
        Intent intent = new Intent(this, activityClass);
        // The started activity's result comes back to onActivityResult with this request code.
        startActivityForResult(intent, code);
    }

    protected View getContentView() {
        return mContentView;
    }

    protected void setBackgroundColor(int color) {
        mContentView.setBackgroundColor(color);
    }

    public void setStatusBarColor(@ColorInt int color) {
        // The bar colour itself is only set from Lollipop on; the icon flags below are changed on
        // every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(color);
        }

        // A colour with luminance 0.5 or more gets dark status icons. White has luminance 1.0 and
        // sets the light flag; black has 0 and takes the branch that passes 0, which clears every
        // system UI flag, not only this one.
        if (isLightColor(color)) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(0);
        }
    }

    private boolean isLightColor(@ColorInt int color) {
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }
}
