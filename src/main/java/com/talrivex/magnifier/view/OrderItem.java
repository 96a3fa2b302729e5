/*
 * Expandable row for entering an order amount, with a name, an amount field, a range label, a
 * status label and a grid of preset amounts. Focusing the field expands the row, showing the range
 * and presets; losing focus collapses it, and setText clamps the typed amount to
 * minValue..maxValue, rounds currency amounts to jumpPrice, and writes it back formatted.
 * setGvFinancing supplies the presets and takes the bounds from them, and setAcount chooses the
 * label and whether amounts are currency or share counts. A listener is told about each expand and
 * collapse.
 */
package com.talrivex.magnifier.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;

import java.util.Arrays;

import unnamed.InputViewUtil;
import unnamed.LogUtil;
import unnamed.PriceFormatter;
import unnamed.StringGridAdapter;
import unnamed.TextHelper;

public class OrderItem extends LinearLayout {
	
	/**
	 * With TYPE_CURRENCY, setText writes amounts with two decimals after the label; with
	 * TYPE_SHARE, setText writes grouped integers with no label.
	 */
	public static final int TYPE_CURRENCY = 0;//货币
	public static final int TYPE_SHARE = 1;//股票数量
	
  private TextView nameView;
  private TextView statusView;
  private TextView rangeView;
  private EditText amountEdit;
  private TextView marginView;
  private GridView financingGrid;
  private LinearLayout itemLayout;
  private ImageView arrowView;
  private OnOrderItemChangedListener listener;
  StringGridAdapter financingAdapter;
  
  /**
   * 0 means collapsed and 1 expanded; the focus listener checks it so focus changes do not expand
   * or collapse twice.
   */
  int state = 0;
  double maxValue;
  double minValue;
  /**
   * -1 means no fixed maximum; any other value replaces maxValue at the start of every setText.
   */
  double fixedMax = -1.0;
  boolean valueRead = false;
  String accountLabel = "";
  /**
   * Set by setStatus; clearStatus leaves it as it is, so collapse keeps showing the status label
   * afterwards.
   */
  boolean statusShown = false;
  double jumpPrice;
  int accountType;
  private InputMethodManager inputMethodManager;
  /**
   * Grid position of the checked preset, or -1 when none is checked.
   */
  private int selectedIndex = -1;

  private CharSequence nameText;
  private CharSequence statusText;
  private CharSequence hintText;
  private ColorStateList textColors;

  /**
   * Without attributes, the name, status, hint and colours stay null.
   */
  public OrderItem(Context context) {
    super(context);
    this.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    inflateLayout(context);
    // XML inflation calls onFinishInflate after construction, but a view built in code gets no
    // such call, so this constructor makes it itself.
    onFinishInflate();
  }

