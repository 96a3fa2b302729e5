/*
 * Entry point for account opening. On create it asks the server which step the user has reached,
 * launches the activity for that step and finishes itself. requestActiveStatus sends the token,
 * step "0" and the device model. handleStepStatus reads the returned step and user name, and
 * openStep starts the matching screen. switchFragment and onBackPressed manage a fragment flow on
 * a back stack inside container_fragment.
 */
package com.talrivex.magnifier.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.WindowManager;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.accOpen.AccOpenBankCardActivity;
import com.talrivex.magnifier.activity.account.accOpen.AccOpenIdCardPhotoActivity;
import com.talrivex.magnifier.activity.account.accOpen.AccOpenProtocolActivity;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.fragment.account.AccOpenBankCardFragment;
import com.talrivex.magnifier.fragment.account.AccOpenIdCardFragment;
import com.talrivex.magnifier.fragment.account.AccOpenIdCardPhotoFragment;
import com.talrivex.magnifier.fragment.account.AccOpenMainFragment;
import com.talrivex.magnifier.fragment.account.AccOpenProtocolFragment;
import com.talrivex.magnifier.model.newmodel.Response;

import java.util.HashMap;
import java.util.Map;

import unnamed.Callbacks;
import unnamed.ApiUrls;
import unnamed.UserSession;
import unnamed.RequestBuilder;
import unnamed.VolleyErrorListener;
import unnamed.DeviceInfo;
import unnamed.ToastHelper;

public class AccOpenActivity extends BaseActivity {

    /**
     * These step numbers are shared by the server reply, openStep and switchFragment.
     * handleStepStatus treats any value above STEP_PROTOCOL as finished and opens nothing.
     */
    public static final int STEP_ID_CARD = 1;
    public static final int STEP_ID_CARD_PHOTO = 2;
    public static final int STEP_BANK_CARD = 3;
    public static final int STEP_PROTOCOL = 4;

    /**
     * Filled from the server reply only for steps after the first, and passed on to the step
     * screens. Otherwise it stays null.
     */
    private String userName;

    public static void start(Context startingContext) {
        startingContext.startActivity(new Intent(startingContext, AccOpenActivity.class));
    }

    public static void startForResult(Activity startingActivity, int requestCode) {
        startingActivity.startActivityForResult(new Intent(startingActivity, AccOpenActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        setContentView(R.layout.activity_acc_open);
        requestActiveStatus();
    }

    private void showMainFragment() {
        AccOpenMainFragment mainFragment = new AccOpenMainFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container_fragment, mainFragment, AccOpenMainFragment.class.getSimpleName())
                .show(mainFragment)
                .commitAllowingStateLoss();
    }

    private void requestActiveStatus(){
        Map<String, Object> params = new HashMap<>();
        params.put("token", UserSession.getInstance().getToken());
        params.put("step", "0");
        params.put("deviceModel", DeviceInfo.getDeviceModel());

        RequestBuilder<Response<JsonObject>> builder = new RequestBuilder<>();
        builder.url(ApiUrls.buildUrl("/lt-interface/api/user/userActiveAccountV1"))
                .params(params).type(new TypeToken<Response<JsonObject>>() {
        }.getType())
                .listener(new Callbacks.ResponseListener<Response<JsonObject>>() {
                    @Override
                    public void onResponse(Response<JsonObject> response) {
                        // On failure or empty data only the server message is shown, and this
                        // activity stays open with no step launched.
                        if (response.isSuccess() && response.hasData()) {
                            handleStepStatus(response.getData());
                        } else {
                            ToastHelper.showGravityToast(response.getMsg());
                        }
                    }
                })
                .errorListener(new VolleyErrorListener(true) {
                    @Override
                    public void onError(VolleyError volleyError) {
                        super.onError(volleyError);
                    }
                })
                .build().send(getRequestTag());
    }

    /**
     * Defaults to the first step when the reply has no step. Example: step 3 reads
     * bussinessInfo.userName and opens the bank card screen. Step 5 shows a toast and returns
     * without finishing. Step 1 skips the name lookup.
     */
    private void handleStepStatus(JsonObject object) {
        int step = STEP_ID_CARD;
        if (object.has("step")) {
            step = object.get("step").getAsInt();
            if (step > STEP_PROTOCOL) {
                ToastHelper.showGravityToast("已完成开户");
                return;
            } else if (step > STEP_ID_CARD) {
                JsonObject bussinessInfo = object.getAsJsonObject("bussinessInfo");
                if (bussinessInfo != null) {
                    setUserName(bussinessInfo.get("userName").getAsString());
                }
            }
        }
        openStep(step);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * fragment is the one currently shown, and an unknown step returns with no transaction. From
     * the main fragment, the new one is added on top and the main one is hidden, so back reveals
     * it again. From any other step, the current entry is popped first and then replaced, so each
     * later step takes the previous one's place on the back stack.
     */
    public void switchFragment(Fragment fragment, int step) {
        Fragment newFragment;
        switch (step) {
            case STEP_ID_CARD:
                newFragment = new AccOpenIdCardFragment();
                break;
            case STEP_ID_CARD_PHOTO:
                newFragment = new AccOpenIdCardPhotoFragment();
                break;
            case STEP_BANK_CARD:
                // The bank card step receives the stored user name as "realName". It is null if
                // the server reply gave none.
                Bundle args = new Bundle();
                args.putString("realName", userName);
                newFragment = new AccOpenBankCardFragment();
                newFragment.setArguments(args);
                break;
            case STEP_PROTOCOL:
                newFragment = new AccOpenProtocolFragment();
                break;
            default:
                return;
        }

        FragmentManager fragmentMger = getSupportFragmentManager();

        if (!(fragment instanceof AccOpenMainFragment)) {
            fragmentMger.popBackStackImmediate();

            String newTag = newFragment.getClass().getSimpleName();
            fragmentMger.beginTransaction()
                    .replace(R.id.container_fragment, newFragment, newTag)
                    .addToBackStack(newTag)
                    .commitAllowingStateLoss();
        } else {
            String newTag = newFragment.getClass().getSimpleName();
            fragmentMger.beginTransaction()
                    .add(R.id.container_fragment, newFragment, newTag)
                    .addToBackStack(newTag)
                    .hide(fragment)
                    .commitAllowingStateLoss();
        }
    }

    public void openStep(int step) {
        switch (step) {
            // Both of the first two steps open the ID card photo screen with the user name.
            case STEP_ID_CARD:
                AccOpenIdCardPhotoActivity.launch(this, userName);
                break;
            case STEP_ID_CARD_PHOTO:
                AccOpenIdCardPhotoActivity.launch(this, userName);
                break;
            case STEP_BANK_CARD:
                AccOpenBankCardActivity.launch(this, userName);
                break;
            case STEP_PROTOCOL:
                AccOpenProtocolActivity.launch(this);
                break;
        }
        // Runs for every step value, including unmatched ones, so this activity does not remain
        // behind the launched step screen.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Pops a step fragment if one is on the back stack. Only when the stack is empty does the
        // default back behaviour close the activity.
        if (!getSupportFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }
}
