/*
 * Formats chart Y-axis values to the number of decimals given at construction, rounding half-even.
 */
package unnamed;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Y-axis labels with a fixed number of decimals, set when the formatter is made.
 */
public class DecimalValueFormatter implements YAxisValueFormatter {

    private final DecimalFormat format;

    /**
     * Builds the pattern from the count: 0 gives "##0", 2 gives "##0.00", so the decimals are
     * always shown.
     */
    public DecimalValueFormatter(int decimals) {
        StringBuilder pattern = new StringBuilder("##0");
        for (int i = 0; i < decimals; i++) {
            pattern.append(i == 0 ? ".0" : "0");
        }
        format = new DecimalFormat(pattern.toString());
        // Half-even rounding sends ties to the even digit: with 2 decimals, 1.125 shows as "1.12"
        // and 1.135 as "1.14".
        format.setRoundingMode(RoundingMode.HALF_EVEN);
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        return format.format(value);
    }
}
