// Stand-in for the remote EOS (experiment assignments) and ad engine services: one local HTTP
// server on 127.0.0.1 used by the tests and the example only.
package com.meldelix.sdk.mobileads.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local server answering POST /v3/optimize/assignments (experiments table, variant chosen per
 * player by a stable hash over the weights), POST /v1/adengine/selectAds (first line item of the
 * slot from the line item table) and POST /v1/adengine/reportEvents (events are stored). Every
 * call needs an "Authorization: Bearer" header.
 */
public class StandInServer {
    private static final String ASSIGNMENTS_PATH = "/v3/optimize/assignments";
    private static final String SELECT_ADS_PATH = "/v1/adengine/selectAds";
    private static final String REPORT_EVENTS_PATH = "/v1/adengine/reportEvents";
    private static final int BITMASK_LENGTH = 40;

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private volatile JSONObject mExperiments;
    private volatile JSONObject mLineItems;
    private final List<JSONObject> mSelectAdsRequests = new CopyOnWriteArrayList<>();
    private final List<JSONObject> mReportedEvents = new CopyOnWriteArrayList<>();

    private StandInServer(String experimentsJson, String lineItemsJson) throws IOException {
        setExperiments(experimentsJson);
        setLineItems(lineItemsJson);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mExecutor = Executors.newFixedThreadPool(2);
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
    }

    /**
     * Starts a server on 127.0.0.1 at a free port. A null table is taken as empty.
     */
    public static StandInServer start(String experimentsJson, String lineItemsJson) throws IOException {
        StandInServer server = new StandInServer(experimentsJson, lineItemsJson);
        server.mServer.start();
        return server;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void setExperiments(String json) {
        mExperiments = parseTable(json);
    }

    public void setLineItems(String json) {
        mLineItems = parseTable(json);
    }

    public List<JSONObject> getSelectAdsRequests() {
        return copies(mSelectAdsRequests);
    }

    public List<JSONObject> getReportedEvents() {
        return copies(mReportedEvents);
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            boolean post = "POST".equals(exchange.getRequestMethod());
            if (!post || !(ASSIGNMENTS_PATH.equals(path) || SELECT_ADS_PATH.equals(path) || REPORT_EVENTS_PATH.equals(path))) {
                send(exchange, 404, "{\"error\":\"not found\"}");
                return;
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !authorization.startsWith("Bearer ") || authorization.substring(7).trim().isEmpty()) {
                send(exchange, 401, "{\"error\":\"unauthorized\"}");
                return;
            }
            JSONObject response;
            try {
                JSONObject body = new JSONObject(readBody(exchange.getRequestBody()));
                if (ASSIGNMENTS_PATH.equals(path)) {
                    response = assignments(body);
                } else if (SELECT_ADS_PATH.equals(path)) {
                    response = selectAds(body);
                } else {
                    response = reportEvents(body);
                }
            } catch (JSONException e) {
                send(exchange, 400, "{\"error\":\"bad request\"}");
                return;
            }
            send(exchange, 200, response.toString());
        } finally {
            exchange.close();
        }
    }

    private JSONObject assignments(JSONObject body) throws JSONException {
        String playerId = body.optString("playerId", "");
        JSONObject experiments = mExperiments;
        JSONArray data = new JSONArray();
        JSONArray requested = body.optJSONArray("assignments");
        for (int i = 0; requested != null && i < requested.length(); i++) {
            String name = requested.getJSONObject(i).optString("experiment", null);
            JSONObject experiment = name == null ? null : experiments.optJSONObject(name);
            JSONObject variant = experiment == null ? null : chooseVariant(experiment.optJSONArray("variants"), name + ":" + playerId);
            if (variant == null) {
                continue;
            }
            JSONObject variables = variant.optJSONObject("variables");
            JSONObject assignment = new JSONObject();
            assignment.put("experiment", name);
            assignment.put("variant", variant.optString("name", ""));
            assignment.put("variables", variables == null ? new JSONObject() : new JSONObject(variables.toString()));
            data.put(assignment);
        }
        return new JSONObject().put("data", data);
    }

    /**
     * Picks a variant by the weights, from a CRC32 of the key scaled onto the weights' sum; null
     * when there are no variants or the weights do not sum to more than 0.
     */
    private static JSONObject chooseVariant(JSONArray variants, String key) {
        if (variants == null) {
            return null;
        }
        double total = 0;
        for (int i = 0; i < variants.length(); i++) {
            JSONObject variant = variants.optJSONObject(i);
            total += variant == null ? 0 : Math.max(0, variant.optDouble("weight", 0));
        }
        if (total <= 0) {
            return null;
        }
        CRC32 crc = new CRC32();
        crc.update(key.getBytes(StandardCharsets.UTF_8));
        double point = crc.getValue() / 4294967296.0 * total;
        double sum = 0;
        JSONObject last = null;
        for (int i = 0; i < variants.length(); i++) {
            JSONObject variant = variants.optJSONObject(i);
            double weight = variant == null ? 0 : Math.max(0, variant.optDouble("weight", 0));
            if (weight <= 0) {
                continue;
            }
            last = variant;
            sum += weight;
            if (point < sum) {
                return variant;
            }
        }
        return last;
    }

    private JSONObject selectAds(JSONObject body) throws JSONException {
        mSelectAdsRequests.add(body);
        JSONArray lineItems = mLineItems.optJSONArray(body.optString("slotName", ""));
        JSONObject lineItem = lineItems == null ? null : lineItems.optJSONObject(0);
        JSONObject response = new JSONObject();
        response.put("requestId", UUID.randomUUID().toString());
        if (lineItem == null) {
            response.put("unfulfilledBitmask", "1" + zeros(BITMASK_LENGTH - 1));
        } else {
            JSONObject copy = new JSONObject(lineItem.toString());
            copy.put("impressionId", UUID.randomUUID().toString());
            response.put("unfulfilledBitmask", zeros(BITMASK_LENGTH));
            response.put("lineItem", copy);
        }
        return response;
    }

    private JSONObject reportEvents(JSONObject body) throws JSONException {
        JSONArray events = body.optJSONArray("events");
        List<JSONObject> received = new ArrayList<>();
        for (int i = 0; events != null && i < events.length(); i++) {
            received.add(events.getJSONObject(i));
        }
        mReportedEvents.addAll(received);
        return new JSONObject().put("status", "ok");
    }

    private static JSONObject parseTable(String json) {
        try {
            return json == null ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON table", e);
        }
    }

    private static List<JSONObject> copies(List<JSONObject> list) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject object : list) {
            try {
                result.add(new JSONObject(object.toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return result;
    }

    private static String zeros(int count) {
        return "0".repeat(count);
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
