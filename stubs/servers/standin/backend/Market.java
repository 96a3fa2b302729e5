package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

import static standin.backend.Reply.map;

/**
 * Stand-in for the backend's market endpoints: products, kinds and the lobby, quotes and chart data
 * from one seeded random walk per product, market status from each product's trading periods, the
 * watchlist per user, notices, ads, live url, bottom message and the quote servers' address list.
 * Answers have the shapes of the app's Product, ProductKinds, ProductQuotation, ProductMarketStatus,
 * KLineModel, TrendViewModel, SysNotice, Advertisement, Live, BottomMsg and QuotaAddress.
 *
 * Other areas price orders through the registry: Market.of(state).product(code), bid(code),
 * ask(code), last(code), open(code).
 */
final class Market {

    /** The seed file's "market" section. */
    static class Seed {
        long walkSeed = 7;
        /** Largest relative move of one second's step. */
        double stepSize = 0.0002;
        int historyDays = 90;
        List<Kind> kinds = new ArrayList<>();
        List<Product> products = new ArrayList<>();
        List<String> watchlist = new ArrayList<>();
        List<Map<String, Object>> notices = new ArrayList<>();
        List<Map<String, Object>> ads = new ArrayList<>();
        String liveUrl = "";
        int liveOpen;
        String bottomMsg = "";
        /** The quote stand-in's host and ports; standin.quoteHost and standin.quotePorts override them. */
        String quoteHost = "127.0.0.1";
        String quotePorts = "20000,20001";
        /** Holidays (yyyy-MM-dd) besides the weekends, for the holiday game. */
        List<String> holidays = new ArrayList<>();
    }

    /** A kind as the app's ProductKinds bean reads it. */
    static class Kind {
        int id;
        String name;
    }

    /** A product as the app's Product bean reads it, plus the walk's start price and the periods. */
    static class Product {
        int id;
        String productCode;
        String productName;
        String shortCode;
        int productTypeId;
        String typeName;
        String exchangeName;
        String currency;
        String currencyName;
        String currencySign;
        String currencyUnit;
        int decimalDigits;
        int plate;
        int sortNum;
        double rate;
        double jumpPrice;
        double jumpValue;
        int status;
        /** "HH:mm-HH:mm" local times; an end before its start runs past midnight. */
        List<String> periods = new ArrayList<>();
        /** The contract's last trading day, yyyy-MM-dd. */
        String lastTradingDay;
        double startPrice;
    }

    private static final Map<State, Market> REGISTRY = new WeakHashMap<>();
    private static final Gson GSON = new Gson();

    final State state;
    final Seed seed;
    private final Map<String, Product> products = new java.util.LinkedHashMap<>();
    private final Map<String, Walk> walks = new HashMap<>();
    private final Map<Long, Set<String>> watchlists = new HashMap<>();
    /** Per user and fund type: the account's flow rows, oldest first. */

    private Market(State state) {
        this.state = state;
        Seed seed = state.section("market", Seed.class);
        this.seed = seed == null ? new Seed() : seed;
        long origin = (System.currentTimeMillis() / 1000 / 86400 - this.seed.historyDays) * 86400;
        for (Product product : this.seed.products) {
            products.put(product.productCode, product);
            walks.put(product.productCode, new Walk(product, origin));
        }
    }

    /** The market of this state, made on first use. */
    static synchronized Market of(State state) {
        return REGISTRY.computeIfAbsent(state, Market::new);
    }

    static void install(BackendStandin standin) {
        Market market = of(standin.state());
        String api = "/lt-interface/api";
        standin.route(api + "/product/getProductKinds", call -> Reply.ok(market.seed.kinds));
        standin.route(api + "/product/getProductList", market::productList);
        standin.route(api + "/product/queryProductLobby", market::lobby);
        standin.route(api + "/product/fundProductQuotaVo", market::quotes);
        standin.route(api + "/product/queryMarketStatus", market::marketStatuses);
        standin.route(api + "/product/queryStatusAndTimePeriod", market::statusAndPeriods);
        standin.route(api + "/product/getKLine", market::kLine);
        standin.route("/futuresquota/*", market::chartFile);
        standin.route(api + "/user/getAttentionProductList", market::watchlist);
        standin.route(api + "/user/addAttention", call -> market.attention(call, true));
        standin.route(api + "/user/deleteAttention", call -> market.attention(call, false));
        standin.route(api + "/sys/getSysNotice", call -> Reply.ok(market.seed.notices));
        standin.route(api + "/advertise/getAdvertistment", market::ads);
        standin.route("/config/getLiveUrl", call -> Reply.ok(map("isOpen", market.seed.liveOpen, "liveUrl", market.seed.liveUrl)));
        standin.route("/config/getBottomMsg", call -> Reply.ok(map("bottomMsg", market.seed.bottomMsg)));
        standin.route("/config/getTheAddressNew", market::quoteServers);
        standin.route(api + "/fund/followList", market::followList);
        standin.route("/market/market/isHoliday", call -> Reply.ok(map("isHoliday", market.holiday(System.currentTimeMillis()))));
        standin.route("/market/futureCommodity/selectByType_new", market::holidayProducts);
        standin.route("/futuresquota/futuresCacheData", market::cachedQuote);
    }

