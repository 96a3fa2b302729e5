/*
 * Formats a ratio as a locale percentage with fixed decimals and a plus sign for positives; for
 * example, 0.0123 with two digits gives +1.23%.
 */
package unnamed;

import java.text.NumberFormat;

public class PercentFormatter {

	private NumberFormat formatter;

	public PercentFormatter(int fractionDigits) {
		formatter = NumberFormat.getPercentInstance();
		formatter.setMaximumFractionDigits(fractionDigits);
		formatter.setMinimumFractionDigits(fractionDigits);
	}

	public String formatSigned(double value) {
		return (value > 0 ? "+" : "") + formatter.format(value);
	}
}
