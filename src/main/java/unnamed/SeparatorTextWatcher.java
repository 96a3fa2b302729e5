/*
 * Regroups an EditText's text after each edit through TextHelper.insertSeparatorEvery, with four
 * characters and a space by default. It then puts the cursor at the end. Deleting only the last
 * character is left as typed.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class SeparatorTextWatcher implements TextWatcher{

	private static final String DEFAULT_SEPARATOR = " ";
	private static final int DEFAULT_GROUP_SIZE = 4;

	private boolean updating;
	private String lastText;
	private final EditText editText;
	private final int groupSize;
	private final String separator;

	public SeparatorTextWatcher(EditText editText) {
		this.editText = editText;
		this.groupSize = DEFAULT_GROUP_SIZE;
		this.separator = DEFAULT_SEPARATOR;
	}

	public SeparatorTextWatcher(EditText editText, int groupSize, String separator) {
		this.editText = editText;
		this.groupSize = groupSize;
		this.separator = separator;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// setText fires afterTextChanged again, and this flag stops that nested call from
		// reformatting.
		if (!updating) {
			if (lastText != null) {
				// When exactly the last character was removed, only the new text is recorded, so a
				// trailing separator being backspaced over is not re-added.
				if (lastText.length() > s.length() 	&& s.toString().equals(lastText.substring(0, lastText.length() - 1))) {
					lastText = s.toString();
					return;
				}
			}
			// 将原有的数据除去空格，再重新进行添加空格
			updating = true;
			editText.setText(TextHelper.insertSeparatorEvery(s.toString().trim(), groupSize, separator));
			lastText = editText.getText().toString();
			// setText resets the selection, so the cursor is moved back to the end.
			editText.setSelection(editText.getText().toString().length());
			updating = false;
		}

	}

}