  public OrderItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    
    TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.OrderItem);
    // Indices are positions in the R.styleable.OrderItem array: 2 is the name, 4 the status, 1 the
    // hint and 0 the amount text colours.
    nameText = typeArray.getText(2);
    statusText = typeArray.getText(4);
    hintText = typeArray.getText(1);
    textColors = typeArray.getColorStateList(0);
    typeArray.recycle();
    
    // onFinishInflate is left to the inflater that is creating this view from XML.
    inflateLayout(context);
  }

  public OrderItem(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.OrderItem, defStyle, 0);
    nameText = typeArray.getText(2);
    statusText = typeArray.getText(4);
    hintText = typeArray.getText(1);
    textColors = typeArray.getColorStateList(0);
    typeArray.recycle();
    inflateLayout(context);
    
  }

  public void setOnOrderItemChangedListener(OnOrderItemChangedListener listener) {
    this.listener = listener;
  }

  private void inflateLayout(Context context) {
    LayoutInflater.from(context).inflate(R.layout.layout_order_item, this, true);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    
    nameView = (TextView)findViewById(R.id.tv_item_name);
    amountEdit = (EditText)findViewById(R.id.tv_buy_amount);
    statusView = (TextView)findViewById(R.id.tv_status);
    rangeView = (TextView)findViewById(R.id.tv_range);
    marginView = (TextView)findViewById(R.id.tv_margin);
    financingGrid = (GridView)findViewById(R.id.gv_financing);
    itemLayout = (LinearLayout)findViewById(R.id.item_order);
    arrowView = (ImageView)findViewById(R.id.iv_arrow);

    nameView.setText(nameText);
    amountEdit.setHint(hintText);
    statusView.setText(statusText);
    if (textColors != null) {
      amountEdit.setTextColor(textColors);
    }
    amountEdit.setFocusable(true);
    // A tap puts the cursor at the end of the amount.
    amountEdit.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        amountEdit.setSelection(amountEdit.getText().toString().length());
      }
    });
    amountEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // When focus is lost while expanded, collapse already runs setText once, so the amount is
        // formatted twice.
        if (hasFocus && state == 0) {
          expand();
        } else if (!hasFocus && state == 1) {
          collapse();
          setText();
        }
      }
    });
    
  }

  /** 将输入值限制在可委托范围内并重新格式化 */
  public void setText() {
    LogUtil.error("quickBuyData_count=orderItemSetText");

    // A fixed maximum overrides whatever setGvFinancing derived from the presets.
    if (fixedMax != -1.0) {
      maxValue = fixedMax;
    }

    LogUtil.error("quickBuyData_count=orderItemSetText================" + amountEdit.getText().toString());

    double accountVlue=0;
    // A field that is empty after stripping counts as 0, which the next check raises to minValue
    // when minValue is above 0.
    if (TextUtils.isEmpty(TextHelper.stripNonNumeric(amountEdit.getText().toString()))) {
      LogUtil.error("afterTextChangedaccountVlue   is   Empty");
      accountVlue=0;
    } else {
      accountVlue = Double.parseDouble(TextHelper.stripNonNumeric(amountEdit.getText().toString()));
      LogUtil.error("afterTextChanged_accountVlue============" + accountVlue);
    }
    String text = "";
    // Out-of-range amounts are replaced by the bound itself: with bounds 1000 and 5000, 200
    // becomes 1000 and 9000 becomes 5000, and only currency amounts get the label.
    if (accountVlue < minValue) {
    	if (accountType==TYPE_CURRENCY) {
    		text = accountLabel + PriceFormatter.formatTwoDecimals(minValue);
		}else {
    		text = text + PriceFormatter.formatGroupedInteger(minValue);
		}
    } else if (accountVlue > maxValue) {
      LogUtil.error("afterTextChanged" + maxValue);
      if (accountType==TYPE_CURRENCY) {
    	  text = accountLabel + PriceFormatter.formatTwoDecimals(maxValue);
  	} else {
  		text = text + PriceFormatter.formatGroupedInteger(maxValue);
  	}
    } else {
      if (accountType==TYPE_CURRENCY) {//货币
	      // Rounds to the nearest multiple of jumpPrice, with halves rounding up. For example,
	      // with jumpPrice 50, 1220 becomes 1200 and 1230 becomes 1250. Rounding up is capped at
	      // maxValue, and minValue is not checked again.
	      if (jumpPrice > 0) {
	        // The remainder is a double, so fractional amounts round as well: 1225.5 % 50 is 25.5,
	        // not under 25, so the amount becomes 1250.
	        double remainder = accountVlue % jumpPrice;
	        if (remainder < jumpPrice / 2) { // 小于最小值一半就舍掉
	          accountVlue = accountVlue - remainder;
	        } else {
	          accountVlue = Math.min(accountVlue - remainder + jumpPrice, maxValue);
	        }
	      }
	      text = accountLabel + (PriceFormatter.formatTwoDecimals(accountVlue));
      }else {//股数
    	  text = text + PriceFormatter.formatGroupedInteger(accountVlue);
    	  
      }
    }

    // Setting the text triggers any TextWatchers added through addTextWatcher.
    amountEdit.setText(text);
    amountEdit.setSelection(amountEdit.getText().toString().length());
  }

  /**
   * values needs at least six entries, because indices 0 and 5 give the bounds; fewer throws
   * ArrayIndexOutOfBoundsException, and an entry with no digits left after stripping makes
   * parseDouble throw.
   */
  public void setGvFinancing(final String[] values, int selectNum) {
    maxValue =  Double.parseDouble(TextHelper.stripNonNumeric(values[5])) ; // 最大可委托额
    minValue =  Double.parseDouble(TextHelper.stripNonNumeric(values[0])) ; // 最小可委托额

    // Swapping lets the presets be listed high to low: values[0] 5000 and values[5] 1000 give min
    // 1000 and max 5000.
    if(maxValue<minValue){
    	maxValue = Double.parseDouble(TextHelper.stripNonNumeric(values[0]) ); // 最大可委托额
        minValue = Double.parseDouble(TextHelper.stripNonNumeric(values[5]) ); // 最小可委托额
    }
    
    if (accountType==TYPE_CURRENCY) {
    	// Currency bounds are printed as raw doubles after the label, such as 1000.0, while share
    	// bounds are printed as integers with the label after them.
    	rangeView.setText("范围(" + accountLabel + (double) minValue + "~" + accountLabel
    	        + (double) maxValue + ")");
    }else {
    	rangeView.setText("范围(" + (int) minValue + accountLabel + "~" + (int) maxValue
    	        + accountLabel + ")");
	}
    
    LogUtil.error("handArray" + Arrays.toString(values));

    // selectNum only tells the first click which cell to uncheck; nothing is checked visually
    // here.
    this.selectedIndex = selectNum;
    financingAdapter = new StringGridAdapter(getContext(), Arrays.asList(values));
    financingGrid.setGravity(Gravity.CENTER);
    financingGrid.setAdapter(financingAdapter);

    financingGrid.setSelector(R.drawable.white_orange_selector);
    financingGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (view instanceof LinearLayout) {
          LinearLayout glinearLayout = (LinearLayout)view;

          if (selectedIndex >= 0) {
            // getChildAt counts visible children, so it matches an adapter position only while the
            // grid shows its first cell.
            LinearLayout clinearLayout = (LinearLayout)adapterView.getChildAt(selectedIndex);
            CheckedTextView itemText = (CheckedTextView)clinearLayout.getChildAt(0);
            itemText.setChecked(false);
          }
          CheckedTextView itemText_ = (CheckedTextView)glinearLayout.getChildAt(0);
          itemText_.setChecked(true);
          financingGrid.setSelection(position);
          selectedIndex = position;
          // The chosen preset is written with two decimals, and the following collapse runs
          // setText again, which clamps and rounds it to jumpPrice.
          amountEdit.setText(
              PriceFormatter.formatTwoDecimalsHalfUp(TextHelper.stripNonNumeric(values[selectedIndex])));
          LogUtil.error("mSetSelection=gvFinancing==" + amountEdit.getText() + "======length=========="
              + amountEdit.getText().toString().length());
          collapse();
          hideKeyboard();

        }
      }
    });
  }

  /**
   * Checks the grid preset equal to the field's value, if there is one, and unchecks the others.
   */
  public void refreshSelection() {
    if (financingAdapter == null) {
      return;
    }
    String value = TextHelper.stripNonNumeric(amountEdit.getText().toString());
    selectedIndex = -1;
    for (int i = 0; i < financingAdapter.getCount(); i++) {
      String item = TextHelper.stripNonNumeric(financingAdapter.getItems().get(i));
      // Compared as doubles, so 1000 and 1000.00 match; an empty value on either side never
      // matches.
      boolean match = !TextUtils.isEmpty(value) && !TextUtils.isEmpty(item)
          && Double.parseDouble(value) == Double.parseDouble(item);
      if (match) {
        // If several presets match, the last one is kept as selectedIndex.
        selectedIndex = i;
      }
      // Only cells that exist as child views can be updated; getChildAt returns null beyond them,
      // and the instanceof check skips null.
      View cell = financingGrid.getChildAt(i);
      if (cell instanceof LinearLayout && ((LinearLayout) cell).getChildAt(0) instanceof CheckedTextView) {
        ((CheckedTextView) ((LinearLayout) cell).getChildAt(0)).setChecked(match);
      }
    }
  }

  /**
   * Empties the field, the presets, the status text and the margin, but leaves the bounds and
   * selectedIndex unchanged.
   */
  public void clearAmount() {
    amountEdit.setText("");
    if (financingAdapter != null) {
      financingAdapter.clearItems();
    }
    
    clearStatus();
    clearMargin();
  }

  public void collapse() {
    // Formats the amount before the listener hears of the collapse, so onCollapse sees the final
    // value.
    setText();
    rangeView.setVisibility(View.INVISIBLE);
    if (statusShown) {
      statusView.setVisibility(View.VISIBLE);
    } else {
      statusView.setVisibility(View.INVISIBLE);
    }

    if (listener != null) {
      listener.onCollapse();
    }
    // state is set to 0 before clearFocus, so the focus-loss callback this causes does not run
    // collapse again.
    state = 0;
    amountEdit.clearFocus();
    arrowView.setImageResource(R.drawable.ic_order_item_down_arrow);
    financingGrid.setVisibility(View.GONE);
  }

  /**
   * Hides the status and shows the range and the preset grid; the listener is told before the
   * field takes focus.
   */
  public void expand() {
    rangeView.setVisibility(View.VISIBLE);
    statusView.setVisibility(View.INVISIBLE);
    if (listener != null) {
      listener.onExpand();
    }
    amountEdit.requestFocus();
    state = 1;

    InputViewUtil.adjustGridView(financingGrid, 3, 1, 0);
    arrowView.setImageResource(R.drawable.ic_order_item_up_arrow);
    financingGrid.setVisibility(View.VISIBLE);

  }

  public boolean isExpanded() {
    return state == 1;
  }

  public void setBuyColor(int color) {
    amountEdit.setTextColor(color);
  }

  public void hideStatus() {
    statusView.setVisibility(View.INVISIBLE);
  }
  public void showStatus() {
    statusView.setVisibility(View.VISIBLE);
  }
  public void hideMargin() {
    marginView.setVisibility(View.INVISIBLE);
  }

  /**
   * Also marks the status to be shown again whenever the row collapses.
   */
  public void setStatus(String status) {
    statusView.setText(status);
    statusShown = true;
  }

  public void clearStatus() {
    statusView.setText("");
  }

  public void clearMargin() {
	  marginView.setVisibility(View.INVISIBLE);
	  marginView.setText("");
  }

  /**
   * Returns the field text as displayed, including any currency label and formatting, not a parsed
   * number.
   */
  public String getValue() {
    String value = amountEdit.getText().toString();
    valueRead = true;
    return value;
  }

  /**
   * Should run before setGvFinancing, because the range label uses the label and type as they are
   * at that call.
   */
  public void setAcount(String label, int type) {
    accountLabel = label;
    accountType = type;
  }

  public void setAcountValue(String value) {
    amountEdit.setText(value);
  }

  /**
   * A jumpPrice of 0 or less turns off rounding in setText.
   */
  public void setJumpPrice(double jumpPrice) {
    this.jumpPrice = jumpPrice;
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // Passes the state to the amount field, which is what actually takes input.
    amountEdit.setEnabled(enabled);
  }

  public void setBgColor(int bgColor) {
    itemLayout.setBackgroundColor(bgColor);
  }
  
  public void showKeyboard(){
	  // Shows the keyboard for the amount field; it stays shown if it is already showing.
	  inputMethodManager.showSoftInput(amountEdit, 0);
  }

  public void hideKeyboard() {
	  // Hides the keyboard for the window that holds the amount field.
	  inputMethodManager.hideSoftInputFromWindow(amountEdit.getWindowToken(), 0);
  }
  
  public boolean getHasFocus(){
	  return amountEdit.hasFocus();
  }

  public void addTextWatcher(TextWatcher watcher){
	  amountEdit.addTextChangedListener(watcher);
  }

  /**
   * onExpand is called from expand and onCollapse from collapse; the focus listener and preset
   * clicks both lead to these calls.
   */
  public interface OnOrderItemChangedListener {
    public void onExpand();

    public void onCollapse();
  }
}
