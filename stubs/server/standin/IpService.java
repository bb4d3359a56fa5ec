// Stand-in for the public-IP lookup (/cityjson at a fixed http:// host) that Native.getIpAddress()
// calls, reached as the JVM's http proxy: http.proxyHost=127.0.0.1, http.proxyPort=port().
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IpService {

    private final HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private IpService() throws IOException, InterruptedException {
        // a proxy gets absolute-URI request lines (GET http://host/cityjson?... HTTP/1.1); HttpServer
        // takes them and gives the path as usual
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        // the dispatcher thread takes its daemon flag from the thread that starts the server
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    public static IpService start() throws IOException, InterruptedException {
        return new IpService();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "METHOD uri" of each request, in arrival order. */
    public List<String> requests() {
        return Collections.unmodifiableList(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String line = ex.getRequestMethod() + " " + ex.getRequestURI();
            requests.add(line);
            System.out.println("[ip-service] " + line);
            String path = ex.getRequestURI().getPath();
            int status = 404;
            String body = "not found";
            if (path != null && path.endsWith("/cityjson")) {
                // the caller's own address, in the shape the lookup answers with
                String ip = ex.getRemoteAddress().getAddress().getHostAddress();
                status = 200;
                body = "var returnCitySN = {\"cip\": \"" + ip + "\", \"cid\": \"\", \"cname\": \"\"};";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", status == 200 ? "application/javascript; charset=utf-8" : "text/plain");
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
