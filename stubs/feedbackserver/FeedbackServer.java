/*
 * Stand-in for the feedback server (guestUserFeedbackService.php), which can't be had here.
 * It serves the app's protocol on 127.0.0.1 with the JDK's HTTP server: a POST of a JSON body to
 * <url>?method=NAME with Basic credentials, wrong ones answered with HTTP 401. Its restaurant,
 * accounts and questions come from feedback-server.json beside it; table counts and submitted
 * feedback are kept in memory.
 */
package feedbackserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackServer {
    public static final String PATH = "/DiniFeedbackAppAPI/guestUserFeedbackService.php";

    private final JSONObject data;
    private final HttpServer server;
    private final Map<String, Integer> tableCounts = new ConcurrentHashMap<>();
    private final List<JSONObject> submissions = new CopyOnWriteArrayList<>();
    private final AtomicInteger lastDeviceId = new AtomicInteger();

    /** Starts serving on 127.0.0.1 at the given port; 0 takes a free one. */
    public FeedbackServer(int port) throws IOException, JSONException {
        try (InputStream in = FeedbackServer.class.getResourceAsStream("feedback-server.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    /** The address the app's server-URL setting points at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** Every submitFeedback body received, in order. */
    public List<JSONObject> submissions() {
        return submissions;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String answer;
        try {
            if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
                code = 401;
                answer = new JSONObject().put("status", "unauthorized").toString();
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                answer = answer(method(exchange.getRequestURI().getQuery()), new JSONObject(body)).toString();
            }
        } catch (JSONException e) {
            code = 400;
            answer = "{\"status\":\"bad request\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String method(String query) {
        if (query != null) {
            for (String parameter : query.split("&")) {
                if (parameter.startsWith("method=")) {
                    return parameter.substring("method=".length());
                }
            }
        }
        return "";
    }

    private boolean authorized(String header) throws JSONException {
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        String credentials;
        try {
            credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (credentials.equals(account.getString("username") + ":" + account.getString("password"))) {
                return true;
            }
        }
        return false;
    }

    private JSONObject answer(String method, JSONObject request) throws JSONException {
        String deviceId = request.optString("device_id");
        JSONObject answer = new JSONObject();
        switch (method) {
            case "login":
                if (deviceId.isEmpty()) {
                    deviceId = "device-" + lastDeviceId.incrementAndGet();
                }
                JSONObject restaurant = data.getJSONObject("restaurant");
                return answer.put("status", "success")
                        .put("device_id", deviceId)
                        .put("restaurant_name", restaurant.getString("name"))
                        .put("restaurant_address", restaurant.getString("address"))
                        .put("db_version", data.getInt("db_version"));
            case "setTableCount":
                int count = request.getInt("table_count");
                if (deviceId.isEmpty() || count < 1) {
                    return answer.put("status", "failure");
                }
                tableCounts.put(deviceId, count);
                return answer.put("status", "success");
            case "getTableDetails":
                Integer tables = tableCounts.get(deviceId);
                if (tables == null) {
                    return answer.put("Status", "failure");
                }
                JSONArray tableList = new JSONArray();
                for (int i = 1; i <= tables; i++) {
                    tableList.put(new JSONObject().put("table_id", String.valueOf(i)).put("tablename", "Table " + i));
                }
                return answer.put("Status", "success").put("tablelist", tableList);
            case "getFeedbackQuestions":
                return answer.put("status", "Success").put("result", data.getJSONArray("questions"));
            case "submitFeedback":
                submissions.add(request);
                System.out.println("[feedback server] submitFeedback " + request);
                return answer.put("status", "Success").put("result", "Feedback saved");
            default:
                return answer.put("status", "failure").put("result", "unknown method " + method);
        }
    }
}
