/*
 * Provides one row of an order form for entering a number, either by typing or by tapping stops on
 * a seek bar built from a supplied list of values. setData installs the stops and their labels.
 * setInterval fixes how many decimals typing may add and the step used for rounding, and setInfo2
 * records a reference value whose text is hidden while the input equals it. A tap on the bar or a
 * label writes that stop into the edit field, and every text change comes back through
 * afterTextChanged into syncSeekBar; the shared updateInput flag keeps the two directions from
 * feeding each other. Tapping the top row or focusing the field expands the bottom panel, and
 * collapsing it rounds the text to the interval within range before it tells the
 * SelectorShowListener.
 */
package com.talrivex.magnifier.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrivex.magnifier.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

import unnamed.InputViewUtil;
import unnamed.TextHelper;

/**
 * Serves as the text watcher of its edit field and the click listener of that field and the top
 * row. findViews attaches both, so none of these callbacks run before a layout is inflated.
 */
public class OrderConfigItemView extends LinearLayout implements TextWatcher, View.OnClickListener {

    /**
     * 最小交易间隔
     */
    private double interval;
    private EditText inputEdit;
    private SelectorShowListener selectorListener;
    private LinearLayout seekBarData;
    private SeekBar seekBar;
    private View bottomLayout, topLayout;
    private TextView info2Text, infoText, nameText;
    /**
     * Fraction digits of interval, set by checkDecimalPlaces. It caps typed decimals in the input
     * filter and sets the scale of rounded values, and stays 0 until setInterval runs.
     */
    int decimalPlaces;
    /**
     * First and last entries of values, set by setData; while they are null, the range checks in
     * clampInput, roundToInterval and syncSeekBar are skipped.
     */
    private BigDecimal minValue, maxValue;
    /**
     * Reference value from setInfo2; when it is nonzero, syncSeekBar hides info2Text while the
     * input equals it.
     */
    private double infoValue;
    /**
     * Put in front of the number, followed by a space, whenever clampInput or normalizeInput
     * rewrites the field.
     */
    private CharSequence beforeSign = "";
    private boolean hasRightDrawable = true;
    /**
     * Numeric strings for the seek bar stops, where entry i matches progress i on the normal
     * scale; null until setData runs.
     */
    private String[] values;

    public OrderConfigItemView(Context context) {
        super(context);
    }

