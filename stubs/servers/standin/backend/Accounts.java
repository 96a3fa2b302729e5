package standin.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.backend.Reply.map;

/**
 * Stand-in for the backend's account endpoints: SMS codes for register and reset, register, login,
 * password reset, the account list (home page) and the balance. Answers have the shapes of the
 * app's LoginModel (tokenInfo, userInfo, nickUpdateDate), AccountInfoListModel and UserFinances.
 */
final class Accounts {

    static final int REGISTER = 100;
    static final int RESET = 102;
    static final String SCORE_ACCOUNT = "1000";
    static final String CASH_ACCOUNT = "1001";

    private Accounts() {
    }

    static void install(BackendStandin standin) {
        standin.route("/lt-interface/api/user/sendRegisterMessage", Accounts::sendRegisterMessage);
        standin.route("/lt-interface/api/user/checkRegCode", Accounts::checkRegCode);
        standin.route("/lt-interface/api/user/register", Accounts::register);
        standin.route("/lt-interface/api/user/login", Accounts::login);
        standin.route("/lt-interface/api/user/findUserPwd", Accounts::findUserPwd);
        standin.route("/lt-interface/api/user/getUserHomePage", Accounts::homePage);
        standin.route("/lt-interface/api/user/getUserAmt", Accounts::userAmt);
    }

    /** tele, msg_type: a new code for a new number (100) or a registered one (102). */
    static Reply sendRegisterMessage(Call call) {
        String tele = call.tele("tele");
        int type = call.integer("msg_type");
        if (!tele.matches("1\\d{10}")) {
            throw Reply.fail("US01101", "\u624b\u673a\u53f7\u7801\u683c\u5f0f\u4e0d\u6b63\u786e"); // "invalid phone number"
        }
        if (type != REGISTER && type != RESET) {
            throw Reply.fail(Reply.BAD_PARAM, "bad msg_type " + type);
        }
        boolean known = call.state.byTele(tele) != null;
        if (type == REGISTER && known) {
            throw registered();
        }
        if (type == RESET && !known) {
            throw unregistered();
        }
        call.state.sendSms(tele, type);
        return Reply.ok(null, "\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001"); // "code sent"
    }

    /** tele, code, msg_type: whether the code is the live one; it stays usable for the next step. */
    static Reply checkRegCode(Call call) {
        if (!call.state.checkSms(call.tele("tele"), call.integer("msg_type"), call.param("code"))) {
            throw wrongCode();
        }
        return Reply.ok(null);
    }

    /** tele, reg_code, password (plain): a new user, logged in. */
    static Reply register(Call call) {
        String tele = call.tele("tele");
        String password = call.param("password");
        String code = call.param("reg_code");
        synchronized (call.state) {
            if (call.state.byTele(tele) != null) {
                throw registered();
            }
            if (!call.state.checkSms(tele, REGISTER, code)) {
                throw wrongCode();
            }
            call.state.spendSms(tele, REGISTER);
            State.User user = call.state.addUser(tele, password);
            return Reply.ok(loginModel(call.state, user), "\u6ce8\u518c\u6210\u529f"); // "registered"
        }
    }

    /**
     * loginName, password (as the app sends it: MD5 hex upper case). A wrong password tells the
     * tries left in data.count; the last try locks the number for the seed's lockSeconds.
     */
    static Reply login(Call call) {
        String tele = call.tele("loginName");
        String password = call.param("password");
        State state = call.state;
        synchronized (state) {
            State.User user = state.byTele(tele);
            if (user == null) {
                throw unregistered();
            }
            long now = System.currentTimeMillis();
            if (user.lockedUntil > now) {
                throw locked();
            }
            if (!user.pwdHash.equals(password)) {
                int left = state.seed.loginTries - ++user.failedLogins;
                if (left > 0) {
                    // "wrong password"
                    throw Reply.fail("US01109", "\u5bc6\u7801\u9519\u8bef", map("count", left));
                }
                user.failedLogins = 0;
                user.lockedUntil = now + state.seed.lockSeconds * 1000;
                throw locked();
            }
            user.failedLogins = 0;
            return Reply.ok(loginModel(state, user));
        }
    }

    /** tele, auth_code (a 102 code), password (plain): the new password, logged in; unlocks. */
    static Reply findUserPwd(Call call) {
        String tele = call.tele("tele");
        String password = call.param("password");
        String code = call.param("auth_code");
        synchronized (call.state) {
            State.User user = call.state.byTele(tele);
            if (user == null) {
                throw unregistered();
            }
            if (!call.state.checkSms(tele, RESET, code)) {
                throw wrongCode();
            }
            call.state.spendSms(tele, RESET);
            user.pwdHash = State.hash(password);
            user.failedLogins = 0;
            user.lockedUntil = 0;
            return Reply.ok(loginModel(call.state, user));
        }
    }

    /** The user's accounts: score always, cash once opened, each with its balance. */
    static Reply homePage(Call call) {
        State.User user = call.user();
        List<Map<String, Object>> accounts = new ArrayList<>();
        synchronized (call.state) {
            for (Map<String, Object> service : call.state.seed.services) {
                boolean cash = CASH_ACCOUNT.equals(service.get("serviceCode"));
                if (!cash || user.cashOpen) {
                    Map<String, Object> account = new LinkedHashMap<>(service);
                    account.put("amt", cash ? user.cashAmt : user.scoreAmt);
                    accounts.add(account);
                }
            }
        }
        return Reply.ok(accounts);
    }

    /** UserFinances; the cash balance is all withdrawable (withdrawals take their amount out of it). */
    static Reply userAmt(Call call) {
        State.User user = call.user();
        synchronized (call.state) {
            return Reply.ok(map("cashAmt", user.cashAmt, "curDrawAmt", user.cashAmt, "scoreAmt", user.scoreAmt,
                    "holdCashFund", user.holdCashFund, "holdScoreFund", user.holdScoreFund));
        }
    }

    /** LoginModel with a fresh token. */
    static Map<String, Object> loginModel(State state, State.User user) {
        return map("tokenInfo", map("token", state.issueToken(user), "userSecret", user.userSecret, "isDeline", true),
                "userInfo", userInfo(user), "nickUpdateDate", user.nickUpdateDate);
    }

    static Map<String, Object> userInfo(State.User user) {
        return map("id", user.id, "userId", user.userId, "tele", user.tele, "name", user.name, "nick", user.nick,
                "nickStatus", user.nickStatus, "userClass", user.userClass, "sex", user.sex,
                "personSign", user.personSign, "headPicture", user.headPicture, "staff", false, "staffVip", false);
    }

    static Reply registered() {
        return Reply.fail("US01104", "\u8be5\u624b\u673a\u53f7\u5df2\u6ce8\u518c"); // "number already registered"
    }

    private static Reply unregistered() {
        return Reply.fail("US01105", "\u8be5\u624b\u673a\u53f7\u672a\u6ce8\u518c"); // "number not registered"
    }

    private static Reply locked() {
        return Reply.fail("US02103", "\u5bc6\u7801\u9519\u8bef\u6b21\u6570\u8fc7\u591a\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5"); // "too many tries, try later"
    }

    /** The stand-in's own code: the app shows msg. */
    static Reply wrongCode() {
        return Reply.fail("US01102", "\u9a8c\u8bc1\u7801\u9519\u8bef\u6216\u5df2\u8fc7\u671f"); // "wrong or expired code"
    }
}