    // ----- products and quotes -----

    /** The product as the app's Product bean: the seed's fields with the market status and fund type now. */
    JsonObject row(Product product, int fundType) {
        JsonObject row = GSON.toJsonTree(product).getAsJsonObject();
        row.remove("periods");
        row.remove("startPrice");
        row.addProperty("fundType", fundType);
        row.addProperty("marketStatus", marketStatus(product, System.currentTimeMillis()));
        row.addProperty("beginTime", product.periods.isEmpty() ? "" : product.periods.get(0).split("-")[0]);
        row.addProperty("endTime", product.periods.isEmpty() ? "" : product.periods.get(product.periods.size() - 1).split("-")[1]);
        return row;
    }

    private static int fundType(Call call) {
        return call.opt("fundType") == null ? 0 : call.integer("fundType");
    }

    /** productTypeId: the kind's products. */
    Reply productList(Call call) {
        int kind = call.integer("productTypeId");
        List<JsonObject> rows = new ArrayList<>();
        for (Product product : products.values()) {
            if (product.productTypeId == kind) {
                rows.add(row(product, fundType(call)));
            }
        }
        return Reply.ok(rows);
    }

    /** fundType [, productCode]: the products on sale grouped by kind, or just the one asked for. */
    Reply lobby(Call call) {
        String code = call.opt("productCode");
        List<List<JsonObject>> groups = new ArrayList<>();
        for (Kind kind : seed.kinds) {
            List<JsonObject> group = new ArrayList<>();
            for (Product product : products.values()) {
                if (product.productTypeId == kind.id
                        && (code == null || code.equals(product.productCode))) {
                    group.add(row(product, fundType(call)));
                }
            }
            if (!group.isEmpty()) {
                groups.add(group);
            }
        }
        if (code != null && groups.isEmpty()) {
            walk(code);
        }
        return Reply.ok(groups);
    }

    /** The ProductQuotation of a product now; the change is against the close before today's midnight. */
    Map<String, Object> quote(String code) {
        Walk walk = walk(code);
        long now = System.currentTimeMillis();
        double last = walk.price(now);
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(now);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        double previous = walk.round(walk.bar(walk.minuteOf(midnight.getTimeInMillis()) - 1, 60)[3]);
        double change = walk.round(last - previous);
        return map("code", code, "lastPrice", last, "askPrice", walk.round(last + walk.product.jumpValue), "bidPrice", last,
                "percentage", Math.round((last - previous) / previous * 10000) / 100.0,
                "changeValue", String.format(Locale.US, "%." + walk.product.decimalDigits + "f", change));
    }

    /** productCode: one code or a comma list. */
    Reply quotes(Call call) {
        List<Map<String, Object>> quotes = new ArrayList<>();
        for (String code : call.param("productCode").split(",")) {
            if (!code.trim().isEmpty()) {
                quotes.add(quote(code.trim()));
            }
        }
        return Reply.ok(quotes);
    }

    /** proCodes: a comma list; each product's status now. */
    Reply marketStatuses(Call call) {
        List<Map<String, Object>> statuses = new ArrayList<>();
        for (String code : call.param("proCodes").split(",")) {
            Product product = product(code.trim());
            if (product != null) {
                statuses.add(map("productCode", product.productCode, "status", marketStatus(product, System.currentTimeMillis())));
            }
        }
        return Reply.ok(statuses);
    }

    /** productCode: the status now and the trading periods. */
    Reply statusAndPeriods(Call call) {
        Product product = walk(call.param("productCode")).product;
        int status = marketStatus(product, System.currentTimeMillis());
        return Reply.ok(map("status", status, "time", String.join(",", product.periods),
                "remark", status == OPEN ? "" : "休市中", "isHoliday", false)); // "market closed"
    }

    // ----- chart data -----

    private static final String STAMP = "yyyy-MM-dd HH:mm:ss";

