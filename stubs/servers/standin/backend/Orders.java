/*
 * Keeps orders in memory and serves them through the paths that install registers. open builds a
 * position at the ask for tradeType 1 or at the bid for 2, debits margin plus fee through move,
 * and records flow and deal rows. close releases the margin hold, credits the profit (floored at
 * minus the margin) and moves the position from positions to the front of settled. The handlers
 * that read or change these lists lock the shared State, and several call watch first, so stops
 * are settled and reached conditions opened only when orders are requested. Positions and
 * conditions take ids from one counter, and byExternalId makes a repeated buy or conditionPay with
 * the same user and externalId return its first answer.
 */
package standin.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.backend.Reply.map;

/**
 * Stand-in for the backend's order endpoints: the fee range config, buy (margin and fee debited from
 * the cash or score fund; FU00008 / FU00012 when short; idempotent on externalId) making a position
 * at the current ask (long) or bid (short), order status, conditional orders kept until their price
 * is reached, positions with current prices, close one and close all settled with the app's own
 * profit formula (PositionOrder.getProfit) into settlement, deal and money-flow rows, stop-loss /
 * take-profit / defer / trailing edits, the entrust lists, the open orders per product and the
 * score fund's settled profit. A position's clearance time (sysSaleTime) is its product's next end
 * of the trading day, a deferred one's expiry (expirationTime) the end of its contract's last trading
 * day; the stand-in shows them and does not clear at them. Stops and conditions are
 * checked when the user's orders are read; a position closed at its stop is told in the user's
 * trade messages. Answers have the shapes of the app's FeeRangConfig, PositionOrderCount,
 * FuturesPayResponse, ConditionPayResponse, OrderStatus, PositionOrder, SettlementOrder, OrderFlow,
 * DealRecord, EntrustedOrder and EntrustingOrder.
 */
final class Orders {

    static final String BUY = "/lt-interface/api/order/";

    /** The seed file's "orders" section: the fee rules. */
    static class Seed {
        Map<String, Object> fee = new LinkedHashMap<>();
    }

    /** An open or closed order, as PositionOrder and SettlementOrder read it. */
    static class Position {
        String orderId;
        long userId;
        int fundType;
        Market.Product product;
        int tradeType;
        int count;
        double avgPrice;
        double salePrice;
        double stopLoss;
        double stopProfit;
        double margin;
        double fee;
        int deferStatus;
        int trailStopLoss;
        Double moveStopPrice;
        int buyEntrustType = 1;
        long buyDate;
        long saleDate;
        double lossProfit;
        int balanceType = -1;
        final List<Map<String, Object>> flows = new ArrayList<>();
        final List<Map<String, Object>> deals = new ArrayList<>();
    }

    /** A conditional order, kept until the price reaches conditionPrice (sizeSymbol 1 ≤, 2 ≥). */
    static class Condition {
        String orderId;
        long userId;
        JsonObject data;
        long createDate;
        int status;
    }

    private final State state;
    private final Seed seed;
    private final Market quotes;
    private final Discover messages;
    private final List<Position> positions = new ArrayList<>();
    private final List<Position> settled = new ArrayList<>();
    private final List<Condition> conditions = new ArrayList<>();
    private final Map<String, Object> byExternalId = new HashMap<>();
    private long nextId = 1;

    private Orders(State state, Discover messages) {
        this.state = state;
        this.messages = messages;
        Seed seed = state.section("orders", Seed.class);
        this.seed = seed == null ? new Seed() : seed;
        this.quotes = Market.of(state);
    }

