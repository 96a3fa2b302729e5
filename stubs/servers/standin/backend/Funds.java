/*
 * Registers handlers for the funds paths on a BackendStandin, each reading its parameters from a
 * Call and answering or throwing a Reply, with one Funds instance built from the state's "funds"
 * seed section (defaults when absent). Per-user data lives in Profile objects created lazily by
 * profile() with the seed's password and opening tries, and every handler that reads or changes
 * them locks call.state first. A verified real name is needed before a card can be bound, a bound
 * card before a withdrawal or the later opening steps, and a withdrawal takes money out of cashAmt
 * until cancel puts it back. Order, withdrawal and file IDs come from nextId: a prefix, today's
 * date and a counter shared by all users.
 */
package standin.backend;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.backend.Reply.map;

/**
 * Stand-in for the backend's funds endpoints: phone, real-name and bank-card checks, real-name
 * verification and card binding, the password check before a withdrawal, money flow, top-up (the
 * payment answers unpaid: no money arrives), the display switches (the Alipay row), bank and Alipay
 * transfer notices, withdrawals (limits,
 * fee, apply, done date, history, detail, cancel), ID and bank-card photos, and both
 * account-opening flows. Answers have the shapes of the app's CheckTelephone, CheckUsername,
 * CheckBankCard, FundsFlow, TransferAccounts, WithdrawLimited, Bankcard, WithDrawCheckResult,
 * WithDrawResult, DoneDateTitles, WithdrawalsRecordModel, WithdrawalsDetailModel, AuthImageInfo,
 * AccOpeningCount, AccBankCount, IdVerifiedModel, AccOpenProtocol and Bank.
 */
final class Funds {

    /** The seed's "funds" section. */
    static class Seed {
        double minTopUp = 50;
        double minWithdrawAmount = 10;
        double maxWithdrawAmount = 50000;
        /** Withdrawal fee: amount x feeRate, at least feeMin. */
        double feeRate = 0.005;
        double feeMin = 2;
        int doneHours = 24;
        int passwordTries = 3;
        int openingTries = 3;
        Map<String, Double> rateByCurrency = new HashMap<>();
        Map<String, String> transferAccounts = new HashMap<>();
        /** The app's display switches (ViewDisplay), e.g. alipay "1" shows the Alipay recharge row. */
        Map<String, String> display = new HashMap<>();
        List<Map<String, Object>> banks = new ArrayList<>();
        List<Map<String, Object>> agreements = new ArrayList<>();
        List<Map<String, Object>> rechargeConfig = new ArrayList<>();
    }

    /** What this area knows of one user. */
    static class Profile {
        String realName;
        String idCard;
        String bankName;
        String bankCode;
        String bankNum;
        final Map<String, String> photos = new HashMap<>();
        int passwordTries;
        int openingCount;
        String riskLevel;
        final List<Withdrawal> withdrawals = new ArrayList<>();
        final Map<String, Withdrawal> byExternalId = new HashMap<>();
        final List<Map<String, Object>> orders = new ArrayList<>();
    }

    static class Withdrawal {
        String id;
        double amount;
        double fee;
        int status;
        String statusName;
        long date;
        long doneDate;
        String bank;
        String userName;
    }

    static final int PENDING = 0;
    static final int CANCELLED = 21;
    private static final String ID_CARD = "\\d{17}[\\dXx]";

    private final Seed seed;
    private final Map<Long, Profile> profiles = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private long lastId;

    private Funds(Seed seed) {
        this.seed = seed == null ? new Seed() : seed;
    }

