/*
 * Keeps app state in SharedPrefs through fixed keys and a few composed ones: the user JSON, the
 * last login phone, a holiday flag, and the last screen's name, stopped flag and time. It also
 * holds intro-seen flags and per-user order presets as Gson JSON. updateActivityState writes the
 * three screen values together; isNewLaunch and isTimeout read them back. All methods share one
 * lazily made singleton and the application context.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.talrivex.magnifier.App;
import com.talrivex.magnifier.model.cache.OrderPlaceCache;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.OrderDataCache;

/**
 * 应用状态的本地存储 (用户信息, 休市标记, 页面状态, 提示页是否看过 ...), over SharedPrefs.
 */
public class HolidayPrefs {

    private static final String KEY_USER_JSON = "user_json";
    private static final String KEY_TELE = "tele";
    /**
     * Only read here; isHoliday reports whatever was last stored under this key.
     */
    private static final String KEY_HOLIDAY = "is_holiday";
    private static final String KEY_LAST_ACTIVITY = "last_activity";
    /**
     * Written together with the name and time by updateActivityState, and read by isNewLaunch and
     * isTimeout.
     */
    private static final String KEY_LAST_ACTIVITY_STOPPED = "last_activity_stopped";
    private static final String KEY_LAST_ACTIVITY_TIME = "last_activity_time";
    private static final String KEY_DEFER_INTRO_SHOWN = "defer_intro_shown";
    private static final String KEY_TRAIL_INTRO_SHOWN = "trail_intro_shown";
    private static final String KEY_TRAIL_STOP_INTRO_SHOWN = "trail_stop_intro_shown";
    private static final String KEY_SHOW_GUIDE = "show_guide";
    private static final String KEY_TAG_URL = "tag_url";

    /**
     * Created on first use in getInstance; the class holds no state of its own, as all values live
     * in SharedPrefs.
     */
    private static HolidayPrefs instance;

    private HolidayPrefs() {
    }

    /**
     * Synchronized so two threads calling it first can't each create an instance.
     */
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

    /**
     * The phone number of the last login, kept after logout.
     */
    public String getLoginName() {
        return SharedPrefs.getString(App.getContext(), KEY_TELE);
    }

    public boolean isHoliday() {
        return SharedPrefs.getBoolean(App.getContext(), KEY_HOLIDAY);
    }

    /**
     * The last shown screen, whether it was stopped (the app left the foreground, or crashed) and
     * when.
     */
    public void updateActivityState(String activityName, boolean stopped, long time) {
        // The three writes are separate calls, so a reader between them can see a new name with an
        // old flag or time.
        SharedPrefs.putString(App.getContext(), KEY_LAST_ACTIVITY, activityName);
        SharedPrefs.putBoolean(App.getContext(), KEY_LAST_ACTIVITY_STOPPED, stopped);
        SharedPrefs.putLong(App.getContext(), KEY_LAST_ACTIVITY_TIME, time);
    }

    public String getLastActivityName() {
        return SharedPrefs.getString(App.getContext(), KEY_LAST_ACTIVITY, "");
    }

    /**
     * True when no screen is showing yet: first start, or back from the background or a crash.
     */
    public boolean isNewLaunch() {
        // The default of true makes a fresh install, with nothing stored, count as a new launch.
        return SharedPrefs.getBoolean(App.getContext(), KEY_LAST_ACTIVITY_STOPPED, true);
    }

    /**
     * True when the app has been away from the foreground for more than the given hours.
     */
    public boolean isTimeout(int hours) {
        long stoppedAt = SharedPrefs.getLong(App.getContext(), KEY_LAST_ACTIVITY_TIME);
        // The screen must be marked stopped and have a stored time. The int hours times 3600 is
        // widened by 1000L, so 2 hours gives 7,200,000 ms and the app counts as timed out only
        // when more than that has passed.
        return SharedPrefs.getBoolean(App.getContext(), KEY_LAST_ACTIVITY_STOPPED) && stoppedAt > 0
                && System.currentTimeMillis() - stoppedAt > hours * 3600 * 1000L;
    }

    public boolean shouldShowDeferIntro() {
        // The flag is absent until markDeferIntroShown runs, so the intro shows until it is marked
        // once; the two intros below work the same way with their own keys.
        return !SharedPrefs.getBoolean(App.getContext(), KEY_DEFER_INTRO_SHOWN);
    }

    public void markDeferIntroShown() {
        SharedPrefs.putBoolean(App.getContext(), KEY_DEFER_INTRO_SHOWN, true);
    }

    public boolean shouldShowTrailIntro() {
        return !SharedPrefs.getBoolean(App.getContext(), KEY_TRAIL_INTRO_SHOWN);
    }

    public void markTrailIntroShown() {
        SharedPrefs.putBoolean(App.getContext(), KEY_TRAIL_INTRO_SHOWN, true);
    }

    public boolean shouldShowTrailStopIntro() {
        return !SharedPrefs.getBoolean(App.getContext(), KEY_TRAIL_STOP_INTRO_SHOWN);
    }

