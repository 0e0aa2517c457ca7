/*
 * Stand-in for the maker's user and billing server (CzAndHttpGet.CzApiURL), on this machine. It
 * keeps accounts, sessions, stored values and orders in memory and answers every request the app
 * sends, in the server's "key: value" lines. Orders stay unpaid unless a test's own call says
 * they are paid; it never takes real money.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MakerServer {
    private final HttpServer server;
    private final Map<String, String> passwords = new ConcurrentHashMap<>();   // user -> md5 of password
    private final Map<String, String> sessions = new ConcurrentHashMap<>();    // session -> user
    private final Map<String, String> values = new ConcurrentHashMap<>();      // user/key -> value
    private final List<String> openLogs = new ArrayList<>();
    private volatile boolean ordersPaid = false;
    private volatile String promo = "1|hd.png";
    private int next = 1000;

    public MakerServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base address, ready for the query, as CzAndHttpGet.CzApiURL takes it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/czapi.aspx?";
    }

    public void stop() {
        server.stop(0);
    }

    /** For tests only: whether the orders are paid from now on. */
    public void setOrdersPaid(boolean paid) {
        ordersPaid = paid;
    }

    /** For tests only: records that user bought key, as an earlier purchase would have. */
    public void recordPurchase(String user, String key) {
        values.put(user + "/" + key, "1");
    }

    /** For tests only: what the promo request answers. */
    public void setPromo(String answer) {
        promo = answer;
    }

    public String value(String user, String key) {
        return values.get(user + "/" + key);
    }

    public boolean hasAccount(String user) {
        return passwords.containsKey(user);
    }

    public synchronized List<String> openLogs() {
        return new ArrayList<>(openLogs);
    }

    private void handle(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        if ("POST".equals(ex.getRequestMethod())) {
            query = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> p = parse(query);
        byte[] body = answer(p).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String answer(Map<String, String> p) {
        String user = sessions.get(p.getOrDefault("se", ""));
        switch (p.getOrDefault("func", "")) {
            case "1": // log in
                if (!p.get("ps").equals(passwords.get(p.get("un")))) return "rst: 1\nmsg: 账号或密码错误\n";
                return "rst: 0\nse: " + newSession(p.get("un")) + "\n";
            case "2": // register
                if (passwords.containsKey(p.get("un"))) return "rst: 1\nmsg: 账号已存在\n";
                passwords.put(p.get("un"), p.get("ps"));
                return "rst: 0\nse: " + newSession(p.get("un")) + "\n";
            case "5": // read a value of the account
                if (user == null) return "rst: 2\n";
                return "rst: 0\nvalue: " + values.getOrDefault(user + "/" + p.get("vn"), "0") + "\n";
            case "6": // write a value of the account
                if (user == null) return "rst: 2\n";
                values.put(user + "/" + p.get("vn"), p.get("vv"));
                return "rst: 0\n";
            case "13": // sign an order
                return "rst: 0\nsign: " + md5("stub-key" + p.get("st")) + "\n";
            case "14": // state of an order
                return "done: " + (ordersPaid ? 1 : 0) + "\n";
            case "20": // promo
                return promo;
            case "21": // pay config
                return "rst: 0\nprice: 30\nname: 拼音课程全套\ndesc: 全部30课\nkey: lqsmibuy\n";
            case "22": // order to pay by QR code
                if (user == null) return "rst: 2\n";
                String order = "QR" + (next++);
                return "rst: 0\nod: " + order + "\nurl: https://qr.alipay.example/" + order + "\n";
            case "30": // the app was opened
                openLogs.add(p.get("app") + " " + p.get("ch") + " " + p.get("vn"));
                return "rst: 0\n";
            case "32": // revoke the account
                if (p.get("ps") == null || !p.get("ps").equals(passwords.get(p.get("un")))) return "fail";
                passwords.remove(p.get("un"));
                sessions.values().removeIf(u -> u.equals(p.get("un")));
                values.keySet().removeIf(k -> k.startsWith(p.get("un") + "/"));
                return "success";
            default:
                return "rst: 1\nmsg: unknown request\n";
        }
    }

    private String newSession(String user) {
        String se = md5(user + System.nanoTime());
        sessions.put(se, user);
        return se;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> p = new HashMap<>();
        if (query == null) return p;
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
