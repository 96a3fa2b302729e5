package standin.backend;

import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static standin.backend.Reply.map;

/**
 * Stand-in for the backend's profile endpoints and its web pages: the bind-phone SMS code and the
 * binding, the phone check, nickname (once only) and signature, password change (old password
 * checked, the user's other sessions ended), avatar upload (kept in memory and served under
 * /files/), and the /m/... pages as plain HTML from the seed's "pages" section (a page's "bridge"
 * names the app's JsBridge method that its "button" calls, where the app's flow goes on from it).
 */
final class Profiles {

    /** The stand-in's own message type for bind-phone codes (the app sends none). */
    static final int BIND = 101;
    static final int NICKNAME = 3;
    static final int SIGNATURE = 7;

    private final BackendStandin standin;
    private final State state;
    /** Numbers whose bind code was checked, until when the binding may follow. */
    private final Map<String, Long> boundCodes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Map<String, String>> pages;

    private Profiles(BackendStandin standin) {
        this.standin = standin;
        this.state = standin.state();
        Map<String, Map<String, String>> seeded = state.section("pages",
                new TypeToken<Map<String, Map<String, String>>>() {
                }.getType());
        this.pages = seeded == null ? new HashMap<>() : seeded;
    }

    static void install(BackendStandin standin) {
        Profiles profiles = new Profiles(standin);
        standin.route("/user/sms/getRegCode", profiles::getRegCode);
        standin.route("/user/sms/sendBindTele", profiles::sendBindTele);
        standin.route("/user/sms/checkBindTeleCode", profiles::checkBindTeleCode);
        standin.route("/user/user/bindTele", profiles::bindTele);
        standin.route("/lt-interface/api/user/updateUserInfo", profiles::updateUserInfo);
        standin.route("/lt-interface/api/user/updUserLoginPassword", profiles::updatePassword);
        standin.route("/lt-interface/fileUploadapi/lt-interface/api/user/updateUserHeadPic", profiles::updateHeadPic);
        standin.route("/files/*", profiles::file);
        standin.route("/m", profiles::page);
        standin.route("/m/*", profiles::page);
    }

    /** tele: a register code, as sendRegisterMessage with msg_type 100. */
    Reply getRegCode(Call call) {
        call.params.put("msg_type", String.valueOf(Accounts.REGISTER));
        return Accounts.sendRegisterMessage(call);
    }

    /** tele, token: a code for binding a number that no user has yet. */
    Reply sendBindTele(Call call) {
        call.user();
        String tele = call.tele("tele");
        if (!tele.matches("1\\d{10}")) {
            throw Reply.fail("US01101", "\u624b\u673a\u53f7\u7801\u683c\u5f0f\u4e0d\u6b63\u786e"); // "invalid phone number"
        }
        if (state.byTele(tele) != null) {
            throw Accounts.registered();
        }
        state.sendSms(tele, BIND);
        return Reply.ok(null, "\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001"); // "code sent"
    }

    /** tele, authCode: spends the code; the binding may follow within the code's lifetime. */
    Reply checkBindTeleCode(Call call) {
        String tele = call.tele("tele");
        synchronized (state) {
            if (!state.checkSms(tele, BIND, call.param("authCode"))) {
                throw Accounts.wrongCode();
            }
            state.spendSms(tele, BIND);
            boundCodes.put(tele, System.currentTimeMillis() + state.seed.smsSeconds * 1000);
        }
        return Reply.ok(null);
    }

    /** token, tele (its code checked), password (plain): the user logs in with the number from now on. */
    Reply bindTele(Call call) {
        State.User user = call.user();
        String tele = call.tele("tele");
        String password = call.param("password");
        synchronized (state) {
            Long until = boundCodes.get(tele);
            if (until == null || until <= System.currentTimeMillis()) {
                throw Accounts.wrongCode();
            }
            if (state.byTele(tele) != null) {
                throw Accounts.registered();
            }
            boundCodes.remove(tele);
            state.rebindTele(user, tele);
            user.pwdHash = State.hash(password);
            return Reply.ok(Accounts.loginModel(state, user), "\u7ed1\u5b9a\u6210\u529f"); // "bound"
        }
    }

