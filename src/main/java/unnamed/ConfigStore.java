package unnamed;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.talrivex.magnifier.App;

import java.lang.reflect.Type;

/**
 * 配置和缓存的本地存储: values kept as JSON over SharedPrefs.
 */
public class ConfigStore {

    private static ConfigStore instance;

    private final Gson gson = new Gson();

    private ConfigStore() {
    }

    public static synchronized ConfigStore getInstance() {
        if (instance == null) {
            instance = new ConfigStore();
        }
        return instance;
    }

    public String getString(String key) {
        return SharedPrefs.getString(App.getContext(), key);
    }

    public void put(String key, Object value) {
        SharedPrefs.putString(App.getContext(), key, gson.toJson(value));
    }

    /**
     * The stored value read as type, or null when nothing is stored.
     */
    public <T> T get(String key, Type type) {
        String json = getString(key);
        return TextUtils.isEmpty(json) ? null : gson.<T>fromJson(json, type);
    }
}
