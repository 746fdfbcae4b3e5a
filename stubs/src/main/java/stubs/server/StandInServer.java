// Stand-in for the stat / config / cash-out server: a small working replacement on the JDK's
// com.sun.net.httpserver that serves exactly the endpoints of the app's Retrofit interfaces
// (StatService, and AdUploadManager under /cashout/). It decrypts the "mobile" identity header,
// records and prints every event, batch, order, ad upload, email and feedback it receives, answers
// config/ad, config/shot, config/remote and attribution from a data file (sections adConfig,
// shotConfig, remoteConfig, attribution; default stubs/server/data.json, or the system property
// "standin.data", or the second argument) DES-encrypted as the app expects, and time from its clock.
// Run: java -cp <build classpath> stubs.server.StandInServer [port, default 18080] [data file]
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StandInServer {
    // The key the app's DESUtils uses: the header and the answers' data are part of the protocol.
    private static final byte[] KEY = "bS7xQ2pL".getBytes(StandardCharsets.UTF_8);
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Set<String> RECORDED = Set.of(
            "/stat/event", "/stat/batch", "/order/upload", "/email", "/feedback", "/cashout/ad/upload");
    private static final Map<String, String> SECTIONS = Map.of(
            "/config/ad", "adConfig", "/config/shot", "shotConfig",
            "/config/remote", "remoteConfig", "/attribution", "attribution");

    private static final List<String> received = new ArrayList<>();
    private static final List<String> devices = new ArrayList<>();
    private static String dataFile = System.getProperty("standin.data", "stubs/server/data.json");
    private static HttpServer server;

    private StandInServer() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 1) {
            dataFile = args[1];
        }
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
    }

    /**
     * Listens on the loopback address; forgets what an earlier run received.
     */
    public static synchronized void start(int port) throws IOException {
        stop();
        synchronized (received) {
            received.clear();
            devices.clear();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StandInServer::handle);
        server.start();
        System.out.println("[stand-in] listening on port " + port + ", data " + dataFile);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * "path body" for each recorded request, in arrival order; the path without its leading "/",
     * as the app's interfaces write it ("stat/event", "cashout/ad/upload").
     */
    public static List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /**
     * The decrypted "mobile" header (device JSON) of each entry of received(), at the same index.
     */
    public static List<String> devices() {
        synchronized (received) {
            return new ArrayList<>(devices);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            boolean post = "POST".equals(exchange.getRequestMethod());
            boolean known = post ? RECORDED.contains(path)
                    : SECTIONS.containsKey(path) || "/time".equals(path);
            if (!known) {
                System.out.println("[stand-in] no such endpoint: " + exchange.getRequestMethod() + " " + path);
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String device = decrypt(exchange.getRequestHeaders().getFirst("mobile"));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("code", 20000);
            answer.put("msg", "ok");
            if ("/time".equals(path)) {
                answer.put("data", encrypt(String.valueOf(System.currentTimeMillis())));
            } else if (device == null) {
                answer.put("code", 40001);
                answer.put("msg", "missing or undecryptable mobile header");
            } else if (post) {
                synchronized (received) {
                    received.add(path.substring(1) + " " + body);
                    devices.add(device);
                }
                System.out.println("[stand-in] " + path + " " + body + "\n[stand-in]   mobile " + device);
            } else {
                String section = GSON.toJson(JsonParser.parseString(
                        new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8))
                        .getAsJsonObject().get(SECTIONS.get(path)));
                answer.put("data", encrypt(section));
            }
            System.out.println("[stand-in] " + exchange.getRequestMethod() + " " + path + " -> " + answer.get("code"));
            byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            System.out.println("[stand-in] " + exchange.getRequestURI() + " failed: " + e);
            if (exchange.getResponseCode() == -1) {
                exchange.sendResponseHeaders(500, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String decrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "DES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
