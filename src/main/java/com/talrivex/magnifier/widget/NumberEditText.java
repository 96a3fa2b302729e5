/*
 * Builds a row of a minus sign, a decimal input and a plus sign, with the input taking the
 * remaining width. A tap on either sign first reads the typed text as the current value, steps it
 * by one, and writes the clamped result back through setCurrentValue. It then passes the unclamped
 * step to the listener. Bounds and convertor are read at each setCurrentValue, so set them before
 * the first value.
 */
package com.talrivex.magnifier.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.NumberConvertor;

/**
 * A number field between a "-" and a "+" sign. Each sign steps the value by 1 and then tells the
 * ZoomListener, which may correct the step; values stay within the minimum and maximum.
 */
public class NumberEditText extends LinearLayout implements View.OnClickListener {

    private final TextView minusView;
    private final TextView plusView;
    private final EditText editText;

    private double currentValue;
    /**
     * The defaults leave the value unbounded. -Double.MAX_VALUE is the lowest double, unlike
     * Double.MIN_VALUE, which is the smallest positive one.
     */
    private double minValue = -Double.MAX_VALUE;
    private double maxValue = Double.MAX_VALUE;
    private NumberConvertor numberConvertor;
    private ZoomListener zoomListener;

    public NumberEditText(Context context) {
        this(context, null);
    }

    public NumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        minusView = createSign(context, "-");
        editText = new EditText(context);
        editText.setGravity(Gravity.CENTER);
        editText.setSingleLine();
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        plusView = createSign(context, "+");
        addView(minusView);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(plusView);
    }

    private TextView createSign(Context context, String sign) {
        TextView view = new TextView(context);
        view.setText(sign);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        view.setPadding(padding, 0, padding, 0);
        view.setOnClickListener(this);
        return view;
    }

    public void setCurrentValue(double value) {
        // Clamps to [minValue, maxValue], and if min exceeds max the result is min. For example,
        // min 1, max 10 and value 12 give 10.
        currentValue = Math.max(minValue, Math.min(maxValue, value));
        // Without a convertor the text comes from String.valueOf, so 10 shows as 10.0.
        editText.setText(numberConvertor != null ? numberConvertor.convert(currentValue) : String.valueOf(currentValue));
        // Puts the cursor at the end of the new text.
        editText.setSelection(editText.getText().length());
    }

    public void setMinValue(double minValue) {
        // Takes effect on the next setCurrentValue; the value already shown is not re-clamped.
        this.minValue = minValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public void setNumberConvertor(NumberConvertor numberConvertor) {
        this.numberConvertor = numberConvertor;
    }

    public void setZoomListener(ZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setTextColor(int color) {
        editText.setTextColor(color);
    }

    public void setSignColor(int color) {
        minusView.setTextColor(color);
        plusView.setTextColor(color);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        minusView.setEnabled(enabled);
        editText.setEnabled(enabled);
        plusView.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        try {
            // Typed text takes precedence over the stored value. An empty or unparsable field
            // throws NumberFormatException, and the stored value is stepped instead.
            currentValue = Double.parseDouble(getText());
        } catch (NumberFormatException e) {
            // keeps the last value set
        }
        // Only the two signs carry this listener, so any view but plusView is the minus sign.
        if (v == plusView) {
            double next = currentValue + 1;
            setCurrentValue(next);
            if (zoomListener != null) {
                // The listener receives next before clamping: with max 10 and 10 in the field,
                // plus shows 10.0 but reports 11.
                zoomListener.onIncrease(next);
            }
        } else {
            double next = currentValue - 1;
            setCurrentValue(next);
            if (zoomListener != null) {
                zoomListener.onDecrease(next);
            }
        }
    }

    public interface ZoomListener {
        void onIncrease(double x);

        void onDecrease(double y);
    }
}
