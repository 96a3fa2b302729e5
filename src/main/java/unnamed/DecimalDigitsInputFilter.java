/*
 * Limits how many characters can follow the first '.' or ',' in a field and blocks a second
 * separator once one exists; returning null keeps the typed text, and returning "" drops it.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

public class DecimalDigitsInputFilter implements InputFilter {
    private final int maxDecimalDigits;

    public DecimalDigitsInputFilter(int maxDecimalDigits) {
        this.maxDecimalDigits = maxDecimalDigits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int dotPosition = -1;
        int len = dest.length();
        for (int i = 0; i < len; i++) {
            char c = dest.charAt(i);
            if (c == '.' || c == ',') {
                dotPosition = i;
                break;
            }
        }
        if (dotPosition >= 0) {

            // protects against many dots
            if (source.equals(".") || source.equals(","))
            {
                return "";
            }

            // if the text is entered before the dot
            if (dend <= dotPosition) {
                return null;
            }
            // Measures the text before the edit. With a limit of 2, "12.3" gives 4 - 2 = 2 and
            // input is allowed, while "12.34" gives 5 - 2 = 3 and further input after the
            // separator is rejected.
            if (len - dotPosition > maxDecimalDigits) {
                return "";
            }
        }

        return null;
    }

}
