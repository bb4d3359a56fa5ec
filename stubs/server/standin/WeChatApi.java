// Stand-in for the WeChat HTTPS API (api.weixin.qq.com: /sns/oauth2/access_token, /sns/userinfo),
// reached as the JVM's https proxy: it accepts CONNECT api.weixin.qq.com:443 and then speaks TLS
// as that host, with a certificate made at start and a trust store holding it.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Answers the two WeChat OAuth calls, from an in-memory table of registered codes, inside a TLS
 * tunnel that a client opens with CONNECT to this proxy. Unlike WeChat, it checks only that appid
 * and secret are present, not their values, so any app credentials pass. A registered code can be
 * exchanged any number of times and gives the same token each time, because the token is a hash of
 * the code alone. Tokens never run out, whatever expires_in says.
 */
public class WeChatApi {

    public static final String HOST = "api.weixin.qq.com";
    private static final String PASSWORD = "standin";

    private final File trustStore;
    private final SSLContext tls;
    private final ServerSocket proxy;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /** code -> nickname */
    private final Map<String, String> users = new ConcurrentHashMap<>();
    /** access token -> code */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    private WeChatApi() throws IOException, GeneralSecurityException, InterruptedException {
        File dir = Files.createTempDirectory("wechat-api").toFile();
        File keyStore = new File(dir, "server.p12");
        trustStore = new File(dir, "trust.p12");
        dir.deleteOnExit();
        keyStore.deleteOnExit();
        trustStore.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", HOST, "-keyalg", "RSA", "-keysize", "2048", "-validity", "7",
                "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12",
                "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry(HOST, keys.getCertificate(HOST));
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trusted.store(out, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        // the first provider's TLS: under Robolectric that is Conscrypt, and the JDK's own server
        // side then fails (it sets up its EC groups through Conscrypt, which rejects some)
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket socket = proxy.accept();
                    open.add(socket);
                    daemon(() -> serve(socket));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    public static WeChatApi start() throws IOException, GeneralSecurityException, InterruptedException {
        return new WeChatApi();
    }

    public int proxyPort() {
        return proxy.getLocalPort();
    }

    public String trustStorePath() {
        return trustStore.getPath();
    }

    public String trustStorePassword() {
        return PASSWORD;
    }

    /** "METHOD target" of each request line: the CONNECT, then the requests inside the tunnel. */
    public List<String> requests() {
        return Collections.unmodifiableList(requests);
    }

    /** The user that the authorization code stands for; access_token takes only registered codes. */
    public void registerUser(String code, String nickname) {
        users.put(code, nickname);
    }

    /**
     * Makes this the JVM's https proxy and trust store. An OkHttpClient reads the trust store when
     * it is built (WXInterface builds one per call) and the proxy on each call, so call this before
     * building the client; code on the default SSLContext (HttpsURLConnection) needs it before the
     * first HTTPS use in the JVM, as that context is made once.
     */
    public void useAsProxy() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxyPort()));
        System.setProperty("javax.net.ssl.trustStore", trustStorePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException ignored) {
        }
        for (Socket socket : open) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            InputStream in = socket.getInputStream();
            String connect = readHead(in);
            if (connect == null) {
                return;
            }
            record(connect);
            OutputStream out = socket.getOutputStream();
            if (!connect.startsWith("CONNECT " + HOST + ":443 ")) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            try (SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(socket, HOST, 443, true)) {
                ssl.setUseClientMode(false);
                InputStream tin = new BufferedInputStream(ssl.getInputStream());
                OutputStream tout = ssl.getOutputStream();
                String request;
                // keep-alive: one GET after another until the client closes
                while ((request = readHead(tin)) != null) {
                    record(request);
                    String[] parts = request.split(" ");
                    if (parts.length < 2) {
                        return;
                    }
                    String target = parts[1];
                    int q = target.indexOf('?');
                    String path = q < 0 ? target : target.substring(0, q);
                    Map<String, String> params = query(q < 0 ? "" : target.substring(q + 1));
                    int status = 200;
                    JsonObject answer;
                    if (path.equals("/sns/oauth2/access_token")) {
                        answer = accessToken(params);
                    } else if (path.equals("/sns/userinfo")) {
                        answer = userInfo(params);
                    } else {
                        status = 404;
                        answer = error(404, "not found");
                    }
                    byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
                    tout.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found")
                            + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + body.length
                            + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    tout.write(body);
                    tout.flush();
                }
            }
        } catch (IOException e) {
            if (!proxy.isClosed()) {
                System.out.println("[wechat-api] " + e);
            }
        } finally {
            open.remove(socket);
        }
    }

    private JsonObject accessToken(Map<String, String> params) {
        if (params.get("appid") == null) {
            return error(41002, "appid missing");
        }
        if (params.get("secret") == null) {
            return error(41004, "appsecret missing");
        }
        String code = params.get("code");
        if (code == null) {
            return error(41008, "missing code");
        }
        if (!users.containsKey(code)) {
            return error(40029, "invalid code");
        }
        String token = hash("access_token", code);
        tokens.put(token, code);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.addProperty("expires_in", 7200);
        // A refresh token is handed out, but no refresh path is served here, so a refresh call
        // gets the 404 answer. WeChat would issue a new access token instead.
        answer.addProperty("refresh_token", hash("refresh_token", code));
        answer.addProperty("openid", openId(code));
        answer.addProperty("scope", "snsapi_userinfo");
        return answer;
    }

    private JsonObject userInfo(Map<String, String> params) {
        // Any lang parameter is ignored, while WeChat uses it to choose the language of the place
        // names.
        String code = params.get("access_token") == null ? null : tokens.get(params.get("access_token"));
        if (code == null) {
            return error(40001, "invalid credential");
        }
        if (!openId(code).equals(params.get("openid"))) {
            return error(40003, "invalid openid");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("openid", openId(code));
        answer.addProperty("nickname", users.get(code));
        // Apart from openid and nickname, the profile is fixed: sex 0 and empty strings. WeChat
        // returns the user's own details here.
        answer.addProperty("sex", 0);
        answer.addProperty("language", "");
        answer.addProperty("city", "");
        answer.addProperty("province", "");
        answer.addProperty("country", "");
        answer.addProperty("headimgurl", "");
        answer.add("privilege", new JsonArray());
        return answer;
    }

    /**
     * The openid depends only on the code, so a user gets the same openid under every appid. In
     * WeChat, a user's openid differs from one app to another.
     */
    private static String openId(String code) {
        return "o" + hash("openid", code).substring(0, 27);
    }

    private static String hash(String kind, String code) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((kind + ":" + code).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errcode", code);
        answer.addProperty("errmsg", message);
        return answer;
    }

    /** Non-empty query parameters, decoded. */
    private static Map<String, String> query(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && eq < pair.length() - 1) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /**
     * The request line of the next request; its headers are read and dropped (the calls here have
     * no body). Null at the end of the stream. Reads byte by byte so that nothing after the head
     * (the client's TLS hello after CONNECT) is taken from the stream.
     */
    private static String readHead(InputStream in) throws IOException {
        String first = null;
        while (true) {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1 && c != '\n') {
                if (c != '\r') {
                    line.write(c);
                }
            }
            if (c == -1) {
                return null;
            }
            if (line.size() == 0) {
                if (first != null) {
                    return first;
                }
            } else if (first == null) {
                first = line.toString(StandardCharsets.US_ASCII);
            }
        }
    }

    private void record(String requestLine) {
        String line = requestLine.endsWith(" HTTP/1.1") || requestLine.endsWith(" HTTP/1.0")
                ? requestLine.substring(0, requestLine.length() - 9) : requestLine;
        requests.add(line);
        System.out.println("[wechat-api] " + line);
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "wechat-api");
        t.setDaemon(true);
        t.start();
    }
}
