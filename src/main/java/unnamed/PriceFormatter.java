/*
 * Formats numbers for display: BigDecimal rounding to fixed scales, locale-grouped DecimalFormat
 * output, compact 万 and 亿 forms above set thresholds, and spans that resize or colour a trailing
 * unit or the decimals. Double and Float inputs become BigDecimal through new BigDecimal(value),
 * which keeps the exact binary value. The Number and String forms go through decimal text instead,
 * so a value like 2.675 rounds differently between the two families. The threshold methods pick a
 * branch and then delegate to formatWithUnit or the grouped formatters.
 */
package unnamed;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.talrivex.magnifier.model.newmodel.Product;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class PriceFormatter {

	public static final String YUAN_UNIT = "元";

	
	public static final String TEN_THOUSAND_UNIT = "万";
	
	public static final String HUNDRED_MILLION_UNIT = "亿";
	
	public static final String POINTS_UNIT = "积分";
	
	public static final String DOLLAR_UNIT = "美元";
	
	public static final String HKD_UNIT = "港币";
	
	public static final String RMB_SYMBOL = "￥";

	public static final String DOLLAR_SYMBOL = "$";
	
	public static final String HKD_SYMBOL = "HK$";
	
	public static final String CNY_CODE = "CNY";
	
	public static final String USD_CODE = "USD";
	
	
	public static SpannableString unitSpan(String val, float unitSize, String unit){
		return unitSpanColored(val, unitSize, unit, 0);
	}

	/**
	 * Appends unit to val and spans only the appended part; for example, "12" with unit 元 is
	 * spanned from index 2 to 3. An empty or null val gives null, and clr 0 means no colour span.
	 */
	public static SpannableString unitSpanColored(String val, float unitSize, String unit, int clr){
		if (!TextUtils.isEmpty(val)) {
			int len = val.length();
			val = val + unit;
			int lenAfter = val.length();
			SpannableString sSpan = new SpannableString(val);
			sSpan.setSpan(new RelativeSizeSpan(unitSize), len, lenAfter, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (clr != 0) {
				sSpan.setSpan(new ForegroundColorSpan(clr), len, lenAfter, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return sSpan;
		}else{
			return null;
		}
	}
	
	/**
	 * Splits after the first dot and scales everything behind it: "12.345" keeps "12." at full
	 * size and shrinks "345". Without a dot, unitSpan gets an empty unit.
	 */
	public static SpannableString decimalSpan(String val, float decRatio){
		if (!TextUtils.isEmpty(val)) {
			int pos = val.indexOf(".");
			if(pos != -1){
				String head = val.substring(0, pos + 1);
				String tail = val.substring(pos + 1, val.length());
				return unitSpan(head, decRatio, tail);
			}else{
				return unitSpan(val, decRatio, "");
			}
		}else{
			return null;
		}
	}
	
	/**
	 * Rounds half-even to two decimals from the exact binary value. For example, 1.005 is stored
	 * slightly below 1.005, so it becomes 1.00, and the float result is only the nearest float to
	 * that.
	 */
	public static float roundToFloat(double d){
		BigDecimal big = new BigDecimal(d);  
		big = big.setScale(2,BigDecimal.ROUND_HALF_EVEN);
		
		return big.floatValue();
	}
	
	public static String formatRatioPercent(final Double s) {
		// Multiplies by 100 through DecimalMath and then formats with two decimals, so a ratio of
		// 0.1234 gives 12.34%.
		BigDecimal percent = DecimalMath.multiply(s, Double.valueOf(100.0));
		return formatTwoDecimals(Double.valueOf(percent.doubleValue())) + "%";
	}
	
	public static String formatRatioPercent(final Float s) {
		BigDecimal percent = DecimalMath.multiply(s, Float.valueOf(100f));
		return formatTwoDecimals(Double.valueOf(percent.doubleValue())) + "%";
	}
	
	/**
	 * Only appends the sign, taking the value as already scaled to percent.
	 */
	public static String formatPercent(final Double s){
		return formatTwoDecimals(s) + "%";
	}
	
	public static String formatPercent(final Float s){
		return formatTwoDecimals(s) + "%";
	}
	
	public static String formatTwoDecimals(final String s) {
		// Parses the text, so "2.675" rounds half-even to 2.68 because the digit before the 5 is
		// 7, which is odd.
		BigDecimal decimal = new BigDecimal(s);
		decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_EVEN);
		return decimal.toString();
	}
	
	public static String formatTwoDecimals(final Double s) {
		// new BigDecimal(double) keeps the exact binary value, so 2.675, stored slightly lower,
		// rounds to 2.67; a null argument fails on unboxing.
		BigDecimal decimal = new BigDecimal(s);
		decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_EVEN);
		return decimal.toString();
	}
	
	public static String formatTwoDecimals(final Float s) {
		BigDecimal decimal = new BigDecimal(s);
		decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_EVEN);
		return decimal.toString();
	}
	
	public static String formatTwoDecimals(final Long s) {
		BigDecimal decimal = new BigDecimal(s);
		decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_EVEN);
		return decimal.toString();
	}
	
	public static String formatNoDecimals(final Double s){
		BigDecimal decimal = new BigDecimal(s);
		decimal = decimal.setScale(0, BigDecimal.ROUND_HALF_EVEN);
		return decimal.toString();
	}

	public static String formatOneDecimal(final Double s){
		BigDecimal decimal = new BigDecimal(s);
		decimal = decimal.setScale(1, BigDecimal.ROUND_HALF_EVEN);
		return decimal.toString();
	}

	/**
	 * Only values strictly above 10000 in absolute value switch to 万. For example, 10000 stays
	 * grouped as "10,000.00", while 12345 is divided by 10000 and shown with two decimals and the
	 * 万 suffix.
	 */
	public static String formatWanOrPlain(BigDecimal price) {
		if (price.abs().doubleValue() > 10000){
			return formatWithUnit(price, TEN_THOUSAND_UNIT);
		}
		return formatGroupedTwoDecimals(price);
	}

	public static String formatWanOrPlainLarge(BigDecimal price) {
		if (price.abs().doubleValue() > 100000){
			return formatWithUnit(price, TEN_THOUSAND_UNIT);
		}
		return formatGroupedTwoDecimals(price);
	}
	
	/**
	 * Thresholds differ by method: 100000 here and in formatWanOrPlainLarge, 1000000 in
	 * formatWanOrPlainHuge; this method drops the decimals on both branches.
	 */
	public static String formatWanOrNoDecimals(BigDecimal price) {
		if (price.abs().doubleValue() > 100000){
			return formatWithUnitNoDecimals(price, TEN_THOUSAND_UNIT);
		}
		return formatGroupedInteger(price);
	}
	
	public static String formatWanOrPlainHuge(BigDecimal price) {
		if (price.abs().doubleValue() > 1000000){
			return formatWithUnit(price, TEN_THOUSAND_UNIT);
		}
		return formatGroupedTwoDecimals(price);
	}
	
	public static String formatWanOrPlainHuge(Double price) {
		BigDecimal val = new BigDecimal(price);
		return formatWanOrPlainHuge(val);
	}
	
	public static String formatWanOrPlainHuge(Float price) {
		BigDecimal val = new BigDecimal(price);
		return formatWanOrPlainHuge(val);
	}

	/**
	 * Switches to 亿 only above 100000000; otherwise the Long goes to the grouped two-decimal form,
	 * so 1234 gives "1,234.00".
	 */
	public static String formatYiOrPlain(Long price) {
		BigDecimal val = new BigDecimal(price);
		if (val.abs().doubleValue() > 100000000){
			return formatWithUnit(val, HUNDRED_MILLION_UNIT);
		}
		return formatGroupedTwoDecimals(price);
	}

	public static String formatWanOrPlain(String price) {
		BigDecimal val = new BigDecimal(price);
		// new BigDecimal(String) rejects text with grouping separators such as "1,234".
		return formatWanOrPlain(val);
	}

	public static String formatWanOrPlain(Double price) {
		BigDecimal val = new BigDecimal(price);
		return formatWanOrPlain(val);
	}
	
	public static String formatWanOrPlainLarge(String price) {
		BigDecimal val = new BigDecimal(price);
		return formatWanOrPlainLarge(val);
	}

	public static String formatWanOrPlainLarge(Double price) {
		BigDecimal val = new BigDecimal(price);
		return formatWanOrPlainLarge(val);
	}
	
	public static String formatWanOrPlainHuge(String price) {
		BigDecimal val = new BigDecimal(price);
		return formatWanOrPlainHuge(val);
	}
 
	
	
	public static String formatGroupedTwoDecimals(Float price) {
		BigDecimal val = new BigDecimal(price);
		return formatGroupedTwoDecimals(val);
	}

	public static String formatGroupedTwoDecimals(Double price) {
		BigDecimal val = new BigDecimal(price);
		return formatGroupedTwoDecimals(val);
	}

	public static String formatGroupedTwoDecimals(Integer price) {
		BigDecimal val = new BigDecimal(price);
		return formatGroupedTwoDecimals(val);
	}

	public static String formatGroupedTwoDecimals(Long price) {
		BigDecimal val = new BigDecimal(price);
		return formatGroupedTwoDecimals(val);
	}
	
	public static String formatGroupedInteger(Double price) {
		BigDecimal val = new BigDecimal(price);
		return formatGroupedInteger(val);
	}
	
	public static String formatGroupedInteger(Float price) {
		BigDecimal val = new BigDecimal(price);
		return formatGroupedInteger(val);
	}
	
	public static String formatGroupedInteger(String price) {
		BigDecimal val = new BigDecimal(price);
		return formatGroupedInteger(val);
	}
	
	public static String formatGroupedInteger(BigDecimal price) {
		DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
		formatter.applyPattern("#,##0");
		formatter.setRoundingMode(RoundingMode.HALF_EVEN);        
		return formatter.format(price.doubleValue());
	}
	
	/**
	 * NumberFormat.getInstance() follows the default locale, so separators may differ; 1234.5
	 * gives "1,234.50" under an English locale. The value passes through doubleValue first, so
	 * precision beyond a double is lost.
	 */
	public static String formatGroupedTwoDecimals(BigDecimal price) {
		DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
		formatter.applyPattern("#,##0.00");
		formatter.setRoundingMode(RoundingMode.HALF_EVEN);        
		return formatter.format(price.doubleValue());
	}
	
	/**
	 * Builds the pattern from decimalPlaces: 3 gives "#,##0.000", and 0 or a negative count gives
	 * "#,##0" with no fraction.
	 */
	public static String formatFixedDecimals(Double price, int decimalPlaces) {
		DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
		String pattern = "#,##0";
		for (int i=1; i<=decimalPlaces ; i++) {
			if (i==1) {
				pattern += ".0";
			} else {
				pattern += "0";
			}
		}
		formatter.applyPattern(pattern);
		formatter.setRoundingMode(RoundingMode.HALF_EVEN);        
		return formatter.format(price.doubleValue());
	}
	
	public static String formatFixedDecimals(Float price, int decimalPlaces) {
		DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
		String pattern = "#,##0";
		for (int i=1; i<=decimalPlaces ; i++) {
			if (i==1) {
				pattern += ".0";
			} else {
				pattern += "0";
			}
		}
		formatter.applyPattern(pattern);
		formatter.setRoundingMode(RoundingMode.HALF_EVEN);        
		return formatter.format(price.doubleValue());
	}
	
	/**
	 * unit is compared by reference, so only these constants select a divisor; any other string
	 * returns price.toString() unscaled.
	 */
	private static String formatWithUnit(BigDecimal price, String unit) {
		if (unit == TEN_THOUSAND_UNIT) { 
			return formatGroupedTwoDecimals(DecimalMath.divideHalfEven(Double.valueOf(price.doubleValue()), Double.valueOf(10000.0))) + unit;
		} else if (unit == HUNDRED_MILLION_UNIT){ 
			return formatGroupedTwoDecimals(DecimalMath.divideHalfEven(Double.valueOf(price.doubleValue()), Double.valueOf(100000000.0))) + unit;
		} else {
			return price.toString();
		}
	}
	
	private static String formatWithUnitNoDecimals(BigDecimal price, String unit) {
		if (unit == TEN_THOUSAND_UNIT) { 
			return formatGroupedInteger(DecimalMath.divideHalfEven(Double.valueOf(price.doubleValue()), Double.valueOf(10000.0))) + unit;
		} else if (unit == HUNDRED_MILLION_UNIT){ 
			return formatGroupedInteger(DecimalMath.divideHalfEven(Double.valueOf(price.doubleValue()), Double.valueOf(100000000.0))) + unit;
		} else {
			return price.toString();
		}
	}

	public static String formatByPriceScale(Double d, Product product){
		return formatPatternDecimals(d, product.getPriceScale());
	}

	public static String formatByPriceScale(Float f, Product product){
		return formatPatternDecimals(Double.valueOf(f.doubleValue()), product.getPriceScale());
	}

	/**
	 * Builds the pattern the same way as formatFixedDecimals but from "##0", so there is no
	 * grouping; 1234.5 with 2 places gives "1234.50".
	 */
	public static String formatPatternDecimals(Double d, int pattern) {
		DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
		String format = "##0";
		for (int i=1; i<=pattern ; i++) {
			if (i==1) {
				format += ".0";
			} else {
				format += "0";
			}
		}
		formatter.applyPattern(format);
		formatter.setRoundingMode(RoundingMode.HALF_EVEN);        
		return formatter.format(d);
	}

	public static String formatPatternDecimals(Number d, int pattern) {
		DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
		String format = "##0";
		for (int i=1; i<=pattern ; i++) {
			if (i==1) {
				format += ".0";
			} else {
				format += "0";
			}
		}
		formatter.applyPattern(format);
		formatter.setRoundingMode(RoundingMode.HALF_EVEN);        
		return formatter.format(d);
	}
	
	
	
	/**
	 * String.valueOf gives decimal text rather than the exact binary value, and ROUND_DOWN cuts
	 * toward zero, so -1.239 at scale 2 gives "-1.23". A null d becomes "null" and throws
	 * NumberFormatException.
	 */
	public static String truncateDecimals(Number d, int scale) {
		BigDecimal b = new BigDecimal(String.valueOf(d));
		return b.setScale(scale, BigDecimal.ROUND_DOWN).toString();
	}
	
	/**
	 * Rounds half-even at four places, starting from the Float's printed text rather than its
	 * exact binary value.
	 */
	public static String formatFourDecimals(Float f){
		BigDecimal b = new BigDecimal(f.toString());  
		return b.setScale(4, BigDecimal.ROUND_HALF_EVEN).toString();  
	}
	
	public static String truncateFourDecimals(Double d){
		BigDecimal b = new BigDecimal(d.toString());  
		return b.setScale(4, BigDecimal.ROUND_DOWN).toString();  
	}
	
	/**
	 * Rounds half-up on the decimal text, so 2.675 gives "2.68" where formatTwoDecimals(Double)
	 * gives "2.67".
	 */
	public static String formatTwoDecimalsHalfUp(Number d){
		BigDecimal b = new BigDecimal(String.valueOf(d));  
		return b.setScale(2, BigDecimal.ROUND_HALF_UP).toString();  
	}
	
	/**
	 * Returns the rounded BigDecimal itself, at scale 2, for further arithmetic.
	 */
	public static BigDecimal roundTwoDecimalsValue(Number d){
		BigDecimal b = new BigDecimal(String.valueOf(d));  
		return b.setScale(2, BigDecimal.ROUND_HALF_UP);
	}
	
	public static String formatTwoDecimalsHalfUp(String value){
		BigDecimal b = new BigDecimal(value);  
		return b.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
	}
	
	
	public static String truncateTwoDecimals(Number f){
		BigDecimal b = new BigDecimal(String.valueOf(f));  
		return b.setScale(2, BigDecimal.ROUND_DOWN).toString();  
	}
	
	public static BigDecimal truncateTwoDecimalsValue(Number f){
		BigDecimal b = new BigDecimal(String.valueOf(f));
		return b.setScale(2, BigDecimal.ROUND_DOWN);
	}
	

	public static String truncateTwoDecimals(String f){
		BigDecimal b = new BigDecimal(f);  
		return b.setScale(2, BigDecimal.ROUND_DOWN).toString();  
	}
	/**
	 * Truncates to two places before formatting, so the formatter's own rounding never applies;
	 * 1234.567 gives "1,234.56".
	 */
	public static String formatGroupedTruncated(Number profit) {
		BigDecimal p = new BigDecimal(String.valueOf(profit));
		p = p.setScale(2, BigDecimal.ROUND_DOWN);
		return formatGroupedTwoDecimals(p);
	}
}
