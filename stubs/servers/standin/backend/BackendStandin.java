package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's HTTP backend: the host that unnamed.ApiUrls.buildUrl points at. It takes
 * both wire forms the app uses: form or query params at the endpoint's path, and the signed msg
 * envelope (model.request.Msg) routed by its cmd/func, posted to /lt-interface/api or sent with a
 * multipart upload to /lt-interface/fileUploadapi?msg=... (unnamed.HttpUtil). Every answer is the
 * app's envelope {code, msg, data, errparam}. JDK HttpServer on 127.0.0.1 only, in-memory state
 * from seed.json.
 *
 * Run by hand: main [port] (or -Dstandin.port; default 8080, 0 = any free port); it prints the
 * bound port. Tests: new BackendStandin().start(0), port(), smsCode(tele, type), stop(); quote(code)
 * gives the quote stand-in in the same JVM this market's prices.
 * Areas add their handlers with route(path, handler) from an install(BackendStandin) of their own.
 */
public class BackendStandin {

    public interface Handler {
        Reply handle(Call call);
    }

    static final String UPLOAD_ROOT = "/lt-interface/fileUploadapi";
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final State state;
    private HttpServer server;
    private ExecutorService executor;
    boolean verbose;

    public BackendStandin() {
        this(State.load());
    }

    public BackendStandin(State state) {
        this.state = state;
        Accounts.install(this);
        Profiles.install(this);
        Discover discover = Discover.install(this);
        Funds.install(this);
        Orders.install(this, discover);
        Market.install(this);
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public State state() {
        return state;
    }

    public BackendStandin start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * The market's quote of a product now (lastPrice, bidPrice and askPrice, at which orders fill and
     * close; percentage, changeValue), or null for a product it does not list.
     */
    public Map<String, Object> quote(String code) {
        Market market = Market.of(state);
        return market.product(code) == null ? null : market.quote(code);
    }

    /** The live SMS code sent to tele for msg_type (100 register, 102 reset), or null. */
    public String smsCode(String tele, int msgType) {
        return state.smsCode(tele, msgType);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        Reply reply;
        try {
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            decodeForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                decodeMultipart(body, type, params, files);
            } else {
                decodeForm(new String(body, UTF_8), params);
            }
            Handler handler = routes.get(path);
            for (int cut = path.lastIndexOf('/'); handler == null && cut > 0; cut = path.lastIndexOf('/', cut - 1)) {
                handler = routes.get(path.substring(0, cut) + "/*"); // a route for every path below
            }
            if (params.containsKey("msg") && params.get("msg").trim().startsWith("{")) {
                handler = unwrap(path, params, handler);
            }
            if (path.startsWith("/standin/") && !exchange.getRemoteAddress().getAddress().isLoopbackAddress()) {
                handler = null;
            }
            if (path.equals("/standin/sms") && exchange.getRemoteAddress().getAddress().isLoopbackAddress()) {
                handler = this::smsHook;
            }
            if (handler == null) {
                status = 404;
                reply = Reply.fail("404", "no endpoint " + path);
            } else {
                reply = handler.handle(new Call(path, params, files, state));
            }
        } catch (Reply failure) {
            reply = failure;
        } catch (RuntimeException e) {
            status = 500;
            reply = Reply.fail(Reply.BAD_PARAM, e.toString());
        }
        if (verbose) {
            System.out.println(exchange.getRequestMethod() + " " + path + " -> " + reply.code + " " + reply.msg);
        }
        if (reply.data instanceof Reply.Page) {
            Reply.Page page = (Reply.Page) reply.data;
            send(exchange, status, page.type, page.body);
            return;
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", reply.code);
        envelope.addProperty("msg", reply.msg);
        envelope.add("data", gson.toJsonTree(reply.data));
        envelope.addProperty("errparam", reply.errparam);
        send(exchange, status, "application/json; charset=UTF-8", gson.toJson(envelope).getBytes(UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Opens the msg envelope: its data (a JSON string or object) becomes the params, msg.token the
     * token unless data carries one, and cmd/func pick the handler when the path is not an endpoint.
     */
    private Handler unwrap(String path, Map<String, String> params, Handler handler) {
        JsonObject msg;
        JsonElement data;
        try {
            msg = JsonParser.parseString(params.remove("msg")).getAsJsonObject();
            data = msg.get("data");
            if (data != null && data.isJsonPrimitive()) {
                data = JsonParser.parseString(data.getAsString());
            }
        } catch (RuntimeException e) {
            throw Reply.fail(Reply.BAD_PARAM, "bad msg: " + e.getMessage());
        }
        if (data != null && data.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                if (!value.isJsonNull()) {
                    params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            }
        }
        if (!params.containsKey("token") && msg.has("token") && !msg.get("token").isJsonNull()) {
            params.put("token", msg.get("token").getAsString());
        }
        if (handler != null || !msg.has("cmd") || !msg.has("func")) {
            return handler;
        }
        // cmd/func are unique among the endpoints but for an upload and its plain twin
        String tail = "/" + msg.get("cmd").getAsString() + "/" + msg.get("func").getAsString();
        boolean upload = path.startsWith(UPLOAD_ROOT);
        Handler twin = null;
        for (Map.Entry<String, Handler> route : routes.entrySet()) {
            if (route.getKey().endsWith(tail)) {
                if (route.getKey().startsWith(UPLOAD_ROOT) == upload) {
                    return route.getValue();
                }
                twin = route.getValue();
            }
        }
        return twin;
    }

    /** Test hook, loopback only: the live SMS code for tele (and msg_type, if given). */
    private Reply smsHook(Call call) {
        String type = call.opt("msg_type");
        String code = state.smsCode(call.tele("tele"), type == null ? null : call.integer("msg_type"));
        if (code == null) {
            throw Reply.fail(Reply.BAD_PARAM, "no live code");
        }
        return Reply.ok(code);
    }

    private static void decodeForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    /** multipart/form-data: parts with a filename become files, the others params. */
    private static void decodeMultipart(byte[] body, String type, Map<String, String> params, Map<String, byte[]> files) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(split < 0 ? "" : part.substring(0, split));
            if (!name.find()) {
                continue;
            }
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (part.substring(0, split).contains("filename=")) {
                files.put(name.group(1), content.getBytes(ISO_8859_1));
            } else {
                params.put(name.group(1), new String(content.getBytes(ISO_8859_1), UTF_8));
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", 8080);
        BackendStandin standin = new BackendStandin();
        standin.verbose = true;
        standin.start(port);
        System.out.println("backend stand-in on http://127.0.0.1:" + standin.port());
    }
}
