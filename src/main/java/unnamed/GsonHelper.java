package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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

	/**
	 * The value under key in a JSON object text, as a string; null when it is absent or the text
	 * is not a JSON object.
	 */
	public static String extractField(String json, String key) {
		try {
			JsonObject object = JsonParser.parseString(json).getAsJsonObject();
			JsonElement value = object.get(key);
			return value == null || value.isJsonNull() ? null : value.getAsString();
		} catch (RuntimeException e) {
			return null;
		}
	}

}
