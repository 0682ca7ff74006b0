// App backend replacement: a small JSON server on 127.0.0.1 (router, sessions, log, /img/*.png) for tests and local runs.
package com.pelmetro.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class Server {

    /** One endpoint: returns the reply's "result" (null allowed) or throws ApiError for a non-zero code. */
    public interface Handler {
        Object handle(Req req) throws ApiError;
    }

    public final Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Long> sessions = new ConcurrentHashMap<>();
    private final List<String> log = new CopyOnWriteArrayList<>();
    private HttpServer http;
    private ExecutorService executor;

    /** Binds 127.0.0.1:port (0 = a free port), loads data.json and registers every area. */
    public static Server start(int port) {
        Server s = new Server();
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.store.load(s.readData(), s.baseUrl());
        } catch (IOException e) {
            throw new IllegalStateException("server start failed", e);
        }
        CommonApi.register(s);
        DestinationApi.register(s);
        UserApi.register(s);
        TravelsApi.register(s);
        EventApi.register(s);
        ClubApi.register(s);
        ProductApi.register(s);
        FeedApi.register(s);
        SocialApi.register(s);
        CollectionApi.register(s);
        DriveApi.register(s);
        s.http.createContext("/", s::serve);
        // one thread: handlers run one at a time, each holding the store's lock (a test reads the store meanwhile)
        s.executor = Executors.newSingleThreadExecutor();
        s.http.setExecutor(s.executor);
        s.http.start();
        s.log("server started at " + s.baseUrl());
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Serves bytes made on request (a file to download, not a JSON reply) at a path. */
    public void file(String path, String type, java.util.function.Supplier<byte[]> body) {
        http.createContext(path, ex -> {
            log(ex.getRequestMethod() + " " + path + " -> file");
            try {
                send(ex, 200, type, body.get());
            } finally {
                ex.close();
            }
        });
    }

    public void log(String line) {
        log.add(line);
    }

    /** Everything logged so far: one line per request ("GET /api/x {params} -> code"), plus what handlers log. */
    public List<String> log() {
        return new ArrayList<>(log);
    }

    /** Opens a session for the user; the token is what the app sends back as header private-token. */
    public String login(long userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        return token;
    }

    public void logout(String token) {
        if (token != null) sessions.remove(token);
    }

    /** User id of a session token, 0 when unknown. */
    public long userOf(String token) {
        Long id = token == null ? null : sessions.get(token);
        return id == null ? 0 : id;
    }

    private JSONObject readData() throws IOException {
        File f = new File(System.getProperty("pelmetro.server.data", "stubs/server/data.json"));
        if (f.isFile()) return JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        InputStream in = Server.class.getResourceAsStream("/data.json");
        if (in == null) throw new IOException("data.json not found: " + f.getAbsolutePath());
        return JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                if (path.endsWith(".png")) send(ex, 200, "image/png", png(path));
                else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req req = new Req(this, ex, readAll(ex.getRequestBody()));
            Handler h = routes.get(path);
            int code = 0;
            String msg = "";
            Object result = null;
            if (h == null) {
                log(req + " -> 404");
                send(ex, 404, "application/json;charset=UTF-8",
                        "{\"code\":9000,\"msg\":\"no such endpoint\",\"result\":null}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            try {
                synchronized (store) {
                    result = h.handle(req);
                }
            } catch (ApiError e) {
                code = e.code;
                msg = e.getMessage();
            } catch (RuntimeException e) {
                code = 8000;
                msg = "系统错误";
                log(req + " failed: " + e);
            }
            log(req + " -> " + code + (msg.isEmpty() ? "" : " " + msg));
            String body = "{\"code\":" + code + ",\"msg\":" + JSON.toJSONString(msg)
                    + ",\"result\":" + JSON.toJSONString(result) + "}";
            send(ex, 200, "application/json;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** An 8x8 one-colour PNG, the colour taken from the name. */
    static byte[] png(String name) throws IOException {
        int c = name.hashCode(), w = 8;
        byte[] raw = new byte[w * (1 + w * 3)];
        for (int i = 0; i < raw.length; i++) {
            int x = i % (1 + w * 3);
            raw[i] = x == 0 ? 0 : (byte) (96 + ((c >> (((x - 1) % 3) * 8)) & 0x7f));
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        DeflaterOutputStream dz = new DeflaterOutputStream(z);
        dz.write(raw);
        dz.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