    public void markTrailStopIntroShown() {
        SharedPrefs.putBoolean(App.getContext(), KEY_TRAIL_STOP_INTRO_SHOWN, true);
    }

    public void setShowGuide(boolean showGuide) {
        SharedPrefs.putBoolean(App.getContext(), KEY_SHOW_GUIDE, showGuide);
    }

    public String getTagUrl() {
        return SharedPrefs.getString(App.getContext(), KEY_TAG_URL);
    }

    public void setTagUrl(String tagUrl) {
        SharedPrefs.putString(App.getContext(), KEY_TAG_URL, tagUrl);
    }

    public long getLong(String key) {
        // Reads and writes under a key the caller picks, so it must not reuse one of the fixed
        // keys above.
        return SharedPrefs.getLong(App.getContext(), key);
    }

    public void putLong(String key, long value) {
        SharedPrefs.putLong(App.getContext(), key, value);
    }

    /**
     * An order preset's key: per kind, fund type, user and product.
     */
    private static String orderKey(String kind, int fundType, String user, String productCode) {
        // E.g. ("quick_buy", 1, "138", "CL") gives "quick_buy_1_138_CL"; the kind prefix keeps the
        // different presets apart for the same user and product.
        return kind + "_" + fundType + "_" + user + "_" + productCode;
    }

    /**
     * The quick-buy (flash, light) order preset, stored under its main product's code.
     */
    public boolean openQuickBuy(int fundType, String user, FuturesPayOrderData data) {
        // The key comes from data's own product code, so a later preset for the same fund type,
        // user and product replaces this one.
        return SharedPrefs.putString(App.getContext(), orderKey("quick_buy", fundType, user, data.getProductCode()),
                new Gson().toJson(data));
    }

    public boolean closeQuickBuy(int fundType, String user, String productCode) {
        // Writes null under openQuickBuy's key; getQuickBuyOrderData treats a null or empty read
        // as no preset.
        return SharedPrefs.putString(App.getContext(), orderKey("quick_buy", fundType, user, productCode), null);
    }

    public boolean isQuickBuyOpen(int fundType, String user, String productCode) {
        // Open means a stored preset can be read back.
        return getQuickBuyOrderData(fundType, user, productCode) != null;
    }

    public FuturesPayOrderData getQuickBuyOrderData(int fundType, String user, String productCode) {
        String json = SharedPrefs.getString(App.getContext(), orderKey("quick_buy", fundType, user, productCode));
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, FuturesPayOrderData.class);
    }

    public void markTradeRuleRead(String productCode, int fundType) {
        // The user slot is "", so the flag is per product and fund type for all users, e.g.
        // "trade_rule_read_2__CL".
        SharedPrefs.putBoolean(App.getContext(), orderKey("trade_rule_read", fundType, "", productCode), true);
    }

    /**
     * The last hands and stops ordered, per trade type, user and product.
     */
    public void saveOrderCache(int tradeType, String user, OrderDataCache cache) {
        // The trade type fills orderKey's fund-type slot, and the product comes from
        // cache.getFuturesCode().
        SharedPrefs.putString(App.getContext(), orderKey("order_cache", tradeType, user, cache.getFuturesCode()),
                new Gson().toJson(cache));
    }

    public OrderDataCache getOrderDataCache(int tradeType, String user, String productCode) {
        String json = SharedPrefs.getString(App.getContext(), orderKey("order_cache", tradeType, user, productCode));
        // A new Gson per call; nothing stored gives null, not an empty cache.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, OrderDataCache.class);
    }

    public void saveOrderPlaceCache(String user, OrderPlaceCache cache) {
        // Fund type and product come from the cache itself, so getOrderPlaceCache must get the
        // same values to find it.
        SharedPrefs.putString(App.getContext(),
                orderKey("order_place", cache.getFundType(), user, cache.getProductCode()), cache.toJson());
    }

    public OrderPlaceCache getOrderPlaceCache(String user, int fundType, String productCode) {
        // Turning the stored string, including a missing one, into a cache is left to
        // OrderPlaceCache.toCache.
        return OrderPlaceCache.toCache(SharedPrefs.getString(App.getContext(),
                orderKey("order_place", fundType, user, productCode)));
    }

    public void setOrderGuideShown() {
        SharedPrefs.putBoolean(App.getContext(), "order_guide_shown", true);
    }

    /**
     * Whether the ads with these ids (Advertisement.getIds) are new: true, and remembered, when they
     * differ from the ones shown last; false when they were shown already.
     */
    public boolean shouldShowAds(String ids) {
        // Null ids are never shown and change nothing; ids equal to the stored ones were shown
        // already.
        if (ids == null || ids.equals(SharedPrefs.getString(App.getContext(), "shown_ad_ids"))) {
            return false;
        }
        // Only the last shown set is kept, so alternating sets A, B, A are each reported as new.
        SharedPrefs.putString(App.getContext(), "shown_ad_ids", ids);
        return true;
    }
}
