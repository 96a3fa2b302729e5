package unnamed;

import com.talrivex.magnifier.App;

/**
 * 配置的本地存储, over SharedPrefs.
 */
public class ConfigStore {

    private static ConfigStore instance;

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
}