    static void install(BackendStandin s) {
        Funds f = new Funds(s.state().section("funds", Seed.class));
        s.route("/user/user/checkTele", f::checkTele);
        s.route("/user/user/checkUserName", f::checkUserName);
        s.route("/user/user/authUser", f::authUser);
        s.route("/user/user/checkBankCard", f::checkBankCard);
        s.route("/user/user/bindBank", call -> f.bindBank(call, false));
        s.route("/user/user/updatebank", call -> f.bindBank(call, true));
        s.route("/lt-interface/api/user/getBankInfo", call -> Reply.ok(f.seed.banks));
        s.route("/lt-interface/api/user/checkUserPasswd", f::checkUserPasswd);
        s.route("/financy/financy/apiFinancyFlowList", f::flowList);
        s.route("/lt-interface/api/user/rechargeConfig", call -> {
            call.user();
            return Reply.ok(map("configList", f.seed.rechargeConfig));
        });
        s.route("/financy/topup/top", f::topUp);
        s.route("/financy/financy/getZfbBankNumberInfo", call -> {
            call.user();
            return Reply.ok(f.seed.transferAccounts);
        });
        s.route("/user/sys/display", call -> Reply.ok(f.seed.display));
        s.route("/financy/financy/bankTransfer", call -> f.transfer(call, "bank", "bankNumber"));
        s.route("/financy/financy/zfbTransfer", call -> f.transfer(call, "zfb", "zfbNumber"));
        s.route("/lt-interface/api/user/getUserFundInOutLimitInfo", call -> {
            call.user();
            return Reply.ok(map("minWithdrawAmount", f.seed.minWithdrawAmount, "maxWithdrawAmount", f.seed.maxWithdrawAmount));
        });
        s.route("/lt-interface/api/fund/getWithdrawBankInfo", f::withdrawBankInfo);
        s.route("/lt-interface/api/user/getWithdrawBankInfo", f::withdrawBankInfo);
        s.route("/lt-interface/api/product/getRateByCurrency", f::rate);
        s.route("/lt-interface/api/fund/checkWithdrawApply", f::checkWithdrawApply);
        s.route("/lt-interface/api/fund/withdrawApply", f::withdrawApply);
        s.route("/lt-interface/api/fund/getWithdrawDoneDate", f::doneDate);
        s.route("/lt-interface/api/fund/getWithdrawHistory", f::history);
        s.route("/lt-interface/api/fund/getWithdrawHistoryDetail", f::detail);
        s.route("/lt-interface/api/fund/withdrawCancel", f::cancel);
        s.route(BackendStandin.UPLOAD_ROOT + "/lt-interface/api/user/userWithDrawPhoUpload", f::photoUpload);
        s.route("/lt-interface/api/user/qryUserIdBankPic", f::photos);
        s.route("/lt-interface/api/user/userActiveAccountV1", f::activeV1);
        s.route("/lt-interface/api/user/userActiveAccount", f::active);
        s.route(BackendStandin.UPLOAD_ROOT + "/user/userActiveAccount", f::active);
        s.route("/lt-interface/api/user/getUserOpeningCount", f::openingCount);
        s.route("/lt-interface/api/user/getUserBaseInfoCountByIdCardNum", f::idCardCount);
        s.route("/lt-interface/api/user/getAccountAgreement", call -> Reply.ok(f.seed.agreements));
    }

    private Profile profile(State.User user) {
        Profile profile = profiles.get(user.id);
        if (profile == null) {
            profile = new Profile();
            profile.passwordTries = seed.passwordTries;
            profile.openingCount = seed.openingTries;
            profiles.put(user.id, profile);
        }
        return profile;
    }

    private static int status(boolean done) {
        return done ? 1 : 0;
    }

    Reply checkTele(Call call) {
        State.User user = call.user();
        return Reply.ok(map("status", status(user.tele != null), "tele", user.tele));
    }

    Reply checkUserName(Call call) {
        State.User user = call.user();
        synchronized (call.state) {
            Profile p = profile(user);
            return Reply.ok(map("status", status(p.realName != null), "userName", p.realName, "idCardNum", p.idCard));
        }
    }