    /** updateType 3: nick_name, once only; 7: personSign. */
    Reply updateUserInfo(Call call) {
        State.User user = call.user();
        int type = call.integer("updateType");
        synchronized (state) {
            if (type == NICKNAME) {
                String nick = call.param("nick_name");
                if (user.nickStatus != 0) {
                    throw Reply.fail("US01120", "\u6635\u79f0\u53ea\u80fd\u4fee\u6539\u4e00\u6b21"); // "the nickname changes once only"
                }
                user.nick = nick;
                user.nickStatus = 1;
                user.nickUpdateDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            } else if (type == SIGNATURE) {
                String sign = call.opt("personSign");
                user.personSign = sign == null ? "" : sign;
            } else {
                throw Reply.fail(Reply.BAD_PARAM, "bad updateType " + type);
            }
        }
        return Reply.ok(null, "\u4fee\u6539\u6210\u529f"); // "changed"
    }

    /** oldPassword (MD5 hex upper), newPassword (plain): the user's other sessions end. */
    Reply updatePassword(Call call) {
        State.User user = call.user();
        String oldHash = call.param("oldPassword");
        String password = call.param("newPassword");
        synchronized (state) {
            if (!user.pwdHash.equalsIgnoreCase(oldHash)) {
                throw Reply.fail("US01109", "\u539f\u5bc6\u7801\u9519\u8bef"); // "wrong old password"
            }
            user.pwdHash = State.hash(password);
            state.endOtherTokens(user, call.token());
        }
        return Reply.ok(null, "\u5bc6\u7801\u4fee\u6539\u6210\u529f"); // "password changed"
    }

    /** Multipart photoFile: the user's new avatar; data is its URL. */
    Reply updateHeadPic(Call call) {
        State.User user = call.user();
        byte[] photo = call.files.get("photoFile");
        if (photo == null || photo.length == 0) {
            throw Reply.fail(Reply.BAD_PARAM, "missing photoFile");
        }
        String url;
        synchronized (state) {
            String name = "head" + user.userId + "_" + (files.size() + 1) + ".jpg";
            files.put(name, photo);
            url = "http://127.0.0.1:" + standin.port() + "/files/" + name;
            user.headPicture = url;
        }
        return Reply.ok(url);
    }

    Reply file(Call call) {
        byte[] body;
        synchronized (state) {
            body = files.get(call.path.substring("/files/".length()));
        }
        if (body == null) {
            throw Reply.fail("404", "no file " + call.path);
        }
        return Reply.page("image/jpeg", body);
    }

    /** A seeded page; with a live token it also shows whose account it is and its balances. */
    Reply page(Call call) {
        String path = call.path.length() > 2 && call.path.endsWith("/")
                ? call.path.substring(0, call.path.length() - 1) : call.path;
        Map<String, String> page = pages.get(path);
        if (page == null) {
            throw Reply.fail("404", "no page " + call.path);
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(page.get("title"))).append("</title></head><body><h1>")
                .append(escape(page.get("title"))).append("</h1><p>").append(escape(page.get("text"))).append("</p>");
        if (page.get("bridge") != null) {
            html.append("<p><button onclick=\"AppJs.").append(page.get("bridge")).append("()\">")
                    .append(escape(page.get("button"))).append("</button></p>");
        }
        State.User user = state.userForToken(call.token());
        if (user != null) {
            synchronized (state) {
                html.append("<p>").append(escape(user.nick)).append(" \u00b7 \u73b0\u91d1 ") // "cash"
                        .append(String.format("%.2f", user.cashAmt)).append(" \u00b7 \u79ef\u5206 ") // "score"
                        .append(String.format("%.2f", user.scoreAmt)).append("</p>");
            }
        }
        html.append("</body></html>");
        return Reply.page("text/html; charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
