// Stand-in for the app's backend (it can't be had here): a small working replacement for the four
// paths that the app calls. It keeps what it is sent in memory, prints one line per request and
// answers from that state. Run on its own: java backend.BackendServer PORT
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackendServer {
    private static final String[] REQUIRED_EVENT_FIELDS = {"event_name", "event_date", "driver_external_id", "device_id"};
    private final Gson gson = new Gson();
    private final List<JsonObject> events = new ArrayList<>();
    private final List<Map<String, Object>> frames = new ArrayList<>();
    private final List<JsonObject> permissionReports = new ArrayList<>();
    private final List<String> requestedDevices = new ArrayList<>();
    private final Set<String> reportedDevices = new HashSet<>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        new BackendServer().start(Integer.parseInt(args[0]));
    }

    /** Serves on 127.0.0.1 at the port (0: a free one) and returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/order/api/v1/driver/event", exchange -> answer(exchange, event(exchange)));
        server.createContext("/mobile/api/v1/mobile/parse", exchange -> answer(exchange, parse(exchange)));
        server.createContext("/mobile/api/v1/mobile/permission", exchange -> answer(exchange, permission(exchange)));
        server.createContext("/mobile/api/v1/mobile/request", exchange -> answer(exchange, request(exchange)));
        server.start();
        System.out.println("backend: listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        server.stop(0);
    }

    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    public synchronized List<Map<String, Object>> frames() {
        return new ArrayList<>(frames);
    }

    public synchronized List<JsonObject> permissionReports() {
        return new ArrayList<>(permissionReports);
    }

    public synchronized List<String> requestedDevices() {
        return new ArrayList<>(requestedDevices);
    }

    private synchronized JsonObject event(HttpExchange exchange) throws IOException {
        JsonObject event = gson.fromJson(read(exchange), JsonObject.class);
        JsonObject response = new JsonObject();
        for (String field : REQUIRED_EVENT_FIELDS) {
            if (!event.has(field) || event.get(field).isJsonNull() || event.get(field).getAsString().isEmpty()) {
                response.addProperty("success", false);
                response.addProperty("code", 400);
                response.addProperty("message", field + " is required");
                response.add("data", new JsonObject());
                System.out.println("backend: event refused, " + field + " is empty: " + event);
                return response;
            }
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        event.addProperty("authorization", authorization);
        events.add(event);
        JsonObject data = new JsonObject();
        data.addProperty("event_id", events.size());
        data.addProperty("event_name", event.get("event_name").getAsString());
        data.addProperty("driver_external_id", event.get("driver_external_id").getAsString());
        response.addProperty("success", true);
        response.addProperty("code", 0);
        response.addProperty("message", "");
        response.add("data", data);
        System.out.println("backend: event " + event.get("event_name").getAsString() + " stored as " + events.size()
                + " (" + authorization + "): " + event);
        return response;
    }

    private synchronized JsonObject parse(HttpExchange exchange) throws IOException {
        Map<String, Object> frame = decodeFrame(exchange.getRequestBody().readAllBytes());
        frames.add(frame);
        System.out.println("backend: parse " + frame);
        JsonObject response = new JsonObject();
        response.addProperty("success", true);
        return response;
    }

    private synchronized JsonObject permission(HttpExchange exchange) throws IOException {
        JsonObject report = gson.fromJson(read(exchange), JsonObject.class);
        permissionReports.add(report);
        reportedDevices.add(report.get("deviceId").getAsString());
        System.out.println("backend: permission report " + report);
        JsonObject response = new JsonObject();
        response.addProperty("success", true);
        return response;
    }

    private synchronized JsonObject request(HttpExchange exchange) throws IOException {
        String deviceId = gson.fromJson(read(exchange), JsonObject.class).get("deviceId").getAsString();
        requestedDevices.add(deviceId);
        JsonObject response = new JsonObject();
        response.addProperty("action", reportedDevices.contains(deviceId) ? "" : "permissionStatus");
        System.out.println("backend: request from " + deviceId + ", action \"" + response.get("action").getAsString() + "\"");
        return response;
    }

    /**
     * Reads one frame as RTDataConvertor writes it: byte 1, the body length in 4 digits, then the
     * body: fields after byte 2 (header, transaction code, date, driver, device), the command and
     * byte 4. Digits of the command are base 250, each sent as its value + 5. A GPS point is 13
     * digits (lat and lon 4 each in millionths, a negative one as its complement to 250^4, speed
     * 1, direction 2, ignition 1, offset 1 in hundredths of a second); each accelerometer level is
     * byte 3, the level, then the x, y and z sample indices with byte 2 between the axes.
     */
    static Map<String, Object> decodeFrame(byte[] bytes) {
        int bodyStart = 5;
        int[] separators = new int[6];
        for (int i = bodyStart, found = 0; found < 6; i++) {
            if (bytes[i] == 2) {
                separators[found++] = i;
            }
        }
        Map<String, Object> frame = new HashMap<>();
        frame.put("length", Integer.parseInt(new String(bytes, 1, 4, StandardCharsets.ISO_8859_1)));
        String[] names = {"header", "transactionCode", "date", "driverExternalId", "deviceId"};
        for (int field = 0; field < names.length; field++) {
            frame.put(names[field], new String(bytes, separators[field] + 1,
                    separators[field + 1] - separators[field] - 1, StandardCharsets.ISO_8859_1));
        }
        int i = separators[5] + 1;
        List<Map<String, Object>> gps = new ArrayList<>();
        while (i < bytes.length && bytes[i] != 3 && bytes[i] != 4) {
            Map<String, Object> point = new HashMap<>();
            point.put("lat", signed(digits(bytes, i, 4)) / 1e6);
            point.put("lon", signed(digits(bytes, i + 4, 4)) / 1e6);
            point.put("speed", digits(bytes, i + 8, 1));
            point.put("direction", digits(bytes, i + 9, 2));
            point.put("ignition", digits(bytes, i + 11, 1));
            point.put("offset", digits(bytes, i + 12, 1) * 100);
            gps.add(point);
            i += 13;
        }
        frame.put("gps", gps);
        List<Integer> levels = new ArrayList<>();
        int samples = 0;
        while (i < bytes.length && bytes[i] == 3) {
            levels.add((int) digits(bytes, i + 1, 1));
            for (i += 2; i < bytes.length && bytes[i] != 3 && bytes[i] != 4; i++) {
                samples += bytes[i] == 2 ? 0 : 1;
            }
        }
        frame.put("accelerometerLevels", levels);
        frame.put("accelerometerIndices", samples);
        return frame;
    }

    private static long digits(byte[] bytes, int start, int count) {
        long value = 0;
        for (int i = start; i < start + count; i++) {
            value = value * 250 + ((bytes[i] & 0xFF) - 5);
        }
        return value;
    }

    private static long signed(long value) {
        long range = 250L * 250 * 250 * 250;
        return value >= range / 2 ? value - range : value;
    }

    private static String read(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, JsonObject response) throws IOException {
        byte[] body = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
