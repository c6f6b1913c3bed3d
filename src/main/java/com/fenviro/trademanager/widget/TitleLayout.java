package com.fenviro.trademanager.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenviro.trademanager.R;

/**
 * A title bar built in code: a centred bold title, an optional back arrow on the left, a left-hand
 * title and an optional bottom divider. init reads the TitleLayout styleable by index: 0 is the
 * title, 1 is the left title, 2 is the back-arrow flag, 3 is the divider flag and 4 is the left
 * text colour. It creates the views in order, because the left title's position depends on the
 * back arrow's id. The back arrow finishes the hosting activity unless setCustomBackListener
 * replaces its click handler.
 */
public class TitleLayout extends RelativeLayout {

    private TextView tv_title;
    private ImageView iv_back;
    private TextView tv_title_left;
    private int colorText;
    private View mDivider;

    public TitleLayout(Context context) {
        super(context);
        init(null);
    }

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TitleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public void init(AttributeSet attrs) {
        colorText = ContextCompat.getColor(getContext(), R.color.text_light);
        // array stays null when the view is created without attributes, so every later attribute
        // read is guarded by a null check.
        TypedArray array = null;
        if (attrs != null) {
            array = getContext().obtainStyledAttributes(attrs, R.styleable.TitleLayout);
        }


        tv_title = new TextView(getContext());
        tv_title.setTextColor(colorText);
        tv_title.setTextSize(16);
        setTextBold(tv_title, true);
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvParams.addRule(CENTER_IN_PARENT);
        addView(tv_title, tvParams);

        // Without attributes, the back arrow and the divider both default to shown.
        boolean canBack = true;
        boolean showDivider = true;
        int resId = 0;
        int resIdLeft = 0;
        int leftTextColorResId = 0;
        if (array != null) {
            canBack = array.getBoolean(2, true);
            showDivider = array.getBoolean(3, true);
            resId = array.getResourceId(0, 0);
            resIdLeft = array.getResourceId(1, 0);
            leftTextColorResId = array.getResourceId(4, 0);
        }

        if (canBack) {
            iv_back = new ImageView(getContext());
            iv_back.setImageResource(R.drawable.ic_back_light);
            // The arrow gets a 50dp square touch area with 16dp padding on every side, which
            // leaves an 18dp icon.
            int size = dip2px(getContext(), 50);
            RelativeLayout.LayoutParams params = new LayoutParams(size, size);
            int padding = dip2px(getContext(), 16);
            iv_back.setPadding(padding, padding, padding, padding);
            params.addRule(ALIGN_PARENT_LEFT);
            iv_back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast assumes the view's context is an Activity, and the click finishes
                    // that activity.
                    Activity activity = (Activity) getContext();
                    activity.finish();
                }
            });
            addView(iv_back, params);
            // The id must exist before the left title's RIGHT_OF rule reads it at the next step.
            iv_back.setId(View.generateViewId());
        }

        tv_title_left = new TextView(getContext());
        tv_title_left.setTextColor(colorText);
        tv_title_left.setTextSize(16);
        setTextBold(tv_title_left, true);
        RelativeLayout.LayoutParams tvLeftParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvLeftParams.addRule(CENTER_VERTICAL);
        // With a back arrow the left title sits right of it. Otherwise it is pinned to the left
        // edge with a 16dp margin.
        if (canBack) {
            tvLeftParams.addRule(RIGHT_OF, iv_back.getId());
        } else {
            tvLeftParams.addRule(ALIGN_PARENT_LEFT);
            tvLeftParams.setMargins(dip2px(getContext(), 16), 0, 0, 0);
        }
        addView(tv_title_left, tvLeftParams);

        if (array != null) {
            try {
                // A reference gives a non-zero resource id and is looked up. A literal string
                // gives 0 and is read with getString instead.
                if (resId > 0) {
                    tv_title.setText(array.getResources().getText(resId));
                } else {
                    tv_title.setText(array.getString(0));
                }
                if (resIdLeft > 0) {
                    tv_title_left.setText(array.getResources().getText(resIdLeft));
                } else {
                    tv_title_left.setText(array.getString(1));
                }
                if (leftTextColorResId > 0) {
                    tv_title_left.setTextColor(array.getResources().getColor(leftTextColorResId));
                } else {
                    // A literal colour, or white when attribute 4 is absent, replaces the default
                    // text_light colour set earlier.
                    tv_title_left.setTextColor(array.getColor(4, Color.WHITE));
                }

            } catch (Throwable e) {
            }
            // The array is recycled outside the try, so it is released even after an exception
            // while setting text.
            array.recycle();
        }

        if (showDivider) {
            mDivider = new View(getContext());
            mDivider.setBackgroundResource(R.color.divider);
            // A 0.5dp line rounds to 1 pixel at density 1.0 (0.5+0.5) and to 2 pixels at density
            // 3.0 (1.5+0.5).
            RelativeLayout.LayoutParams dividerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(getContext(), 0.5f));
            dividerParams.addRule(ALIGN_PARENT_BOTTOM);
            addView(mDivider, dividerParams);
        }
    }

    public void setTitle(CharSequence cs) {
        tv_title.setText(cs);
    }

    public void setLeftTitle(CharSequence cs) {
        tv_title_left.setText(cs);
    }

    public void setLeftTitle(int resid) {
        tv_title_left.setText(resid);
    }

    /**
     * Fake bold thickens the strokes through the paint, without needing a bold typeface. Any
     * failure leaves the text in normal weight.
     */
    private void setTextBold(TextView tv, boolean bold) {
        if (tv != null)
            try {
                Paint tp = tv.getPaint();
                if (tp != null)
                    tp.setFakeBoldText(bold);
            } catch (Throwable e) {
            }
    }

    public void setCustomBackListener(OnClickListener onClickListener) {
        // Does nothing when the bar was built without a back arrow.
        if (iv_back != null) {
            iv_back.setOnClickListener(onClickListener);
        }
    }

    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
