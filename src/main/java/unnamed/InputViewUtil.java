/*
 * Static helpers that act directly on views: showing and hiding the soft keyboard, and wiring a
 * field's text watcher to a clear button or a submit button. They also fix a ListView's or
 * GridView's height to the sum of its measured rows, so that it can sit inside a scroll view
 * without scrolling on its own. Each binder sets the state once right away and again after every
 * text change, so the view is right before the first edit.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * Helpers for input fields and for lists or grids laid out inside a scroll view.
 */
public class InputViewUtil {

    /**
     * Focuses the field, puts the cursor after its last character and asks the input method to
     * show the keyboard for it.
     */
    public static void showSoftInput(Context context, EditText editText) {
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The token is a window token, as from a view's getWindowToken; flags 0 puts no restriction on
     * the hide.
     */
    public static void hideSoftInput(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * The clear button shows while the field holds text.
     */
    public static void updateClearButton(EditText editText, View clearButton) {
        clearButton.setVisibility(editText.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Keeps the clear button's visibility in step with the field; tapping it empties the field.
     */
    public static void bindClearButton(final EditText editText, final View clearButton) {
        // Sets the visibility now, since the watcher only fires on later edits.
        updateClearButton(editText, clearButton);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton(editText, clearButton);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field triggers afterTextChanged, which then hides the button.
                editText.setText("");
            }
        });
    }

    /**
     * The button is enabled only while the validator accepts the field's text.
     */
    public static void bindButtonEnabled(final EditText editText, final Button button, final TextValidator validator) {
        // The validator is checked against the current text now and again after each edit; with
        // InputValidator, for example, "123 4567 8901" passes, because removing the spaces leaves
        // eleven digits.
        button.setEnabled(validator.isValid(editText.getText().toString()));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                button.setEnabled(validator.isValid(s.toString()));
            }
        });
    }

    /**
     * Gives a list inside a scroll view the full height of its rows, so it shows them all.
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Before the list is laid out its width is 0; rows are then measured at their own width.
        int width = listView.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        // Each row is built fresh through getView with no recycled view, so the cost grows with
        // the adapter's count.
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The height is rows plus one divider between each pair plus the list's padding: three
        // rows of 100 px with a 2 px divider and 8 px top and bottom padding give 300 + 4 + 16 =
        // 320.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
    }

    /**
     * Gives a grid the height of all its rows: numColumns cells a row, verticalSpacing pixels
     * between rows and extraHeight pixels added at the end.
     */
    public static void adjustGridView(GridView gridView, int numColumns, int verticalSpacing, int extraHeight) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // Only the first cell is measured, and every row is taken to be that tall.
        View item = adapter.getView(0, null, gridView);
        item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Rows are rounded up: 7 items in 3 columns give (7 + 2) / 3 = 3 rows. numColumns must be
        // above zero or this divides by zero.
        int rows = (adapter.getCount() + numColumns - 1) / numColumns;
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // With 3 rows of 100 px, 10 px spacing and 20 px extra, the height is 300 + 20 + 20 = 340.
        params.height = rows * item.getMeasuredHeight() + (rows - 1) * verticalSpacing + extraHeight;
        gridView.setLayoutParams(params);
    }

    /**
     * Measures with no limit in either direction, so the result is the height the view wants
     * rather than one fitted to a parent.
     */
    public static int measureHeight(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Views whose layout params carry no margins are left as they are.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.setLayoutParams(params);
        }
    }

    public static void tintProgressBar(ProgressBar progressBar, int color) {
        progressBar.setProgressTintList(ColorStateList.valueOf(color));
    }
}
