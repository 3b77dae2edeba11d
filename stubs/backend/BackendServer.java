/*
 * Stand-in for the app's backend REST server (R.string.URL_SERVER and URL_DOWNLOAD,
 * http://127.0.0.1:18080): login tokens, the reseller's account and sub-accounts, credit
 * transfer, the offers catalogue, recharges and their summaries, and the update record with its
 * file and download counter. It keeps its own data in memory (BackendStore) and answers from it.
 * The contract it follows is shared/notes/api.md (E1-E21), read off ApplicationController.
 *
 * Run alone: mvn -q -B test-compile exec:java -Dexec.mainClass=backend.BackendServer -Dexec.classpathScope=test
 * In a test: BackendServer server = BackendServer.start(18080); ... server.stop();
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendServer {

    public static final int DEFAULT_PORT = 18080;
    public static final String HOST = "127.0.0.1";
    // The update record: one version above the app's 2.0.33, so the update screen offers it.
    public static final String APK_VERSION = "2.0.34";
    /** The version the update record names; a test may serve another. */
    public volatile String apkVersion = APK_VERSION;

    private final HttpServer http;
    private final BackendStore store;
    private final byte[] apkFile;
    private final String apkDate;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private ExecutorService pool;

    public BackendServer(int port) throws IOException {
        this(port, BackendStore.defaultOffersFile());
    }

    /** Binds 127.0.0.1:port (0 picks a free port); start() begins serving. */
    public BackendServer(int port, File offersFile) throws IOException {
        this(port, new BackendStore(offersFile));
    }

    /** Serves the given data: a stand-in restarted after stop() keeps its users, tokens and recharges. */
    public BackendServer(int port, BackendStore store) throws IOException {
        this.store = store;
        this.apkFile = makeApkFile();
        this.apkDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        this.http = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        this.http.createContext("/", this::handle);
    }

    /** Creates and starts a server on the port. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port).start();
    }

    public synchronized BackendServer start() {
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
        return this;
    }

    public synchronized void stop() {
        http.stop(0);
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + HOST + ":" + port();
    }

    public BackendStore store() {
        return store;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Backend stand-in on " + server.baseUrl() + " (Ctrl-C stops it). Users: "
                + BackendStore.RESELLER_EMAIL + " / " + BackendStore.RESELLER_PASSWORD + ", "
                + BackendStore.CHILD_EMAIL + " / " + BackendStore.CHILD_PASSWORD);
        Thread.currentThread().join();
    }

    // ---- routing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = decodePairs(ex.getRequestURI().getRawQuery());
            String[] p = path.replaceAll("/+$", "").split("/");
            byte[] body = readAll(ex.getRequestBody());

            if (path.equals("/token")) {
                only(method, "POST");
                Map<String, String> f = form(body);
                send(ex, 200, store.login(f.get("username"), f.get("password"), f.get("grant_type")));
            } else if (path.equals("/api/account/forgot-password")) {
                only(method, "POST");
                send(ex, 200, store.forgotPassword(form(body).get("email")));
            } else if (path.startsWith("/api/apk/")) {
                apk(ex, method, p);
            } else if (path.startsWith("/api/")) {
                api(ex, method, p, query, body);
            } else {
                throw notFound();
            }
        } catch (BackendStore.Refused r) {
            sendError(ex, r.status, r.error, r.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendError(ex, 500, "server_error", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** The calls that need "Authorization: <token_type> <access_token>". */
    private void api(HttpExchange ex, String method, String[] p, Map<String, String> query, byte[] body)
            throws IOException {
        BackendStore.User me = store.authenticate(ex.getRequestHeaders().getFirst("Authorization"));
        String path = String.join("/", p);
        // p[0] is "", p[1] is "api"
        if (path.equals("/api/account/change-password")) {
            only(method, "POST");
            Map<String, String> f = form(body);
            send(ex, 200, store.changePassword(me, f.get("oldPassword"), f.get("newPassword"), f.get("confirmPassword")));
        } else if (path.equals("/api/account/me")) {
            only(method, "GET");
            send(ex, 200, store.me(me));
        } else if (path.equals("/api/offers")) {
            only(method, "GET");
            send(ex, 200, store.offerList());
        } else if (path.equals("/api/credit/transfer")) {
            only(method, "POST");
            JsonObject j = json(body);
            send(ex, 200, store.transferCredit(me, str(j, "DestinationUserId"), dbl(j, "Credit")));
        } else if (path.equals("/api/children/email-token")) {
            only(method, "POST");
            JsonObject j = json(body);
            send(ex, 200, store.changeEmailToken(me, str(j, "DestinationUserId"), str(j, "Token")));
        } else if (path.equals("/api/children")) {
            children(ex, method, me, body);
        } else if (p.length == 5 && p[2].equals("children")) {
            only(method, "GET");
            if (p[4].equals("status")) {
                // "true" cascades; a missing disableLineage is a plain toggle.
                boolean lineage = "true".equalsIgnoreCase(query.get("disableLineage"));
                send(ex, 200, store.toggleStatus(me, p[3], lineage));
            } else if (p[4].equals("sterile")) {
                send(ex, 200, store.toggleSterile(me, p[3]));
            } else if (p[4].equals("topups")) {
                send(ex, 200, store.userTopups(me, p[3]));
            } else {
                throw notFound();
            }
        } else if (path.equals("/api/topups/mine")) {
            only(method, "GET");
            send(ex, 200, store.myTopups(me, query.get("start_date"), query.get("end_date")));
        } else if (path.equals("/api/topups/all")) {
            only(method, "GET");
            send(ex, 200, store.allTopups(me, query.get("start_date"), query.get("end_date")));
        } else if (path.equals("/api/topups/summary")) {
            only(method, "POST");
            Map<String, String> f = form(body);
            send(ex, 200, store.summary(me, f.get("StartDate"), f.get("EndDate")));
        } else if (path.equals("/api/topups/send")) {
            only(method, "POST");
            JsonObject j = json(body);
            List<String> recipients = null;
            if (j.has("Recipients") && j.get("Recipients").isJsonArray()) {
                recipients = new ArrayList<>();
                for (JsonElement e : j.getAsJsonArray("Recipients")) {
                    recipients.add(e.isJsonNull() ? null : e.getAsString());
                }
            }
            // Plain text: the app shows the body as it is in a toast.
            sendText(ex, store.sendTopups(me, lng(j, "ProductID"), lng(j, "OperatorID"),
                    dbl(j, "ProductValue"), recipients));
        } else {
            throw notFound();
        }
    }

    private void children(HttpExchange ex, String method, BackendStore.User me, byte[] body) throws IOException {
        if (method.equals("GET")) {
            send(ex, 200, store.myChildren(me));
        } else if (method.equals("POST")) {
            JsonObject j = json(body);
            Long enable = lng(j, "Enable");
            send(ex, 200, store.createChild(me, str(j, "Email"), str(j, "Password"), str(j, "ConfirmPassword"),
                    str(j, "FullName"), str(j, "PhoneNumber"), str(j, "IdentityCard"), str(j, "Address"),
                    str(j, "NickName"), bool(j, "Sterile"), str(j, "SecretToken"), enable == null ? 1L : enable,
                    dbl(j, "InitialCredit")));
        } else if (method.equals("PUT")) {
            JsonObject j = json(body);
            send(ex, 200, store.updateChild(me, str(j, "Id"), str(j, "FullName"), str(j, "PhoneNumber"),
                    str(j, "NickName"), str(j, "IdentityCard"), str(j, "Address"), str(j, "Email")));
        } else {
            throw new BackendStore.Refused(405, "method_not_allowed", method + " no se admite aquí.");
        }
    }

    /** /api/apk/{ns} (record), /api/apk/{ns}/file (the package), /api/apk/{ns}/counter. No auth. */
    private void apk(HttpExchange ex, String method, String[] p) throws IOException {
        only(method, "GET");
        if (p.length < 4 || !p[3].equals(BackendStore.NAMESPACE) || p.length > 5) {
            throw notFound();
        }
        String base = baseUrl() + "/api/apk/" + BackendStore.NAMESPACE;
        if (p.length == 4) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", "Topup");
            m.put("version", apkVersion);
            m.put("date", apkDate);
            m.put("category", "Finanzas");
            m.put("size", (long) apkFile.length);
            m.put("url", base + "/counter");
            m.put("file", base + "/file");
            m.put("features", "Versión " + apkVersion + ": resumen de recargas por oferta y mejoras en las subcuentas.");
            send(ex, 200, m);
        } else if (p[4].equals("counter")) {
            store.countApkDownload();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", BackendStore.NAMESPACE);
            m.put("version", APK_VERSION);
            m.put("downloads", store.apkDownloads());
            send(ex, 200, m);
        } else if (p[4].equals("file")) {
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"topup-" + APK_VERSION + ".apk\"");
            ex.getResponseHeaders().set("Cache-Control", "no-store");
            ex.sendResponseHeaders(200, apkFile.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(apkFile);
            }
        } else {
            throw notFound();
        }
    }

    /** The served "package": a small zip (no real build is at hand), not installable. */
    private static byte[] makeApkFile() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("Topup " + APK_VERSION + " (" + BackendStore.NAMESPACE + "), served by the backend stand-in.\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    // ---- request and response helpers ----

    private static void only(String method, String allowed) {
        if (!method.equals(allowed)) {
            throw new BackendStore.Refused(405, "method_not_allowed", method + " no se admite aquí.");
        }
    }

    private static BackendStore.Refused notFound() {
        return new BackendStore.Refused(404, "not_found", "No existe ese recurso.");
    }

    private void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void sendText(HttpExchange ex, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void sendError(HttpExchange ex, int status, String error, String description) throws IOException {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", error);
        m.put("error_description", description);
        send(ex, status, m);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> form(byte[] body) {
        return decodePairs(new String(body, StandardCharsets.UTF_8));
    }

    /** a=1&b=2, percent-decoded (also used for query strings). */
    private static Map<String, String> decodePairs(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                map.put(k, v);
            }
        }
        return map;
    }

    private static JsonObject json(byte[] body) {
        try {
            JsonElement e = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // falls through to the refusal
        }
        throw new BackendStore.Refused(400, "invalid_request", "El cuerpo debe ser un objeto JSON.");
    }

    private static JsonElement field(JsonObject j, String name) {
        JsonElement e = j.get(name);
        return e == null || e.isJsonNull() || e instanceof JsonArray || e instanceof JsonObject ? null : e;
    }

    private static String str(JsonObject j, String name) {
        JsonElement e = field(j, name);
        return e == null ? null : e.getAsString();
    }

    private static Double dbl(JsonObject j, String name) {
        JsonElement e = field(j, name);
        try {
            return e == null ? null : e.getAsDouble();
        } catch (NumberFormatException x) {
            throw new BackendStore.Refused(400, "invalid_request", name + " debe ser un número.");
        }
    }

    private static Long lng(JsonObject j, String name) {
        Double d = dbl(j, name);
        if (d != null && d != Math.floor(d)) {
            throw new BackendStore.Refused(400, "invalid_request", name + " debe ser un entero.");
        }
        return d == null ? null : d.longValue();
    }

    private static Boolean bool(JsonObject j, String name) {
        JsonElement e = field(j, name);
        return e == null ? null : e.getAsBoolean();
    }
}
