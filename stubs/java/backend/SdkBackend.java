/*
 * Stand-in for the SDK backend (the game's server is not rebuilt here): a small HTTP server on
 * this machine answering the endpoints the SDK calls, computed from the requests. Request bodies
 * of the user and billing urls are jsonStr=<DES hex>&dk=<MD5 of the key>, with the key of the
 * setting SOLNETIA_SDK_KEY that the native library stand-in reads too; answers are DES hex.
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
import java.util.List;
import java.util.Map;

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

    /** Every request received: {path, decoded body (the decrypted JSON for DES requests)}. */
    public final List<String[]> received = Collections.synchronizedList(new ArrayList<String[]>());

    private final String key = System.getenv("SOLNETIA_SDK_KEY");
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
                    answerDes(exchange, path, form, init());
                    return;
                case "/uMember/userLoginMgr.do":
                    answerDes(exchange, path, form, null);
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

    private void answerDes(HttpExchange exchange, String path, Map<String, String> form, JSONObject fixedAnswer) throws Exception {
        if (key == null || !DK_CreateMD5.Create_MD5(key).equals(form.get("dk"))) {
            received.add(new String[]{path, "refused: unknown dk"});
            answer(exchange, 403, "unknown dk");
            return;
        }
        String request = DK_CreateSecret.DecryptByDESFromStringKey(form.get("jsonStr"), key);
        received.add(new String[]{path, request});
        JSONObject answer = fixedAnswer != null ? fixedAnswer : update(new JSONObject(request));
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
