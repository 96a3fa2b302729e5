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
        List<Map<String, Object>> kinds = new ArrayList<>();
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
        double startPrice;
    }

    private static final Map<State, Market> REGISTRY = new WeakHashMap<>();
    private static final Gson GSON = new Gson();

    final State state;
    final Seed seed;
    private final Map<String, Product> products = new java.util.LinkedHashMap<>();
    private final Map<String, Walk> walks = new HashMap<>();
    private final Map<Long, Set<String>> watchlists = new HashMap<>();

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
