/*
 * Stand-in for the app's server, which the keyboard talks to over HTTP. It runs on the JDK's own
 * HttpServer, with fastjson on the class path, from the project root (it reads the data files in
 * stubs/): java -cp <fastjson jar> stubs/AppServer.java <port>
 * Every request is a form POST with the headers token, time and key = md5(time + salt), the salt
 * being the one in stubs/value.json; a wrong key is refused with 403.
 *   /prologue  page, type_id -> {"data":[{"content"}]}: one page of that type's openers from
 *              stubs/prologue.json, [] past the end
 *   /huashu    -> the scripts reply of stubs/huashu.json
 *   /ai        content, style_id, type (0 reply, 1 polish) -> {"code":0,"data":{"content"}} made
 *              from the text, the style and the mode; {"code":1,"msg"} for a token that is no
 *              member. No token is a member until addMember is called.
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AppServer {

    static final int PAGE_SIZE = 3;
    private static final Set<String> members = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("app server stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }

    /** Makes the token a member, so that /ai answers it. */
    public static void addMember(String token) {
        members.add(token);
    }

    /** Starts the server; a new server has no members. */
    public static HttpServer start(int port) throws IOException {
        members.clear();
        JSONObject settings = read("stubs/value.json");
        JSONObject openers = read("stubs/prologue.json");
        String scripts = new String(Files.readAllBytes(Paths.get("stubs/huashu.json")), StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String time = exchange.getRequestHeaders().getFirst("time");
                String key = exchange.getRequestHeaders().getFirst("key");
                if (time == null || !md5(time + settings.getString("salt")).equals(key)) {
                    reply(exchange, 403, "{\"code\":403,\"msg\":\"wrong key\"}");
                    return;
                }
                Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                switch (exchange.getRequestURI().getPath()) {
                    case "/prologue":
                        JSONArray all = openers.getJSONArray(form.get("type_id"));
                        JSONArray page = new JSONArray();
                        int from = (Integer.parseInt(form.get("page")) - 1) * PAGE_SIZE;
                        for (int i = from; all != null && i >= 0 && i < all.size() && i < from + PAGE_SIZE; i++) {
                            page.add(all.get(i));
                        }
                        JSONObject openersReply = new JSONObject();
                        openersReply.put("data", page);
                        reply(exchange, 200, openersReply.toJSONString());
                        break;
                    case "/huashu":
                        reply(exchange, 200, scripts);
                        break;
                    case "/ai":
                        reply(exchange, 200, answer(settings, exchange.getRequestHeaders().getFirst("token"), form));
                        break;
                    default:
                        reply(exchange, 404, "{\"code\":404,\"msg\":\"not found\"}");
                }
            }
        });
        server.start();
        return server;
    }

    private static String answer(JSONObject settings, String token, Map<String, String> form) {
        JSONObject result = new JSONObject();
        if (token == null || !members.contains(token)) {
            result.put("code", 1);
            result.put("msg", "开通会员后即可使用");
            return result.toJSONString();
        }
        String style = "";
        JSONArray styles = settings.getJSONArray("style_list");
        for (int i = 0; i < styles.size(); i++) {
            if (styles.getJSONObject(i).getString("id").equals(form.get("style_id"))) {
                style = styles.getJSONObject(i).getString("title");
            }
        }
        String text = form.getOrDefault("content", "");
        String content = "1".equals(form.get("type"))
                ? "（" + style + "润色）" + text
                : "（" + style + "回复）收到你说的「" + text + "」";
        JSONObject data = new JSONObject();
        data.put("content", content);
        result.put("code", 0);
        result.put("data", data);
        return result.toJSONString();
    }

    private static JSONObject read(String path) throws IOException {
        return JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