    /** productCode, type (minutes a bar, as ChartDataUtils.getPeriodCode gives it): the latest bar. */
    Reply kLine(Call call) {
        Walk walk = walk(call.param("productCode"));
        int period = call.opt("type") == null ? 1 : Math.max(1, call.integer("type"));
        int now = walk.minuteOf(System.currentTimeMillis());
        return Reply.ok(bar(walk, now - now % period, now + 1, period));
    }

    /** The KLineModel of minutes [from, to), the last one as far as now. */
    private Map<String, Object> bar(Walk walk, int from, int to, int type) {
        long now = System.currentTimeMillis();
        int current = walk.minuteOf(now);
        double open = 0;
        double high = 0;
        double low = 0;
        double close = 0;
        long volume = 0;
        for (int m = from; m < to && m <= current; m++) {
            double[] bar = walk.bar(m, m < current ? 60 : (int) ((now / 1000 - walk.originSeconds) % 60) + 1);
            open = m == from ? bar[0] : open;
            high = m == from ? bar[1] : Math.max(high, bar[1]);
            low = m == from ? bar[2] : Math.min(low, bar[2]);
            close = bar[3];
            volume += (long) bar[4];
        }
        return map("type", type, "totalQty", volume, "productName", walk.product.productName, "volume", volume,
                "timeStamp", new SimpleDateFormat(STAMP, Locale.US).format(new Date(walk.timeOf(from))),
                "highPrice", walk.round(high), "lowPrice", walk.round(low), "openPrice", walk.round(open),
                "closePrice", walk.round(close));
    }

