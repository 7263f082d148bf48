/* Stand-in for the three servers the app calls by name, none of which can be had here: the ad
 * server (ads.example), the push server (pushapi.example) and the registration server
 * (samplestudio.example). One HTTP server on this machine answers them all; the app reaches it
 * through Ion's proxy setting, so the app's URLs stay as they are.
 * - Ad server: answers the form field app_name with the ads it holds for that app, and serves
 *   each ad's image, a plain placeholder.
 * - Push server: records each registration made over https and answers success. Its https URL
 *   reaches a second, TLS side of this server through a tunnel (CONNECT) on the secure proxy port,
 *   with a certificate made for the run that the client is to trust (getTrustManagers).
 * - Registration server: a licence check, so it refuses every request; its tunnel is never
 *   opened. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class StandInServer {
    /* Ads by app name: title, description, type, phone, email, website, package, facebook_id */
    private static final Map<String, String[][]> ADS = Collections.singletonMap("SpecificReliefAct", new String[][]{
            {"Law Dictionary", "Legal terms explained, offline.", "app", "", "apps@lawdictionary.example",
                    "", "com.example.lawdictionary", ""},
            {"Law Chambers", "Advice on civil suits and specific relief. Call us today.", "phone website", "+92 42 1234567",
                    "", "http://lawchambers.example", "", ""},
            {"Legal Updates", "News on Pakistani law every day, on our page.", "facebook", "", "0300 1234567",
                    "", "", "legalupdates"},
    });

    private static final String PASSWORD = "standin";
    private static KeyStore keyStore;

    public final List<Map<String, String>> pushRegistrations = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;
    private final HttpsServer secureServer;
    private final ServerSocket tunnels;
    private final TrustManager[] trustManagers;

    public StandInServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();

        KeyStore keyStore = keyStore();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        trustManagers = trust.getTrustManagers();
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        secureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        secureServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        secureServer.createContext("/", this::handle);
        secureServer.start();

        tunnels = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accepting = new Thread(() -> {
            while (!tunnels.isClosed()) {
                try {
                    Socket client = tunnels.accept();
                    new Thread(() -> tunnel(client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accepting.setDaemon(true);
        accepting.start();
    }

    /* A key and certificate for the push server's name, made once a run by the JDK's keytool */
    private static synchronized KeyStore keyStore() throws Exception {
        if (keyStore == null) {
            File keyStoreFile = File.createTempFile("standin", ".p12");
            keyStoreFile.delete();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "standin", "-keyalg", "RSA", "-validity", "2", "-dname", "CN=pushapi.example",
                    "-ext", "SAN=dns:pushapi.example", "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
                    "-storepass", PASSWORD).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStoreFile)) {
                keyStore.load(in, PASSWORD.toCharArray());
            }
            keyStoreFile.delete();
        }
        return keyStore;
    }

    /* The port of the plain proxy */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /* The port of the proxy for https URLs, which tunnels them to the TLS side */
    public int getSecurePort() {
        return tunnels.getLocalPort();
    }

    /* Trust in the certificate of the TLS side */
    public TrustManager[] getTrustManagers() {
        return trustManagers;
    }

    public void stop() {
        server.stop(0);
        secureServer.stop(0);
        try {
            tunnels.close();
        } catch (IOException ignored) {
        }
    }

    /* Answers a CONNECT for the push server and joins the client to the TLS side; closes any other */
    private void tunnel(Socket client) {
        try (Socket in = client) {
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                int b = in.getInputStream().read();
                if (b < 0) {
                    return;
                }
                head.write(b);
            }
            if (!head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT pushapi.example:443 ")) {
                return;
            }
            try (Socket out = new Socket("127.0.0.1", secureServer.getAddress().getPort())) {
                in.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                Thread upstream = new Thread(() -> {
                    try {
                        in.getInputStream().transferTo(out.getOutputStream());
                    } catch (IOException ignored) {
                    }
                });
                upstream.start();
                out.getInputStream().transferTo(in.getOutputStream());
            }
        } catch (IOException ignored) {
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (path.equals("/ads/register-user.php")) {
            send(exchange, 403, "application/json", response("failed", "This device can't be activated").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/ads/get-ads-new.php")) {
            send(exchange, 200, "application/json", ads(form.get("app_name")).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/ads/images/")) {
            send(exchange, 200, "image/png", placeholderImage());
        } else if (path.equals("/androidapps/db_push_new.php") && exchange instanceof HttpsExchange) {
            pushRegistrations.add(form);
            send(exchange, 200, "application/json", response("success", "Device registered").getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String ads(String appName) {
        String[][] ads = ADS.get(appName);
        if (ads == null) {
            return response("failed", "No ads for this app");
        }
        StringBuilder array = new StringBuilder();
        String[] keys = {"title", "description", "type", "phone", "email", "website", "package", "facebook_id"};
        for (int i = 0; i < ads.length; i++) {
            array.append(i == 0 ? "{" : ",{").append(quote("image_link")).append(':')
                    .append(quote("http://ads.example/ads/images/" + (i + 1) + ".png"));
            for (int k = 0; k < keys.length; k++) {
                array.append(',').append(quote(keys[k])).append(':').append(quote(ads[i][k]));
            }
            array.append('}');
        }
        return "{\"response\":{\"status\":\"success\",\"message\":\"" + ads.length + " ads\",\"array\":[" + array + "]}}";
    }

    private static String response(String status, String message) {
        return "{\"response\":{\"status\":" + quote(status) + ",\"message\":" + quote(message) + "}}";
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /* A blue disc on white */
    private static byte[] placeholderImage() throws IOException {
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 120, 120);
        graphics.setColor(new Color(0x1565C0));
        graphics.fillOval(10, 10, 100, 100);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
