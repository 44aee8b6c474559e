// Stand-in for the app's version server (KingCalcActivity.versionUrl): answers every GET with
// the version record "<versionCode>;<market url>" it was started with, on a local port.
package versionserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class VersionServer {
    private VersionServer() {
    }

    /** Serves record on 127.0.0.1 at port (0 picks a free one); stop() ends it. */
    public static HttpServer start(int port, String record) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final byte[] body = record.getBytes(StandardCharsets.UTF_8);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** java versionserver.VersionServer PORT RECORD */
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
    }
}
