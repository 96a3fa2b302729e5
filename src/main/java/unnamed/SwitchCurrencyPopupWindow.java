/*
 * Shows a small popup sized to its content, with a USD button and a CNY button; each button
 * reports the choice to the optional listener and then closes the popup.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.yy.qihuo.R;

public class SwitchCurrencyPopupWindow extends PopupWindow {
    private View contentView;

    public SwitchCurrencyPopupWindow(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null, fully transparent background combined with outside touchability lets a tap
        // outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);

        contentView = LayoutInflater.from(context).inflate(R.layout.pop_switch_usd_cny, null);
        setContentView(contentView);
        bindButtons();
    }

    public interface OnCurrencySelectListener{
        void onUsdSelected();
        void onCnySelected();
    }

    private OnCurrencySelectListener listener;

    /**
     * Returns this, so the listener can be set in the same expression that builds the popup.
     */
    public SwitchCurrencyPopupWindow setOnCurrencySelectListener(OnCurrencySelectListener selectListener){
        this.listener = selectListener;
        return this;
    }

    private void bindButtons() {
        contentView.findViewById(R.id.btn_usd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onUsdSelected();
                }
                // Dismisses even when no listener is set, so a tap on either button always closes
                // the popup.
                dismiss();
            }
        });
        contentView.findViewById(R.id.btn_cny).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onCnySelected();
                }
                dismiss();
            }
        });
    }
}
