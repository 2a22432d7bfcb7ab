package stubs.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the network: one local HTTP server on 127.0.0.1 (an ephemeral port) that serves
 * the app's outside servers by host and path, and the https routing that makes the app's fixed
 * https://host/... URLs reach it (a URLStreamHandlerFactory, once per JVM). Unrouted hosts get an
 * IOException. Started by the tests and by StartApp, never by the app.
 *
 * Robolectric loads this class once per sandbox class loader: each loader runs its own server,
 * while the "installed" flag and the route table live in System properties, so start() points the
 * routes at the server of the loader that calls it.
 */
public final class StubServer {

    private static final String INSTALLED = "stubs.routing.installed";
    private static final String ROUTE = "stubs.route.";

    /** Serves one request to a registered host + path prefix. */
    public interface Handler {
        Reply serve(Req req) throws IOException;
    }

    /** key: host + path prefix */
    private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();
    private static HttpServer server;

    private StubServer() {
    }

    /** Starts the server and the routing (once) and routes every registered host to it. */
    public static synchronized void start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/", StubServer::dispatch);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                // HttpServer's dispatcher thread is a daemon only if the thread starting it is one
                Thread starter = new Thread(server::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("stub server did not start", e);
            }
            BackupServer.register();
            LicenseServer.register();
            MailServer.register();
            NewServiceApi.register();
            ExchangeRateApi.register();
            LocationApi.register();
            DropboxApi.register();
            DriveApi.register();
        }
        installRouting();
        String port = String.valueOf(server.getAddress().getPort());
        for (String key : HANDLERS.keySet())
            System.setProperty(ROUTE + key.substring(0, key.indexOf('/')), port);
    }

    /** Registers a handler for https://host/pathPrefix... (longest prefix wins); start() routes the host. */
    static void handle(String host, String pathPrefix, Handler handler) {
        HANDLERS.put(host + pathPrefix, handler);
    }

    private static void installRouting() {
        synchronized (URL.class) {
            if (System.getProperty(INSTALLED) != null)
                return;
            final URLStreamHandler https = new Router();
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? https : null);
            System.setProperty(INSTALLED, "true");
        }
    }

    /** https handler: routed hosts go to http://127.0.0.1:port with the same path and query. */
    private static final class Router extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            return openConnection(u, Proxy.NO_PROXY);
        }

        @Override
        protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
            // A host with no route fails here with an IOException, where a real https URL would
            // connect out over the network. Only hosts that start() has routed ever get a
            // connection.
            String port = System.getProperty(ROUTE + u.getHost());
            if (port == null)
                throw new IOException("test network: host not routed: " + u.getHost());
            // The request goes as plain http to the loopback server, with no TLS and the same path
            // and query, unlike a real https connection. The original host survives only in
            // X-Forwarded-Host, which Req reads back.
            URLConnection connection = new URL("http", "127.0.0.1", Integer.parseInt(port), u.getFile())
                    .openConnection(Proxy.NO_PROXY);
            connection.setRequestProperty("X-Forwarded-Host", u.getHost());
            return connection;
        }
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req req = new Req(exchange);
            Handler handler = null;
            int best = -1;
            for (Map.Entry<String, Handler> e : HANDLERS.entrySet()) {
                String key = e.getKey();
                if ((req.host + req.path).startsWith(key) && key.length() > best) {
                    handler = e.getValue();
                    best = key.length();
                }
            }
            reply = handler == null ? Reply.text(404, "no stand-in for " + req.host + req.path) : handler.serve(req);
        } catch (Exception e) {
            reply = Reply.text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> e : reply.headers.entrySet())
            exchange.getResponseHeaders().set(e.getKey(), e.getValue());
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** One request as the stand-ins see it. */
    public static final class Req {
        public final String method;
        /** the original https host (X-Forwarded-Host, else Host) */
        public final String host;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Headers headers;
        public final byte[] body;
        public final String remoteAddress;

        Req(HttpExchange exchange) throws IOException {
            headers = exchange.getRequestHeaders();
            String forwarded = headers.getFirst("X-Forwarded-Host");
            String hostHeader = String.valueOf(headers.getFirst("Host"));
            host = forwarded != null ? forwarded : hostHeader.replaceFirst(":\\d+$", "");
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                            URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
            body = exchange.getRequestBody().readAllBytes();
            remoteAddress = exchange.getRemoteAddress().getAddress().getHostAddress();
        }

        public String header(String name) {
            return headers.getFirst(name);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object; empty when there is none. */
        public Map<String, Object> json() {
            return body.length == 0 ? new LinkedHashMap<>() : Json.map(Json.parse(text()));
        }

        /**
         * The parts of a multipart body in order, each {header lines, content}; null when the
         * Content-Type names no boundary.
         */
        public List<byte[][]> parts() {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(header("Content-Type")));
            if (!m.find())
                return null;
            List<byte[][]> parts = new ArrayList<>();
            // ISO-8859-1 keeps each byte as one char, so a file's bytes come back unchanged
            String[] chunks = new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + m.group(1)));
            for (int k = 1; k < chunks.length; k++) {
                int headEnd = chunks[k].indexOf("\r\n\r\n");
                if (headEnd >= 0 && chunks[k].endsWith("\r\n"))
                    parts.add(new byte[][]{chunks[k].substring(0, headEnd).getBytes(StandardCharsets.ISO_8859_1),
                            chunks[k].substring(headEnd + 4, chunks[k].length() - 2).getBytes(StandardCharsets.ISO_8859_1)});
            }
            return parts;
        }
    }

    /** One answer: status, content type, extra headers, body. */
    public static final class Reply {
        public final int status;
        public final String type;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(Map<String, Object> value) {
            return json(200, value);
        }

        public static Reply json(int status, Map<String, Object> value) {
            return new Reply(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
