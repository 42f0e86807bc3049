/*
 * Stand-in for the SDK backend (the game's server is not rebuilt here): a small HTTP server on
 * this machine answering the endpoints the SDK calls, computed from the requests. Request bodies
 * of the user and billing urls are jsonStr=<DES hex>&dk=<MD5 of the key>, with the key of the
 * setting SOLNETIA_SDK_KEY that the native library stand-in reads too; answers are DES hex.
 * The billing url lists the Google code products (getPropList.do) and delivers redeemed codes
 * (main.do 0011 pre-registration, 0013 gift card, 0014 points and EAP) once per order.
 * The statistics, heartbeat and debug-log endpoints take form posts and answer {"code":200}
 * (or the code their setting gives).
 * Everything received is kept in `received` so a run can show it.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import solnetia.tools.android.secret.DK_CreateMD5;
import solnetia.tools.android.secret.DK_CreateSecret;

public class SdkBackend {
    /** Settings: the update versions, the privacy protocol version, log switch and period. */
    public String latestVersion = "0.0.159";
    public String minVersion = "0.0.1";
    public String protocolVer = "1.0";
    public String logSwitch = "1";
    public int logPeriod = 60;
    /** Set to answer the statistics or debug-log endpoint with another code than 200. */
    public int statisticsCode = 200;
    public int debugLogCode = 200;
    /** Set to answer init that many milliseconds late, as a slow network would. */
    public int initDelayMillis = 0;
    /** The Google product ids getPropList.do lists as gift cards (10006), points (10007), EAP tickets (10008). */
    public List<String> giftCardIds = new ArrayList<>(List.of("com.pelvivia.gplay.giftcard"));
    public List<String> pointsIds = new ArrayList<>(List.of("com.pelvivia.gplay.points"));
    public List<String> eapIds = new ArrayList<>(List.of("com.pelvivia.gplay.eappass"));

    /** Every request received: {path, decoded body (the decrypted JSON for DES requests)}. */
    public final List<String[]> received = Collections.synchronizedList(new ArrayList<String[]>());

    private final String key = System.getenv("SOLNETIA_SDK_KEY");
    /** Order ids and purchase tokens main.do has delivered; a second request with one is refused. */
    private final Set<String> deliveredOrders = new HashSet<>();
    private final HttpServer server;
    private final String base;

    public SdkBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + port;
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The bodies received on path, in order. */
    public List<String> bodies(String path) {
        List<String> result = new ArrayList<>();
        synchronized (received) {
            for (String[] r : received) {
                if (r[0].equals(path)) {
                    result.add(r[1]);
                }
            }
        }
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        try {
            switch (path) {
                case "/uMember/sdkInit.do":
                    Thread.sleep(initDelayMillis);
                    answerDes(exchange, path, form, request -> init());
                    return;
                case "/uMember/userLoginMgr.do":
                    answerDes(exchange, path, form, this::update);
                    return;
                case "/google/getPropList.do":
                    answerDes(exchange, path, form, request -> propList());
                    return;
                case "/gameClient/main.do":
                    answerDes(exchange, path, form, this::deliverCode);
                    return;
                case "/statistics.do":
                case "/heartbeat.do":
                    received.add(new String[]{path, form.get("logid") + " " + form.get("eventKey") + " " + form.get("logStr")});
                    answer(exchange, 200, "{\"code\":" + (path.equals("/statistics.do") ? statisticsCode : 200) + ",\"logPeriod\":" + logPeriod + "}");
                    return;
                case "/logmonitor/sdk/stat/ac":
                    received.add(new String[]{path, form.get("logid") + " " + form.get("logStr")});
                    answer(exchange, 200, "{\"code\":" + debugLogCode + "}");
                    return;
                case "/privacy.html":
                    received.add(new String[]{path, ""});
                    answer(exchange, 200, "<html><body><h3>Privacy policy</h3><p>Local privacy policy page.</p>"
                            + "<a href=\"" + base + "/privacy.html?event=close\">Close</a></body></html>");
                    return;
                default:
                    answer(exchange, 404, "not found");
            }
        } catch (Exception e) {
            answer(exchange, 500, String.valueOf(e));
        }
    }

    private JSONObject init() throws Exception {
        JSONObject answer = new JSONObject();
        answer.put("status", "0");
        answer.put("userUrl", base);
        answer.put("billingUrl", base);
        answer.put("statisticsUrl", base + "/statistics.do");
        answer.put("heartbeatUrl", base + "/heartbeat.do");
        answer.put("protocolUrl", base + "/privacy.html");
        answer.put("protocolVer", protocolVer);
        answer.put("logSwitch", logSwitch);
        answer.put("tipExitGame", false);
        answer.put("tipExitGameText", "");
        return answer;
    }

    /** code 1 forced below minVersion, 2 optional below latestVersion, 0 otherwise. */
    private JSONObject update(JSONObject request) throws Exception {
        String version = request.getJSONObject("common").optString("gameVersion");
        String code = compareVersions(version, minVersion) < 0 ? "1" : compareVersions(version, latestVersion) < 0 ? "2" : "0";
        JSONObject answer = new JSONObject();
        answer.put("status", "0");
        answer.put("code", code);
        answer.put("url", base + "/download/" + latestVersion);
        answer.put("description", "<b>Version " + latestVersion + "</b> is available.");
        answer.put("version", latestVersion);
        answer.put("fileSize", "20MB");
        return answer;
    }

    /** getPropList.do: {common:{status 1}, options:{data:[{productType, gamePropId}]}} from the id settings. */
    private JSONObject propList() throws Exception {
        JSONArray data = new JSONArray();
        String[] types = {"10006", "10007", "10008"};
        List<List<String>> ids = List.of(giftCardIds, pointsIds, eapIds);
        for (int i = 0; i < types.length; i++) {
            for (String id : ids.get(i)) {
                data.put(new JSONObject().put("productType", types[i]).put("gamePropId", id));
            }
        }
        return new JSONObject().put("common", new JSONObject().put("status", 1))
                .put("options", new JSONObject().put("data", data));
    }

    /**
     * main.do 0011, 0013 and 0014: delivers the code purchase in options.data (status 0, reset
     * 21000) when its sign matches and neither its order id nor its purchase token was delivered
     * before; otherwise status 1 with reset 21001 (already delivered) or 21002 (bad request).
     */
    private JSONObject deliverCode(JSONObject request) throws Exception {
        String interfaceId = request.getJSONObject("common").optString("interfaceId");
        JSONObject data = request.getJSONObject("options").optJSONObject("data");
        int reset;
        if (!List.of("0011", "0013", "0014").contains(interfaceId) || data == null) {
            reset = 21002;
        } else {
            String orderId = data.optString("other_ssid");
            String token = new JSONObject(data.optString("purchase_Info", "{}")).optString("purchaseToken");
            String sign = DK_CreateMD5.Create_MD5("|" + orderId + "|" + data.optString("result") + "|" + data.optString("goodid") + "|null");
            synchronized (deliveredOrders) {
                if (orderId.isEmpty() || token.isEmpty() || !sign.equals(data.optString("sign"))) {
                    reset = 21002;
                } else if (deliveredOrders.contains(orderId) || deliveredOrders.contains(token)) {
                    reset = 21001;
                } else {
                    deliveredOrders.add(orderId);
                    deliveredOrders.add(token);
                    reset = 21000;
                }
            }
        }
        JSONObject common = new JSONObject().put("status", reset == 21000 ? 0 : 1).put("reset", reset);
        JSONObject options = new JSONObject().put("propId", request.getJSONObject("options").optString("propId"));
        return new JSONObject().put("common", common).put("options", options);
    }

    private interface DesAnswer {
        JSONObject to(JSONObject request) throws Exception;
    }

    private void answerDes(HttpExchange exchange, String path, Map<String, String> form, DesAnswer answerer) throws Exception {
        if (key == null || !DK_CreateMD5.Create_MD5(key).equals(form.get("dk"))) {
            received.add(new String[]{path, "refused: unknown dk"});
            answer(exchange, 403, "unknown dk");
            return;
        }
        String request = DK_CreateSecret.DecryptByDESFromStringKey(form.get("jsonStr"), key);
        received.add(new String[]{path, request});
        JSONObject answer = answerer.to(new JSONObject(request));
        answer(exchange, 200, DK_CreateSecret.EncryptByDESFromStringKey(answer.toString(), key));
    }

    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
            int y = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("UTF-8");
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
