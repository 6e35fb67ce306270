// Stand-in for the insurer's data service (mobidoc.asp) and its company sign-in page, used only
// for tests and tries. It is not the real service: it answers from the invented records in
// stubs/insurer/insurer-data.txt and from each request. Uses only the JDK, so it also starts by
// hand from the project folder:  java stubs/insurer/emc/modassist/stubs/InsurerService.java
package emc.modassist.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One HTTPS server on 127.0.0.1:443 for www.carrier.example (agent sign-on, actioncd=0),
 * www.insurer.example (data, actioncd=1..3, and the guest entry of the company sign-in) and
 * login.insurer.example (the sign-in form). Hosts are told apart by the Host header.
 */
public final class InsurerService {

    static final Path DATA = Path.of("stubs/insurer/insurer-data.txt");
    static final Path KEYSTORE = Path.of("target/insurer.jks");
    static final String PASSWORD = "changeit";
    static final Duration SESSION_LIFE = Duration.ofMinutes(30);
    static final String SIGN_IN_PAGE = "https://login.insurer.example/signin";
    static final String PORTAL_PAGE = "https://www.insurer.example/portal/default.asp";

    record Session(String kind, String user, Instant expires) {}

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();
    private static List<String[]> records = List.of();
    private static HttpsServer server;

