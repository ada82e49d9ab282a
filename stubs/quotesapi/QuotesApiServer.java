// Stand-in for the quotes API server (which can't be reached here): serves
// GET /v2/quotes.php?id_site=N[&after=ID|&before=ID] from the quotes in /quotesapi/quotes.json.
package quotesapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class QuotesApiServer {
    public static final int PAGE = 10;
    private static final String PATH = "/v2/quotes.php";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** One entry of quotes.json. */
    private static class Entry {
        long id;
        int id_site;
        String text;
    }

    private final HttpServer server;
    // site id -> (quote id -> text), ids ascending
    private final Map<Integer, TreeMap<Long, String>> sites = new HashMap<>();
    private long maxId = 0;

    private QuotesApiServer(HttpServer server) throws IOException {
        this.server = server;
        try (InputStream in = QuotesApiServer.class.getResourceAsStream("/quotesapi/quotes.json")) {
            if (in == null) {
                throw new IOException("class path resource /quotesapi/quotes.json not found");
            }
            Entry[] entries = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Entry[].class);
            for (Entry e : entries) {
                put(e.id, e.id_site, e.text);
            }
        }
    }

    public static QuotesApiServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        QuotesApiServer s = new QuotesApiServer(http);
        http.createContext(PATH, s::handle);
        http.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v2/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Publishes a new quote for the site, with an id above every existing one. */
    public synchronized void addQuote(int siteId, String text) {
        put(maxId + 1, siteId, text);
    }

    private synchronized void put(long id, int siteId, String text) {
        for (TreeMap<Long, String> quotes : sites.values()) {
            if (quotes.containsKey(id)) {
                throw new IllegalArgumentException("duplicate quote id " + id);
            }
        }
        sites.computeIfAbsent(siteId, k -> new TreeMap<>()).put(id, text);
        maxId = Math.max(maxId, id);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            if (!PATH.equals(ex.getRequestURI().getPath())) {
                send(ex, 404, "{\"error\":\"not found\"}");
            } else if (!"GET".equals(ex.getRequestMethod())) {
                send(ex, 405, "{\"error\":\"method not allowed\"}");
            } else {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                int siteId;
                Long after;
                Long before;
                try {
                    siteId = Integer.parseInt(q.get("id_site"));
                    after = q.containsKey("after") ? Long.valueOf(q.get("after")) : null;
                    before = q.containsKey("before") ? Long.valueOf(q.get("before")) : null;
                } catch (NumberFormatException e) {
                    send(ex, 400, "{\"error\":\"bad or missing id_site, after or before\"}");
                    return;
                }
                if (after != null && before != null) {
                    send(ex, 400, "{\"error\":\"after and before are exclusive\"}");
                    return;
                }
                String host = ex.getRequestHeaders().getFirst("Host");
                if (host == null) {
                    host = "127.0.0.1:" + server.getAddress().getPort();
                }
                String self = "http://" + host + PATH + "?id_site=" + siteId;
                send(ex, 200, page(siteId, after, before, self));
            }
        }
    }

    /** Builds the answer for one request; the page is walked away from the given bound. */
    private synchronized String page(int siteId, Long after, Long before, String self) {
        TreeMap<Long, String> all = sites.getOrDefault(siteId, new TreeMap<>());
        NavigableMap<Long, String> walk = after != null ? all.tailMap(after, false)
                : before != null ? all.headMap(before, false).descendingMap()
                : all.descendingMap();
        TreeMap<Long, String> taken = new TreeMap<>();
        long last = 0;
        Iterator<Map.Entry<Long, String>> it = walk.entrySet().iterator();
        while (it.hasNext() && taken.size() < PAGE) {
            Map.Entry<Long, String> e = it.next();
            taken.put(e.getKey(), e.getValue());
            last = e.getKey();
        }
        String next = null;
        if (it.hasNext()) {
            next = self + (after != null ? "&after=" : "&before=") + last;
        }
        JsonObject metadata = new JsonObject();
        metadata.addProperty("next", next);
        JsonArray results = new JsonArray();
        for (Map.Entry<Long, String> e : taken.descendingMap().entrySet()) {
            JsonObject r = new JsonObject();
            r.addProperty("id", e.getKey());
            r.addProperty("text", e.getValue());
            results.add(r);
        }
        JsonObject body = new JsonObject();
        body.add("metadata", metadata);
        body.add("results", results);
        return GSON.toJson(body);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        System.out.println(start(port).baseUrl());
    }
}
