/*
 * Stand-in for the ready-catalogue server that the string httpload points at: serves the files of a folder
 * (the lists list_ru.xml and list_en.xml, the catalogues <unID>.xml in SaveXML's format and their pictures)
 * over HTTP at 127.0.0.1:18080. From the project's root: java stubs/catalogserver/CatalogServer.java
 */
package catalogserver;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class CatalogServer {

    public static final String FOLDER = "stubs/catalogserver/files";

    // Starts serving folder; stop it with stop(0)
    public static HttpServer start(String folder) throws IOException {
        final File root = new File(folder).getCanonicalFile();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18080), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
            if (file.isFile() && file.getPath().startsWith(root.getPath() + File.separator)) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        String folder = args.length > 0 ? args[0] : FOLDER;
        start(folder);
        System.out.println("Serving " + folder + " at http://127.0.0.1:18080/");
    }
}
