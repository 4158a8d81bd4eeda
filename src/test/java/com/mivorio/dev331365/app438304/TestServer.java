package com.mivorio.dev331365.app438304;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves fixed bodies on 127.0.0.1:8765, the port the station arrays name, for the network jobs.
 */
final class TestServer implements AutoCloseable {
    static final String BASE = "http://localhost:8765";

    private final HttpServer server;
    /**
     * Concurrent maps, because handlers run on the server's threads while the test thread keeps
     * adding entries.
     */
    private final Map<String, Map<String, String>> headers = new ConcurrentHashMap<>();
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();

    TestServer() throws IOException {
        // Backlog 0 takes the system default; creating a second instance fails while another one
        // still holds the port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = bodies.get(path);
            if (body == null) {
                // Length -1 sends the status with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                // serve puts the headers before the body, so a path with a body also has headers.
                headers.get(path).forEach((name, value) -> exchange.getResponseHeaders().add(name, value));
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    TestServer page(String path, String contentType, String body) {
        return serve(path, Map.of("Content-Type", contentType), body.getBytes(StandardCharsets.UTF_8));
    }

    TestServer serve(String path, Map<String, String> responseHeaders, byte[] body) {
        headers.put(path, responseHeaders);
        bodies.put(path, body);
        return this;
    }

    /** A podcast feed with one audio episode per title, at /radioNNNNN/episodeK.mp3. */
    TestServer feed(int station, String... titles) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><rss><channel><title>Radio "
                + station + " Podcast</title>");
        for (int i = 0; i < titles.length; i++) {
            xml.append("<item><title>").append(titles[i]).append("</title><description>About ")
                    .append(titles[i]).append("</description><author>Host</author>")
                    .append("<enclosure url=\"").append(BASE).append("/radio").append(station)
                    .append("/episode").append(i + 1).append(".mp3\" type=\"audio/mpeg\"/></item>");
        }
        return page("/radio" + station + "/feed.xml", "application/rss+xml",
                xml.append("</channel></rss>").toString());
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }
}
