/*
 * Lists the account-opening agreements and sends the final activation request. onViewCreated first
 * wires the list, the confirm button and the title bar, then fetches the agreement list. A
 * successful response replaces the adapter's data; a failed one leaves the list empty. Tapping a
 * row opens that agreement's URL in a web page without a title. The confirm button posts
 * activation step 4 with the session token and device model. On success the host activity gets
 * RESULT_OK, finishes, and MainActivity starts with ACC_OPEN_SUCCESS set to true; otherwise the
 * server message is toasted.
 */
package com.talrivex.magnifier.fragment.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.model.account.AccOpenProtocol;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.Callbacks;
import unnamed.BaseListAdapter;
import unnamed.ApiUrls;
import unnamed.UserSession;
import unnamed.RequestBuilder;
import unnamed.VolleyErrorListener;
import unnamed.DisplayUtil;
import unnamed.DeviceInfo;
import unnamed.ToastHelper;

/**
 * 开户协议
 */
public class AccOpenProtocolFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {

    private ListView listView;
    private ProtocolAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_acc_open_protocol, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be wired before loadProtocols, since its callback writes into the adapter
        // created in initViews.
        initViews(view);
        loadProtocols();
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        // The adapter starts with an empty list, so the ListView has a row count to use before the
        // response arrives.
        adapter = new ProtocolAdapter(getActivity(), createEmptyList());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        ((Button) view.findViewById(R.id.confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activateAccount();
            }
        });

        ((TitleBar) view.findViewById(R.id.titleBar)).setOnBackPressedListener(new TitleBar.OnBackPressedListener() {
            @Override
            public void onBackPressed(View v) {
                getActivity().finish();
            }
        });
    }

    private void loadProtocols() {
        // The TypeToken makes the response parse as a ListResponse of AccOpenProtocol, and the
        // request is tagged with this class's simple name.
        new RequestBuilder<ListResponse<AccOpenProtocol>>()
                .url(ApiUrls.buildUrl("/lt-interface/api/user/getAccountAgreement"))
                .type(new TypeToken<ListResponse<AccOpenProtocol>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<ListResponse<AccOpenProtocol>>() {
                    @Override
                    public void onResponse(ListResponse<AccOpenProtocol> response) {
                        // An unsuccessful response is ignored here, and transport errors go to the
                        // shared VolleyErrorListener.
                        if (response.isSuccess()) {
                            adapter.setData(response.getData());
                        }
                    }
                })
                .errorListener(new VolleyErrorListener())
                .build()
                .send(getClass().getSimpleName());
    }

    /**
     * The result is set before finish so that the activity that started this screen receives
     * RESULT_OK; MainActivity is then launched with the ACC_OPEN_SUCCESS flag.
     */
    private void finishWithSuccess() {
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
        startActivity(new Intent(getActivity(), MainActivity.class).putExtra("ACC_OPEN_SUCCESS", true));
    }

    /**
     * 激活账户 step-4
     */
    private void activateAccount() {
        // Activation parameters are the fixed step value "4", the current session token and the
        // device model string.
        HashMap<String, Object> map = new HashMap<>();
        map.put("step", "4");
        map.put("token", UserSession.getInstance().getToken());
        map.put("deviceModel", DeviceInfo.getDeviceModel());

        new RequestBuilder<Response<Object>>()
                .url(ApiUrls.buildUrl("/lt-interface/api/user/userActiveAccount"))
                .params(map)
                .type(new TypeToken<Response>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        // Only a successful response ends the flow. Otherwise the server's message
                        // is shown and the user stays on this screen and can press confirm again.
                        if (response.isSuccess()) {
                            finishWithSuccess();
                        } else {
                            ToastHelper.showGravityToast(response.getMsg());
                        }
                    }
                })
                .errorListener(new VolleyErrorListener(true))
                .build()
                .send(getSimpleName());
    }

    private List<AccOpenProtocol> createEmptyList() {
        return new ArrayList<>();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked row's AccOpenProtocol comes from the adapter, and its url is passed through
        // ApiUrls.buildUrl like the request paths above.
        AccOpenProtocol date = (AccOpenProtocol) parent.getItemAtPosition(position);
        WebActivity.openNewWebNoTitle(getActivity(), ApiUrls.buildUrl(date.getUrl()));
    }

    /**
     * It is an inner class so getView can read the fragment's resources; it renders each agreement
     * title as one styled text row.
     */
    class ProtocolAdapter extends BaseListAdapter<AccOpenProtocol> {

        public ProtocolAdapter(Context context, List<AccOpenProtocol> items) {
            super(context, items);
        }

        public void setData(List<AccOpenProtocol> items) {
            // Replaces the list reference held by the base adapter rather than appending to it,
            // then redraws the rows.
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // The row's TextView is kept in the view tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = inflateItem(android.R.layout.simple_list_item_1, parent);
                textView = (TextView)convertView.findViewById(android.R.id.text1);
                convertView.setTag(textView);
            } else {
                textView = (TextView)convertView.getTag();
            }

            // Styling is reapplied on every bind: 15dp converted to pixels on the sides, 5sp
            // converted to pixels top and bottom, 13sp text, a rounded white background and a
            // right arrow.
            int padding = (int) DisplayUtil.dpToPx(15);
            int pTop = (int) DisplayUtil.spToPx(5);
            textView.setPadding(padding, pTop, padding, pTop);
            textView.setTextSize(13);
            textView.setBackgroundResource(R.drawable.shape_stroke_gray_solid_white_corner_5);
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.ic_arrow_right), null);
            // The title is wrapped in book-title brackets, so a title ABC shows as 《ABC》.
            textView.setText("《" + items.get(position).title + "》");
            textView.setTextColor(AccOpenProtocolFragment.this.getResources().getColor(R.color.blue_main2));

            return convertView;
        }
    }
}
