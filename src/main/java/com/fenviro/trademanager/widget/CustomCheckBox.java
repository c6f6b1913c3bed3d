/*
 * A horizontal LinearLayout that draws a check image and, optionally, a label beside it, with the
 * checked state held in a boolean. init adds the image first and then reads text (index 0) and
 * text size (index 1) from the CustomCheckBox styleable, so the label always comes after the
 * image. The state changes through setChecked, or through onClick when a listener is registered.
 * Both swap the drawable and notify the listener.
 */
package com.fenviro.trademanager.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenviro.trademanager.R;
import com.fenviro.trademanager.utils.Utils;

public class CustomCheckBox extends LinearLayout implements View.OnClickListener {

    /**
     * Edge length of the check image in dp, turned into pixels once in init.
     */
    private float buttonSize = 18;
    private OnCheckedChangeListener onCheckedChangeListener;
    private LinearLayout mContentView;
    private ImageView mCheckBox;
    private TextView mTextView;
    private boolean isChecked;

    public CustomCheckBox(Context context) {
        super(context);
        init(null);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mCheckBox = new ImageView(getContext());
        mCheckBox.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Example: 18dp at density 2.0 gives 18*2+0.5 = 36.5, which is cut to 36 pixels.
        int size = dip2px(getContext(), buttonSize);
        LayoutParams params = new LayoutParams(size, size);
        addView(mCheckBox, params);
        // Sets the unchecked drawable at once, because isChecked starts false.
        updateCheckBoxImage();
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CustomCheckBox);
            // A reference gives a non-zero id and is looked up as text. A literal string gives 0
            // and is read directly.
            int resId = array.getResourceId(0, 0);
            if (resId > 0) {
                setText(array.getResources().getText(resId));
            } else {
                setText(array.getString(0));
            }
            // Size references are read as pixel dimensions. Otherwise the default of 14 is a raw
            // pixel value, because setTextSize applies it in pixels.
            int textSizeId = array.getResourceId(1, 0);
            if (textSizeId > 0) {
                // setTextSize creates the label view even when setText removed it for empty text,
                // so a styled box always has a TextView.
                setTextSize(array.getResources().getDimension(textSizeId));
            }else{
                setTextSize(array.getDimension(1,14));
            }
            array.recycle();
        }
    }

    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
        return (int) (dpValue * scale + 0.5f);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        // The listener fires only on a real change. Setting the same value again neither redraws
        // nor notifies.
        if (checked != isChecked()) {
            isChecked = checked;
            updateCheckBoxImage();
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onChecked(this, isChecked);
            }
        }
    }

    private void updateCheckBoxImage() {
        if (isChecked) {
            mCheckBox.setImageResource(R.drawable.ic_checked);
        } else {
            mCheckBox.setImageResource(R.drawable.ic_unchecked);
        }
    }

    @Override
    public void onClick(View v) {
        // The state is toggled directly rather than through setChecked. Every click flips the
        // value and always notifies.
        isChecked = !isChecked;
        updateCheckBoxImage();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onChecked(this, isChecked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
        // The view handles clicks only while a listener is set. Passing null also turns off click
        // toggling.
        if (onCheckedChangeListener != null) {
            setOnClickListener(this);
        } else {
            setOnClickListener(null);
        }
    }

    public interface OnCheckedChangeListener {
        void onChecked(CustomCheckBox view, boolean isChecked);
    }

    public void setText(CharSequence text) {
        // Empty or null text removes the label entirely instead of leaving an empty TextView in
        // the row.
        if (text == null || text.length() == 0) {
            if (mTextView != null) {
                removeView(mTextView);
                mTextView = null;
            }
        } else {
            if (mTextView == null) {
                mTextView = new TextView(getContext());
                mTextView.setTextColor(Color.BLACK);
                mTextView.setTextSize(14);
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // The 6dp left margin separates the label from the check image.
                params.leftMargin = Utils.dip2px(getContext(), 6);
                addView(mTextView, params);
            }
            mTextView.setText(text);
        }
    }

    public void setTextSize(float textSize) {
        if (mTextView == null) {
            mTextView = new TextView(getContext());
            mTextView.setTextColor(Color.BLACK);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = Utils.dip2px(getContext(), 6);
            addView(mTextView, params);
        }
        // Sizes passed here are always treated as pixels, unlike the 14sp default set in setText.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
    }

    public TextView getTextView(){
        return mTextView;
    }
}
