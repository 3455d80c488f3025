// Part of the test-only replacement of the warehouse server (stubs/); not shipped with the app.
package com.rennovio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * HTTP replacement of the warehouse server on 127.0.0.1 (protocol.md §1): login, screen.ini and
 * ClientXMLRequestServlet dispatching by RequestClassName to registered {@link Handler}s.
 */
public final class StubServer {
    static final String SERVLET = "/enterprise/servlet/ClientXMLRequestServlet";
    static final String SCREENS = "/enterprise/rf/android/";

    private final HttpServer http;
    private final Path dataDir;
    private final Warehouse warehouse;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, ClientRequest> lastRequests = new ConcurrentHashMap<>();
    private final List<String> requestLog = new ArrayList<>();

    private StubServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        this.warehouse = Warehouse.load(dataDir);
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        // One line per area of handlers:
        InventoryHandlers.register(this);
        EngineHandlers.register(this);
        ShippingHandlers.register(this);
        ImageServlet.register(this);
        ReceivingHandlers.register(this);
        ReportServlets.register(this);
    }

    public static StubServer start(int port) throws IOException { return start(port, Path.of("stubs", "data")); }

    public static StubServer start(int port, Path dataDir) throws IOException {
        StubServer s = new StubServer(port, dataDir);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = args.length > 1 ? start(Integer.parseInt(args[0]), Path.of(args[1]))
                : start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("StubServer listening on 127.0.0.1:" + s.port());
    }

    public int port() { return http.getAddress().getPort(); }
    public void stop() { http.stop(0); }
    public Warehouse warehouse() { return warehouse; }
    public void register(String className, Handler h) { handlers.put(className, h); }
    /** Serves another servlet path (more specific than "/") with its own handler. */
    public void route(String path, com.sun.net.httpserver.HttpHandler h) { http.createContext(path, h); }

    /** "METHOD path className" per request received (className "-" for screen.ini, "AuthenticateOnly" for login). */
    public List<String> requestLog() { synchronized (requestLog) { return new ArrayList<>(requestLog); } }

    /** The last parsed request per RequestClassName, or null. */
    public ClientRequest lastRequest(String className) { return lastRequests.get(className); }

    private void log(HttpExchange ex, String what) {
        synchronized (requestLog) { requestLog.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + what); }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            if (path.equals(SERVLET) && method.equals("POST")) servlet(ex);
            else if (path.startsWith(SCREENS) && path.endsWith("screen.ini") && method.equals("GET")) screenIni(ex, path);
            else { log(ex, "-"); ex.sendResponseHeaders(404, -1); }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private void screenIni(HttpExchange ex, String path) throws IOException {
        log(ex, "-");
        String rest = path.substring(SCREENS.length());
        String fac = rest.endsWith("/screen.ini") ? rest.substring(0, rest.length() - "/screen.ini".length()) : null;
        boolean known = rest.equals("screen.ini") || fac != null && warehouse.find("warehouse").stream()
                .anyMatch(r -> fac.equals(String.valueOf(r.get("FacilityName")).replaceAll("[ \\-/\\\\]", "")));
        Path file = dataDir.resolve("screen.ini");
        if (!known || !Files.isRegularFile(file)) { ex.sendResponseHeaders(404, -1); return; }
        send(ex, 200, "text/plain; charset=UTF-8", Files.readAllBytes(file));
    }

    private void servlet(HttpExchange ex) throws IOException {
        Map<String, String> query = rawQuery(ex.getRequestURI().getRawQuery());
        String user = query.containsKey("UserName") ? URLDecoder.decode(query.get("UserName"), StandardCharsets.UTF_8) : null;
        boolean ok = authenticated(user, query.get("Password"));
        if ("TRUE".equalsIgnoreCase(query.get("AuthenticateOnly"))) {
            log(ex, "AuthenticateOnly");
            ex.sendResponseHeaders(ok ? 200 : 404, -1);
            return;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        ClientRequest req;
        try {
            req = ClientRequest.parse(body, user);
        } catch (Exception e) {
            log(ex, "-");
            if (!ok) { ex.sendResponseHeaders(403, -1); return; }
            reply(ex, null, ClientResponse.error("Invalid ClientRequest XML: " + e.getMessage()));
            return;
        }
        log(ex, req.className());
        if (!ok) { ex.sendResponseHeaders(403, -1); return; }
        if (req.className() != null) lastRequests.put(req.className(), req);
        Handler h = req.className() == null ? null : handlers.get(req.className());
        ClientResponse resp;
        if (h == null) resp = ClientResponse.error("Unknown RequestClassName " + req.className());
        else {
            try { resp = h.handle(req, warehouse); }
            catch (RuntimeException e) { e.printStackTrace(); resp = ClientResponse.error("Stub handler failed: " + e); }
        }
        reply(ex, req.className(), resp);
    }

    private static void reply(HttpExchange ex, String className, ClientResponse resp) throws IOException {
        send(ex, 200, "text/xml; charset=UTF-8", resp.toXml(className).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** Splits the raw query on '&' and the first '='; values stay raw (names ignore case). */
    static Map<String, String> rawQuery(String raw) {
        Map<String, String> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (raw == null) return m;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) m.putIfAbsent(part.substring(0, eq), part.substring(eq + 1));
        }
        return m;
    }

    /** Query values form-decoded (names ignore case), except Password, which stays raw for {@link #authenticated}. */
    static Map<String, String> params(HttpExchange ex) {
        Map<String, String> q = rawQuery(ex.getRequestURI().getRawQuery());
        q.replaceAll((k, v) -> k.equalsIgnoreCase("Password") ? v : URLDecoder.decode(v, StandardCharsets.UTF_8));
        return q;
    }

    /** protocol.md §1.1: the password may arrive as Base64, Base64 twice, or raw; '+' is never a space. */
    boolean authenticated(String user, String rawPassword) {
        if (user == null || rawPassword == null) return false;
        Map<String, String> row = warehouse.first("user", "UserName", user);
        if (row == null || row.get("Password") == null) return false;
        String pw;
        try { pw = URLDecoder.decode(rawPassword.replace("+", "%2B"), StandardCharsets.UTF_8); }
        catch (IllegalArgumentException e) { return false; }
        String once = unbase64(pw);
        String stored = row.get("Password");
        return stored.equals(once) || (once != null && stored.equals(unbase64(once))) || stored.equals(pw);
    }

    private static String unbase64(String s) {
        try { return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8); }
        catch (IllegalArgumentException e) { return null; }
    }
}