    /** realName, idCard: an 18-character ID with a real birth date; once per user. */
    Reply authUser(Call call) {
        State.User user = call.user();
        String name = call.param("realName");
        String idCard = call.param("idCard").toUpperCase(Locale.ROOT);
        synchronized (call.state) {
            Profile p = profile(user);
            if (p.realName != null) {
                throw Reply.fail("US01120", "\u5df2\u5b9e\u540d\u8ba4\u8bc1"); // "already verified"
            }
            checkIdentity(name, idCard);
            p.realName = name;
            p.idCard = idCard;
            user.name = name;
            return Reply.ok(new Gson().toJson(map("realName", name, "idCard", idCard)), "\u5b9e\u540d\u8ba4\u8bc1\u6210\u529f");
        }
    }

    private static void checkIdentity(String name, String idCard) {
        if (name.length() < 2 || !idCard.matches(ID_CARD) || !realDate(idCard.substring(6, 14))) {
            throw Reply.fail("US01121", "\u59d3\u540d\u6216\u8eab\u4efd\u8bc1\u53f7\u7801\u683c\u5f0f\u4e0d\u6b63\u786e"); // "bad name or ID"
        }
    }

    private static boolean realDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            return date.before(new Date()) && yyyyMMdd.compareTo("19000101") > 0;
        } catch (java.text.ParseException e) {
            return false;
        }
    }

    Reply checkBankCard(Call call) {
        State.User user = call.user();
        synchronized (call.state) {
            Profile p = profile(user);
            return Reply.ok(map("status", status(p.bankNum != null), "bankName", p.bankName, "bankNum", p.bankNum));
        }
    }

    /** bankName, bankNum: binds the first card, or (update) replaces the bound one; needs the real name. */
    Reply bindBank(Call call, boolean update) {
        State.User user = call.user();
        String bankName = call.param("bankName");
        String bankNum = call.param("bankNum").replace(" ", "");
        synchronized (call.state) {
            Profile p = profile(user);
            setCard(p, bankName, null, bankNum, update);
            return Reply.ok(new Gson().toJson(map("bankNum", bankNum, "bankName", bankName)), "\u7ed1\u5b9a\u6210\u529f");
        }
    }

    private void setCard(Profile p, String bankName, String bankCode, String bankNum, boolean update) {
        if (p.realName == null) {
            throw Reply.fail("US01122", "\u8bf7\u5148\u5b9e\u540d\u8ba4\u8bc1"); // "verify the real name first"
        }
        if (!update && p.bankNum != null) {
            throw Reply.fail("US01123", "\u5df2\u7ed1\u5b9a\u94f6\u884c\u5361"); // "a card is already bound"
        }
        if (update && p.bankNum == null) {
            throw Reply.fail("US01125", "\u672a\u7ed1\u5b9a\u94f6\u884c\u5361"); // "no card bound"
        }
        Map<String, Object> bank = null;
        for (Map<String, Object> b : seed.banks) {
            if (b.get("bankName").equals(bankName) || b.get("bankCode").equals(bankCode)) {
                bank = b;
            }
        }
        if (bank == null || !bankNum.matches("\\d{12,19}")) {
            throw Reply.fail("US01126", "\u94f6\u884c\u5361\u4fe1\u606f\u4e0d\u6b63\u786e"); // "bad card"
        }
        p.bankName = (String) bank.get("bankName");
        p.bankCode = (String) bank.get("bankCode");
        p.bankNum = bankNum;
    }

    /** passwd: the login password hash; wrong answers count down, the last one logs out. */
    Reply checkUserPasswd(Call call) {
        State.User user = call.user();
        String passwd = call.param("passwd");
        synchronized (call.state) {
            Profile p = profile(user);
            if (user.pwdHash.equals(passwd)) {
                p.passwordTries = seed.passwordTries;
                return Reply.ok(p.passwordTries);
            }
            if (--p.passwordTries > 0) {
                throw Reply.fail("US02102", "\u5bc6\u7801\u9519\u8bef", p.passwordTries); // "wrong password"
            }
            p.passwordTries = seed.passwordTries;
            throw Reply.fail("USJ2001", "\u5bc6\u7801\u9519\u8bef\u6b21\u6570\u8fc7\u591a\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55"); // "log in again"
        }
    }

    /** pageNo, pageSize (10): the user's cash flow, newest first. */
    Reply flowList(Call call) {
        State.User user = call.user();
        int pageSize = call.opt("pageSize") == null ? 10 : call.integer("pageSize");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        synchronized (call.state) {
            List<Map<String, Object>> page = new ArrayList<>();
            for (State.Flow flow : Call.page(user.flows(0), call.integer("pageNo"), pageSize)) {
                page.add(map("type", flow.type, "intro", flow.intro, "curflowAmt", flow.amount,
                        "createDate", format.format(new Date(flow.time))));
            }
            return Reply.ok(page);
        }
    }

    /** amt: a top-up order; the payment stand-in answers unpaid, so no money arrives. */
    Reply topUp(Call call) {
        State.User user = call.user();
        double amount = call.num("amt");
        if (amount < seed.minTopUp) {
            throw Reply.fail(Reply.BAD_PARAM, "\u5145\u503c\u91d1\u989d\u4e0d\u80fd\u4f4e\u4e8e" + seed.minTopUp); // "amount too low"
        }
        synchronized (call.state) {
            String id = nextId("T");
            profile(user).orders.add(map("id", id, "kind", "topup", "amount", amount, "status", "unpaid"));
            throw Reply.fail("FI00001", "\u652f\u4ed8\u672a\u5b8c\u6210\uff0c\u8ba2\u5355\u672a\u652f\u4ed8", id); // "payment not completed"
        }
    }

    /** money and the payer's account: a transfer notice, kept for review; nothing is credited. */
    Reply transfer(Call call, String kind, String accountKey) {
        State.User user = call.user();
        double money = call.num("money");
        String account = call.param(accountKey);
        if (money <= 0) {
            throw Reply.fail(Reply.BAD_PARAM, "bad money");
        }
        synchronized (call.state) {
            String id = nextId("N");
            profile(user).orders.add(map("id", id, "kind", kind, "amount", money, "account", account, "status", "notified"));
            return Reply.ok(id, "\u63d0\u4ea4\u6210\u529f"); // "submitted"
        }
    }

    /** Bankcard: the bound card with the verified name. */
    Reply withdrawBankInfo(Call call) {
        State.User user = call.user();
        synchronized (call.state) {
            Profile p = profile(user);
            if (p.bankNum == null) {
                throw Reply.fail("US01125", "\u672a\u7ed1\u5b9a\u94f6\u884c\u5361");
            }
            return Reply.ok(map("bankName", p.bankName, "bankCardNum", p.bankNum, "bankcardPic", bankPic(p.bankCode),
                    "userName", p.realName, "idCardNum", p.idCard, "minWithdrawAmount", seed.minWithdrawAmount));
        }
    }

    private Object bankPic(String bankCode) {
        for (Map<String, Object> bank : seed.banks) {
            if (bank.get("bankCode").equals(bankCode)) {
                return bank.get("bankPic");
            }
        }
        return null;
    }

    /** currency: what one unit of it is worth in dollars. */
    Reply rate(Call call) {
        call.user();
        Double rate = seed.rateByCurrency.get(call.param("currency"));
        if (rate == null) {
            throw Reply.fail(Reply.BAD_PARAM, "no rate for " + call.param("currency"));
        }
        return Reply.ok(rate);
    }

    /** useStatus 2 once the three photos are in with a verified name (0 none, 1 some); isTrade = settled orders. */
    Reply checkWithdrawApply(Call call) {
        State.User user = call.user();
        synchronized (call.state) {
            Profile p = profile(user);
            int useStatus = p.photos.size() == 3 && p.realName != null ? 2 : p.photos.isEmpty() ? 0 : 1;
            int trades = 0;
            for (State.Flow flow : user.flows) {
                trades += flow.orderId != null ? 1 : 0;
            }
            return Reply.ok(map("useStatus", useStatus, "isTrade", trades));
        }
    }

    /**
     * outAmount, externalId: takes the amount out of cashAmt into a pending withdrawal (fee by the
     * seed's rule). The same externalId answers the same withdrawal again.
     */
    Reply withdrawApply(Call call) {
        State.User user = call.user();
        double amount = call.num("outAmount");
        String externalId = call.param("externalId");
        synchronized (call.state) {
            Profile p = profile(user);
            Withdrawal w = p.byExternalId.get(externalId);
            if (w == null) {
                if (p.bankNum == null || p.realName == null) {
                    throw Reply.fail("US01125", "\u672a\u7ed1\u5b9a\u94f6\u884c\u5361");
                }
                if (amount < seed.minWithdrawAmount || amount > seed.maxWithdrawAmount) {
                    throw Reply.fail("FU00101", "\u63d0\u73b0\u91d1\u989d\u8d85\u51fa\u9650\u989d"); // "amount out of limits"
                }
                if (amount > user.cashAmt) {
                    throw Reply.fail("FU00008", "\u4f59\u989d\u4e0d\u8db3"); // "not enough money"
                }
                w = new Withdrawal();
                w.id = nextId("W");
                w.amount = amount;
                w.fee = Math.min(amount, Math.max(seed.feeMin, Math.round(amount * seed.feeRate * 100) / 100.0));
                w.status = PENDING;
                w.statusName = "\u5904\u7406\u4e2d"; // "in progress"
                w.date = System.currentTimeMillis();
                w.doneDate = w.date + seed.doneHours * 3600_000L;
                w.bank = p.bankName + "\uff08\u5c3e\u53f7" + p.bankNum.substring(p.bankNum.length() - 4) + "\uff09";
                w.userName = p.realName;
                user.cashAmt -= amount;
                user.flows.add(new State.Flow(-1, "\u63d0\u73b0\u51bb\u7ed3", amount)); // "withdrawal frozen"
                p.withdrawals.add(w);
                p.byExternalId.put(externalId, w);
            }
            return Reply.ok(map("id", w.id, "inOutAmt", w.amount, "factAmt", w.amount - w.fee, "factTax", w.fee,
                    "bank", w.bank, "userName", w.userName));
        }
    }

    private Withdrawal withdrawal(Call call, State.User user) {
        String id = call.param("ioId");
        for (Withdrawal w : profile(user).withdrawals) {
            if (w.id.equals(id)) {
                return w;
            }
        }
        throw Reply.fail("FU00102", "\u63d0\u73b0\u8bb0\u5f55\u4e0d\u5b58\u5728"); // "no such withdrawal"
    }

    Reply doneDate(Call call) {
        State.User user = call.user();
        synchronized (call.state) {
            Withdrawal w = withdrawal(call, user);
            return Reply.ok(map("mainTitle", "\u9884\u8ba1\u5230\u8d26\u65f6\u95f4", // "expected arrival"
                    "subTitle", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(w.doneDate))));
        }
    }

    /** pageNo, pageSize: withdrawals, newest first. */
    Reply history(Call call) {
        State.User user = call.user();
        int pageSize = call.opt("pageSize") == null ? 10 : call.integer("pageSize");
        synchronized (call.state) {
            List<Withdrawal> all = new ArrayList<>(profile(user).withdrawals);
            Collections.reverse(all);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Withdrawal w : Call.page(all, call.integer("pageNo"), pageSize)) {
                rows.add(map("id", w.id, "withdrawDate", w.date, "amount", w.amount, "statusName", w.statusName,
                        "status", w.status));
            }
            return Reply.ok(rows);
        }
    }

    Reply detail(Call call) {
        State.User user = call.user();
        synchronized (call.state) {
            Withdrawal w = withdrawal(call, user);
            return Reply.ok(map("amount", w.amount, "factTax", w.fee, "bankInfo", w.bank,
                    "doneDate", String.valueOf(w.doneDate), "payId", w.id, "remark", w.statusName,
                    "withdrawDate", String.valueOf(w.date)));
        }
    }

    /** ioId: a pending withdrawal is cancelled and its amount goes back to cashAmt. */
    Reply cancel(Call call) {
        State.User user = call.user();
        synchronized (call.state) {
            Withdrawal w = withdrawal(call, user);
            if (w.status != PENDING) {
                throw Reply.fail("FU00103", "\u5df2\u5ba1\u6838\uff0c\u4e0d\u80fd\u64a4\u9500"); // "already reviewed"
            }
            w.status = CANCELLED;
            w.statusName = "\u5df2\u64a4\u56de"; // "withdrawn"
            user.cashAmt += w.amount;
            user.flows.add(new State.Flow(1, "\u63d0\u73b0\u64a4\u56de", w.amount)); // "withdrawal cancelled"
            return Reply.ok(null);
        }
    }

    /** Multipart idPicPositive, idPicReverse, bankcardPic: the pictures, kept as /files/ URLs. */
    Reply photoUpload(Call call) {
        State.User user = call.user();
        synchronized (call.state) {
            Profile p = profile(user);
            int stored = 0;
            for (String key : new String[]{"idPicPositive", "idPicReverse", "bankcardPic"}) {
                byte[] bytes = call.files.get(key);
                if (bytes != null && bytes.length > 0) {
                    p.photos.put(key, store(bytes));
                    stored++;
                }
            }
            if (stored == 0) {
                throw Reply.fail(Reply.BAD_PARAM, "missing pictures");
            }
            return Reply.ok(null, "\u4e0a\u4f20\u6210\u529f"); // "uploaded"
        }
    }

    private String store(byte[] bytes) {
        String id = nextId("F");
        files.put(id, bytes);
        return "/files/" + id;
    }

    Reply photos(Call call) {
        State.User user = call.user();
        synchronized (call.state) {
            Map<String, String> photos = profile(user).photos;
            return Reply.ok(map("idPicPositive", photos.get("idPicPositive"), "idPicReverse", photos.get("idPicReverse"),
                    "bankcardPic", photos.get("bankcardPic")));
        }
    }

    /**
     * Old opening flow: 1 identity, (2 photo page, nothing sent), 3 bank card, 4 agreement. step 0
     * asks where the user is ({step, bussinessInfo{userName}}); step 1 (userName, idCardNum)
     * verifies the name; step 3 (bankCode, bankNum) binds the card.
     */
    Reply activeV1(Call call) {
        State.User user = call.user();
        int step = call.integer("step");
        synchronized (call.state) {
            Profile p = profile(user);
            if (step == 0) {
                int at = user.cashOpen ? 5 : p.realName == null ? 1 : p.bankNum == null ? 3 : 4;
                return Reply.ok(map("step", at, "bussinessInfo", p.realName == null ? null : map("userName", p.realName)));
            }
            if (step != 1 && step != 3) {
                throw wrongStep();
            }
            openingStep(call, user, p, step == 3 ? 2 : 1);
            return Reply.ok(null);
        }
    }

    /**
     * New opening flow: 1 with operateType 0 starts it, then 1 identity (userName, idCardNum), 2 bank card (bankCode, bankNum; answers
     * AccBankCount; a refused card spends one of the seed's openingTries), 3 risk test (riskLevel), 4
     * agreement (with the signature picture signPic when uploaded), which opens the cash account.
     */
    Reply active(Call call) {
        State.User user = call.user();
        int step = call.integer("step");
        synchronized (call.state) {
            Profile p = profile(user);
            if (step == 1 && call.opt("operateType") != null && call.integer("operateType") == 0) {
                if (user.cashOpen) {
                    throw wrongStep();
                }
                return Reply.ok(null); // the opening starts: the identity follows (operateType 1)
            }
            if (step == 2) {
                if (user.cashOpen || p.realName == null) {
                    throw wrongStep();
                }
                try {
                    if (p.openingCount <= 0) {
                        throw Reply.fail("US01128", "\u6b21\u6570\u5df2\u7528\u5b8c"); // "no tries left"
                    }
                    openingStep(call, user, p, 2);
                } catch (Reply refused) {
                    p.openingCount = Math.max(0, p.openingCount - 1);
                    return Reply.ok(map("openingCount", p.openingCount, "resultId", 0), refused.msg);
                }
                return Reply.ok(map("openingCount", p.openingCount, "resultId", 1));
            }
            openingStep(call, user, p, step);
            return Reply.ok(null);
        }
    }

    /** The new flow's next step; 5 once the cash account is open. */
    private static int nextStep(State.User user, Profile p) {
        return user.cashOpen ? 5 : p.realName == null ? 1 : p.bankNum == null ? 2 : p.riskLevel == null ? 3 : 4;
    }

    /** Does one step (new-flow numbering); a step needs the ones before it, the risk test aside. */
    private void openingStep(Call call, State.User user, Profile p, int step) {
        if (user.cashOpen || step < 1 || step > 4 || (step > 1 && p.realName == null) || (step > 2 && p.bankNum == null)) {
            throw wrongStep();
        }
        if (step == 1) {
            String name = call.param("userName");
            String idCard = call.param("idCardNum").toUpperCase(Locale.ROOT);
            checkIdentity(name, idCard);
            if (p.realName != null && !(p.realName.equals(name) && p.idCard.equals(idCard))) {
                throw Reply.fail("US01120", "\u5df2\u5b9e\u540d\u8ba4\u8bc1");
            }
            p.realName = name;
            p.idCard = idCard;
            user.name = name;
        } else if (step == 2) {
            setCard(p, null, call.param("bankCode"), call.param("bankNum").replace(" ", ""), p.bankNum != null);
        } else if (step == 3) {
            p.riskLevel = call.param("riskLevel");
        } else {
            if (call.files.get("signPic") != null) {
                p.photos.put("signPic", store(call.files.get("signPic")));
            }
            user.cashOpen = true;
        }
    }

    private static Reply wrongStep() {
        return Reply.fail("US01127", "\u5f00\u6237\u6b65\u9aa4\u4e0d\u6b63\u786e"); // "wrong step"
    }

    /** AccOpeningCount: the next step, the verified name and the card tries left. */
    Reply openingCount(Call call) {
        State.User user = call.user();
        synchronized (call.state) {
            Profile p = profile(user);
            return Reply.ok(map("openingStep", nextStep(user, p), "userName", p.realName, "openingCount", p.openingCount));
        }
    }

    /** idCardNum: how many other users are verified with this ID number. */
    Reply idCardCount(Call call) {
        State.User user = call.user();
        String idCard = call.param("idCardNum").toUpperCase(Locale.ROOT);
        synchronized (call.state) {
            if (!idCard.matches(ID_CARD)) {
                throw Reply.fail("US01124", "\u8eab\u4efd\u8bc1\u53f7\u7801\u683c\u5f0f\u4e0d\u6b63\u786e"); // "bad ID"
            }
            int count = 0;
            for (Map.Entry<Long, Profile> entry : profiles.entrySet()) {
                Profile other = entry.getValue();
                if (entry.getKey() != user.id && idCard.equals(other.idCard)) {
                    count++;
                }
            }
            return Reply.ok(map("sucCount", count));
        }
    }

    private String nextId(String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date()) + String.format("%06d", ++lastId);
    }
}
