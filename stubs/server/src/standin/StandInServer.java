/*
 * Stand-in server: the app's back ends (campus SSO and APIs, alumni, news, video, push, WeChat OAuth and
 * iCourse) can't be had here, so this one small program does their work on this machine. It serves
 * HTTPS (443) and HTTP (80) with the key and certificate beside it, routes each request by host name and
 * path, and takes its data from the plain files in data/. Runs map the app's host names to 127.0.0.1
 * (see ../hosts) and trust the certificate (build.sh makes the trust store).
 *
 *   java -cp <classes> standin.StandInServer <folder of this server>
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    /** Answers one request; path holds the route's groups. */
    public interface Handler {
        Response handle(Request request, Matcher path) throws Exception;
    }

    private record Route(Pattern host, String method, Pattern path, Handler handler) {}

    private final List<Route> routes = new ArrayList<>();
    public final Path home;
    public final Data data;
    public final Crypto crypto;
    public final Accounts accounts;

    StandInServer(Path home) throws Exception {
        this.home = home;
        this.data = new Data(home.resolve("data"));
        this.crypto = new Crypto(Crypto.readPrivateKey(home.resolve("server-key.pem")));
        this.accounts = new Accounts(this);
    }

    /** Adds a route: host and path are whole-match regular expressions, method null for any. */
    public void route(String host, String method, String path, Handler handler) {
        routes.add(new Route(Pattern.compile(host), method, Pattern.compile(path), handler));
    }

    public static void main(String[] args) throws Exception {
        Path home = Path.of(args.length > 0 ? args[0] : "stubs/server");
        StandInServer server = new StandInServer(home);
        server.accounts.register();
        Campus.register(server);
        WeChat.register(server);
        Alumni.register(server);
        Video.register(server);
        Push.register(server);
        ICourse.register(server);
        server.listen(Integer.getInteger("https.port", 443), Integer.getInteger("http.port", 80));
    }

    private void listen(int httpsPort, int httpPort) throws Exception {
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 64);
        for (HttpServer s : List.of(https, http)) {
            s.createContext("/", this::dispatch);
            s.setExecutor(Executors.newFixedThreadPool(8));
            s.start();
        }
        System.out.println("stand-in server: https " + httpsPort + ", http " + httpPort + ", data " + data.dir);
    }

    private SSLContext sslContext() throws Exception {
        PrivateKey key = Crypto.readPrivateKey(home.resolve("server-key.pem"));
        Certificate cert;
        try (InputStream in = Files.newInputStream(home.resolve("server-cert.pem"))) {
            cert = CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("server", key, new char[0], new Certificate[]{cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, new char[0]);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Response response;
        Request request = null;
        try {
            request = new Request(exchange);
            response = Response.status(404, "no such resource");
            for (Route route : routes) {
                Matcher m = route.path.matcher(request.path);
                if (route.host.matcher(request.host).matches() && m.matches()
                        && (route.method == null || route.method.equals(request.method))) {
                    response = route.handler.handle(request, m);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = Response.status(500, String.valueOf(e));
        }
        System.out.println(exchange.getRequestMethod() + " " + (request == null ? "?" : request.host)
                + exchange.getRequestURI() + " -> " + response.status);
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        response.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(response.status, head ? -1 : response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) out.write(response.body);
        }
    }

    /** One request: host without port, decoded path, query and form parameters (first value of each). */
    public static final class Request {
        public final String method, host, path;
        public final Map<String, String> query, form;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            String h = exchange.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
            path = exchange.getRequestURI().getPath();
            query = parse(exchange.getRequestURI().getRawQuery());
            headers = exchange.getRequestHeaders();
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? parse(new String(body, StandardCharsets.UTF_8)) : Map.of();
        }

        /** A query parameter, else a form parameter, else null. */
        public String param(String name) {
            String v = query.get(name);
            return v != null ? v : form.get(name);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        static Map<String, String> parse(String raw) {
            Map<String, String> map = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) return map;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                map.putIfAbsent(k, v);
            }
            return map;
        }
    }

    /** One answer: status, content type, body and any extra headers. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(Object value) {
            return text(200, "application/json; charset=utf-8", Json.write(value));
        }

        public static Response xml(String xml) {
            return text(200, "text/xml; charset=utf-8", xml);
        }

        public static Response text(int status, String contentType, String text) {
            return new Response(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response status(int status, String message) {
            return text(status, "text/plain; charset=utf-8", message);
        }

        /** A file under data/files, its type from its name. */
        public static Response file(Path file) throws IOException {
            if (file == null || !Files.isRegularFile(file)) return status(404, "no such file");
            String name = file.getFileName().toString();
            String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                    : name.endsWith(".html") ? "text/html; charset=utf-8"
                    : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                    : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".pdf") ? "application/pdf"
                    : "application/octet-stream";
            return new Response(200, type, Files.readAllBytes(file));
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
