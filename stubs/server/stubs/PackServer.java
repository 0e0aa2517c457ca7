/*
 * Stand-in for the download server of the lesson packs (CzDownLoadManager.getServerRoot()) and of
 * the promo images (cz.hd.url), on this machine: it serves the files of one folder, lqsl<N>.zip
 * among them, and 404 for the rest.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class PackServer {
    private final HttpServer server;

    public PackServer(File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            File f = new File(folder, new File(ex.getRequestURI().getPath()).getName());
            if (!f.isFile()) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            ex.sendResponseHeaders(200, f.length());
            try (OutputStream out = ex.getResponseBody()) {
                Files.copy(f.toPath(), out);
            }
        });
        server.start();
    }

    /** The root address, as CzDownLoadManager.getServerRoot() gives it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
