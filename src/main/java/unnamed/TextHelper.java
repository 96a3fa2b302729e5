/*
 * Builds styled Android text and formatted or masked strings for display, all through static
 * methods with no shared state. The span builders join a leading part and a trailing part, then
 * attach color, relative-size or absolute-size spans on one side of a boundary index: the leading
 * part's length, or the position of a newline, space or colon. Absolute sizes are given in sp and
 * turned into pixels through DisplayUtil.spToPx. The plain-string helpers group digits with
 * spaces, replace ranges with asterisks, filter characters by regex, pull attributes from an
 * HTML-like tag, and format prices, one of them through the exchange rate held by UserSession.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextHelper {

    /**
     * Returns null when highlightContent is null or empty; otherwise only postString is scaled,
     * from the end of highlightContent to the end of the text. Example: ("12", 0.5f, ".50") gives
     * "12.50" with indices 2 to 5 at half size.
     */
    public static SpannableString buildRelativeSizeSpan(String highlightContent, float proportion, String postString) {
        SpannableString spannableString = null;
        if (!TextUtils.isEmpty(highlightContent)) {
            int start = highlightContent.length();
            final String fullContent = highlightContent + postString;
            final int end = fullContent.length();
            spannableString = new SpannableString(fullContent);
            spannableString.setSpan(new RelativeSizeSpan(proportion), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Scales the whole text, indices 0 to text.length().
     */
    public static SpannableString buildRelativeSizeSpanAll(CharSequence text, float proportion) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new RelativeSizeSpan(proportion), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Same null rule and range as buildRelativeSizeSpan, with the suffix also colored; a color of
     * 0 skips the color span while the size span still applies.
     */
    public static SpannableString buildColoredRelativeSpan(String highlightContent, float proportion, int color, String postString) {
        SpannableString spannableString = null;
        if (!TextUtils.isEmpty(highlightContent)) {
            int start = highlightContent.length();
            final String fullContent = highlightContent + postString;
            final int end = fullContent.length();
            spannableString = new SpannableString(fullContent);
            spannableString.setSpan(new RelativeSizeSpan(proportion), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (color != 0)
                spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Colors only postString, from content.length() to the end; empty content gives null, and a
     * color of 0 leaves the text unstyled.
     */
    public static SpannableString buildColoredSuffix(String content, String postString, int color) {
        SpannableString spannableString = null;
        if (!TextUtils.isEmpty(content)) {
            int start = content.length();
            final String fullContent = content + postString;
            final int end = fullContent.length();
            spannableString = new SpannableString(fullContent);
            if (color != 0)
                spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Colors the leading content, indices 0 to content.length(), and leaves postString plain; here
     * end holds 0 and start holds the boundary, so the span runs from end to start.
     */
    public static SpannableString buildColoredPrefix(String content, int color, String postString) {
        SpannableString spannableString = null;
        if (!TextUtils.isEmpty(content)) {
            int start = content.length();
            final String fullContent = content + postString;
            final int end = 0;
            spannableString = new SpannableString(fullContent);
            if (color != 0)
                spannableString.setSpan(new ForegroundColorSpan(color), end, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Returns "" when context is null, so callers never get null; otherwise the resource string is
     * the String.format pattern.
     */
    public static String getFormattedString(Context context, int resId, Object... formatArgs) {
        String text = "";
        if (context != null) text = String.format(context.getResources().getString(resId), formatArgs);
        return text;
    }

    /**
     * The first color and size pair covers 0 up to the first newline; the second pair starts at
     * the newline itself, so the newline character takes the second style. Without a newline the
     * text comes back with no spans. Sizes are sp values converted to pixels and truncated to int.
     */
    public static SpannableStringBuilder buildNewlineSpans(String string, int firstColor, int secondColor, int firstSize, int secondSize) {
        SpannableStringBuilder spans = new SpannableStringBuilder(string);
        final int newlineIndex = string.indexOf("\n");
        if (newlineIndex != -1) {
            spans.setSpan(new ForegroundColorSpan(firstColor), 0, newlineIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spans.setSpan(new AbsoluteSizeSpan((int) DisplayUtil.spToPx(firstSize)), 0, newlineIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spans.setSpan(new ForegroundColorSpan(secondColor), newlineIndex, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spans.setSpan(new AbsoluteSizeSpan((int) DisplayUtil.spToPx(secondSize)), newlineIndex, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spans;
    }

    /**
     * Strikes through everything after the first space, leaving the first word and the space
     * plain: "9.90 5.00" keeps "9.90 " plain and strikes "5.00". Text without a space gets no
     * span.
     */
    public static SpannableStringBuilder strikeFirstWord(String string) {
        SpannableStringBuilder strikeText = new SpannableStringBuilder(string);
        final int wordIndex = string.indexOf(" ");
        if (wordIndex != -1) {
            strikeText.setSpan(new StrikethroughSpan(), wordIndex + 1, strikeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return strikeText;
    }

    /**
     * secondColor is applied before the colon and firstColor from the colon itself to the end;
     * without a colon no span is added.
     */
    public static SpannableStringBuilder buildColonSpans(String string, int firstColor, int secondColor) {
        SpannableStringBuilder spans = new SpannableStringBuilder(string);
        final int colonIndex = string.indexOf(":");
        if (colonIndex != -1) {
            spans.setSpan(new ForegroundColorSpan(secondColor), 0, colonIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spans.setSpan(new ForegroundColorSpan(firstColor), colonIndex, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spans;
    }

    /**
     * The suffix style is fixed at white and 12 sp; only the prefix color and size come from the
     * caller, with the boundary at prefix.length().
     */
    public static SpannableStringBuilder buildTwoToneText(String prefix, String suffix, int prefixSize, int prefixColor) {
        int boundary = prefix.length();
        String build = prefix + suffix;
        SpannableStringBuilder spans = new SpannableStringBuilder(build);
        spans.setSpan(new ForegroundColorSpan(prefixColor), 0, boundary, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spans.setSpan(new AbsoluteSizeSpan((int) DisplayUtil.spToPx(prefixSize)), 0, boundary, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spans.setSpan(new ForegroundColorSpan(Color.WHITE), boundary, build.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spans.setSpan(new AbsoluteSizeSpan((int) DisplayUtil.spToPx(12)), boundary, build.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spans;
    }

    /**
     * Like buildTwoToneText, but the suffix color is a parameter and its size is fixed at 10 sp.
     */
    public static SpannableStringBuilder buildTwoToneTextSized(String prefix, String suffix, int firstSize, int firstColor, int secondColor) {
        int boundary = prefix.length();
        String build = prefix + suffix;
        SpannableStringBuilder spans = new SpannableStringBuilder(build);
        spans.setSpan(new ForegroundColorSpan(firstColor), 0, boundary, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spans.setSpan(new AbsoluteSizeSpan((int) DisplayUtil.spToPx(firstSize)), 0, boundary, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spans.setSpan(new ForegroundColorSpan(secondColor), boundary, build.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spans.setSpan(new AbsoluteSizeSpan((int) DisplayUtil.spToPx(10)), boundary, build.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spans;
    }

    /**
     * Rewrites characters in a copied char array and builds a new string from it; char 12288
     * becomes 32 and skips the range check below.
     */
    public static String toHalfWidth(String input) {
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {//空格
                c[i] = (char) 32;
                continue;
            }
            // Chars 65281 to 65374 are shifted down by 65248, landing on 33 to 126; for example
            // 65297 becomes 49, the digit '1'. All other chars stay unchanged.
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }

        return new String(c);
    }

    /**
     * Groups as 3, 4, then the rest with single spaces: "12345678901" gives "123 4567 8901",
     * "12345" gives "123 45", and three or fewer chars come back unchanged.
     */
    public static String formatPhoneNumber(String phoneNumber) {
        int length = phoneNumber.length();
        final String formattedNumber;
        if (length <= 3)
            formattedNumber = phoneNumber.substring(0);
        else if (length <= 7)
            formattedNumber = phoneNumber.substring(0, 3) + " " + phoneNumber.substring(3);
        else
            formattedNumber = phoneNumber.substring(0, 3) + " " + phoneNumber.substring(3, 7) + " " + phoneNumber.substring(7);
        return formattedNumber;
    }

    /**
     * Replaces every char except the last with '*': "abcd" gives "***d", a single char stays as
     * is, and null or empty input is returned as given.
     */
    public static String maskAllButLastChar(String input) {
        String maskedResult = input;
        if (!TextUtils.isEmpty(input)) {
            StringBuilder buildMask = new StringBuilder();
            char[] chars = input.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (i == chars.length - 1) {
                    buildMask.append(chars[chars.length - 1]);
                } else {
                    buildMask.append("*");
                }
            }
            maskedResult = buildMask.toString();
        }
        return maskedResult;
    }

    /**
     * Masks indices 3 to 6, so "12345678901" gives "123****8901"; inputs of 7 or fewer chars fail
     * the range check in maskRange and come back unmasked.
     */
    public static String maskPhone(String input) {
        return maskRange(input, 3, 7);
    }

    /**
     * Keeps the first and last char and masks the middle: "abc" gives "a*c", while one or two
     * chars come back unchanged because the range is rejected or empty. Input already holding '*'
     * is returned untouched, so masked text is not masked again.
     */
    public static String maskAllButFirstChar(String input) {
        if (TextUtils.isEmpty(input) || input.contains("*")) return input;
        return maskRange(input, 1, input.length() - 1);
    }

    /**
     * Keeps four chars at each end and masks the rest, so an 18-char value shows 4 chars, 10
     * asterisks and 4 chars; 8 or fewer chars are returned unchanged.
     */
    public static String maskIdCardMiddle(String input) {
        if (TextUtils.isEmpty(input) || input.length() <= 8)return input;
        return maskRange(input, 4, input.length() - 4);
    }

    /**
     * Returns the last four chars, e.g. "123456" gives "3456"; null, empty or four-or-fewer-char
     * input is returned as given.
     */
    public static String lastFourChars(String input){
        if(TextUtils.isEmpty(input) || input.length() <=4){
            return input;
        }else{
            return input.substring(input.length()-4);
        }
    }


    /**
     * Replaces indices fromIndex up to, not including, endIndex with one '*' each and keeps the
     * rest. Both indices must lie within 0 to length-1, so endIndex never equals the length and
     * the last char survives; when a check fails the input is returned unchanged. Example:
     * ("abcdef", 1, 4) gives "a***ef".
     */
    public static String maskRange(String input, int fromIndex, int endIndex) {
        String maskedResult = input;
        if (!TextUtils.isEmpty(input) &&
                fromIndex >= 0 && fromIndex < input.length() &&
                endIndex < input.length() && endIndex >= 0) {
            StringBuilder buildMask = new StringBuilder();
            buildMask.append(input.substring(0, fromIndex));
            for (int i = 0; i < endIndex - fromIndex; i++) {
                buildMask.append("*");
            }
            buildMask.append(input.substring(endIndex, input.length()));
            maskedResult = buildMask.toString();
        }
        return maskedResult;
    }

    /**
     * Strips existing separators first, with separator read as a regular expression by replaceAll,
     * then appends separator after every gap chars: ("1234 5678 9", 4, " ") gives "1234 5678 9",
     * and ("12345678", 4, " ") gives "1234 5678 " with a trailing separator.
     */
    public static String insertSeparatorEvery(String input, int gap, String separator) {
        String maskedResult = input;
        if (!TextUtils.isEmpty(input)) {
            StringBuilder buildMask = new StringBuilder();
            String cleanInput = input.replaceAll(separator, "");

            for (int i = 0; i < cleanInput.length(); i++) {
                buildMask.append(cleanInput.charAt(i));
                if ((i + 1) % gap == 0 && !separator.equals(cleanInput.charAt(i))) {
                    buildMask.append(separator);
                }
            }
            maskedResult = buildMask.toString();
        }
        return maskedResult;
    }

    /**
     * Only digits and dots over the whole string match, so "" and "1.2.3" both return true.
     */
    public static boolean isNumeric(String str) {
        return str.matches("[0-9.]*");
    }

    /**
     * Deletes every char other than digits and dots: "abc12.50xyz" gives "12.50".
     */
    public static String stripNonNumeric(String desc) {
        Pattern p = Pattern.compile("[^0-9.]*");
        return p.matcher(desc).replaceAll("");
    }

    /**
     * Returns the first run of one or more non-digits, so "12abc34" gives "abc", and an all-digit
     * or empty string gives "".
     */
    public static String firstNonDigitRun(String data) {
        String regex = "\\D+";
        Matcher m = Pattern.compile(regex).matcher(data);
        return m.find() ? m.group() : "";
    }

    /**
     * Returns null when no src attribute is parsed.
     */
    public static String getImgSrc(String htmlStr) {
        HashMap<String, String> attrMap = parseAttributes("<img", htmlStr);
        return attrMap.get("src");
    }

    /**
     * Replacing the tag name with a quote makes the split yield alternating key and value tokens.
     * Example: <img src="a.png" alt="x"> becomes " src="a.png" alt="x"> and splits into "", "
     * src", "a.png", " alt", "x", ">". Odd indices are keys and even indices values, both trimmed;
     * index 0 and the last token lie outside the loop bounds. A repeated key keeps its last value.
     */
    public static HashMap<String, String> parseAttributes(String tagName, String htmlStyleTagString) {
        htmlStyleTagString = htmlStyleTagString.replace(tagName, "\"");
        HashMap<String, String> attrMap = new HashMap<String, String>();
        String[] attrTokens = htmlStyleTagString.split("\"|=\"");
        String lastTokenVal = "";
        for (int i = 1; i < attrTokens.length - 1; i++) {
            if (i % 2 == 1) lastTokenVal = attrTokens[i];
            else {
                attrMap.put(lastTokenVal.trim(), attrTokens[i].trim());
                lastTokenVal = "";
            }
        }
        return attrMap;
    }

    /**
     * Returns null, not an empty array, when delimiter does not occur; split reads delimiter as a
     * regular expression.
     */
    public static String[] splitIfContains(String content, String delimiter) {
        String[] split = null;
        if (content.contains(delimiter)) {
            split = content.split(delimiter);
        }
        return split;
    }

    /**
     * Cuts the string into pieces of size chars, the last one possibly shorter, each followed by a
     * space: ("abcdefg", 3) gives "abc def g ". size is expected to be positive.
     */
    public static String splitIntoChunks(String str, int size) {

        int leftNum = 0;
        int rightNum = 0;
        int strLength = str.length();

        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < strLength; i += size) {
            leftNum = i;
            if (leftNum + size <= strLength) rightNum = leftNum + size;
            else rightNum = strLength;
            strBuilder.append(str.substring(leftNum, rightNum) + " ");
        }
        return strBuilder.toString();
    }


    /**
     * Groups as 6, 8, then the rest: "1234567812345678" gives "123456 78123456 78"; 7 to 14 chars
     * are split only after the sixth, and six or fewer come back unchanged.
     */
    public static String formatBankCard(String cardNo){
        String formattedCardNo = cardNo;
        int cardLength = cardNo.length();

        if (cardLength > 6) {
            if(cardLength <= 14){
                formattedCardNo = cardNo.substring(0,6)+" "+cardNo.substring(6);
            }else{
                formattedCardNo = cardNo.substring(0,6)+" "+cardNo.substring(6,14)+" "+cardNo.substring(14);
            }
        }
        return formattedCardNo;
    }


    public static boolean isValidIdCard(String s) {
        //判断输入的身份证号码是否合法
        // 其中x(X)代表身份证的可能为一位校验码
        // 一共四种情况,身份证号码为15位或18位,最后一位校验为数字或(小/大写)字母X
        String regex = "(^\\d{15}$)|(^\\d{18}$)|(^\\d{17}x$)|(^\\d{17}X$)";
        // Pattern.matches needs the whole string to match; only length and character shape are
        // checked, not the check digit.
        return Pattern.matches(regex, s);
    }
    
    /**
     * Combines the dollar price with its converted value, price times UserSession's exchange rate,
     * both passed through PriceFormatter.formatTwoDecimals, in the shape "$A( ￥B )".
     */
    public static String formatPriceWithYuan(double price) {
        return "$" + PriceFormatter.formatTwoDecimals(price) + "( ￥" + PriceFormatter.formatTwoDecimals(UserSession.getInstance().getExchangeRate() * price) + " )";
    }

    public static String formatDollarPrice(double price) {
        return "$" + PriceFormatter.formatTwoDecimals(price);
    }

    /**
     * Sets the primary clip with a null label; context must be non-null to reach the clipboard
     * service.
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * Length in which a multi-byte character (e.g. Chinese) counts 2 and any other counts 1.
     */
    public static int getByteLength(String text) {
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            // Each char is encoded on its own with the platform default charset, UTF-8 on Android,
            // so "a中" counts 1 + 2 = 3.
            length += String.valueOf(text.charAt(i)).getBytes().length > 1 ? 2 : 1;
        }
        return length;
    }
}
