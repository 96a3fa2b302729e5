package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The backend stand-in's in-memory state, loaded from seed.json: users with their money, login
 * tokens and SMS codes. Areas added later keep their rows here too. Methods lock the whole state;
 * a handler that reads and then changes several things holds the lock itself
 * (synchronized (call.state)).
 */
public class State {

    /** The seed file's shape. */
    static class Seed {
        long tokenSeconds = 7200;
        long smsSeconds = 300;
        int loginTries = 5;
        long lockSeconds = 1800;
        User newUser = new User();
        List<Map<String, Object>> services = new ArrayList<>();
        List<User> users = new ArrayList<>();
    }

    public static class User {
        public long id;
        public String userId;
        public String tele;
        /** Plain text, only in the seed file; the state keeps pwdHash. */
        String password;
        /** What the app sends at login: MD5 hex of the plain password, upper case. */
        public String pwdHash;
        public String userSecret;
        public String name;
        public String nick;
        public int nickStatus;
        public String nickUpdateDate;
        public String sex;
        public String personSign = "";
        public String headPicture = "";
        public String userClass = "0";
        public double cashAmt;
        public double scoreAmt;
        public double holdCashFund;
        public double holdScoreFund;
        /** The cash account ("1001") is opened; the score account ("1000") always is. */
        public boolean cashOpen;
        int failedLogins;
        long lockedUntil;
        /** Money flow of both funds, oldest first; every area that moves money appends a row. */
        public List<Flow> flows = new ArrayList<>();

        /** The rows of one fund (0 cash, 1 score), newest first. */
        public List<Flow> flows(int fundType) {
            List<Flow> rows = new ArrayList<>();
            for (Flow flow : flows) {
                if (flow.fundType == fundType) {
                    rows.add(0, flow);
                }
            }
            return rows;
        }
    }

    /** One money-flow row: type 1 money in, -1 money out; orderId set on rows of a settled order. */
    public static class Flow {
        public final int type;
        public final String intro;
        public final double amount;
        public final long time = System.currentTimeMillis();
        public String orderId;
        /** 0 the cash fund, 1 the score fund. */
        public int fundType;

        public Flow(int type, String intro, double amount) {
            this.type = type;
            this.intro = intro;
            this.amount = amount;
        }
    }

    private static class Session {
        final User user;
        final long expires;

        Session(User user, long expires) {
            this.user = user;
            this.expires = expires;
        }
    }

    private static class Sms {
        final String tele;
        final String code;
        final int type;
        final long sent;
        final long expires;

        Sms(String tele, String code, int type, long sent, long expires) {
            this.tele = tele;
            this.code = code;
            this.type = type;
            this.sent = sent;
            this.expires = expires;
        }
    }

    final Seed seed;
    /** Token lifetime; the property standin.tokenSeconds overrides the seed's tokenSeconds. */
    public volatile long tokenMillis;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersByTele = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Sms> smsCodes = new HashMap<>();
    private long lastUserId;

    /** The whole seed file, for the sections that the areas read with section(). */
    private final JsonObject raw;

    State(JsonObject raw) {
        this.raw = raw;
        this.seed = new Gson().fromJson(raw, Seed.class);
        this.tokenMillis = Long.getLong("standin.tokenSeconds", seed.tokenSeconds) * 1000;
        for (User user : seed.users) {
            user.pwdHash = hash(user.password);
            user.password = null;
            add(user);
        }
    }

    /** Reads seed.json from the classpath, else from the path in standin.seed or the source tree. */
    static State load() {
        String path = System.getProperty("standin.seed");
        InputStream resource = path == null ? State.class.getResourceAsStream("seed.json") : null;
        if (path == null) {
            path = "stubs/servers/standin/backend/seed.json";
        }
        try (InputStream in = resource != null ? resource : new FileInputStream(path)) {
            return new State(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the seed " + path, e);
        }
    }

    /** An area's part of the seed file (a top-level key), or null when the seed has none. */
    public <T> T section(String key, Type type) {
        JsonElement value = raw.get(key);
        return value == null ? null : new Gson().fromJson(value, type);
    }

    /** MD5 hex, upper case: the form in which the app sends a login password. */
    public static String hash(String plain) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void add(User user) {
        user.id = ++lastUserId;
        user.userId = String.format("%08d", user.id);
        user.userSecret = UUID.randomUUID().toString().replace("-", "");
        if (user.nick == null) {
            user.nick = user.tele.substring(0, 3) + "****" + user.tele.substring(user.tele.length() - 4);
        }
        usersByTele.put(user.tele, user);
    }

    public synchronized User byTele(String tele) {
        return usersByTele.get(tele);
    }

    /** A new user with the seed's newUser money and accounts. */
    public synchronized User addUser(String tele, String plainPassword) {
        User user = new User();
        user.tele = tele;
        user.pwdHash = hash(plainPassword);
        user.cashAmt = seed.newUser.cashAmt;
        user.scoreAmt = seed.newUser.scoreAmt;
        user.cashOpen = seed.newUser.cashOpen;
        add(user);
        return user;
    }

    public synchronized String issueToken(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(user, System.currentTimeMillis() + tokenMillis));
        return token;
    }

    /** The token's user, or null when the token is missing, unknown or expired. */
    public synchronized User userForToken(String token) {
        Session session = token == null ? null : sessions.get(token);
        if (session != null && session.expires <= System.currentTimeMillis()) {
            sessions.remove(token);
            session = null;
        }
        return session == null ? null : session.user;
    }

    /** A fresh random 4-digit code (the app's code field takes 4) for (tele, type); it replaces the earlier one. */
    public synchronized String sendSms(String tele, int type) {
        String code = String.format("%04d", random.nextInt(10000));
        long now = System.currentTimeMillis();
        smsCodes.put(tele + "/" + type, new Sms(tele, code, type, now, now + seed.smsSeconds * 1000));
        return code;
    }

    /** Whether code is the live code for (tele, type). */
    public synchronized boolean checkSms(String tele, int type, String code) {
        Sms sms = smsCodes.get(tele + "/" + type);
        return sms != null && sms.expires > System.currentTimeMillis() && sms.code.equals(code);
    }

    /** Spends the code once it has done its work, so it cannot be used again. */
    public synchronized void spendSms(String tele, int type) {
        smsCodes.remove(tele + "/" + type);
    }

    /** The live code for (tele, type), or for the tele's latest message when type is null. */
    public synchronized String smsCode(String tele, Integer type) {
        Sms last = null;
        for (Sms sms : smsCodes.values()) {
            boolean mine = sms.tele.equals(tele) && (type == null || type == sms.type);
            if (mine && sms.expires > System.currentTimeMillis() && (last == null || sms.sent >= last.sent)) {
                last = sms;
            }
        }
        return last == null ? null : last.code;
    }

    /** Binds a new phone number to the user: he logs in with it from now on. */
    public synchronized void rebindTele(User user, String tele) {
        usersByTele.remove(user.tele);
        user.tele = tele;
        usersByTele.put(tele, user);
    }

    /** Ends the user's sessions but the one with the token keep. */
    public synchronized void endOtherTokens(User user, String keep) {
        sessions.entrySet().removeIf(e -> e.getValue().user == user && !e.getKey().equals(keep));
    }
}
