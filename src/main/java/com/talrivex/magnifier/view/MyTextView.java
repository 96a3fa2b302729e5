/*
 * Draws a string one character at a time at positions worked out in advance, wrapping at the
 * view's width with its own spacing rules. setText records the current width and calls layoutText,
 * which fills positions with an x and a baseline y for each character and sets the view height.
 * onDraw then paints each character at its stored position. The width is read when setText runs,
 * so at width 0 every character with nonzero bounds lands on its own line.
 */
package com.talrivex.magnifier.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talrivex.magnifier.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyTextView extends TextView {
  private int lineHeight;
  private int charSpacing;
  private int lineSpacing;
  private int lineWidth;
  private String text;
  private Paint paint;
  private int bracketSpacing;
  int length;
  /**
   * positions[i][0] is the left x and positions[i][1] the baseline y of character i; both arrays
   * are rebuilt by each layoutText call.
   */
  int[][] positions;

  public MyTextView(Context context) {
    super(context);
    init();
  }

  public MyTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public MyTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public void setText(String text) {
    lineWidth = getWidth();
    layoutText(text);
    invalidate();
  }

  public void init() {
    paint = new Paint();
    paint.setColor(getResources().getColor(R.color.gray_main));
    paint.setTypeface(Typeface.DEFAULT);
    // Paint text size is in raw pixels, so 18 is not scaled by screen density, unlike the spacings
    // below.
    paint.setTextSize(18f);

    FontMetrics fontMetrics = paint.getFontMetrics();
    // descent minus top spans the tallest glyph from top to bottom; ceil plus 2 px gives the
    // baseline step for one line.
    lineHeight = (int) (Math.ceil(fontMetrics.descent - fontMetrics.top) + 2);
    charSpacing = dipToPx(getContext(), 1.5f);
    lineSpacing = dipToPx(getContext(), 10f);
    bracketSpacing = dipToPx(getContext(), 2);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (!TextUtils.isEmpty(text)) {
      for (int i = 0; i < length; i++) {
        canvas.drawText(String.valueOf(text.charAt(i)), positions[i][0],
            positions[i][1], paint);
      }
    }
  }

  public void layoutText(String text) {
    this.text = text;
    length = text.length();
    positions = new int[length][2];

    // Lines are counted from 1, so the first baseline sits at lineHeight rather than at 0.
    int currentLine = 1;
    int currentRight = 0;
    for (int i = 0; i < length; i++) {
      String charText = String.valueOf(text.charAt(i));
      Rect rect = new Rect();
      boolean alphanumeric = isAlphanumeric(charText);

      paint.getTextBounds(charText, 0, 1, rect);
      int width = rect.width();
      // Full-width opening brackets get extra room on both sides; the extra width also counts
      // toward the wrap test.
      if (charText.equals("《")||charText.equals("（")) {
        width += bracketSpacing * 2;
      }

      // Wraps when this character's right edge would pass the width captured in setText; the
      // character then starts the next line at x 0.
      if ((int) (currentRight + width) > lineWidth) {
        currentLine++;
        currentRight = 0;
      }
      positions[i][0] = (int) (currentRight);
      positions[i][1] = lineHeight * currentLine + lineSpacing
          * (currentLine - 1);
      // Letters, digits and underscore advance by bracketSpacing; every other character advances
      // by charSpacing.
      currentRight = (int) (positions[i][0]
          + (alphanumeric ? width + bracketSpacing : width + charSpacing));
    }
    // Reserves one line height plus one gap for each line used: 3 lines at 30 and 20 give a height
    // of 150.
    setHeight((lineHeight + lineSpacing) * currentLine);
  }

  /**
   * True only when the whole string is letters, digits or underscores; an empty string fails the +
   * quantifier. The pattern is compiled again on each call.
   */
  public boolean isAlphanumeric(String str) {
    String regex = "^[A-Za-z0-9_]+$";
    Pattern p = Pattern.compile(regex);
    Matcher m = p.matcher(str);
    return m.matches();
  }

  /**
   * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
   */
  public static int dipToPx(Context context, float dip) {
    final float scale = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before truncating rounds to the nearest pixel: 1.5 dp at density 3 gives 4.5 +
    // 0.5 = 5 px.
    return (int) (dip * scale + 0.5f);
  }
}
