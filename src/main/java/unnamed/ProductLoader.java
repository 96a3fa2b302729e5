/*
 * Sends one queryProductLobby request tagged with the caller's tag and reports through a single
 * Callback. Each step goes to both of its paired methods in a fixed order: onStart then onLoading,
 * onSuccess then onLoaded, onError then onFailure. A reply counts as a success only when it
 * succeeds, has data and its first list is not empty; otherwise the server's message is passed on.
 * A Volley error first runs the base listener's handling, then reports the app's network-error
 * string.
 */
package unnamed;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.App;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.Product;

import java.util.List;

/**
 * Loads one product afresh from the lobby (queryProductLobby with its code and fund type) before
 * its quotation page opens: the callback hears the start, the product (data[0][0]) or the
 * failure's message.
 */
public class ProductLoader {

    /** The callers name the same three steps in two ways; each is told under both. */
    public static abstract class Callback {
        public void onStart() {
        }

        public void onLoading() {
        }

        public void onSuccess(Product product) {
        }

        public void onLoaded(Product product) {
        }

        public void onError(String msg) {
        }

        public void onFailure(String msg) {
        }
    }

    private Callback callback;

    public ProductLoader setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public void load(String productCode, int fundType, String tag) {
        // setCallback must be called first; with a null callback this line fails before any
        // request goes out.
        callback.onStart();
        callback.onLoading();
        new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/product/queryProductLobby"))
                .put("fundType", fundType)
                .put("productCode", (Object) productCode)
                .put("token", (Object) UserSession.getInstance().getToken())
                .type(new TypeToken<ListResponse<List<Product>>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<ListResponse<List<Product>>>() {
                    @Override
                    public void onResponse(ListResponse<List<Product>> response) {
                        if (response.isSuccess() && response.hasData() && !response.getData().get(0).isEmpty()) {
                            // Only the first product of the first list is used; any others in the
                            // reply are ignored.
                            Product product = response.getData().get(0).get(0);
                            callback.onSuccess(product);
                            callback.onLoaded(product);
                        } else {
                            fail(response.getMsg());
                        }
                    }
                })
                .errorListener(new VolleyErrorListener(false) {
                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                        fail(App.getContext().getString(R.string.network_error));
                    }
                })
                .build()
                .send(tag);
    }

    /**
     * Keeps the onError-before-onFailure order for both server and network failures.
     */
    private void fail(String msg) {
        callback.onError(msg);
        callback.onFailure(msg);
    }
}
