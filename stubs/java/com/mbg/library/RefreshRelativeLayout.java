/*
 * Small working stand-in for the pull-to-refresh library's layout (the library is not served by a
 * registry). A pull down from the top of the content past a threshold calls each positive listener
 * once and holds the refreshing state until positiveRefreshComplete; a pull up moves the content
 * only while the negative (pull-up) direction is enabled.
 */
package com.mbg.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class RefreshRelativeLayout extends RelativeLayout {
    private final List<ISingleRefreshListener> mPositiveListeners = new ArrayList<>();
    private final int mTouchSlop;
    private final int mThreshold;
    private boolean mNegativeEnable = true;
    private boolean mRefreshing;
    private float mDownY;
    private float mPull;

    public RefreshRelativeLayout(Context context) {
        this(context, null);
    }

    public RefreshRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setNegativeEnable(boolean enable) {
        mNegativeEnable = enable;
    }

    public void addPositiveRefreshListener(ISingleRefreshListener listener) {
        mPositiveListeners.add(listener);
    }

    public void positiveRefreshComplete() {
        mRefreshing = false;
        moveContent(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                View content = getChildCount() > 0 ? getChildAt(0) : null;
                if (content == null || mRefreshing) return false;
                if (dy > mTouchSlop && !content.canScrollVertically(-1)) return true;
                return mNegativeEnable && dy < -mTouchSlop && !content.canScrollVertically(1);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                mPull = ev.getY() - mDownY;
                if (mPull < 0 && !mNegativeEnable) mPull = 0;
                moveContent(mPull / 2);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPull / 2 >= mThreshold && !mRefreshing) {
                    mRefreshing = true;
                    moveContent(mThreshold);
                    for (ISingleRefreshListener listener : mPositiveListeners) {
                        listener.onRefresh();
                    }
                } else if (!mRefreshing) {
                    moveContent(0);
                }
                mPull = 0;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void moveContent(float offset) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
    }
}
