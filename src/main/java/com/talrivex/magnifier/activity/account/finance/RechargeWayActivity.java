/*
 * Shows the available recharge methods as a list and opens the matching screen for the tapped
 * entry. initData builds one map per method, keyed by TITLE_KEY, MESSAGE_KEY and IMAGE_KEY, and
 * binds them through a SimpleAdapter. initViews runs after it, attaches that adapter, and routes
 * clicks by each row's image resource.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.ViewDisplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RechargeWayActivity extends BaseActivity {

    private List<Map<String, Object>> items;
    private ListAdapter adapter;

    private static final String TITLE_KEY = "TITLE";
    private static final String MESSAGE_KEY = "MESSAGE";
    private static final String IMAGE_KEY = "IMAGE";

    public static void start(Context context) {
        Intent intent = new Intent(context, RechargeWayActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_recharge_way);
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
    }

    @Override
    public void initData() {
        super.initData();
        items = new ArrayList<Map<String, Object>>();
        // This first method is listed only when the display flag equals "1", so positions shift:
        // without it, position 0 is the bank card entry.
        if (ViewDisplay.getInstance().getAlipay().equals("1")) {
            Map<String, Object> firstMap = new HashMap<>();
            firstMap.put(TITLE_KEY, "支付宝");
            firstMap.put(MESSAGE_KEY, "手机支付，免手续费");
            firstMap.put(IMAGE_KEY, R.drawable.payment_alipay);
            items.add(firstMap);
        }

        Map<String, Object> secondMap = new HashMap<>();
        secondMap.put(TITLE_KEY, "银行卡支付");
        secondMap.put(MESSAGE_KEY, "无需开通网银");
        secondMap.put(IMAGE_KEY, R.drawable.payment_bank_online_);
        items.add(secondMap);

        Map<String, Object> thirdMap = new HashMap<>();
        thirdMap.put(TITLE_KEY, "转账汇款");
        thirdMap.put(MESSAGE_KEY, "资金安全有保障");
        thirdMap.put(IMAGE_KEY, R.drawable.payment_bank_transfer);
        items.add(thirdMap);

        // from and to pair up by index, so TITLE fills text1, MESSAGE fills text2 and the drawable
        // id fills image in adapter_item_payment.
        String[] from = new String[]{TITLE_KEY, MESSAGE_KEY, IMAGE_KEY};
        int[] to = new int[]{R.id.text1, R.id.text2, R.id.image};
        adapter = new SimpleAdapter(this, items, R.layout.adapter_item_payment, from, to);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        ListView rechargeWayListView = (ListView) findViewById(R.id.list_view);
        rechargeWayListView.setAdapter(adapter);
        rechargeWayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map itemData = (Map<String, Object>) parent.getItemAtPosition(position);
                int imageRes = (Integer) itemData.get(IMAGE_KEY);
                // Dispatch uses the row's drawable id rather than its position because the list
                // length varies; two entries sharing a drawable would go to the same screen. A
                // switch on R.drawable values compiles only where they are constants, as they are
                // in an application module.
                switch (imageRes) {
                    case R.drawable.payment_alipay:
                        // The string resource id passed as the title also tells TransferActivity
                        // which account type to use.
                        TransferActivity.start(RechargeWayActivity.this, R.string.zfb_transfer);
                        break;
                    case R.drawable.payment_bank_online_:
                        RechargeActivity.startForResult(RechargeWayActivity.this);
                        break;
                    case R.drawable.payment_bank_transfer:
                        TransferActivity.start(RechargeWayActivity.this, R.string.transfer_remit);
                        break;
                }
            }
        });
    }
}