    /**
     * /futuresquota/{code}/{code}_{yyyyMMdd}_{1|5|15|30|60}.k: that day's bars; {code}_day.k,
     * _week.k, _month.k: the bars of the whole walk; {code}_{yyyyMMdd}.fst: that day's minutes
     * (time-share). Text: comma-joined JSON objects, as ChartDataUtils parses them.
     */
    Reply chartFile(Call call) {
        String name = call.path.substring(call.path.lastIndexOf('/') + 1);
        int underscore = name.indexOf('_');
        int dot = name.lastIndexOf('.');
        if (underscore < 0 || dot < underscore) {
            throw Reply.fail("404", "no file " + name);
        }
        Walk walk = walk(name.substring(0, underscore));
        String[] parts = name.substring(underscore + 1, dot).split("_");
        long now = System.currentTimeMillis();
        int current = walk.minuteOf(now);
        List<String> items = new ArrayList<>();
        if (parts[0].matches("day|week|month")) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(walk.timeOf(0));
            int field = parts[0].equals("day") ? Calendar.DAY_OF_YEAR : parts[0].equals("week") ? Calendar.WEEK_OF_YEAR : Calendar.MONTH;
            int type = parts[0].equals("day") ? 1440 : parts[0].equals("week") ? 7200 : 31680;
            while (walk.minuteOf(calendar.getTimeInMillis()) <= current) {
                int from = walk.minuteOf(calendar.getTimeInMillis());
                calendar.add(field, 1);
                items.add(GSON.toJson(bar(walk, Math.max(0, from), walk.minuteOf(calendar.getTimeInMillis()), type)));
            }
        } else {
            long day;
            if (!parts[0].matches("\\d{8}")) {
                throw Reply.fail("404", "no file " + name);
            }
            try {
                SimpleDateFormat key = new SimpleDateFormat("yyyyMMdd", Locale.US);
                key.setLenient(false);
                day = key.parse(parts[0]).getTime();
            } catch (java.text.ParseException e) {
                throw Reply.fail("404", "no file " + name);
            }
            int start = Math.max(0, walk.minuteOf(day));
            int end = Math.min(walk.minuteOf(day) + 1440, current + 1);
            int period = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
            for (int m = start; m < end; m += period) {
                if (parts.length > 1) {
                    items.add(GSON.toJson(bar(walk, m, Math.min(m + period, end), period)));
                } else {
                    Map<String, Object> bar = bar(walk, m, m + 1, 1);
                    items.add(GSON.toJson(map("timeStamp", bar.get("timeStamp"), "lastPrice", bar.get("closePrice"),
                            "volume", bar.get("volume"))));
                }
            }
        }
        return Reply.text(String.join(",", items));
    }

    // ----- watchlist -----

    /** The user's list, which starts as the seed's; a guest sees the seed's. */
    private Set<String> watchlistOf(State.User user) {
        if (user == null) {
            return new LinkedHashSet<>(seed.watchlist);
        }
        return watchlists.computeIfAbsent(user.id, id -> new LinkedHashSet<>(seed.watchlist));
    }

    /** token (may be absent): the watched products, as Product rows. */
    Reply watchlist(Call call) {
        List<JsonObject> rows = new ArrayList<>();
        synchronized (this) {
            for (String code : watchlistOf(state.userForToken(call.token()))) {
                rows.add(row(product(code), 0));
            }
        }
        return Reply.ok(rows);
    }

    /** token, productCode (one code or a comma list): adds to or removes from the user's list. */
    Reply attention(Call call, boolean add) {
        State.User user = call.user();
        List<String> codes = new ArrayList<>();
        for (String code : call.param("productCode").split(",")) {
            if (!code.trim().isEmpty()) {
                codes.add(walk(code.trim()).product.productCode);
            }
        }
        synchronized (this) {
            if (add) {
                watchlistOf(user).addAll(codes);
            } else {
                watchlistOf(user).removeAll(codes);
            }
        }
        return Reply.ok(null);
    }

    // ----- hall extras -----

    /** adverType (default 1): the ads of that type. */
    Reply ads(Call call) {
        String type = call.opt("adverType") == null ? "1" : String.valueOf(call.integer("adverType"));
        List<Map<String, Object>> ads = new ArrayList<>();
        for (Map<String, Object> ad : seed.ads) {
            if (type.equals(String.valueOf(((Number) ad.get("adverType")).intValue()))) {
                ads.add(ad);
            }
        }
        return Reply.ok(ads);
    }

    /** token, fundType, page (from 1), rows: the account's flow, newest first. */
    Reply followList(Call call) {
        State.User user = call.user();
        List<Map<String, Object>> page = new ArrayList<>();
        synchronized (call.state) {
            for (State.Flow flow : call.page(user.flows(fundType(call)), "page", "rows")) {
                page.add(map("amount", flow.amount, "remark", flow.intro, "createDate", flow.time));
            }
        }
        return Reply.ok(page);
    }

    // ----- holiday game (simulation on holidays) -----

    /** A weekend or one of the seed's holidays. */
    boolean holiday(long now) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now);
        int weekday = day.get(Calendar.DAY_OF_WEEK);
        return weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY
                || seed.holidays.contains(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()));
    }

    /** lobby: the products of the score lobby, as Product rows. */
    Reply holidayProducts(Call call) {
        List<JsonObject> rows = new ArrayList<>();
        for (Product product : products.values()) {
            rows.add(row(product, 1));
        }
        return Reply.ok(rows);
    }

    /** futuresType: the quote of the product with that short code. */
    Reply cachedQuote(Call call) {
        String shortCode = call.param("futuresType");
        for (Product product : products.values()) {
            if (shortCode.equals(product.shortCode)) {
                return Reply.ok(quote(product.productCode));
            }
        }
        throw Reply.fail("FU00001", "\u5546\u54c1\u4e0d\u5b58\u5728"); // "no such product"
    }

    /** The quote stand-in's ports on its host, as QuotaAddress rows. */
    Reply quoteServers(Call call) {
        String host = System.getProperty("standin.quoteHost", seed.quoteHost);
        List<Map<String, Object>> servers = new ArrayList<>();
        for (String port : System.getProperty("standin.quotePorts", seed.quotePorts).split(",")) {
            servers.add(map("id", servers.size() + 1, "host", host, "port", Integer.parseInt(port.trim()),
                    "url", host + ":" + port.trim()));
        }
        return Reply.ok(servers);
    }


    // ----- the API other areas use -----

    /** The product, or null for an unknown code. */
    Product product(String code) {
        return code == null ? null : products.get(code);
    }

    List<Product> products() {
        return new ArrayList<>(products.values());
    }

    /** The last price now, on the product's price grid. */
    double last(String code) {
        return walk(code).price(System.currentTimeMillis());
    }

    /** What a seller gets: the last price. */
    double bid(String code) {
        return last(code);
    }

    /** What a buyer pays: one jump above the last price. */
    double ask(String code) {
        return walk(code).round(last(code) + product(code).jumpValue);
    }

    /** Whether the product trades now (market status 3). */
    boolean open(String code) {
        return marketStatus(product(code), System.currentTimeMillis()) == OPEN;
    }

    private Walk walk(String code) {
        Walk walk = walks.get(code);
        if (walk == null) {
            throw Reply.fail("FU00001", "\u5546\u54c1\u4e0d\u5b58\u5728"); // "no such product"
        }
        return walk;
    }

    // ----- market status -----

    static final int CLOSE = 0;
    static final int OPEN = 3;
    static final int REST = 4;

    /** 3 inside a trading period, 4 between two periods of the day, else 0. */
    static int marketStatus(Product product, long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        int minute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        boolean earlier = false;
        boolean later = false;
        for (String period : product.periods) {
            int start = minutes(period.split("-")[0]);
            int end = minutes(period.split("-")[1]);
            if (start <= end ? minute >= start && minute < end : minute >= start || minute < end) {
                return OPEN;
            }
            earlier |= end <= minute && start < end;
            later |= start > minute;
        }
        return earlier && later ? REST : CLOSE;
    }

    /** The next end of the product's trading day after now: its last period's end, on the day of now or the next. */
    static long dayEnd(Product product, long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, product.periods.isEmpty() ? 0
                : minutes(product.periods.get(product.periods.size() - 1).split("-")[1]));
        if (calendar.getTimeInMillis() <= now) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }

    /** The end of trading on the product's last trading day: when a deferred position expires. */
    static long expiry(Product product) {
        return dayEnd(product, java.sql.Date.valueOf(product.lastTradingDay).getTime());
    }

    private static int minutes(String time) {
        String[] parts = time.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    // ----- the walk -----

    /**
     * One product's price: a multiplicative random walk with one step a second from the origin (a
     * midnight historyDays ago), each minute's steps drawn from a Random seeded by the walk seed,
     * the product and the minute, so every answer (quotes, bars, trend) reads the same path.
     * Completed minutes are kept as bars.
     */
    final class Walk {
        final Product product;
        final long originSeconds;
        private final long productSeed;
        private double[] open = new double[0];
        private double[] high = new double[0];
        private double[] low = new double[0];
        private double[] close = new double[0];
        private int[] volume = new int[0];
        private int minutes;

        Walk(Product product, long originSeconds) {
            this.product = product;
            this.originSeconds = originSeconds;
            this.productSeed = seed.walkSeed * 1000003L + product.productCode.hashCode();
        }

        double round(double price) {
            double jump = product.jumpValue > 0 ? product.jumpValue : Math.pow(10, -product.decimalDigits);
            double rounded = Math.round(price / jump) * jump;
            return Math.round(rounded * Math.pow(10, product.decimalDigits)) / Math.pow(10, product.decimalDigits);
        }

        /** The price at time t (millis), rounded. */
        synchronized double price(long t) {
            long second = t / 1000 - originSeconds;
            double[] bar = bar((int) (second / 60), (int) (second % 60) + 1);
            return round(bar[3]);
        }

        /**
         * Minute m's bar {open, high, low, close, volume} after its first `seconds` steps (60 for a
         * whole minute), unrounded.
         */
        synchronized double[] bar(int m, int seconds) {
            if (m < 0) {
                m = 0;
            }
            grow(m);
            if (m < minutes && seconds >= 60) {
                return new double[]{open[m], high[m], low[m], close[m], volume[m]};
            }
            return step(m, m == 0 ? product.startPrice : close[m - 1], seconds);
        }

        private double[] step(int m, double from, int seconds) {
            Random random = new Random(productSeed * 31 + m);
            double price = from;
            double hi = from;
            double lo = from;
            int vol = 0;
            for (int s = 0; s < seconds; s++) {
                price *= 1 + seed.stepSize * (2 * random.nextDouble() - 1);
                hi = Math.max(hi, price);
                lo = Math.min(lo, price);
                vol += random.nextInt(3);
            }
            return new double[]{from, hi, lo, price, vol};
        }

        /** Completes the minutes before m. */
        private void grow(int m) {
            if (m <= minutes) {
                return;
            }
            if (m > close.length) {
                int size = Math.max(m, close.length * 2) + 1440;
                open = java.util.Arrays.copyOf(open, size);
                high = java.util.Arrays.copyOf(high, size);
                low = java.util.Arrays.copyOf(low, size);
                close = java.util.Arrays.copyOf(close, size);
                volume = java.util.Arrays.copyOf(volume, size);
            }
            for (int i = minutes; i < m; i++) {
                double[] bar = step(i, i == 0 ? product.startPrice : close[i - 1], 60);
                open[i] = bar[0];
                high[i] = bar[1];
                low[i] = bar[2];
                close[i] = bar[3];
                volume[i] = (int) bar[4];
            }
            minutes = m;
        }

        /** The minute index of time t (millis). */
        int minuteOf(long t) {
            return (int) ((t / 1000 - originSeconds) / 60);
        }

        long timeOf(int minute) {
            return (originSeconds + minute * 60L) * 1000;
        }
    }
}
