package unnamed;

import com.google.gson.Gson;

public class GsonHelper {
	private static GsonHelper mInstance = null;

	private Gson mGson = null;

	private GsonHelper() {
		mGson = new Gson();
	}

	public static GsonHelper getInstance() {
		if (mInstance == null) {
			mInstance = new GsonHelper();
		}
		return mInstance;
	}

	public Gson getGson() {
		return mGson;
	}

	public Object parseJson(String json, Class<?> cls) {
		Object obj = null;

		if (json == null) {
			return null;
		}

		try {
			obj = mGson.fromJson(json, cls);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return obj;
	}

}