    private InsurerService() {}

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Insurer stand-in listening on https://127.0.0.1:443");
    }

    /** Starts the stand-in once (later calls return the running server). */
    public static synchronized HttpsServer start() throws Exception {
        if (server != null) return server;
        records = Files.readAllLines(DATA, StandardCharsets.UTF_8).stream()
                .map(String::strip)
                .filter(l -> !l.isEmpty() && !l.startsWith("#"))
                .map(l -> l.split("\\|", -1))
                .collect(Collectors.toList());
        makeKeystoreIfMissing();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(KeyStore.getInstance(KEYSTORE.toFile(), PASSWORD.toCharArray()), PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(tls));
        s.createContext("/", InsurerService::handle);
        s.start();
        server = s;
        return s;
    }

    /** Stops the stand-in and forgets its sessions. */
    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
        SESSIONS.clear();
    }

    private static void makeKeystoreIfMissing() throws IOException, InterruptedException {
        if (Files.exists(KEYSTORE)) return;
        Files.createDirectories(KEYSTORE.toAbsolutePath().getParent());
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "insurer", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=www.insurer.example, O=Insurer stand-in",
                "-ext", "SAN=dns:www.insurer.example,dns:www.carrier.example,dns:login.insurer.example,dns:localhost,ip:127.0.0.1",
                "-keystore", KEYSTORE.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (p.waitFor() != 0) throw new IOException("keytool failed to make " + KEYSTORE);
    }

    // ---- dispatch ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
            String method = ex.getRequestMethod();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            Map<String, String> body = method.equals("POST")
                    ? form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)) : Map.of();
            String action = query.getOrDefault("actioncd", "");
            switch (host + ex.getRequestURI().getPath()) {
                case "www.carrier.example/portal/mobidoc.asp" -> {
                    if (method.equals("POST") && action.equals("0")) signOnAgent(ex, body);
                    else send(ex, 404, "text/plain", "Not found\n");
                }
                case "www.insurer.example/app/mobidoc.asp" -> {
                    if (method.equals("POST") && action.matches("[123]")) dataAction(ex, action, body);
                    else send(ex, 404, "text/plain", "Not found\n");
                }
                case "www.insurer.example/guest/mobidoc.asp" -> redirect(ex, SIGN_IN_PAGE, null);
                case "login.insurer.example/signin" -> {
                    if (method.equals("POST")) signInEmployee(ex, body);
                    else send(ex, 200, "text/html", signInPage(""));
                }
                case "www.insurer.example/portal/default.asp" -> {
                    Session s = session(cookie(ex), "employee");
                    if (s == null) redirect(ex, "https://www.insurer.example/guest/mobidoc.asp", null);
                    else send(ex, 200, "text/html", "<!DOCTYPE html><html><body><p>Signed in as "
                            + s.user() + ".</p></body></html>\n");
                }
                default -> send(ex, 404, "text/plain", "Not found\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "Server error\n");
        } finally {
            ex.close();
        }
    }

    // ---- actioncd=0: agent sign-on ----

    private static void signOnAgent(HttpExchange ex, Map<String, String> f) throws IOException {
        String error = agentError(f.getOrDefault("UserId", ""), f.getOrDefault("PassWd", ""),
                f.getOrDefault("Dept", ""), true);
        if (error != null) {
            send(ex, 200, "text/html", error);
            return;
        }
        String token = newSession("agent", f.get("UserId"));
        ex.getResponseHeaders().add("Set-Cookie", "CISESSIONID=" + token + "; Path=/; Secure");
        send(ex, 200, "text/html", "<html><body>\nSuccess!!\n</body></html>\n");
    }

    /**
     * The ErrNum page for a failed agent check, or null when the agent may go on. At sign-on an
     * unregistered user is 000004 and an expired password still signs on; on data calls the
     * unregistered user is 000007 and the expired password 000004.
     */
    private static String agentError(String userId, String password, String dept, boolean signOn) {
        if (find("dept", dept).isEmpty()) return errorPage("000001", "Department is not valid.");
        String[] agent = find("agent", userId).stream().findFirst().orElse(null);
        if (agent == null || !agent[3].equals(dept)) return errorPage("000002", "User is not valid for department.");
        if (!agent[2].equals(password)) return errorPage("000003", "Incorrect password.");
        if (agent[5].equals("unregistered")) return errorPage(signOn ? "000004" : "000007", "User is not registered.");
        if (!signOn && agent[5].equals("expired")) return errorPage("000004", "Password has expired.");
        return null;
    }

    private static String errorPage(String number, String text) {
        return "<html><body>\n<!-- ErrNum: " + number + " -->\n<p>" + text + "</p>\n</body></html>\n";
    }

    // ---- actioncd=1..3: accounts, policies, experience records ----

    private static void dataAction(HttpExchange ex, String action, Map<String, String> f) throws IOException {
        String userId = f.getOrDefault("userId", "");
        String agentCode = f.getOrDefault("fourthParam", "");
        String ownCode = null; // set for agents, who may see only their own agency
        if (!userId.isEmpty()) {
            String error = agentError(userId, f.getOrDefault("passWd", ""), f.getOrDefault("dept", ""), false);
            if (error != null) {
                send(ex, 200, "text/html", error);
                return;
            }
            ownCode = find("agent", userId).get(0)[4];
        } else {
            String token = cookie(ex);
            if (session(token.isEmpty() ? f.getOrDefault("session", "") : token, "employee") == null) {
                send(ex, 200, "text/html", "<html><body>\n<!-- ErrNum: 9999999 -->\n<p>Session has expired.</p>\n</body></html>\n");
                return;
            }
        }
        if (!action.equals("3") && (find("agency", agentCode).isEmpty() || ownCode != null && !ownCode.equals(agentCode))) {
            send(ex, 200, "text/html", "<html><body>\n<p>Agent Code Not Found</p>\n</body></html>\n");
            return;
        }
        switch (action) {
            case "1" -> {
                StringBuilder json = new StringBuilder("{\"accounts\":[").append(object("name", find("agency", agentCode).get(0)[2]));
                for (String[] a : find("account", agentCode)) json.append(',').append(object("account", a[2], "name", a[3]));
                send(ex, 200, "application/json", json.append("]}\n").toString());
            }
            case "2" -> {
                String account = f.getOrDefault("account", "");
                List<String[]> policies = find("account", agentCode, account).isEmpty() ? List.of() : find("policy", account);
                StringBuilder json = new StringBuilder("{\"policies\":[");
                if (policies.isEmpty()) json.append(object("policy", "None", "year", "", "state", ""));
                for (int i = 0; i < policies.size(); i++) {
                    String[] p = policies.get(i);
                    json.append(i == 0 ? "" : ",").append(object("policy", p[2], "year", p[3], "state", p[4]));
                }
                send(ex, 200, "application/json", json.append("]}\n").toString());
            }
            default -> {
                String policy = f.getOrDefault("policy", ""), year = f.getOrDefault("yr", ""), state = f.getOrDefault("state", "");
                boolean allowed = ownCode == null || find("account", ownCode).stream()
                        .anyMatch(a -> !find("policy", a[2], policy, year, state).isEmpty());
                List<String[]> found = allowed ? find("xrm", policy, year, state) : List.of();
                if (found.isEmpty()) {
                    send(ex, 200, "application/json", "{\"data\":[" + object("version", "No XRM Data found") + "]}\n");
                    return;
                }
                String[] r = found.get(0);
                String[] pairs = new String[2 * (r.length - 4)];
                pairs[0] = "version";
                pairs[1] = r[4];
                for (int i = 6; i < r.length; i++) {
                    pairs[2 * (i - 5)] = "entry" + (char) ('A' + i - 6);
                    pairs[2 * (i - 5) + 1] = r[i];
                }
                pairs[pairs.length - 2] = "mod";
                pairs[pairs.length - 1] = r[5];
                send(ex, 200, "application/json", "{\"data\":[" + object(pairs) + "]}\n");
            }
        }
    }

    // ---- company sign-in (employees) ----

    private static void signInEmployee(HttpExchange ex, Map<String, String> f) throws IOException {
        String user = f.getOrDefault("UserName", "").strip().toLowerCase().replaceFirst("@insurer\\.example$", "");
        List<String[]> employee = find("employee", user);
        if (employee.isEmpty() || !employee.get(0)[2].equals(f.getOrDefault("Password", ""))) {
            send(ex, 200, "text/html", signInPage("Incorrect user ID or password. Type the correct user ID and password, and try again."));
            return;
        }
        redirect(ex, PORTAL_PAGE, "CISESSIONID=" + newSession("employee", user) + "; Domain=.insurer.example; Path=/; Secure");
    }

    private static String signInPage(String error) {
        return "<!DOCTYPE html>\n<html><head><title>Sign in</title></head><body>\n"
                + "<form id=\"loginForm\" method=\"post\" action=\"/signin\">\n"
                + "<label>User ID <input id=\"userNameInput\" name=\"UserName\" type=\"text\"></label>\n"
                + "<label>Password <input id=\"passwordInput\" name=\"Password\" type=\"password\"></label>\n"
                + "<span id=\"errorText\">" + error + "</span>\n"
                + "<input type=\"submit\" value=\"Sign in\">\n</form>\n</body></html>\n";
    }

    // ---- sessions ----

    /** A random token of lower-case letters: no '=' and no digits. */
    private static String newSession(String kind, String user) {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 32; i++) token.append((char) ('a' + RANDOM.nextInt(26)));
        SESSIONS.put(token.toString(), new Session(kind, user, Instant.now().plus(SESSION_LIFE)));
        return token.toString();
    }

    private static Session session(String token, String kind) {
        Session s = SESSIONS.get(token);
        if (s != null && s.expires().isBefore(Instant.now())) {
            SESSIONS.remove(token);
            return null;
        }
        return s != null && s.kind().equals(kind) ? s : null;
    }

    private static String cookie(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String part : header.split(";")) {
                String[] kv = part.strip().split("=", 2);
                if (kv.length == 2 && kv[0].equals("CISESSIONID")) return kv[1];
            }
        return "";
    }

    // ---- small helpers ----

    /** The records of one kind whose first fields equal the keys (index 0 of each is the kind). */
    private static List<String[]> find(String kind, String... keys) {
        return records.stream()
                .filter(r -> r[0].equals(kind) && r.length > keys.length
                        && Arrays.equals(keys, Arrays.copyOfRange(r, 1, keys.length + 1)))
                .collect(Collectors.toList());
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static String object(String... pairs) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2)
            json.append(i == 0 ? "" : ",").append(quote(pairs[i])).append(':').append(quote(pairs[i + 1]));
        return json.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder q = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') q.append('\\').append(c);
            else if (c < ' ') q.append(String.format("\\u%04x", (int) c));
            else q.append(c);
        }
        return q.append('"').toString();
    }

    private static void redirect(HttpExchange ex, String location, String setCookie) throws IOException {
        ex.getResponseHeaders().add("Location", location);
        if (setCookie != null) ex.getResponseHeaders().add("Set-Cookie", setCookie);
        ex.sendResponseHeaders(302, -1);
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
