// Stand-in for the app's server (request.php and the files it serves): a small working
// replacement kept in memory, for runs and tests. Not the real server.
//
// How an area adds an action: in its XxxActions.register(Backend b) call
//   b.action("name", c -> { User u = c.user(); ...; return c.ok(Call.json("key", value)); });
// c.get("key") reads a body value as a string, c.user() answers 417 for an unknown or replaced
// token, c.fail(code, msg) builds (or is thrown as) any other reply. Shared state: b.users (by
// mobile), each User's fields and u.list("name") for per-user records, b.table("name") for
// records shared by all users, b.nextId() for ids, b.now() for the time. A plain file or page
// under another path: b.serve("/path", exchange -> Backend.send(exchange, 200, type, bytes)).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class Backend {

    /** One server action: answers a call with a reply (or throws one). */
    public interface Action {
        Reply run(Call c) throws Exception;
    }

    // the same key and IV bytes as utils/EncryptionUtils (private there)
    private static final byte[] KEY = "AES_KEY_PLACEHLD".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "AES_IV_PLACEHLDR".getBytes(StandardCharsets.US_ASCII);
    static final SecureRandom RANDOM = new SecureRandom();

    public final Map<String, User> users = new HashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    private final Map<String, Action> actions = new HashMap<>();
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final HttpServer server;
    private int lastId;
    private long clockSkew;

    /** The code last sent to a phone and the times of its sends. */
    static class Sms {
        String code, type;
        final List<Long> times = new ArrayList<>();
    }

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/api/request.php", this::request);
        AccountActions.register(this);
        SelfCenterActions.register(this);
        GasolineActions.register(this);
        ServiceActions.register(this);
        ShopActions.register(this);
        HomeActions.register(this);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static Backend start(int port) {
        try {
            Backend b = new Backend(port);
            b.server.start();
            return b;
        } catch (IOException e) {
            throw new IllegalStateException("backend can't listen on port " + port, e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        Backend b = start(Integer.parseInt(System.getProperty("backend.port", "8080")));
        System.out.println("backend: " + b.url());
        Thread.currentThread().join();
    }

    /** http://127.0.0.1:PORT, the base of every URL this server serves. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String url() {
        return base() + "/api/request.php";
    }

    public void action(String name, Action a) {
        actions.put(name, a);
    }

    /** Serves another path (a plain file, an image, a page) with the given handler. */
    public void serve(String path, HttpHandler h) {
        server.createContext(path, h);
    }

    public static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Records shared by all users (created empty on first use). */
    public synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public synchronized int nextId() {
        return ++lastId;
    }

    /** The server's time in ms (tests may move it on). */
    public synchronized long now() {
        return System.currentTimeMillis() + clockSkew;
    }

    public synchronized void advanceClock(long ms) {
        clockSkew += ms;
    }

    public synchronized User userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    /** Creates a registered user with an invite code of its own. */
    public synchronized User createUser(String mobile) {
        String code;
        do {
            code = String.format("Y%07d", RANDOM.nextInt(10000000));
        } while (userByInviteCode(code) != null);
        User u = new User(nextId(), mobile, code);
        users.put(mobile, u);
        return u;
    }

    public synchronized User userByInviteCode(String code) {
        for (User u : users.values()) {
            if (u.inviteCode.equalsIgnoreCase(code)) {
                return u;
            }
        }
        return null;
    }

    /** Logs the user in: a new token that replaces the old one (whose calls then get 417). */
    public synchronized String newToken(User u) {
        u.token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        return u.token;
    }

    /** The last SMS code sent to this phone, or null (the stand-in SMS gateway's outbox). */
    public synchronized String lastSmsCode(String mobile) {
        Sms s = sms.get(mobile);
        return s == null ? null : s.code;
    }

    private void request(HttpExchange ex) throws IOException {
        String action = query(ex, "action");
        Reply r;
        JSONObject body = null;
        try {
            body = decode(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            body = null;
        }
        if (body == null) {
            r = new Reply(400, "请求数据无法解析", null);
        } else {
            Action a = actions.get(action);
            if (a == null) {
                r = new Reply(404, "没有这个接口: " + action, null);
            } else {
                try {
                    synchronized (this) {
                        r = a.run(new Call(this, action, body));
                    }
                } catch (Reply e) {
                    r = e;
                } catch (Exception e) {
                    e.printStackTrace();
                    r = new Reply(500, "服务器错误: " + e, null);
                }
            }
        }
        System.out.println("backend: " + action + " -> " + r.code + " " + r.msg);
        send(ex, 200, "application/json; charset=utf-8", envelope(r).getBytes(StandardCharsets.UTF_8));
    }

    private static String query(HttpExchange ex, String name) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String p : q.split("&")) {
                int eq = p.indexOf('=');
                if (eq > 0 && p.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(p.substring(eq + 1), "UTF-8");
                }
            }
        }
        return "";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** {"data":"b64"} or {"data":["line",...]} -> the request's body object ({} if none). */
    static JSONObject decode(String request) throws Exception {
        Object data = new JSONObject(request).get("data");
        StringBuilder b64 = new StringBuilder();
        if (data instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) data).length(); i++) {
                b64.append(((JSONArray) data).getString(i));
            }
        } else {
            b64.append((String) data);
        }
        JSONObject plain = new JSONObject(decrypt(b64.toString()));
        JSONObject body = plain.optJSONObject("body");
        return body == null ? new JSONObject() : body;
    }

    /** The reply envelope {"data":"b64"} of {"header":{statusCode,msg},"body":{...}}. */
    public static String envelope(Reply r) {
        try {
            JSONObject header = new JSONObject().put("statusCode", r.code).put("msg", r.msg);
            JSONObject plain = new JSONObject().put("header", header)
                    .put("body", r.body == null ? new JSONObject() : r.body);
            return new JSONObject().put("data", encrypt(plain.toString())).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String encrypt(String text) throws Exception {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        byte[] padded = new byte[(bytes.length + 15) / 16 * 16];
        System.arraycopy(bytes, 0, padded, 0, bytes.length);
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(padded));
    }

    static String decrypt(String b64) throws Exception {
        byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(b64));
        int n = plain.length;
        while (n > 0 && plain[n - 1] == 0) {
            n--;
        }
        return new String(plain, 0, n, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
        c.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return c;
    }
}
