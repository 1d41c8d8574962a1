/*
 * Stand-in for the app's web API (network/ServerMethods and network/URLs): a small HTTP server
 * answering the /mobile/ endpoints from stubserver/data.json (a class path resource), computing
 * each answer from the request and the data. Runs on its own (main) and from tests (start).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {
    private static final String PREFIX = "/mobile/";

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject data;
    private final List<JsonObject> feedbacks = new CopyOnWriteArrayList<>();

    private ApiServer(HttpServer server, ExecutorService executor, JsonObject data) {
        this.server = server;
        this.executor = executor;
        this.data = data;
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static ApiServer start(int port) throws IOException {
        JsonObject data = loadData();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        ApiServer api = new ApiServer(server, executor, data);
        server.createContext(PREFIX, api::handle);
        server.setExecutor(executor);
        server.start();
        return api;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer api = start(port);
        System.out.println("Stand-in web API at " + api.baseUrl());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + PREFIX;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The feedback reports received so far, in arrival order, as sent (photo bodies included). */
    public List<JsonObject> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    private static JsonObject loadData() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("data.json")) {
            if (in == null) {
                throw new IOException("stubserver/data.json is not on the class path");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(PREFIX.length());
            if (name.endsWith("/")) name = name.substring(0, name.length() - 1);
            byte[] bodyBytes = exchange.getRequestBody().readAllBytes();
            String body = new String(bodyBytes, StandardCharsets.UTF_8);
            JsonElement answer;
            try {
                answer = answer(name, body);
            } catch (BadRequest e) {
                answer = error();
            }
            if (answer == null) {
                send(exchange, 404, error());
            } else {
                send(exchange, 200, answer);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, error());
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, JsonElement answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer of an endpoint, or null for an unknown one. */
    private JsonElement answer(String name, String body) {
        switch (name) {
            case "getRegions": return getRegions();
            case "getCities": return getCities(null);
            case "getCities2": return getCities(need(request(body), "regionId"));
            case "getMedicamentsShortName": return getShortNames(request(body));
            case "getMedicaments2": return getMedicaments(request(body));
            case "getPharmacies": return getPharmacies(request(body));
            case "getPricesInPharmacy": return getPricesInPharmacy(request(body));
            case "getPromoListFullInfo": return getPromoList(request(body));
            case "geocodeFromCoords": return geocode(request(body));
            case "feedback": return feedback(request(body));
            default: return null;
        }
    }

    // ---- endpoints ----

    private JsonArray getRegions() {
        JsonArray result = new JsonArray();
        for (JsonObject r : list("regions")) {
            JsonObject o = new JsonObject();
            o.addProperty("region_id", str(r, "id"));
            o.addProperty("region_name", str(r, "name"));
            result.add(o);
        }
        return result;
    }

    private JsonObject getCities(String regionId) {
        JsonArray result = new JsonArray();
        for (JsonObject c : list("cities")) {
            if (regionId != null && !regionId.equals(str(c, "region_id"))) continue;
            result.add(city(c));
        }
        return ok("result", result);
    }

    private JsonArray getShortNames(JsonObject req) {
        String text = opt(req, "text");
        String mnnId = opt(req, "mnnId");
        if (text == null && mnnId == null) throw new BadRequest();
        JsonArray result = new JsonArray();
        for (JsonObject s : list("short_names")) {
            if (text != null && !contains(str(s, "name"), text)) continue;
            if (mnnId != null && !mnnId.equals(str(s, "mnn_id"))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", str(s, "id"));
            o.addProperty("name", str(s, "name"));
            result.add(o);
        }
        return result;
    }

    private JsonObject getMedicaments(JsonObject req) {
        String cityId = need(req, "cityId");
        List<String> districts = districts(need(req, "districtId"));
        String shortNameId = need(req, "shortNameId");
        JsonArray result = new JsonArray();
        for (JsonObject v : list("variants")) {
            if (!shortNameId.equals(str(v, "short_name_id"))) continue;
            boolean sold = false;
            for (JsonObject p : list("prices")) {
                if (str(p, "tnfull_id").equals(str(v, "tnfull_id"))
                        && inPlace(byId("pharmacies", str(p, "pharmacy_id")), cityId, districts)) {
                    sold = true;
                    break;
                }
            }
            if (!sold) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", str(v, "tnfull_id"));
            o.add("forms", part("forms", str(v, "form_id")));
            o.add("dozirovka", part("dozirovka", str(v, "dozirovka_id")));
            o.add("fasovka", part("fasovka", str(v, "fasovka_id")));
            o.add("upakovka", part("upakovka", str(v, "upakovka_id")));
            o.add("commentary", part("commentary", str(v, "commentary_id")));
            o.add("mnn", mnn(v));
            o.addProperty("tnfull_id", Integer.parseInt(str(v, "tnfull_id")));
            result.add(o);
        }
        return ok("data", result);
    }

    private JsonObject getPharmacies(JsonObject req) {
        String cityId = need(req, "cityId");
        List<String> districts = districts(need(req, "districtId"));
        String text = opt(req, "text");
        String shortNameId = opt(req, "shortNameId");
        String fullNameId = opt(req, "fullNameId");
        String[][] partIds = {
                {"form_id", opt(req, "formId")},
                {"dozirovka_id", opt(req, "dozirovkaId")},
                {"fasovka_id", opt(req, "fasovkaId")},
                {"upakovka_id", opt(req, "upakovkaId")},
                {"commentary_id", opt(req, "commentaryId")}};
        boolean byDrug = shortNameId != null || fullNameId != null;
        for (String[] p : partIds) byDrug |= p[1] != null;

        List<String> variants = new ArrayList<>();
        if (byDrug) {
            for (JsonObject v : list("variants")) {
                if (fullNameId != null) {
                    if (!fullNameId.equals(str(v, "tnfull_id"))) continue;
                } else {
                    if (shortNameId != null && !shortNameId.equals(str(v, "short_name_id"))) continue;
                    boolean match = true;
                    for (String[] p : partIds) match &= p[1] == null || p[1].equals(str(v, p[0]));
                    if (!match) continue;
                }
                variants.add(str(v, "tnfull_id"));
            }
        }

        JsonArray result = new JsonArray();
        for (JsonObject ph : list("pharmacies")) {
            if (!inPlace(ph, cityId, districts)) continue;
            if (text != null && !contains(str(ph, "name"), text)) continue;
            JsonObject o = pharmacy(ph);
            if (byDrug) {
                // the cheapest of the matching variants this pharmacy sells
                JsonObject best = null;
                for (JsonObject p : list("prices")) {
                    if (str(p, "pharmacy_id").equals(str(ph, "id")) && variants.contains(str(p, "tnfull_id"))
                            && (best == null || p.get("price").getAsInt() < best.get("price").getAsInt())) {
                        best = p;
                    }
                }
                if (best == null) continue;
                o.addProperty("price", best.get("price").getAsInt());
                o.addProperty("price_date", str(best, "price_date"));
                addPromo(o, runningPromo(str(ph, "id"), str(best, "tnfull_id")));
            }
            result.add(o);
        }
        return ok("result", result);
    }

    private JsonArray getPricesInPharmacy(JsonObject req) {
        String pharmacyId = need(req, "pharmacyId");
        String text = need(req, "text");
        String shortNameId = opt(req, "shortNameId");
        JsonArray result = new JsonArray();
        for (JsonObject p : list("prices")) {
            if (!pharmacyId.equals(str(p, "pharmacy_id"))) continue;
            JsonObject v = byId("variants", "tnfull_id", str(p, "tnfull_id"));
            if (shortNameId != null && !shortNameId.equals(str(v, "short_name_id"))) continue;
            String tn = fullName(v);
            if (!contains(tn, text)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", str(v, "tnfull_id"));
            o.addProperty("tn", tn);
            o.add("mnn", mnn(v));
            o.addProperty("price", String.valueOf(p.get("price").getAsInt()));
            o.addProperty("price_date", str(p, "price_date"));
            o.addProperty("country", str(v, "country"));
            o.addProperty("manufactory", str(v, "manufactory"));
            o.addProperty("tnfull_id", str(v, "tnfull_id"));
            o.addProperty("tnshort_id", str(v, "short_name_id"));
            addPromo(o, runningPromo(pharmacyId, str(v, "tnfull_id")));
            result.add(o);
        }
        return result;
    }

    private JsonObject getPromoList(JsonObject req) {
        JsonElement promolist = req.get("promolist");
        if (promolist == null || !promolist.isJsonArray()) throw new BadRequest();
        JsonArray result = new JsonArray();
        for (JsonElement e : promolist.getAsJsonArray()) {
            if (!e.isJsonObject()) throw new BadRequest();
            String promoId = need(e.getAsJsonObject(), "promo_id");
            String pharmacyId = need(e.getAsJsonObject(), "pharmacy_id");
            for (JsonObject promo : list("promos")) {
                if (promoId.equals(str(promo, "promo_id")) && pharmacyId.equals(str(promo, "pharmacy_id")) && running(promo)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("pharmacy_id", pharmacyId);
                    addPromo(o, promo);
                    result.add(o);
                }
            }
        }
        return ok("result", result);
    }

    private JsonObject geocode(JsonObject req) {
        double lat = number(req, "latitude");
        double lon = number(req, "longitude");
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonObject c : list("cities")) {
            double d = distanceKm(lat, lon, c.get("lat").getAsDouble(), c.get("lon").getAsDouble());
            if (d < best) {
                best = d;
                nearest = c;
            }
        }
        JsonObject region = byId("regions", str(nearest, "region_id"));
        JsonObject geo = new JsonObject();
        geo.add("region", item(str(region, "id"), str(region, "name")));
        geo.add("city", item(str(nearest, "id"), str(nearest, "name")));
        return ok("geoobject", geo);
    }

    private JsonObject feedback(JsonObject req) {
        number(req, "type_id");
        feedbacks.add(req);
        StringBuilder sb = new StringBuilder("feedback: type_id=").append(opt(req, "type_id"));
        for (String key : Arrays.asList("name", "email", "pharmacy_id", "pharmacy_name", "comment")) {
            if (opt(req, key) != null) sb.append(", ").append(key).append('=').append(opt(req, key));
        }
        JsonElement files = req.get("files");
        if (files != null && files.isJsonArray()) {
            for (JsonElement f : files.getAsJsonArray()) {
                if (!f.isJsonObject()) continue;
                String body = opt(f.getAsJsonObject(), "file_base64");
                String size;
                try {
                    size = (body == null ? 0 : Base64.getMimeDecoder().decode(body).length) + " bytes";
                } catch (IllegalArgumentException e) {
                    size = "not Base64, " + body.length() + " chars";
                }
                sb.append(", file ").append(opt(f.getAsJsonObject(), "filename")).append(" (").append(size).append(')');
            }
        }
        System.out.println(sb);
        return ok(null, null);
    }

    // ---- pieces of answers ----

    private JsonObject city(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(c, "id"));
        o.addProperty("name", str(c, "name"));
        JsonArray districts = new JsonArray();
        for (JsonElement d : c.getAsJsonArray("districts")) {
            districts.add(item(str(d.getAsJsonObject(), "id"), str(d.getAsJsonObject(), "name")));
        }
        o.add("districts", districts);
        return o;
    }

    private JsonObject pharmacy(JsonObject ph) {
        JsonObject o = new JsonObject();
        for (String key : Arrays.asList("id", "name", "address", "phone", "lat", "lon", "path", "type", "work_time")) {
            if (ph.has(key)) o.add(key, ph.get(key).deepCopy());
        }
        return o;
    }

    private JsonObject part(String table, String id) {
        JsonObject p = byId(table, id);
        return item(str(p, "id"), str(p, "name"));
    }

    private JsonObject mnn(JsonObject variant) {
        JsonObject shortName = byId("short_names", str(variant, "short_name_id"));
        return part("mnn", str(shortName, "mnn_id"));
    }

    /** Short name, form, dosage, fasovka, upakovka and commentary, the empty ones left out. */
    private String fullName(JsonObject v) {
        StringBuilder sb = new StringBuilder(str(byId("short_names", str(v, "short_name_id")), "name"));
        String[][] parts = {{"forms", "form_id"}, {"dozirovka", "dozirovka_id"}, {"fasovka", "fasovka_id"},
                {"upakovka", "upakovka_id"}, {"commentary", "commentary_id"}};
        for (String[] p : parts) {
            String name = str(byId(p[0], str(v, p[1])), "name");
            if (!name.isEmpty()) sb.append(' ').append(name);
        }
        return sb.toString();
    }

    private JsonObject runningPromo(String pharmacyId, String tnfullId) {
        for (JsonObject promo : list("promos")) {
            if (pharmacyId.equals(str(promo, "pharmacy_id")) && tnfullId.equals(str(promo, "tnfull_id")) && running(promo)) {
                return promo;
            }
        }
        return null;
    }

    private static void addPromo(JsonObject o, JsonObject promo) {
        if (promo == null) return;
        for (String key : Arrays.asList("promo_id", "promo_text", "promo_note", "promo_datebegin", "promo_dateend", "promo_size", "promo_type")) {
            o.add(key, promo.get(key).deepCopy());
        }
    }

    /** A promo runs from its first day to its last day, both included. */
    private static boolean running(JsonObject promo) {
        LocalDate today = LocalDate.now();
        return !today.isBefore(LocalDate.parse(str(promo, "promo_datebegin")))
                && !today.isAfter(LocalDate.parse(str(promo, "promo_dateend")));
    }

    private static boolean inPlace(JsonObject pharmacy, String cityId, List<String> districts) {
        return cityId.equals(str(pharmacy, "city_id"))
                && (districts.contains("0") || districts.contains(str(pharmacy, "district_id")));
    }

    private static List<String> districts(String districtId) {
        List<String> ids = new ArrayList<>();
        for (String id : districtId.split(",")) {
            if (!id.trim().isEmpty()) ids.add(id.trim());
        }
        if (ids.isEmpty()) throw new BadRequest();
        return ids;
    }

    private static JsonObject item(String id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        return o;
    }

    private static JsonObject ok(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        if (key != null) o.add(key, value);
        return o;
    }

    private static JsonObject error() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ERROR");
        return o;
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static boolean contains(String value, String text) {
        return value.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
    }

    // ---- data and request access ----

    private List<JsonObject> list(String table) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(table)) rows.add(e.getAsJsonObject());
        return rows;
    }

    private JsonObject byId(String table, String id) {
        return byId(table, "id", id);
    }

    private JsonObject byId(String table, String key, String id) {
        for (JsonObject row : list(table)) {
            if (id.equals(str(row, key))) return row;
        }
        throw new IllegalStateException("data.json: no " + table + " row with " + key + " " + id);
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    /** The request body as a JSON object; anything else is a bad request. */
    private static JsonObject request(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException e) {
            // not JSON
        }
        throw new BadRequest();
    }

    /** A string or number field as text, or null when it is missing, null, blank or not a value. */
    private static String opt(JsonObject req, String key) {
        JsonElement e = req.get(key);
        if (e == null || !e.isJsonPrimitive()) return null;
        String s = e.getAsString().trim();
        return s.isEmpty() ? null : s;
    }

    private static String need(JsonObject req, String key) {
        String s = opt(req, key);
        if (s == null) throw new BadRequest();
        return s;
    }

    private static double number(JsonObject req, String key) {
        try {
            return Double.parseDouble(need(req, key));
        } catch (NumberFormatException e) {
            throw new BadRequest();
        }
    }

    /** A request that lacks a field the endpoint needs, or is no JSON object. */
    private static class BadRequest extends RuntimeException {
    }
}
