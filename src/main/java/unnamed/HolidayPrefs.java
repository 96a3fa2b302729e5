package unnamed;

import com.talrivex.magnifier.App;

/**
 * 应用状态的本地存储 (用户信息, 休市标记 ...), over SharedPrefs.
 */
public class HolidayPrefs {

    private static final String KEY_USER_JSON = "user_json";
    private static final String KEY_TELE = "tele";
    private static final String KEY_HOLIDAY = "is_holiday";

    private static HolidayPrefs instance;

    private HolidayPrefs() {
    }

    public static synchronized HolidayPrefs getInstance() {
        if (instance == null) {
            instance = new HolidayPrefs();
        }
        return instance;
    }

    public String getUserJson() {
        return SharedPrefs.getString(App.getContext(), KEY_USER_JSON);
    }

    public void setUserJson(String userJson) {
        SharedPrefs.putString(App.getContext(), KEY_USER_JSON, userJson);
    }

    public void saveTele(String tele) {
        SharedPrefs.putString(App.getContext(), KEY_TELE, tele);
    }

    public boolean isHoliday() {
        return SharedPrefs.getBoolean(App.getContext(), KEY_HOLIDAY);
    }

    /**
     * Keeps a flag and the time it was set under one key.
     */
    public void put(String key, boolean value, long time) {
        SharedPrefs.putBoolean(App.getContext(), key, value);
        SharedPrefs.putLong(App.getContext(), key + "_time", time);
    }
}
