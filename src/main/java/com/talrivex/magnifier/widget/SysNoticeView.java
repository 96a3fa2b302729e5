/*
 * Shows a notice's title on one line, cut with an ellipsis, above its content in the main gray.
 */
package com.talrivex.magnifier.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.account.SysNotice;

/**
 * One platform notice in the hall's notice list: its title over its content.
 */
public class SysNoticeView extends LinearLayout {

    private final TextView titleView;
    private final TextView contentView;

    public SysNoticeView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        // 8dp at the sides and half of that, 4dp, above and below.
        setPadding(padding, padding / 2, padding, padding / 2);
        titleView = new TextView(context);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        contentView = new TextView(context);
        contentView.setTextColor(ContextCompat.getColor(context, R.color.gray_main));
        addView(titleView);
        addView(contentView);
    }

    public void setSysNoticeData(SysNotice notice) {
        // notice must not be null, because its fields are read directly.
        titleView.setText(notice.title);
        contentView.setText(notice.content);
        // Visibility is set both ways. A view given a notice without content hides that line, and
        // refilling it with content shows the line again.
        contentView.setVisibility(TextUtils.isEmpty(notice.content) ? GONE : VISIBLE);
    }
}
