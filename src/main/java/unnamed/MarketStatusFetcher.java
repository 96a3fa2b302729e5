/*
 * Looks up the market status of several products in one call. The codes are joined into a
 * comma-separated string and posted with the session token. The parsed list of MarketStatus
 * entries, or a failure, is passed to an optional listener. setListener returns the fetcher so it
 * can be chained before queryMarketStatus.
 */
package unnamed;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.newmodel.ListResponse;

public class MarketStatusFetcher {
	private MarketStatusListener listener;

	public MarketStatusFetcher setListener(MarketStatusListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * proCodes must be non-null; an empty array sends an empty string.
	 */
	public void queryMarketStatus(String[] proCodes) {
		String proCodesStr = joinCodes(proCodes);
		new RequestBuilder()
				.url(ApiUrls.buildUrl("/lt-interface/api/product/queryMarketStatus"))
				.param("token", (Object) UserSession.getInstance().getToken())
				.param("proCodes", (Object) proCodesStr)
				.responseType(new TypeToken<ListResponse<MarketStatus>>() {
				}.getType())
				.listener(new Callbacks.ResponseListener<ListResponse<MarketStatus>>() {
					@Override
					public void onResponse(ListResponse<MarketStatus> response) {
						if (listener != null) {
							listener.onSuccess(response);
						}
					}
				})
				.errorListener(new VolleyErrorListener(false) {
					@Override
					public void onError(VolleyError error) {
						super.onError(error);
						if(listener!=null){
							listener.onFailure();
						}
					}
				})
			.build()
			.execute("ProdMarketStatusFetcher");
	}

	/**
	 * Example: {A, B, C} gives A,B,C; the comma is skipped after the last element, and a null
	 * element is appended as the text null.
	 */
	private String joinCodes(String[] proCodes) {
		StringBuilder sb = new StringBuilder();
		int length = proCodes.length;
		for (int i = 0; i < length; i++) {
			sb.append(proCodes[i]);
			if(i != length-1){
				sb.append(",");
			}
		}
		return sb.toString();
	}


	public interface MarketStatusListener {

		void onSuccess(ListResponse<MarketStatus> response);

		void onFailure();
	}

	/**
	 * Filled from each list entry of the reply; status is kept as the raw integer sent by the
	 * server.
	 */
	public static class MarketStatus {
		private String productCode;
		private int status;

		public String getProductCode() {
			return productCode;
		}

		public void setProductCode(String productCode) {
			this.productCode = productCode;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

	}
}
