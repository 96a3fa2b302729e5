package com.talrivex.magnifier.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Two tabs side by side: the layout's first child is the left part, the second the right part.
 * The current part is marked selected. A tap on a part switches to it and tells the listener;
 * switchTo only moves the mark.
 */
public class TabSwitcher extends LinearLayout implements View.OnClickListener {

    public enum Part {
        Left, Right
    }

    private Part current = Part.Left;
    private OnTabSwitchListener onTabSwitchListener;

    public TabSwitcher(Context context) {
        super(context);
    }

    public TabSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount() && i < 2; i++) {
            getChildAt(i).setOnClickListener(this);
        }
        switchTo(current);
    }

    public void setOnTabSwitchListener(OnTabSwitchListener listener) {
        onTabSwitchListener = listener;
    }

    public void switchTo(Part part) {
        current = part;
        for (int i = 0; i < getChildCount() && i < 2; i++) {
            getChildAt(i).setSelected(i == part.ordinal());
        }
    }

    @Override
    public void onClick(View v) {
        Part part = indexOfChild(v) == 0 ? Part.Left : Part.Right;
        switchTo(part);
        if (onTabSwitchListener != null) {
            onTabSwitchListener.onTabSwitch(this, part);
        }
    }

    public interface OnTabSwitchListener {
        void onTabSwitch(TabSwitcher switcher, Part destPart);
    }
}