    static void install(BackendStandin standin, Discover messages) {
        Orders orders = new Orders(standin.state(), messages);
        standin.route("/lt-interface/api/user/getFeeRangeConfig", orders::feeRangeConfig);
        standin.route(BUY + "buy", orders::buy);
        standin.route(BUY + "conditionPay", orders::conditionPay);
        standin.route("/order/futures/orderStatus", orders::orderStatus);
        standin.route(BUY + "findPositionOrder", orders::positions);
        standin.route(BUY + "findAllPositionList", orders::positions);
        standin.route(BUY + "sell", orders::sell);
        standin.route(BUY + "sellAll", orders::sellAll);
        standin.route(BUY + "updateDeferAndProfitLoss", orders::update);
        standin.route(BUY + "findBalanceRecord", orders::balanceRecord);
        standin.route("/lt-interface/api/fund/orderFollowList", orders::orderFlow);
        standin.route(BUY + "findEntrustRecord", orders::entrustRecord);
        standin.route(BUY + "findEntrustAndSuccRecord", orders::deals);
        standin.route(BUY + "findEntrustTheOrdersList", orders::entrusting);
        standin.route(BUY + "findPosiOrderCount", call -> orders.counts(call, call.integer("fundType"), false));
        standin.route("/order/posiOrderCount", call -> orders.counts(call, 1, true));
        standin.route("/order/order/moniTotalProfit", orders::scoreProfit);
    }

    private Market.Product product(String code) {
        Market.Product product = quotes.product(code);
        if (product == null) {
            throw Reply.fail(Reply.BAD_PARAM, "no product " + code);
        }
        return product;
    }

    /** The seed's fee rules with the product's price grid. */
    Reply feeRangeConfig(Call call) {
        call.user();
        Market.Product product = product(call.param("productCode"));
        Map<String, Object> config = new LinkedHashMap<>(seed.fee);
        config.put("productId", String.valueOf(product.id));
        config.put("jumpPrice", product.jumpPrice);
        config.put("jumpValue", product.jumpValue);
        config.put("decimalPlaces", product.decimalDigits);
        config.put("rate", product.rate);
        config.put("sign", product.currencySign);
        config.put("unit", product.currencyUnit);
        return Reply.ok(config);
    }

