/*
 * Binds the three text views of a flow record row holder. The constructor looks each id up in the
 * row view and stores the result in the matching holder field; unbind clears those fields and the
 * stored target.
 */
package com.talrivex.magnifier.fragment.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.talrivex.magnifier.R;

import butterknife.internal.Utils;

public class OrderFlowRecordFragment$ViewHolder_ViewBinding<T extends OrderFlowRecordFragment.ViewHolder> implements Unbinder {
    protected T target;

    @UiThread
    public OrderFlowRecordFragment$ViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.tvMarker = Utils.findRequiredViewAsType(source, R.id.tv_marker, "field 'tvMarker'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvAmount = null;
        target.tvTime = null;
        target.tvMarker = null;

        this.target = null;
    }
}
