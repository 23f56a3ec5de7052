package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the school's server: on 127.0.0.1 at an ephemeral port it answers
 * GET /api/v5/guardian/camera/load?schoolId=&studentId=&classId= with {"cameras": [...]} from a
 * JSON data file of camera accounts per school and class (stubs/data/cameras.json), read at each
 * request. It answers 401 unless the request carries "Authorization: Bearer" with the data's token.
 */
public final class SchoolServer implements AutoCloseable {
    private final HttpServer http;
    private final Path data;

    public SchoolServer(Path data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api/v5/guardian/camera/load", this::load);
        http.start();
    }

    /** The base URL that the app takes. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        http.stop(0);
    }

    private void load(HttpExchange exchange) throws IOException {
        JsonObject all = JsonParser.parseString(Files.readString(data)).getAsJsonObject();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (!("Bearer " + all.get("token").getAsString()).equals(authorization)) {
            answer(exchange, 401, "{\"status\": 401}");
        } else {
            JsonObject body = new JsonObject();
            body.add("cameras", cameras(all, query.get("schoolId"), query.get("classId")));
            answer(exchange, 200, body.toString());
        }
    }

    /** The class's accounts, or none for a school or class that the data does not hold. */
    private static JsonArray cameras(JsonObject all, String schoolId, String classId) {
        for (JsonElement school : all.getAsJsonArray("schools")) {
            if (!school.getAsJsonObject().get("schoolId").getAsString().equals(schoolId)) {
                continue;
            }
            for (JsonElement schoolClass : school.getAsJsonObject().getAsJsonArray("classes")) {
                if (schoolClass.getAsJsonObject().get("classId").getAsString().equals(classId)) {
                    return schoolClass.getAsJsonObject().getAsJsonArray("cameras");
                }
            }
        }
        return new JsonArray();
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
