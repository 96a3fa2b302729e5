/*
 * Shows a modal dialog for setting a conditional order price. The user picks the long or short
 * side with two tappable panels, chooses one of two radio-selected price fields, then confirms.
 * The constructor inflates the layout, and the overridden setContentView wires every view,
 * listener and the long-side defaults; init must follow to supply the tick size, tick limits, base
 * price and decimal places. The two sides differ in which field is bounded above or below by the
 * base price, and in colors and labels. The chosen side is also written to the shared UserSession,
 * and confirm hands the active field's label and value to ConfirmListener.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talrivex.magnifier.widget.NumberEditText;
import com.yy.qihuo.R;

public class PayConfigDialog extends Dialog {

    /**
     * These are color resource ids, not resolved colors; applyMode resolves them through the
     * context resources before passing them to setSignColor.
     */
    final int redColor = R.color.red_main;
    final int greenColor = R.color.green_main;
    /**
     * Mode values are passed to applyMode and stored in UserSession.accountType; applyMode leaves
     * the styling unchanged for any other value.
     */
    public static final int MODE_LONG = 1;//买涨
    public static final int MODE_SHORT = 2;//买跌

    private Button positiveButton;
    private Button negativeButton;

    private NumberEditText lessEdit;
    private NumberEditText moreEdit;
    private TextView lessTips;
    private TextView moreTips;
    private RadioGroup conditionGroup;
    private RadioButton lessRadio;
    private RadioButton moreRadio;
    private TextView msgText;

    private LinearLayout longLayout;
    private LinearLayout shortLayout;

    private TextView buyLongPriceTxt;
    private TextView buyLongPrice;
    private TextView buyShortPriceTxt;
    private TextView buyShortPrice;

    /**
     * Price both fields are reset to when a side panel is tapped. It is set by init or
     * setBasePrice and is 0 until then, so the ranges applied during construction use 0.
     */
    private double basePrice;
    /**
     * Each limit is jumpValue times a tick count and is recomputed only in init; for example, a
     * jump of 0.5 and 20 ticks gives 10.
     */
    private double maxProfitPrice;
    private double minProfitPrice;
    private double maxLossPrice;
    private double minLossPrice;

    private Context context;
    private View rootView;
    private int dialogWidth;
    private ConfirmListener listener;
    /**
     * -1 means init has not supplied a value yet; every formatter call then falls back to 2
     * places.
     */
    private int decimalPlaces = -1;//小数点位数
    /**
     * Upper bound for whichever field the current side bounds only from below.
     */
    double maxPrice = 1000000;

    /**
     * Uses the configured decimal places, or 2 while decimalPlaces is still -1, and writes the
     * result into the long-side price label.
     */
    public void updateLongPrice(double price) {
        int decimalPlaces = this.decimalPlaces < 0 ? 2 : this.decimalPlaces;
        String formatPrice = PriceFormatter.formatFixedDecimals(price, decimalPlaces);
        buyLongPrice.setText(formatPrice);
    }

    /**
     * Same formatting as updateLongPrice, written into the short-side price label.
     */
    public void updateShortPrice(double price) {
        int decimalPlaces = this.decimalPlaces < 0 ? 2 : this.decimalPlaces;
        String formatPrice = PriceFormatter.formatFixedDecimals(price, decimalPlaces);
        buyShortPrice.setText(formatPrice);
    }

    /**
     * Only a positive price resets both fields; zero or a negative value is just stored. Ranges
     * are not recomputed here, so the bounds from the last updateLessRange or updateMoreRange call
     * stay until a side panel is tapped.
     */
    public void setBasePrice(double basePrice) {
        this.basePrice = basePrice;

        if (basePrice > 0) {
            lessEdit.setCurrentValue(basePrice);
            moreEdit.setCurrentValue(basePrice);
        }
    }

    /**
     * init logs this to show the tick configuration it received.
     */
    @Override
    public String toString() {
        return "PayConfigDialog{" +
                "mDecimalPlaces---------->" + decimalPlaces +
                ", mJumpValue=" + jumpValue +
                ", mMaxJumpNumProfit=" + maxJumpNumProfit +
                ", mMinJumpNumProfit=" + minJumpNumProfit +
                ", mMaxJumpNumLoss=" + maxJumpNumLoss +
                ", mMinJumpNumLoss=" + minJumpNumLoss +
                '}';
    }

    private double jumpValue;
    private int maxJumpNumProfit;
    private int minJumpNumProfit;
    private int maxJumpNumLoss;
    private int minJumpNumLoss;

    /**
     * Must run after construction, because it writes into the fields bound in setContentView. It
     * stores the tick settings, puts the order price in both fields, derives the four limits from
     * jumpValue, and applies the long-side ranges that match the long default chosen in bindViews.
     */
    public void init(double jumpValue, int maxJumpNumProfit, int minJumpNumProfit, int maxJumpNumLoss, int minJumpNumLoss, double orderPrice, int mDecimalPlaces) {
        this.jumpValue = jumpValue;
        this.maxJumpNumProfit = maxJumpNumProfit;
        this.minJumpNumProfit = minJumpNumProfit;
        this.maxJumpNumLoss = maxJumpNumLoss;
        this.minJumpNumLoss = minJumpNumLoss;
        this.basePrice = orderPrice;
        this.decimalPlaces = mDecimalPlaces;
        lessEdit.setCurrentValue(orderPrice);
        moreEdit.setCurrentValue(orderPrice);
        maxProfitPrice = this.jumpValue * this.maxJumpNumProfit;
        minProfitPrice = this.jumpValue * this.minJumpNumProfit;
        maxLossPrice = this.jumpValue * this.maxJumpNumLoss;
        minLossPrice = this.jumpValue * this.minJumpNumLoss;
        LogUtil.error("<>" + toString());
        updateLessRange(orderPrice);
    }

    /**
     * Long-side bounds: the lower field runs from jumpValue up to basePrice, and the upper field
     * runs from basePrice to maxPrice. For example, jumpValue 1 and basePrice 3500 give lessEdit
     * [1, 3500] and moreEdit [3500, 1000000]. With basePrice 0, the upper field's minimum becomes
     * jumpValue.
     */
    public void updateLessRange(double basePrice) {
        lessEdit.setMinValue(jumpValue);
        lessEdit.setMaxValue(basePrice);
        moreEdit.setMaxValue(maxPrice);
        // Taking the larger value keeps the floor at or above one tick.
        moreEdit.setMinValue(basePrice > jumpValue ? basePrice : jumpValue);
    }

    /**
     * Short-side bounds, the mirror of updateLessRange: lessEdit runs from basePrice (at least
     * jumpValue) to maxPrice, and moreEdit runs from jumpValue to basePrice. This matches the
     * short labels, where the first field means at least and the second means at most.
     */
    public void updateMoreRange(double basePrice) {
        lessEdit.setMinValue(basePrice > jumpValue ? basePrice : jumpValue);
        lessEdit.setMaxValue(maxPrice);
        moreEdit.setMaxValue(basePrice);
        moreEdit.setMinValue(jumpValue);
    }

    // The edit text steps by 1; these correct the step to the jump value
    private NumberEditText.ZoomListener moreZoomListener = new NumberEditText.ZoomListener() {
        @Override
        public void onIncrease(double x) {
            // Takes back the built-in step of 1 and adds one tick instead. If the field goes from
            // 100 to 101 with jumpValue 0.5, the value set is 101 - 1 + 0.5 = 100.5.
            moreEdit.setCurrentValue(x - 1 + jumpValue);
        }

        @Override
        public void onDecrease(double y) {
            // For a decrease from 100 to 99 with jumpValue 0.5, the value set is 99 + 1 - 0.5 =
            // 99.5.
            moreEdit.setCurrentValue(y + 1 - jumpValue);
        }
    };

    private NumberEditText.ZoomListener lessZoomListener = new NumberEditText.ZoomListener() {
        @Override
        public void onIncrease(double x) {
            // Same correction as moreZoomListener, applied to the lower field.
            lessEdit.setCurrentValue(x - 1 + jumpValue);
        }

        @Override
        public void onDecrease(double y) {
            lessEdit.setCurrentValue(y + 1 - jumpValue);
        }
    };

    /**
     * Width is measured before inflating, because inflateContent calls setContentView and so
     * bindViews. The zoom listener fields are already assigned at that point, since instance field
     * initializers run before the constructor body.
     */
    public PayConfigDialog(Context context) {
        super(context, R.style.AppTheme_Dialog);

        this.context = context;

        computeDialogWidth(context);
        inflateContent();
    }

    private void inflateContent() {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_pay_config, null);
        this.setContentView(rootView);
    }

    /**
     * Stores 95% of the default display width in pixels; for example, 1080 becomes 1026 after the
     * int cast. onWindowFocusChanged applies it.
     */
    private void computeDialogWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        dialogWidth = (int) (dm.widthPixels * 0.95);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * bindViews looks views up in rootView, not in the argument, so content has to be set through
     * inflateContent. Setting the dialog non-cancelable means back presses and outside touches do
     * not close it; only the two buttons dismiss it.
     */
    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);

        bindViews();

        setCancelable(false);
    }

    private void bindViews() {
        lessEdit = (NumberEditText) rootView.findViewById(R.id.net_less);
        moreEdit = (NumberEditText) rootView.findViewById(R.id.net_more);
        lessEdit.setTextColor(context.getResources().getColor(R.color.pure_white));
        moreEdit.setTextColor(context.getResources().getColor(R.color.pure_white));


        // One formatter is shared by both fields. It reads decimalPlaces at each call, so places
        // set later by init take effect without rebinding.
        NumberConvertor convertor = new NumberConvertor() {
            @Override
            public String convert(double val) {
                int decimalPlaces = PayConfigDialog.this.decimalPlaces < 0 ? 2 : PayConfigDialog.this.decimalPlaces;
                return PriceFormatter.formatPatternDecimals(val, decimalPlaces);
            }
        };
        lessEdit.setNumberConvertor(convertor);
        moreEdit.setNumberConvertor(convertor);

        lessEdit.setZoomListener(lessZoomListener);
        moreEdit.setZoomListener(moreZoomListener);

        longLayout = (LinearLayout) rootView.findViewById(R.id.buy_long_position);
        buyLongPriceTxt = (TextView) rootView.findViewById(R.id.buy_long_price_txt);
        buyLongPrice = (TextView) rootView.findViewById(R.id.buy_long_price);
        shortLayout = (LinearLayout) rootView.findViewById(R.id.buy_short_position);
        buyShortPriceTxt = (TextView) rootView.findViewById(R.id.buy_short_price_txt);
        buyShortPrice = (TextView) rootView.findViewById(R.id.buy_short_price);

        positiveButton = (Button) rootView.findViewById(R.id.btn_positive);
        negativeButton = (Button) rootView.findViewById(R.id.btn_negative);
        lessTips = (TextView) rootView.findViewById(R.id.tv_less_tips);
        moreTips = (TextView) rootView.findViewById(R.id.tv_more_tips);
        conditionGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup_condition);

        lessRadio = (RadioButton) rootView.findViewById(R.id.radio_btn_less);
        moreRadio = (RadioButton) rootView.findViewById(R.id.radio_btn_more);

        msgText = (TextView) rootView.findViewById(R.id.tv_msg);

        // Only the field beside the checked radio is editable, and that field's label turns white
        // while the other label is grayed.
        conditionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_btn_less:
                        PayConfigDialog.this.lessEdit.setEnabled(true);
                        PayConfigDialog.this.moreEdit.setEnabled(false);
                        lessTips.setTextColor(context.getResources().getColor(R.color.pure_white));
                        moreTips.setTextColor(context.getResources().getColor(R.color.gray4));
                        break;
                    case R.id.radio_btn_more:
                        PayConfigDialog.this.lessEdit.setEnabled(false);
                        PayConfigDialog.this.moreEdit.setEnabled(true);
                        lessTips.setTextColor(context.getResources().getColor(R.color.gray4));
                        moreTips.setTextColor(context.getResources().getColor(R.color.pure_white));
                        break;
                }
            }
        });

        // The listener is installed before this initial check, so a change to the lower radio runs
        // the enable and disable logic above.
        lessRadio.setChecked(true);
        moreRadio.setChecked(false);

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        // Parses the text of the field whose radio is checked and sends it with that field's label
        // as the order description. The dialog closes even when no listener is set.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    double price;
                    String order;
                    if (lessRadio.isChecked()) {
                        price = Double.valueOf(lessEdit.getText());
                        order = lessTips.getText().toString();
                    } else {
                        price = Double.valueOf(moreEdit.getText());
                        order = moreTips.getText().toString();
                    }
                    listener.onClick(order, price);
                }
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        // Switching to long resets both fields to basePrice, applies the long ranges, swaps the
        // panel backgrounds and styling, and records MODE_LONG in the shared session so other code
        // can read the chosen side.
        longLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateLessRange(basePrice);
                PayConfigDialog.this.lessEdit.setCurrentValue(basePrice);
                PayConfigDialog.this.moreEdit.setCurrentValue(basePrice);
                longLayout.setBackgroundResource(R.drawable.button_buy_long_order_configure);
                shortLayout.setBackgroundResource(R.drawable.bt_pay_config_price_uncheck_right);
                PayConfigDialog.this.applyMode(PayConfigDialog.MODE_LONG);
                UserSession.getInstance().setAccountType(MODE_LONG);
                msgText.setTextColor(PayConfigDialog.this.context.getResources().getColor(R.color.red_main));
            }
        });
        // Mirror of the long panel: short ranges from updateMoreRange, short styling, green
        // message text, and MODE_SHORT stored in the session.
        shortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateMoreRange(basePrice);
                PayConfigDialog.this.lessEdit.setCurrentValue(basePrice);
                PayConfigDialog.this.moreEdit.setCurrentValue(basePrice);
                longLayout.setBackgroundResource(R.drawable.bt_pay_config_price_uncheck_left);
                shortLayout.setBackgroundResource(R.drawable.button_buy_short_order_configure);
                PayConfigDialog.this.applyMode(PayConfigDialog.MODE_SHORT);
                UserSession.getInstance().setAccountType(MODE_SHORT);
                msgText.setTextColor(PayConfigDialog.this.context.getResources().getColor(R.color.green_main));
            }
        });

        // Defaults at bind time are the long side, with ranges computed from the current
        // basePrice, which is still 0 during construction.
        updateLessRange(basePrice);
        longLayout.setBackgroundResource(R.drawable.button_buy_long_order_configure);
        shortLayout.setBackgroundResource(R.drawable.bt_pay_config_price_uncheck_right);
        applyMode(MODE_LONG);
        msgText.setTextColor(PayConfigDialog.this.context.getResources().getColor(R.color.red_main));
        UserSession.getInstance().setAccountType(MODE_LONG);
    }


    @Override
    public void show() {
        super.show();
    }

    /**
     * Forces the stored width on each focus change, once the window exists. Every other attribute
     * is copied unchanged from the current window attributes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(this.getWindow().getAttributes());
        lp.width = dialogWidth;
        this.getWindow().setAttributes(lp);
    }

    /**
     * Receives the active field's label text and its parsed price.
     */
    public interface ConfirmListener {
        void onClick(String order, double price);
    }

    /**
     * Restyles the dialog for a side, red for long and green for short, covering field signs,
     * buttons and radio icons, and sets the two field labels. Each radio gets its own drawable
     * instance, and bounds are set explicitly because setCompoundDrawables uses the drawable's
     * existing bounds. In short mode the label directions flip, which matches the bounds set by
     * updateMoreRange.
     */
    public void applyMode(int mode) {
        switch (mode) {
            case PayConfigDialog.MODE_LONG: ///用户选择买涨
                lessEdit.setSignColor(context.getResources().getColor(redColor));
                moreEdit.setSignColor(context.getResources().getColor(redColor));
                positiveButton.setBackgroundResource(R.drawable.shape_corner_red);
                negativeButton.setBackgroundResource(R.drawable.bt_pay_config_short_cancel);
                negativeButton.setTextColor(context.getResources().getColor(R.color.red_main));

                Drawable lDrawable = context.getResources().getDrawable(R.drawable.selector_radio_red);
                Drawable mDrawable = context.getResources().getDrawable(R.drawable.selector_radio_red);
                lDrawable.setBounds(0, 0, lDrawable.getMinimumWidth(), lDrawable.getMinimumHeight());
                mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());

                lessRadio.setCompoundDrawables(lDrawable, null, null, null);
                moreRadio.setCompoundDrawables(mDrawable, null, null, null);
                lessTips.setText("看多价 ≤");
                moreTips.setText("看多价 ≥");
                break;

            case PayConfigDialog.MODE_SHORT: ///用户选择买跌
                lessEdit.setSignColor(context.getResources().getColor(greenColor));
                moreEdit.setSignColor(context.getResources().getColor(greenColor));
                positiveButton.setBackgroundResource(R.drawable.shape_corner_green);
                negativeButton.setBackgroundResource(R.drawable.bt_pay_config_long_cancel);
                negativeButton.setTextColor(context.getResources().getColor(R.color.green_main));

                Drawable lDrawable1 = context.getResources().getDrawable(R.drawable.selector_radio_green);
                lDrawable1.setBounds(0, 0, lDrawable1.getMinimumWidth(), lDrawable1.getMinimumHeight());
                Drawable mDrawable1 = context.getResources().getDrawable(R.drawable.selector_radio_green);
                mDrawable1.setBounds(0, 0, mDrawable1.getMinimumWidth(), mDrawable1.getMinimumHeight());

                lessRadio.setCompoundDrawables(lDrawable1, null, null, null);
                moreRadio.setCompoundDrawables(mDrawable1, null, null, null);

                lessTips.setText("看空价 ≥");
                moreTips.setText("看空价 ≤");
                break;
            default:
                break;
        }
    }

}
