/*
 * Shows the account-opening agreements as a tappable list and lets the user move on to a web
 * document. The list starts empty and is filled once the agreement request returns a successful
 * list response, with each row styled by the inner adapter. The confirm button and every row open
 * the same web path. The back key is intercepted by a dialog that either starts the opening flow
 * again or keeps the user here.
 */
package com.talrivex.magnifier.activity.account.accOpenNew;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.model.account.AccOpenProtocol;
import com.talrivex.magnifier.model.newmodel.ListResponse;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.BaseListAdapter;
import unnamed.Callbacks;
import unnamed.DisplayUtil;
import unnamed.RequestBuilder;
import unnamed.VolleyErrorListener;

public class NewAccOpenProtocolActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * Kept as a field so the network callback can hand the fetched agreements to the same adapter
     * the list view holds.
     */
    private AccOpenProtocolAdapter adapter;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, NewAccOpenProtocolActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_acc_open_protocol);
        // bindViews runs before loadProtocols because the response handler writes into the adapter
        // that bindViews creates.
        bindViews();
        loadProtocols();
    }

    private void bindViews() {
        listView = (ListView) findViewById(R.id.listView);
        // The adapter starts on an empty list, so the screen shows no rows until the request
        // succeeds.
        listView.setAdapter(adapter = new AccOpenProtocolAdapter(this, createProtocolList()));
        listView.setOnItemClickListener(this);

        Button confirm = (Button) findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccWebActivity.launch(NewAccOpenProtocolActivity.this, "/m/open_account_doc");
            }
        });
    }

    private void loadProtocols() {
        // Results are applied only when isSuccess is true; an unsuccessful flag leaves the list as
        // it is, and transport errors go to the shared error listener. The request is tagged with
        // this class's simple name.
        new RequestBuilder<ListResponse<AccOpenProtocol>>()
                .setUrl(ApiUrls.buildUrl("/lt-interface/api/user/getAccountAgreement"))
                .setType(new TypeToken<ListResponse<AccOpenProtocol>>() {
                }.getType())
                .setListener(new Callbacks.ResponseListener<ListResponse<AccOpenProtocol>>() {
                    @Override
                    public void onResponse(ListResponse<AccOpenProtocol> response) {
                        if (response.isSuccess()) {
                            adapter.setProtocols(response.getData());
                        }
                    }
                })
                .setErrorListener(new VolleyErrorListener())
                .build()
                .execute(getClass().getSimpleName());
    }


    private List<AccOpenProtocol> createProtocolList() {
        List<AccOpenProtocol> protocols = new ArrayList<>();
        return protocols;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is not used: every row opens the same document path as the confirm button.
        AccWebActivity.launch(this, "/m/open_account_doc");
    }

    class AccOpenProtocolAdapter extends BaseListAdapter<AccOpenProtocol> {

        public AccOpenProtocolAdapter(Context context, List<AccOpenProtocol> items) {
            super(context, items);
        }

        /**
         * Points the adapter at the given list instead of copying it, then redraws the rows.
         */
        public void setProtocols(List<AccOpenProtocol> protocols) {
            this.items = protocols;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view;
            // Row views are recycled: a new row stores its TextView in the tag, so later binds
            // skip findViewById.
            if (convertView == null) {
                convertView = inflateItem(android.R.layout.simple_list_item_1, parent);
                view = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(view);
            } else {
                view = (TextView) convertView.getTag();
            }

            // Styling is applied again on every bind so that recycled rows look the same: 15dp
            // side padding, 5dp top and bottom padding, 13sp text, a rounded bordered background
            // and a right arrow.
            int padding15 = (int) DisplayUtil.dpToPx(15);
            int padding5 = (int) DisplayUtil.dpToPx(5);
            view.setPadding(padding15, padding5, padding15, padding5);
            view.setTextSize(13);

            view.setBackgroundResource(R.drawable.shape_stroke_gray_solid_white_corner_5);

            Drawable ic_arrow_right = ContextCompat.getDrawable(context, R.drawable.ic_arrow_right);
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, ic_arrow_right, null);

            // The title is wrapped in the brackets shown, so Terms is displayed as 《Terms》.
            view.setText("《" + items.get(position).title + "》");
            view.setTextColor(getResources().getColor(R.color.blue_main2));

            return convertView;
        }
    }



    /**
     * 确定要退出吗？
     */
    public void showExitDialog() {
        // The positive button dismisses the dialog and starts NewAccOpenActivity; the negative
        // button only dismisses it, leaving the user on this screen.
        new AlertDialog.AlertDialogBuilder(this)
                .setMessage("就快完成开户了，确定要退出吗？")
                .setPositiveButtonRes(R.string.back_open_account, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        NewAccOpenActivity.start(NewAccOpenProtocolActivity.this);
                    }
                })
                .setNegativeButtonRes(R.string.continue_open_account, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    @Override
    public void onBackPressed() {
        // The back key never leaves this screen directly; the user must choose in the exit dialog.
        showExitDialog();
    }

}
