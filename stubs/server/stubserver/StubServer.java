/*
 * Stand-in for the app's back end and for the other web services that the app calls
 * (remote config on app-config.example, the marketplace API, images and uploads on
 * marketplace.example, Google's geocoding and places web services on maps.googleapis.com, the
 * payment gateway on api.instamojo.com / sample-sdk-server.instamojo.com). stubs/hosts points those
 * names at this machine. It listens on 127.0.0.1:80 (http) and 127.0.0.1:443 (https, with the
 * certificate that the build makes with keytool), keeps what the app posts in a Store loaded from
 * stubs/server/seed.json and computes every reply from the request and the store. The pictures that
 * the seed names are plain placeholders under stubs/server/images/ (one solid colour each).
 *
 * Run alone: see the README. The tests and the launcher start it in-process with StubServer.start().
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    public static final String HOST = "127.0.0.1";
    public static final String KEYSTORE = System.getProperty("stub.keystore", "target/stub-keystore.p12");
    public static final String KEYSTORE_PASSWORD = "changeit";
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** One request: its path, its endpoint name (the last path segment) and its fields. */
    public static class Req {
        public final String method;
        public final String path;
        public final String name;
        /** Query parameters, JSON body fields, url-encoded form fields and multipart text parts. */
        public final JsonObject params = new JsonObject();
        /** Multipart file parts by part name. */
        public final Map<String, Upload> files = new LinkedHashMap<>();
        public final Map<String, String> headers = new HashMap<>();

        Req(String method, String path) {
            this.method = method;
            this.path = path;
            this.name = path.substring(path.lastIndexOf('/') + 1);
        }

        /** A field as text, or "" when absent. */
        public String str(String key) {
            JsonElement e = params.get(key);
            if (e == null || e.isJsonNull()) return "";
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
    }

    public static class Upload {
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        Upload(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** A reply: an HTTP status, a content type and a body. */
    public static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(Object body) {
            String text = body instanceof String ? (String) body : GSON.toJson(body);
            return new Reply(200, "application/json", text.getBytes(StandardCharsets.UTF_8));
        }

        /** The app's usual reply: {"statuscode": code, ...fields} */
        public static Reply status(int code, Object... keyValues) {
            JsonObject o = new JsonObject();
            o.addProperty("statuscode", code);
            for (int i = 0; i + 1 < keyValues.length; i += 2)
                o.add((String) keyValues[i], GSON.toJsonTree(keyValues[i + 1]));
            return json(o);
        }
    }

    public interface Endpoint {
        Reply handle(Req req) throws Exception;
    }

    private static StubServer running;

    public final Store store;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    /** Uploaded files by their path under /admin/images/ (e.g. "profilePics/a.jpg"). */
    public final Map<String, Upload> images = new HashMap<>();
    private HttpServer http;
    private HttpsServer https;

    public StubServer(Store store) {
        this.store = store;
        Endpoints.register(this);
    }

    /** Adds an endpoint, reached at any path whose last segment is name. */
    public void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    /** Starts the server in this process unless one already listens on port 80. */
    public static synchronized StubServer start() throws Exception {
        if (running != null) return running;
        if (listening(80)) return null;
        StubServer server = new StubServer(Store.load());
        server.listen(80, 443);
        running = server;
        return server;
    }

    /** The store of the server started in this process. */
    public static Store store() {
        return running.store;
    }

    public static StubServer running() {
        return running;
    }

    private static boolean listening(int port) {
        try (Socket s = new Socket(HOST, port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void listen(int httpPort, int httpsPort) throws Exception {
        http = HttpServer.create(new InetSocketAddress(HOST, httpPort), 50);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(HOST, httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::serve);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(parse(exchange));
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    Reply route(Req req) throws Exception {
        int images = req.path.indexOf("/images/");
        if (images >= 0 && req.method.equals("GET")) {
            String path = req.path.substring(images + "/images/".length());
            Upload file = this.images.containsKey(path) ? this.images.get(path) : seedPicture(path);
            return file == null ? new Reply(404, "text/plain", new byte[0])
                    : new Reply(200, file.contentType, file.data);
        }
        Endpoint endpoint = endpoints.get(req.name);
        if (endpoint == null)
            return new Reply(404, "text/plain", ("no endpoint " + req.path).getBytes(StandardCharsets.UTF_8));
        synchronized (store) {
            return endpoint.handle(req);
        }
    }

    /** A picture that the seed names, from the images folder beside the seed, or null. */
    static Upload seedPicture(String path) throws IOException {
        Path file = Paths.get(Store.SEED).resolveSibling("images").resolve(path);
        if (!Files.isRegularFile(file)) return null;
        return new Upload(file.getFileName().toString(), path.endsWith(".png") ? "image/png" : "image/jpeg",
                Files.readAllBytes(file));
    }

    /** Keeps an upload under /admin/images/folder/fileName; returns its name. */
    public String keepImage(String folder, Upload upload, String fileName) {
        String name = fileName == null || fileName.isEmpty() ? upload.fileName : fileName;
        images.put(folder + name, upload);
        return name;
    }

    static Req parse(HttpExchange exchange) throws IOException {
        Req req = new Req(exchange.getRequestMethod(), exchange.getRequestURI().getPath());
        exchange.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(), v.get(0)));
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) parseForm(query, req.params);
        byte[] body = readAll(exchange.getRequestBody());
        if (body.length == 0) return req;
        String type = req.headers.getOrDefault("content-type", "").toLowerCase();
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.startsWith("multipart/")) {
            parseMultipart(body, req.headers.get("content-type"), req);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(text, req.params);
        } else if (text.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : new JsonParser().parse(text).getAsJsonObject().entrySet())
                req.params.add(e.getKey(), e.getValue());
        }
        return req;
    }

    private static void parseForm(String form, JsonObject into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.addProperty(key, value);
        }
    }

    private static void parseMultipart(byte[] body, String contentType, Req req) {
        String boundary = "--" + contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delimiter = ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // Prefix a CRLF so that every part, the first one too, starts after "\r\n--boundary".
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break;
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(data, delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(data, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = new byte[next - headersEnd - 4];
            System.arraycopy(data, headersEnd + 4, content, 0, content.length);
            String name = headers.replaceAll("(?is).*\\bname=\"([^\"]*)\".*", "$1");
            if (headers.matches("(?is).*filename=\".*")) {
                String fileName = headers.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1");
                String type = headers.matches("(?is).*content-type:.*")
                        ? headers.replaceAll("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1").trim()
                        : "application/octet-stream";
                req.files.put(name, new Upload(fileName, type, content));
            } else {
                req.params.addProperty(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in server listening on http://" + HOST + ":80 and https://" + HOST + ":443");
        Thread.currentThread().join();
    }
}