    private double feeRule(String key) {
        Object value = seed.fee.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value));
    }

    /** Between the range's first and last step, as the app's own checks (isLossInRange) take it. */
    private boolean inRange(String key, double value) {
        String[] allowed = String.valueOf(seed.fee.get(key)).split(",");
        return value >= Double.parseDouble(allowed[0].trim()) - 1e-6
                && value <= Double.parseDouble(allowed[allowed.length - 1].trim()) + 1e-6;
    }

    /** stopLoss and stopProfit arrive per lot; margin is the whole stop loss, both in the fund's money. */
    Reply buy(Call call) {
        State.User user = call.user();
        String externalId = call.param("externalId");
        synchronized (state) {
            Object earlier = byExternalId.get(user.id + "/" + externalId);
            if (earlier != null) {
                return Reply.ok(earlier);
            }
            Position position = open(user, call.integer("fundType"), product(call.param("productCode")),
                    call.integer("tradeType"), call.integer("count"), call.num("stopLoss"), call.num("stopProfit"),
                    call.opt("deferStatus") == null ? 0 : call.integer("deferStatus"),
                    call.opt("trailStopLoss") == null ? 0 : call.integer("trailStopLoss"), 1);
            Map<String, Object> answer = map("fundType", position.fundType, "futuredOrderIdsStr", position.orderId);
            byExternalId.put(user.id + "/" + externalId, answer);
            return Reply.ok(answer, "\u7533\u62a5\u6210\u529f"); // "order accepted"
        }
    }

    private Position open(State.User user, int fundType, Market.Product product, int tradeType, int count, double stopLoss,
                          double stopProfit, int deferStatus, int trailStopLoss, int entrustType) {
        if (tradeType != 1 && tradeType != 2) {
            throw Reply.fail(Reply.BAD_PARAM, "bad tradeType " + tradeType);
        }
        if (!inRange("multipleRange", count) || !inRange("stopLossRange", stopLoss)
                || !inRange("stopProfitRange", stopProfit)) {
            throw Reply.fail(Reply.BAD_PARAM, "\u624b\u6570\u6216\u6b62\u635f\u6b62\u76c8\u4e0d\u5728\u8303\u56f4\u5185"); // "count or stops out of range"
        }
        double margin = round(stopLoss * count * product.rate, 2);
        double fee = round(feeRule("platformCounterfee") * count * product.rate + feeRule("investorCounterfee") * count * product.rate, 2);
        if (fund(user, fundType) < margin + fee) {
            // "balance too low" / "points too low"
            throw fundType == 1 ? Reply.fail("FU00012", "\u79ef\u5206\u4f59\u989d\u4e0d\u8db3")
                    : Reply.fail("FU00008", "\u8d26\u6237\u4f59\u989d\u4e0d\u8db3");
        }
        Position position = new Position();
        position.orderId = String.valueOf(100000 + nextId++);
        position.userId = user.id;
        position.fundType = fundType;
        position.product = product;
        position.tradeType = tradeType;
        position.count = count;
        position.avgPrice = tradeType == 1 ? quotes.ask(product.productCode) : quotes.bid(product.productCode);
        position.stopLoss = stopLoss * count;
        position.stopProfit = stopProfit * count;
        position.margin = margin;
        position.fee = fee;
        position.deferStatus = deferStatus;
        position.trailStopLoss = trailStopLoss;
        position.buyEntrustType = entrustType;
        position.buyDate = System.currentTimeMillis();
        move(user, fundType, -(margin + fee), margin);
        flow(user, position, "\u4fdd\u8bc1\u91d1\u51bb\u7ed3", -margin); // "margin frozen"
        flow(user, position, "\u624b\u7eed\u8d39", -fee); // "fee"
        deal(position, 1, "\u4e70\u5165\u6210\u4ea4", position.avgPrice); // "bought"
        positions.add(position);
        return position;
    }

    private static double fund(State.User user, int fundType) {
        return fundType == 1 ? user.scoreAmt : user.cashAmt;
    }

    /** Adds amount to the fund's balance and held to its held margin. */
    private static void move(State.User user, int fundType, double amount, double held) {
        if (fundType == 1) {
            user.scoreAmt = round(user.scoreAmt + amount, 2);
            user.holdScoreFund = round(user.holdScoreFund + held, 2);
        } else {
            user.cashAmt = round(user.cashAmt + amount, 2);
            user.holdCashFund = round(user.holdCashFund + held, 2);
        }
    }

    /** A row of the order's money flow, and the same row in its owner's account flow. */
    private static void flow(State.User user, Position position, String remark, double amount) {
        position.flows.add(map("remark", remark, "amount", amount, "createDate", System.currentTimeMillis()));
        State.Flow flow = new State.Flow(amount < 0 ? -1 : 1, remark, amount);
        flow.orderId = position.orderId;
        flow.fundType = position.fundType;
        user.flows.add(flow);
    }

    private static void deal(Position position, int type, String typeFmt, double price) {
        position.deals.add(map("type", type, "typeFmt", typeFmt, "tradeType", position.tradeType,
                "tradeTypeFmt", position.tradeType == 1 ? "\u4e70\u6da8" : "\u4e70\u8dcc", "count", position.count,
                "date", System.currentTimeMillis(), "other", String.valueOf(price),
                "productCode", position.product.productCode, "productName", position.product.productName));
    }

    /** orderData: the FuturesPayOrderCondition as JSON (stops are totals). Kept until triggered. */
    Reply conditionPay(Call call) {
        State.User user = call.user();
        JsonObject data = JsonParser.parseString(call.param("orderData")).getAsJsonObject();
        synchronized (state) {
            String key = user.id + "/" + data.get("externalId");
            Object earlier = byExternalId.get(key);
            if (earlier != null) {
                return Reply.ok(earlier);
            }
            product(data.get("productCode").getAsString());
            int sizeSymbol = data.get("sizeSymbol").getAsInt();
            if (sizeSymbol != 1 && sizeSymbol != 2) {
                throw Reply.fail(Reply.BAD_PARAM, "no condition set");
            }
            Condition condition = new Condition();
            condition.orderId = "C" + (100000 + nextId++);
            condition.userId = user.id;
            condition.data = data;
            condition.createDate = System.currentTimeMillis();
            conditions.add(condition);
            Map<String, Object> answer = map("fundType", data.get("fundType").getAsInt(), "conditionOrderIdsStr", condition.orderId);
            byExternalId.put(key, answer);
            return Reply.ok(answer);
        }
    }

    /** Each id: 1 done (a position, or a kept condition), 2 failed or unknown. */
    Reply orderStatus(Call call) {
        State.User user = call.user();
        List<Map<String, Object>> answer = new ArrayList<>();
        synchronized (state) {
            for (String id : call.param("futuredOrderIdsStr").split(",")) {
                boolean known = find(positions, user, id) != null || find(settled, user, id) != null;
                for (Condition condition : conditions) {
                    known |= condition.userId == user.id && condition.orderId.equals(id) && condition.status != 2;
                }
                answer.add(map("orderId", id, "status", known ? 1 : 2));
            }
        }
        return Reply.ok(answer);
    }

    private static Position find(List<Position> list, State.User user, String orderId) {
        for (Position position : list) {
            if (position.userId == user.id && position.orderId.equals(orderId)) {
                return position;
            }
        }
        return null;
    }

    /** The app's own formula: per lot round2(((exit − avg) / jumpValue) · jumpPrice · rate), times count. */
    private double profit(Position position) {
        Market.Product product = position.product;
        double exit = exitPrice(position);
        double move = position.tradeType == 1 ? exit - position.avgPrice : position.avgPrice - exit;
        return round(round(move / product.jumpValue * product.jumpPrice * product.rate, 2) * position.count, 2);
    }

    private double exitPrice(Position position) {
        String code = position.product.productCode;
        return position.tradeType == 1 ? quotes.bid(code) : quotes.ask(code);
    }

    /** Closes at the current price: margin plus profit back to the fund, never below nothing. */
    private void close(State.User user, Position position, int balanceType) {
        position.salePrice = exitPrice(position);
        position.lossProfit = Math.max(-position.margin, profit(position));
        position.saleDate = System.currentTimeMillis();
        position.balanceType = balanceType;
        move(user, position.fundType, position.margin + position.lossProfit, -position.margin);
        flow(user, position, "\u4fdd\u8bc1\u91d1\u89e3\u51bb", position.margin); // "margin released"
        flow(user, position, "\u76c8\u4e8f", position.lossProfit); // "profit and loss"
        deal(position, 2, "\u5356\u51fa\u6210\u4ea4", position.salePrice); // "sold"
        positions.remove(position);
        settled.add(0, position);
    }

    /**
     * Settles the user's positions whose loss or gain reached its stop (a trailing stop follows the
     * best price), and turns reached conditions into positions.
     */
    private void watch(State.User user) {
        for (Position position : new ArrayList<>(positions)) {
            if (position.userId != user.id) {
                continue;
            }
            double exit = exitPrice(position);
            if (position.trailStopLoss == 1) {
                boolean better = position.moveStopPrice == null
                        || (position.tradeType == 1 ? exit > position.moveStopPrice : exit < position.moveStopPrice);
                position.moveStopPrice = better ? exit : position.moveStopPrice;
            }
            double profit = profit(position);
            double stopLoss = position.stopLoss * position.product.rate;
            boolean loss = profit <= -stopLoss;
            if (loss || profit >= position.stopProfit * position.product.rate) {
                close(user, position, loss ? 105 : 104);
                // "your ... position was closed at its stop loss / take profit"
                messages.addTradeMessage(user, "\u60a8\u7684" + position.product.productName + "\u6301\u4ed3\u5df2\u89e6\u53d1"
                        + (loss ? "\u6b62\u635f" : "\u6b62\u76c8") + "\u5e73\u4ed3\u3002");
            }
        }
        for (Condition condition : conditions) {
            if (condition.userId != user.id || condition.status != 0) {
                continue;
            }
            JsonObject data = condition.data;
            String code = data.get("productCode").getAsString();
            double price = quotes.bid(code);
            double trigger = data.get("conditionPrice").getAsDouble();
            int sizeSymbol = data.get("sizeSymbol").getAsInt();
            if (sizeSymbol == 1 ? price <= trigger : price >= trigger) {
                int count = data.get("count").getAsInt();
                try {
                    open(user, data.get("fundType").getAsInt(), product(code), data.get("tradeType").getAsInt(), count,
                            data.get("stopLoss").getAsDouble() / count, data.get("stopProfit").getAsDouble() / count,
                            data.get("deferStatus").getAsInt(), 0, 2);
                    condition.status = 1;
                } catch (Reply refused) {
                    condition.status = 2;
                }
            }
        }
    }

    Reply positions(Call call) {
        State.User user = call.user();
        int fundType = call.integer("fundType");
        String productCode = call.opt("productCode");
        List<Map<String, Object>> answer = new ArrayList<>();
        synchronized (state) {
            watch(user);
            for (Position position : positions) {
                if (position.userId == user.id && position.fundType == fundType
                        && (productCode == null || productCode.equals(position.product.productCode))) {
                    answer.add(positionOrder(position));
                }
            }
        }
        return Reply.ok(answer);
    }

    private Map<String, Object> positionOrder(Position position) {
        Market.Product product = position.product;
        Map<String, Object> order = common(position);
        order.put("productId", String.valueOf(product.id));
        order.put("investorId", "9999");
        order.put("holdCount", position.count);
        order.put("buySuccCount", position.count);
        order.put("sellSuccCount", 0);
        order.put("bidPrice", quotes.bid(product.productCode));
        order.put("askPrice", quotes.ask(product.productCode));
        order.put("jumpPrice", product.jumpPrice);
        order.put("jumpValue", product.jumpValue);
        order.put("stopLoss", position.stopLoss);
        order.put("stopProfit", position.stopProfit);
        order.put("perStopLoss", position.stopLoss);
        order.put("perStopProfit", position.stopProfit);
        order.put("moveStopPrice", position.moveStopPrice);
        order.put("marketStatus", 3);
        order.put("userBuyPrice", position.avgPrice);
        order.put("unit", product.currencyUnit);
        order.put("sysCommitBuyDate", position.buyDate);
        order.put("sysSaleTime", date(Market.dayEnd(product, System.currentTimeMillis())));
        if (position.deferStatus == 1) { // deferred: it runs until its contract's last trading day ends
            order.put("expirationTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.CHINA)
                    .format(new Date(Market.expiry(product))));
        }
        order.put("quotationTime", date(System.currentTimeMillis()));
        return order;
    }

    /** The fields PositionOrder and SettlementOrder share. */
    private static Map<String, Object> common(Position position) {
        Market.Product product = position.product;
        return map("orderId", position.orderId, "productCode", product.productCode, "productName", product.productName,
                "tradeType", position.tradeType, "count", position.count, "sysBuyAvgPrice", position.avgPrice,
                "actualCounterFee", position.fee, "holdFund", position.margin, "deferStatus", position.deferStatus,
                "deferFund", 0.0, "deferInterest", 0.0, "trailStopLoss", position.trailStopLoss,
                "rate", product.rate, "decimalDigits", product.decimalDigits, "plate", product.plate,
                "buyEntrustType", position.buyEntrustType, "status", position.saleDate == 0 ? 1 : 3);
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    Reply sell(Call call) {
        State.User user = call.user();
        synchronized (state) {
            watch(user);
            Position position = find(positions, user, call.param("orderId"));
            if (position == null) {
                throw Reply.fail(Reply.BAD_PARAM, "\u8ba2\u5355\u4e0d\u5b58\u5728\u6216\u5df2\u5e73\u4ed3"); // "no such open order"
            }
            close(user, position, 100);
        }
        return Reply.ok(null, "\u5e73\u4ed3\u6210\u529f"); // "closed"
    }

    Reply sellAll(Call call) {
        State.User user = call.user();
        int fundType = call.integer("fundType");
        String productCode = call.opt("productCode");
        int closed = 0;
        synchronized (state) {
            watch(user);
            for (Position position : new ArrayList<>(positions)) {
                if (position.userId == user.id && position.fundType == fundType
                        && (productCode == null || productCode.equals(position.product.productCode))) {
                    close(user, position, 100);
                    closed++;
                }
            }
        }
        if (closed == 0) {
            throw Reply.fail(Reply.BAD_PARAM, "\u6ca1\u6709\u6301\u4ed3"); // "no positions"
        }
        return Reply.ok(null, "\u5e73\u4ed3\u6210\u529f"); // "closed"
    }

    /** stopLossStr and stopProfitStr arrive per lot, as at buy. */
    Reply update(Call call) {
        State.User user = call.user();
        synchronized (state) {
            Position position = find(positions, user, call.param("orderId"));
            if (position == null) {
                throw Reply.fail(Reply.BAD_PARAM, "\u8ba2\u5355\u4e0d\u5b58\u5728\u6216\u5df2\u5e73\u4ed3"); // "no such open order"
            }
            double stopLoss = call.num("stopLossStr") * position.count;
            double stopProfit = call.num("stopProfitStr") * position.count;
            if (stopLoss <= 0 || stopProfit <= 0) {
                throw Reply.fail(Reply.BAD_PARAM, "\u6b62\u635f\u6b62\u76c8\u4e0d\u5728\u8303\u56f4\u5185"); // "stops out of range"
            }
            // The margin stays the whole stop loss: a wider stop takes more from the fund.
            double margin = round(stopLoss * position.product.rate, 2);
            if (fund(user, position.fundType) < margin - position.margin) {
                throw position.fundType == 1 ? Reply.fail("FU00012", "\u79ef\u5206\u4f59\u989d\u4e0d\u8db3")
                        : Reply.fail("FU00008", "\u8d26\u6237\u4f59\u989d\u4e0d\u8db3");
            }
            move(user, position.fundType, position.margin - margin, margin - position.margin);
            flow(user, position, "\u4fdd\u8bc1\u91d1\u8c03\u6574", position.margin - margin); // "margin changed"
            position.margin = margin;
            position.stopLoss = stopLoss;
            position.stopProfit = stopProfit;
            position.deferStatus = call.opt("deferStatu") == null ? position.deferStatus : call.integer("deferStatu");
            position.trailStopLoss = call.opt("trailStopLoss") == null ? position.trailStopLoss : call.integer("trailStopLoss");
            position.moveStopPrice = position.trailStopLoss == 1 ? position.moveStopPrice : null;
            return Reply.ok(map("orderId", position.orderId, "stopLoss", stopLoss, "stopProfit", stopProfit,
                    "deferStatus", position.deferStatus, "trailStopLoss", position.trailStopLoss), "\u4fee\u6539\u6210\u529f");
        }
    }

    /** Settled orders, newest first, page (from 1) of rows. */
    Reply balanceRecord(Call call) {
        State.User user = call.user();
        int fundType = call.integer("fundType");
        List<Map<String, Object>> answer = new ArrayList<>();
        synchronized (state) {
            watch(user);
            for (Position position : settled) {
                if (position.userId == user.id && position.fundType == fundType) {
                    Map<String, Object> order = common(position);
                    order.put("sysSaleAvgPrice", position.salePrice);
                    order.put("lossProfit", position.lossProfit);
                    order.put("balanceType", position.balanceType);
                    order.put("fundType", position.fundType);
                    order.put("deferTimes", 0);
                    order.put("createDate", position.buyDate);
                    order.put("modifyDate", position.saleDate);
                    order.put("sysCommitBuyDate", position.buyDate);
                    order.put("sysLastBuyDate", position.buyDate);
                    order.put("sysCommitSaleDate", position.saleDate);
                    order.put("sysLastSellDate", position.saleDate);
                    answer.add(order);
                }
            }
        }
        return Reply.ok(call.page(answer, "page", "rows"));
    }

    private Position anyOrder(String orderId) {
        for (List<Position> list : Arrays.asList(positions, settled)) {
            for (Position position : list) {
                if (position.orderId.equals(orderId)) {
                    return position;
                }
            }
        }
        throw Reply.fail(Reply.BAD_PARAM, "no order " + orderId);
    }

    /** The order's money flow (the app sends no token here). */
    Reply orderFlow(Call call) {
        synchronized (state) {
            return Reply.ok(new ArrayList<>(anyOrder(call.param("orderId")).flows));
        }
    }

    Reply deals(Call call) {
        State.User user = call.user();
        synchronized (state) {
            Position position = anyOrder(call.param("orderId"));
            if (position.userId != user.id) {
                throw Reply.fail(Reply.BAD_PARAM, "no order " + position.orderId);
            }
            return Reply.ok(new ArrayList<>(position.deals));
        }
    }

    /** Every order entrusted in the fund, newest first: positions (filled) and conditions. */
    Reply entrustRecord(Call call) {
        State.User user = call.user();
        int fundType = call.integer("fundType");
        List<Map<String, Object>> answer = new ArrayList<>();
        synchronized (state) {
            watch(user);
            List<Position> all = new ArrayList<>(positions);
            all.addAll(settled);
            all.sort((a, b) -> Long.compare(b.buyDate, a.buyDate));
            for (Position position : all) {
                if (position.userId == user.id && position.fundType == fundType) {
                    answer.add(map("orderDisplayId", position.orderId, "productCode", position.product.productCode,
                            "productName", position.product.productName, "userTradeType", position.tradeType,
                            "entrustCount", position.count, "entrustPrice", position.avgPrice,
                            "createDate", position.buyDate, "status", position.saleDate == 0 ? 1 : 3,
                            "buySuccCount", position.count, "sellSuccCount", position.saleDate == 0 ? 0 : position.count));
                }
            }
        }
        return Reply.ok(call.page(answer, "page", "rows"));
    }

    /**
     * PositionOrderCount rows: the user's open orders per product in the fund, by product code (the
     * legacy path, which the holiday game reads, by short code).
     */
    Reply counts(Call call, int fundType, boolean shortCode) {
        State.User user = call.user();
        Map<String, Integer> counts = new LinkedHashMap<>();
        synchronized (state) {
            watch(user);
            for (Position position : positions) {
                if (position.userId == user.id && position.fundType == fundType) {
                    counts.merge(shortCode ? position.product.shortCode : position.product.productCode, 1, Integer::sum);
                }
            }
        }
        List<Map<String, Object>> answer = new ArrayList<>();
        counts.forEach((code, count) -> answer.add(map("productCode", code, "count", count)));
        return Reply.ok(answer);
    }

    /** The score fund's settled profit and loss in all, as text with two decimals (the holiday game's total). */
    Reply scoreProfit(Call call) {
        State.User user = call.user();
        double total = 0;
        synchronized (state) {
            watch(user);
            for (Position position : settled) {
                total += position.userId == user.id && position.fundType == 1 ? position.lossProfit : 0;
            }
        }
        return Reply.ok(String.format(Locale.ROOT, "%.2f", total));
    }

    /** Conditions still waiting for their price. */
    Reply entrusting(Call call) {
        State.User user = call.user();
        int fundType = call.integer("fundType");
        List<Map<String, Object>> answer = new ArrayList<>();
        synchronized (state) {
            watch(user);
            for (Iterator<Condition> it = conditions.iterator(); it.hasNext(); ) {
                Condition condition = it.next();
                JsonObject data = condition.data;
                if (condition.userId == user.id && condition.status == 0 && data.get("fundType").getAsInt() == fundType) {
                    answer.add(map("productName", product(data.get("productCode").getAsString()).productName,
                            "buyEntrustCount", data.get("count").getAsString(),
                            "entrustBuyPrice", data.get("conditionPrice").getAsString(), "buySuccessCount", "0",
                            "userCommitBuyPrice", data.get("conditionPrice").getAsString(),
                            "createDate", condition.createDate, "tradeType", data.get("tradeType").getAsInt(),
                            "tradeDirection", data.get("sizeSymbol").getAsInt()));
                }
            }
        }
        return Reply.ok(answer);
    }

    static double round(double value, int digits) {
        return new BigDecimal(value).setScale(digits, RoundingMode.HALF_UP).doubleValue();
    }
}
