/*
 * Limits an input field by a byte count from TextHelper.getByteLength rather than by characters.
 * filter measures the bytes in the text kept on both sides of the replaced range. It then lets the
 * insertion through unchanged, cuts it to the remaining budget, or rejects it.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

public class ByteLengthFilter implements InputFilter{
	private final int maxLength;

	public ByteLengthFilter(final int maxLength){
		this.maxLength = maxLength;
	}

	@Override
	public CharSequence filter(final CharSequence source, final int start,final int end, final Spanned dest, final int dstart,final int dend){
		final CharSequence beforeCursor = dest.subSequence(0, dstart);
		final CharSequence afterCursor = dest.subSequence(dend, dest.length());
		String resultText = null;
		final int charMaxLength = maxLength - (TextHelper.getByteLength(beforeCursor.toString()))- (TextHelper.getByteLength(afterCursor.toString()));
		// Returning null keeps the source as typed, which happens only when its bytes are below
		// the budget. Equal or larger inserts go through truncation.
		if (charMaxLength > 0) {
			final CharSequence keepOriginal = source.subSequence(start, end);
			if (TextHelper.getByteLength(keepOriginal.toString()) >= charMaxLength) {
				resultText = truncateToByteLength(keepOriginal.toString(), charMaxLength, false);
				if (TextUtils.isEmpty(resultText)) {
					resultText = "";
				}
			}
		} else {
			// No bytes are left, so the empty string drops the whole insertion.
			resultText = "";
		}
		return resultText;
	}

	/**
	 *  多字节字符始终按 2 个长度计算.
	 */
	private static String truncateToByteLength(final String original, final int byteCount,final boolean keepMaxString) {
		String truncatedText = null;
		int calcByteLength = 0;
		for (int i = 0; i < original.length() && calcByteLength < byteCount; i++) {
			final int byteLengthResult = ("" + original.charAt(i)).getBytes().length;
			if (byteLengthResult > 1) {
				calcByteLength += 2;
				if (calcByteLength <= byteCount) {
					truncatedText = original.substring(0, i + 1);
				}
			} else if (byteLengthResult == 1) {
				if (calcByteLength <= byteCount) {
					truncatedText = original.substring(0, i + 1);
				}
				calcByteLength++;
			}
		}
		return truncatedText;
	}

}
