// Stand-in for the keyboard's dictionary server, which can't be had here: answers
// GET /keyboarddictionary/<rest> with the bytes of FOLDER/<rest>, 404 where there is none.
// Run: java stubs/DictionaryServer.java PORT FOLDER, and point the app's HTTP proxy at it.

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class DictionaryServer {

    public static void main(String[] args) throws Exception {
        Path folder = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/keyboarddictionary/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring("/keyboarddictionary/".length()));
            if (Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }
}
