package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the SDK's own server, which can't be had here: answers the SDK's form-encoded POSTs
 * with {"ret":1,"msg":"","data":{...}} from memory, on this machine only.
 * Alone: java stubs/server/SdkServer.java PORT [LATEST_VERSION_CODE [BANNED_ACCOUNT,...]]
 */
public class SdkServer {

    private final HttpServer server;
    private final int latestVersionCode;
    private final Set<String> banned;
    private final SecureRandom random = new SecureRandom();
    // account -> password
    private final Map<String, String> accounts = new HashMap<>();
    // phone token or WeChat code -> account
    private final Map<String, String> thirdAccounts = new HashMap<>();
    // login_token -> account
    private final Map<String, String> loginTokens = new HashMap<>();
    /** The paths asked, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /** Port 0 takes a free one; a newer version code than the client's makes the update check answer a url. */
    public SdkServer(int port, int latestVersionCode, String... banned) throws IOException {
        this.latestVersionCode = latestVersionCode;
        this.banned = new HashSet<>(Arrays.asList(banned));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        int latest = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        String[] banned = args.length > 2 ? args[2].split(",") : new String[0];
        new SdkServer(port, latest, banned).start();
        System.out.println("SDK server stand-in on http://127.0.0.1:" + port);
    }

    /** Starts serving and returns the port. */
    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        String answer;
        synchronized (this) {
            answer = answer(path, form, exchange.getRequestHeaders().getFirst("Host"));
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.startsWith("{") ? 200 : 404, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> form, String host) {
        String account = form.getOrDefault("account", "");
        String password = form.getOrDefault("password", "");
        switch (path) {
            case "/api/v1/agreement/get":
                return ok("\"show\":true");
            case "/api/v1/update/check":
                if (latestVersionCode > Integer.parseInt(form.getOrDefault("version_code", "0"))) {
                    return ok(field("url", "http://" + host + "/download?version_code=" + latestVersionCode));
                }
                return ok("");
            case "/api/v1/account/register_info":
                do {
                    account = "zk" + (100000 + random.nextInt(900000));
                } while (accounts.containsKey(account));
                StringBuilder newPassword = new StringBuilder();
                for (int i = 0; i < 8; i++) {
                    newPassword.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
                }
                return ok(field("account", account) + "," + field("password", newPassword.toString()));
            case "/api/v1/account/register":
                if (account.isEmpty() || password.isEmpty()) {
                    return fail("帐号和密码不能为空");
                }
                if (accounts.containsKey(account)) {
                    return fail("该帐号已被注册，请换一个");
                }
                accounts.put(account, password);
                return ok("");
            case "/api/v1/account/login":
                String type = form.getOrDefault("type", "");
                if (type.equals("1")) {
                    if (password.isEmpty() || !password.equals(accounts.get(account))) {
                        return fail("帐号或密码错误");
                    }
                } else if (type.equals("2") || type.equals("3")) {
                    if (password.isEmpty()) {
                        return fail("授权失败，请重试");
                    }
                    account = thirdAccounts.computeIfAbsent(type + ":" + password,
                            key -> (type.equals("2") ? "phone" : "wx") + (thirdAccounts.size() + 1));
                } else {
                    return fail("不支持的登录方式");
                }
                String loginToken = UUID.randomUUID().toString();
                loginTokens.put(loginToken, account);
                return ok(field("login_token", loginToken) + "," + field("account", account));
            case "/api/v1/login/ban_check":
                String owner = loginTokens.get(form.get("login_token"));
                if (owner == null) {
                    return fail("登录已失效，请重新登录");
                }
                return banned.contains(owner) ? fail("该帐号已被封禁，请联系客服") : ok("");
            default:
                return "not found";
        }
    }

    private static String ok(String data) {
        return "{\"ret\":1,\"msg\":\"\",\"data\":{" + data + "}}";
    }

    private static String fail(String msg) {
        return "{\"ret\":0,\"msg\":\"" + msg + "\",\"data\":{}}";
    }

    private static String field(String name, String value) {
        return "\"" + name + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
