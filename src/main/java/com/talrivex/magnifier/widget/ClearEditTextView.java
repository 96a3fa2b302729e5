/*
 * EditText that shows a clear icon in its right compound-drawable slot while it has focus and
 * holds text, and that empties itself when a touch is released over that icon. Focus changes and
 * text changes both call setClearIconVisible, which swaps only the right drawable and keeps the
 * other three. It also supplies a horizontal shake animation.
 */
package com.talrivex.magnifier.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.talrivex.magnifier.R;

public class ClearEditTextView extends EditText implements TextWatcher, View.OnFocusChangeListener {
    
    private Drawable clearIcon;
    /**
     * Holds the latest focus state, so onTextChanged shows the icon only while this field is
     * focused.
     */
    private boolean focused;

	public ClearEditTextView(Context paramContext) {
		this(paramContext, null);
	}

	public ClearEditTextView(Context paramContext, AttributeSet paramAttributeSet) {
		this(paramContext, paramAttributeSet, android.R.attr.editTextStyle);
	}

	public ClearEditTextView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
		initClearIcon();
	}
	
	private void initClearIcon() {
		// Index 2 of the compound drawables is the right one; a right drawable set in XML is
		// reused as the icon, and otherwise the bundled close icon is used.
		this.clearIcon = getCompoundDrawables()[2];
        if (this.clearIcon == null) {
            this.clearIcon = getResources().getDrawable(R.drawable.ic_close_circle);
        }
        
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // intrinsic size here.
        this.clearIcon.setBounds(0, 0, this.clearIcon.getIntrinsicWidth(), this.clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		  if (paramMotionEvent.getAction() == 1) {
		      // The right drawable is non-null only while the icon is shown, so a tap clears the
		      // text only when the icon is visible.
		      if ((getCompoundDrawables()[2] != null)) {
		          // The hit area is the strip between the start of the right padding and the plain
		          // padding, which is where the icon sits: with width 300, total right padding 60
		          // and right padding 10, x must fall between 240 and 290.
		          boolean flag = (paramMotionEvent.getX() > getWidth() - getTotalPaddingRight()) 
		        		  	&& (paramMotionEvent.getX() < getWidth() - getPaddingRight());
		          if (flag) {
		              setText("");
		          }
		      }
		  }
		  // The event is still passed to EditText, so normal touch handling goes on after a clear.
		  return super.onTouchEvent(paramMotionEvent);
	 }

	@Override
	public void onFocusChange(View paramView, boolean paramBoolean) {
		this.focused = paramBoolean;
        if (paramBoolean){
        	boolean b = getText().length() > 0;
            setClearIconVisible(b);
        } else {
            setClearIconVisible(false);
        } 
	}
	
	protected void setClearIconVisible(boolean paramBoolean) {
        Drawable localDrawable = paramBoolean ? this.clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], localDrawable, getCompoundDrawables()[3]);
    }

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
		if (this.focused) {
			setClearIconVisible(text.length() > 0);
	    }
	}
	
	@Override
	public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2,
			int paramInt3) {
	}

	@Override
	public void afterTextChanged(Editable paramEditable) {
		
	}
	
	public void setShakeAnimation() {
		// Five cycles over the 1000 ms duration give one back-and-forth swing every 200 ms.
		this.setAnimation(createShakeAnimation(5));
	}

	public static Animation createShakeAnimation(int counts) {
		// Moves the view up to 10 pixels along x; the CycleInterpolator makes it swing back and
		// forth around the start position, once for each of the counts.
		TranslateAnimation localTranslateAnimation = new TranslateAnimation(0.0F, 10, 0, 0.0F);
		localTranslateAnimation.setInterpolator(new CycleInterpolator(counts));
		localTranslateAnimation.setDuration(1000);
		return localTranslateAnimation;
	}
}
