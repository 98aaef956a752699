// Stand-in for the weather and address-search server that the app's weather SDK calls: answers from the data file of places beside it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public final class WeatherServer {

    private static final double MAX_DISTANCE_KM = 100.0;
    private static final double EARTH_RADIUS_KM = 6371.0;

    record Place(String name, String country, double latitude, double longitude, String timezone,
                 double temperature, double apparentTemperature, String summary, String icon,
                 double humidity, double windSpeed) {
        String address() {
            return name + ", " + country;
        }
    }

    private WeatherServer() {
    }

    public static Path defaultPlaces() {
        return Paths.get("").toAbsolutePath().resolve("stubs/server/places.csv");
    }

    public static HttpServer start(int port, Path placesFile) throws IOException {
        List<Place> places = readPlaces(placesFile);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> handle(exchange, places));
        server.setExecutor(Executors.newFixedThreadPool(4, task -> {
            Thread thread = new Thread(task, "weather-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path file = args.length > 1 ? Paths.get(args[1]) : defaultPlaces();
        HttpServer server = start(port, file);
        System.out.println("Weather stand-in listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    static List<Place> readPlaces(Path file) throws IOException {
        List<Place> places = new ArrayList<>();
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        for (int i = 1; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] f = line.split(",", -1);
            if (f.length != 11) {
                throw new IOException("Bad line " + (i + 1) + " in " + file + ": " + line);
            }
            places.add(new Place(f[0].trim(), f[1].trim(), Double.parseDouble(f[2]), Double.parseDouble(f[3]),
                    f[4].trim(), Double.parseDouble(f[5]), Double.parseDouble(f[6]), f[7].trim(), f[8].trim(),
                    Double.parseDouble(f[9]), Double.parseDouble(f[10])));
        }
        return places;
    }

    private static void handle(HttpExchange exchange, List<Place> places) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, error("method not allowed"));
                return;
            }
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if ("/weather".equals(path)) {
                weather(exchange, places, query);
            } else if ("/search".equals(path)) {
                search(exchange, places, query);
            } else {
                send(exchange, 404, error("not found"));
            }
        } finally {
            exchange.close();
        }
    }

    private static void weather(HttpExchange exchange, List<Place> places, Map<String, String> query) throws IOException {
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(query.get("lat"));
            lng = Double.parseDouble(query.get("lng"));
        } catch (NullPointerException | NumberFormatException e) {
            send(exchange, 400, error("lat and lng must be numbers"));
            return;
        }
        Place nearest = null;
        double best = Double.MAX_VALUE;
        for (Place p : places) {
            double d = distanceKm(lat, lng, p.latitude(), p.longitude());
            if (d < best) {
                best = d;
                nearest = p;
            }
        }
        if (nearest == null || best > MAX_DISTANCE_KM) {
            send(exchange, 404, error("no weather for these coordinates"));
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        String body = "{\"latitude\":" + nearest.latitude() + ",\"longitude\":" + nearest.longitude()
                + ",\"timezone\":" + quote(nearest.timezone())
                + ",\"currently\":{\"time\":" + now
                + ",\"summary\":" + quote(nearest.summary())
                + ",\"icon\":" + quote(nearest.icon())
                + ",\"temperature\":" + nearest.temperature()
                + ",\"apparentTemperature\":" + nearest.apparentTemperature()
                + ",\"humidity\":" + nearest.humidity()
                + ",\"windSpeed\":" + nearest.windSpeed() + "}}";
        send(exchange, 200, body);
    }

    private static void search(HttpExchange exchange, List<Place> places, Map<String, String> query) throws IOException {
        String q = query.get("q");
        if (q == null || q.isBlank()) {
            send(exchange, 400, error("q must not be blank"));
            return;
        }
        String needle = q.trim().toLowerCase(Locale.ROOT);
        StringBuilder body = new StringBuilder("[");
        for (Place p : places) {
            if (p.address().toLowerCase(Locale.ROOT).contains(needle)) {
                if (body.length() > 1) {
                    body.append(',');
                }
                body.append("{\"formatted_address\":").append(quote(p.address()))
                        .append(",\"latitude\":").append(p.latitude())
                        .append(",\"longitude\":").append(p.longitude()).append('}');
            }
        }
        send(exchange, 200, body.append(']').toString());
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return result;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            result.putIfAbsent(key, value);
        }
        return result;
    }

    private static String error(String message) {
        return "{\"error\":" + quote(message) + "}";
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> {
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
            }
        }
        return sb.append('"').toString();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
