/*
 * Performs exact decimal arithmetic on any Number by converting each operand to BigDecimal through
 * its string form. Going through String.valueOf keeps 0.1 as 0.1 rather than its binary double
 * expansion, so add(0.1, 0.2) gives exactly 0.3.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * BigDecimal 运算工具类
 */
public class DecimalMath {
    /**
     * 转成BigDecima类型进行两数相除
     */
    public static BigDecimal divide(Number dividend, Number divisor, int scale, RoundingMode roundingMode) {
        BigDecimal bigDividend = new BigDecimal(String.valueOf(dividend));
        BigDecimal bigDivisor = new BigDecimal(String.valueOf(divisor));
        // Throws ArithmeticException for a zero divisor; scale sets how many digits are kept after
        // the point.
        return bigDividend.divide(bigDivisor, scale, roundingMode);
    }

    /**
     * 判断是否为非负数，包括0。
     */
    public static boolean isNonNegative(BigDecimal decimal) {
        // compareTo ignores scale, so 0.00 counts as non-negative just like 0.
        return decimal.compareTo(BigDecimal.ZERO) >= 0;
    }

    /**
     * 转成BigDecima类型进行两数相乘
     */
    public static BigDecimal multiply(Number multiplicand, Number multiplier) {
        BigDecimal bigMultiplicand = new BigDecimal(String.valueOf(multiplicand));
        BigDecimal bigMultiplier = new BigDecimal(String.valueOf(multiplier));
        // The product's scale is the sum of the input scales, for example 1.5 × 2.25 = 3.375.
        return bigMultiplicand.multiply(bigMultiplier);
    }

    /**
     * 转成BigDecima类型进行两数相加
     */
    public static BigDecimal add(Number augend, Number addend) {
        BigDecimal bigAugend = new BigDecimal(String.valueOf(augend));
        BigDecimal bigAddend = new BigDecimal(String.valueOf(addend));
        return bigAugend.add(bigAddend);
    }

    /**
     * 转成BigDecima类型进行两数相减
     */
    public static BigDecimal subtract(Number minuend, Number subtrahend) {
        BigDecimal bigMinuend = new BigDecimal(String.valueOf(minuend));
        BigDecimal bigSubtrahend = new BigDecimal(String.valueOf(subtrahend));
        return bigMinuend.subtract(bigSubtrahend);
    }

    /**
     * 两数相除，保留两位小数，HALF_EVEN 舍入
     */
    public static BigDecimal divideHalfEven(Number dividend, Number divisor) {
        BigDecimal bigDividend = new BigDecimal(String.valueOf(dividend));
        BigDecimal bigDivisor = new BigDecimal(String.valueOf(divisor));
        // Ties round to the even neighbour: 1 / 8 = 0.125 becomes 0.12, while 1 / 3 becomes 0.33.
        return bigDividend.divide(bigDivisor, 2, RoundingMode.HALF_EVEN);
    }
}