    public OrderConfigItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        seekBar.setEnabled(enabled);
        inputEdit.setEnabled(enabled);
        topLayout.setEnabled(enabled);
        bottomLayout.setEnabled(enabled);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Once XML inflation ends, the default layout is added inside this row and its views are
        // bound.
        inflater.inflate(R.layout.layout_order_config_item, this, true);
        findViews();
    }

    /**
     * Replaces everything in the row. The new layout must hold tv_input, seekBar and layout_top,
     * which get listeners at once. Call setData again afterwards, because the labels and the seek
     * listener belonged to the old views.
     */
    public void setContentView(@LayoutRes int layoutResId) {
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(layoutResId, this, true);
        findViews();
    }

    private void findViews() {
        nameText = (TextView) findViewById(R.id.tv_name);
        infoText = (TextView) findViewById(R.id.tv_info);
        info2Text = (TextView) findViewById(R.id.tv_info2);
        inputEdit = (EditText) findViewById(R.id.tv_input);
        seekBarData = (LinearLayout) findViewById(R.id.seekBar_data);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        bottomLayout = findViewById(R.id.layout_bottom);
        // Focusing the field opens the panel and selects all text, so the next key replaces it.
        inputEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    expand();
                    inputEdit.selectAll();
                }
            }
        });

        // Lets only taps move the bar. Move events, and a release more than 20 pixels from the
        // touch-down point, are consumed here, so the SeekBar never sees a drag.
        seekBar.setOnTouchListener(new OnTouchListener() {
            float downX = 0.0f;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Marks the coming progress change as the user's, so onProgressChanged copies the
                // stop into the field.
                updateInput = true;
                if (values != null) {
                    // syncSeekBar may have left the bar on its finer scale; restoring
                    // values.length - 1 first makes the tapped position map to a stop index again.
                    seekBar.setMax(values.length - 1);
                }
                final int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                } else if (MotionEvent.ACTION_MOVE == action ||
                        (MotionEvent.ACTION_UP == action && Math.abs(event.getX() - downX) > 20)) {
                    return true;
                }
                return false;
            }
        });
        inputEdit.addTextChangedListener(this);
        inputEdit.setOnClickListener(this);
        topLayout = findViewById(R.id.layout_top);
        topLayout.setOnClickListener(this);
    }

    /**
     * Needs a non-empty array of strings that BigDecimal can parse, and the entries should ascend
     * because the two ends become minValue and maxValue. resString is appended to each label only.
     */
    public void setData(String[] values, final String resString) {
        this.values = values;
        minValue = new BigDecimal(this.values[0]);
        maxValue = new BigDecimal(this.values[this.values.length - 1]);
        seekBarData.removeAllViews();
        final int valueLength = this.values.length;
        seekBar.setMax(valueLength - 1);// 获取比例值的最大范围
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        for (int i = 0; i < valueLength; i++) {
            TextView labelView = new TextView(getContext());
            labelView.setGravity(Gravity.CENTER);
            labelView.setText(this.values[i] + resString);
            labelView.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_main1));
            labelView.setTextSize(10.0f);
            labelView.setLayoutParams(params);
            labelView.setTag(i);
            labelView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateInput = true;
                    seekBar.setProgress((Integer) v.getTag());
                }
            });
            seekBarData.addView(labelView);
        }
        // Attached only here, so the field starts following the bar after the first setData.
        seekBar.setOnSeekBarChangeListener(seekListener);
    }

    public void setInputColor(@ColorInt int color) {
        inputEdit.setTextColor(color);
    }

    public void setSelectorShowListener(SelectorShowListener listener) {
        selectorListener = listener;
    }

    public void setInputBeforeSign(CharSequence sign) {
        beforeSign = sign;
    }

    /**
     * Counts the digits after the point in the plain decimal form of interval, without trailing
     * zeros. 0.05 gives 2 and 0.5 gives 1. 1.0 gives 0 because it has no fraction. Any nonzero
     * fraction yields its full length.
     */
    private void checkDecimalPlaces() {
        String[] splitIntervalStr =
                BigDecimal.valueOf(interval).stripTrailingZeros().toPlainString().split("\\.");
        decimalPlaces = 0;
        if (splitIntervalStr != null && splitIntervalStr.length > 1) {
            String intervalDecimalStr = splitIntervalStr[1];
            StringBuilder stringBuffer = new StringBuilder(intervalDecimalStr);
            int intervalDecimal = Integer.parseInt(stringBuffer.reverse().toString());
            for (int i = 1; i <= stringBuffer.length(); i++) {
                double temp = intervalDecimal / Math.pow(10, i);
                if (temp > 0) {
                    decimalPlaces++;
                }
            }
        }

    }

    /**
     * 设置最小交易间隔
     */
    public void setInterval(double intervals) {
        //保留几位小数
        interval = intervals;

        checkDecimalPlaces();

        // A whole-number interval limits the keyboard to digits; any fraction installs the filter
        // that caps decimals instead.
        if (decimalPlaces == 0) {
            inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            InputFilter inputFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // An empty source is a deletion and is always accepted.
                    if (!"".equals(source.toString())) {
                        // Builds the text as it would read after the edit, so the check sees the
                        // result and not only the typed characters.
                        String textContent = dest.subSequence(0, dstart).toString()
                                + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
                        CharSequence charSequences = null;
                        // When the text holds more than one point, only the part between the first
                        // and second point is measured.
                        String[] splits = textContent.split("\\.");
                        if (splits.length > 1) {
                            String decimal = splits[1];
                            // Counts how many typed characters would exceed decimalPlaces, judged
                            // by the fraction the field would hold after the change. With 2
                            // places, "1.23" gives 0 and "1.234" gives 1, so one character is cut
                            // from the end of the source. A result ending in "." has no fraction
                            // part after split and is not limited.
                            int heckDigit = decimal.length() - decimalPlaces;
                            if (heckDigit > 0 && decimal.length() > 0) {
                                // If the excess is longer than the typed text, the end would fall
                                // before start. Math.max then yields an empty result and the whole
                                // input is dropped, for example one digit typed into a fraction
                                // that is already two over the limit.
                                charSequences = source.subSequence(start, Math.max(start, end - heckDigit));
                            }
                        }
                        return charSequences;
                    }
                    return null;
                }
            };

            // setFilters replaces any filters set before, including those from the layout. Filters
            // also run on setText, so stops and rounded values written later are cut to
            // decimalPlaces digits too: "1.234" becomes "1.23" with two places.
            inputEdit.setFilters(new InputFilter[]{inputFilter});
        }
    }

    public void setName(CharSequence name) {
        nameText.setText(name);
    }

    public void setInfo(CharSequence info) {
        infoText.setText(info);
    }

    /**
     * Keeps the value for syncSeekBar's comparison and shows it after info and beforeSign, with no
     * space between them.
     */
    public void setInfo2(String info, double value) {
        infoValue = value;
        info2Text.setText(info + beforeSign + value);
    }

    public void setInfoVisible(boolean visible) {
        infoText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setInputValue(CharSequence value) {
        inputEdit.setText(value);
    }

    /**
     * Parses the text after TextHelper.stripNonNumeric. An empty field, or a string that Double
     * cannot parse, gives 0, and the parse error is only printed.
     */
    public double getNumberValue() {
        String valueString = inputEdit.getText().toString();
        double value = 0;
        if (!TextUtils.isEmpty(valueString)) {
            try {
                value = Double.parseDouble(TextHelper.stripNonNumeric(valueString));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    @Override
    public boolean isFocused() {
        // Reports the row as focused while its edit field has focus.
        return super.isFocused() || inputEdit.isFocused();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_top:
                if (bottomLayout.getVisibility() == VISIBLE) {
                    collapse();
                } else {
                    expand();
                }
                break;
            case R.id.tv_input:
                // Clicking a field that already has focus does not fire the focus listener, so the
                // text is selected here as well.
                inputEdit.selectAll();
                break;

            default:
                break;
        }
    }

    public void setInputRightDrawable(Drawable drawable) {
        // A null drawable turns off the arrow swap done by expand and collapse.
        hasRightDrawable = drawable != null;
        inputEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    public void expand() {
        if (bottomLayout.getVisibility() != VISIBLE) {
            if (hasRightDrawable) {
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_arrow_up);
                inputEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            }
            // The panel is shown before requestFocus, so when the focus listener calls back into
            // expand, it stops at the guard and only selects the text.
            bottomLayout.setVisibility(VISIBLE);
            inputEdit.requestFocus();
            if (selectorListener != null) {
                selectorListener.onExpand(this);
            }
        }
    }

    public void collapse() {
        if (bottomLayout.getVisibility() == VISIBLE) {
            if (hasRightDrawable) {
                Drawable drawable =
                        ContextCompat.getDrawable(getContext(), R.drawable.ic_arrow_down);
                inputEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            }
            bottomLayout.setVisibility(GONE);
            inputEdit.clearFocus();
            // Rewrites the field rounded to the interval within range. That change reaches
            // afterTextChanged and onInputChanged before onCollapse is sent.
            normalizeInput();
            InputViewUtil.hideSoftInput(getContext(), getWindowToken());
            if (selectorListener != null) {
                selectorListener.onCollapse(this);
            }
        }
    }

    public void addInputWatcher(TextWatcher textWatcher) {
        inputEdit.addTextChangedListener(textWatcher);
    }

    /**
     * Keeps the text within minValue and maxValue without rounding. An empty field, or one holding
     * only the sign or a point, becomes minValue. The text is rewritten only when out of range, as
     * beforeSign, a space, then the number.
     */
    public void clampInput() {
        String num = inputEdit.getText().toString();
        String stripped = TextHelper.stripNonNumeric(num);
        if (TextUtils.isEmpty(stripped) || ".".equals(stripped)) {
            if (minValue != null) {
                inputEdit.setText(beforeSign + " " + minValue.toString());
            }
            return;
        }
        BigDecimal curValue = new BigDecimal(stripped);
        if (minValue != null && curValue.compareTo(minValue) < 0) {
            curValue = minValue;
            // Each setText here passes through afterTextChanged, which resyncs the bar and
            // notifies the listener.
            inputEdit.setText(beforeSign + " " + curValue);
        }
        if (maxValue != null && curValue.compareTo(maxValue) > 0) {
            curValue = maxValue;
            inputEdit.setText(beforeSign + " " + curValue);
        }
    }

    /**
     * Unlike clampInput, this always rewrites the field, rounding through roundToInterval as well
     * as clamping; an empty field or a lone point becomes minValue.
     */
    private void normalizeInput() {
        String stripped = TextHelper.stripNonNumeric(inputEdit.getText().toString());
        if (TextUtils.isEmpty(stripped) || ".".equals(stripped)) {
            if (minValue != null) {
                inputEdit.setText(beforeSign + " " + minValue.toString());
            }
        } else {
            String num = inputEdit.getText().toString();
            BigDecimal currentValue = roundToInterval(num);
            inputEdit.setText(beforeSign + " " + currentValue);
        }
    }

    /**
     * Clamps to minValue and maxValue, then rounds to the nearest multiple of interval with halves
     * going up, and truncates to decimalPlaces. With interval 0.5 (one place), 3.75 leaves
     * remainder 0.25, which is not below 0.25, so the result is 3.75 - 0.25 + 0.5 = 4.0, while 3.5
     * leaves remainder 0 and stays 3.5. Without a positive interval, the clamped value is returned
     * unrounded.
     */
    private BigDecimal roundToInterval(String num) {
        BigDecimal curValue;
        curValue = new BigDecimal(TextHelper.stripNonNumeric(num));
        if (minValue != null && curValue.compareTo(minValue) < 0) {
            curValue = minValue;
        }
        if (maxValue != null && curValue.compareTo(maxValue) > 0) {
            curValue = maxValue;
        }
        if (interval > 0) {
            double val = curValue.doubleValue();
            double mod = val % interval;
            double stretch = mod < interval / 2 ? 0 : interval;
            double value = val - mod + stretch;
            BigDecimal decimalValue = new BigDecimal(String.valueOf(value));
            curValue = decimalValue.setScale(decimalPlaces, RoundingMode.DOWN);
        }
        return curValue;
    }

    /**
     * Compares numerically, so "1.0" matches "1". Returns values.length when nothing matches and 0
     * when values is null.
     */
    private int indexOf(BigDecimal value) {
        int i = 0;
        if (values != null) {
            for (String value1 : values) {
                BigDecimal bigDecimal = new BigDecimal(value1);
                if (value.compareTo(bigDecimal) == 0) {
                    return i;
                }
                i++;
            }
        }
        return i;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Cleared first, so progress changes made while syncing do not write a stop back into the
        // field; only a touch or a label click sets it again.
        updateInput = false;
        if (TextUtils.isEmpty(s)) {
            if (info2Text != null) {
                info2Text.setVisibility(VISIBLE);
            }
            seekBar.setProgress(0);
        } else {
            syncSeekBar(s.toString());
            if (selectorListener != null) {
                // The listener gets the raw text, sign included, for typed and programmatic
                // changes alike.
                selectorListener.onInputChanged(this, s.toString());
            }
        }
    }

    /**
     * 同步到进度条
     */
    private void syncSeekBar(String s) {
        // Maps the typed value onto the bar. A value at or beyond either end pins the thumb there,
        // and an exact match with an entry uses that entry's index. A value between two entries
        // switches the bar to a finer scale and places the thumb in proportion inside that
        // segment.
        if (values == null) {
            return;
        }
        int dataLength = values.length;
        String keyWord = TextHelper.stripNonNumeric(s);
        if (TextUtils.isEmpty(keyWord) || ".".equals(keyWord)) {
            return;
        }
        BigDecimal inputValue = new BigDecimal(keyWord);
        if (0 != infoValue) {
            info2Text.setVisibility(infoValue == inputValue.doubleValue() ? GONE : VISIBLE);
        }
        if (minValue != null && inputValue.compareTo(minValue) <= 0) {
            seekBar.setMax(dataLength - 1);
            seekBar.setProgress(0);
            return;
        }

        if (maxValue != null && inputValue.compareTo(maxValue) >= 0) {
            seekBar.setMax(dataLength - 1);
            seekBar.setProgress(dataLength - 1);
            return;
        }

        //位置下标
        int position = 0;
        //判断当前范围
        for (int i = 0; i < dataLength; i++) {
            if (0 == i) {
                continue;
            }
            if (inputValue.compareTo(new BigDecimal(values[i])) == 0) {
                //如果一致设置进度条的最大值最小值
                seekBar.setMax(dataLength - 1);
                seekBar.setProgress(i);
                return;
            } else {
                if (inputValue.compareTo(new BigDecimal(values[i])) < 0 &&
                        inputValue.compareTo(new BigDecimal(values[i - 1])) > 0) {
                    position = i - 1;
                    break;
                }
            }
        }

        //设置进度条最大值
        BigDecimal maxValue = new BigDecimal(values[dataLength - 1]);
        // The finer scale runs from 0 to ten times the last value in whole units. Each segment
        // between neighbouring stops gets proMax / (dataLength - 1) units, rounded down.
        int proMax = maxValue.multiply(new BigDecimal(10)).intValue();
        //获取对应值的进度数值
        int value = proMax / (dataLength - 1);

        seekBar.setMax(proMax);

        BigDecimal s1 = new BigDecimal(values[position]);
        BigDecimal mcc = new BigDecimal(values[position + 1]);
        BigDecimal result = mcc.subtract(s1);
        // Two equal neighbouring entries give a zero gap, so differ is 0 instead of a division by
        // zero. Otherwise the fraction is cut to two places before it is scaled.
        BigDecimal differ = 0 == result.compareTo(BigDecimal.ZERO)
                ? new BigDecimal(0)
                : inputValue.subtract(s1).divide(result, 2, RoundingMode.DOWN).multiply(new BigDecimal(value));
        //通过当前值进行
        seekBar.setProgress(position * value + differ.intValue());
    }

    /**
     * Copies the stop at the new progress into the field only for user-driven changes. While
     * syncSeekBar uses the finer scale, updateInput is false, because progress there can exceed
     * the last index of values.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            //底部进度条
            if (updateInput) {
                inputEdit.setText(String.valueOf(values[progress]));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * True when the next progress change comes from a touch or a label click; afterTextChanged
     * clears it, and it starts true.
     */
    private boolean updateInput = true;


    /**
     * Callbacks come from expand, from afterTextChanged for non-empty text, and from collapse
     * after the text has been normalized.
     */
    public interface SelectorShowListener {
        void onExpand(OrderConfigItemView configItemView);

        void onInputChanged(OrderConfigItemView configItemView, CharSequence num);

        void onCollapse(OrderConfigItemView configItemView);
    }
}
