/*
 * Stand-in for the books server the app talks to (AppElements.BASE_URL), written for this project.
 * It runs on 127.0.0.1 with the JDK's HTTP server and serves what stubs/server/data holds:
 *   GET /IslamicApps/?ApiName=getBooksOrg&OrgName=<name>   the books of books.json under that name,
 *                                                          as {"book": [{name, volume, url, imageBase64, size}]}
 *   GET /books/<file>                                      the PDF a book's url names
 *   GET /                                                  200, for the app's reachability probe
 * Start: java ... booksserver.BooksServer [port]; the app finds it through -Dbooks.base.url=<getBaseUrl()>.
 */
package booksserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class BooksServer {

    private final Path data;
    private final HttpServer server;

    public BooksServer(Path data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/IslamicApps")) {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (!"getBooksOrg".equals(query.get("ApiName"))) {
                send(exchange, 400, "text/plain", "unknown ApiName".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/json", books(query.get("OrgName")).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/books/")) {
            Path books = data.resolve("books").normalize();
            Path file = books.resolve(path.substring("/books/".length())).normalize();
            if (!file.startsWith(books) || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", "no such book".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/pdf", Files.readAllBytes(file));
        } else {
            send(exchange, 200, "text/plain", "books server".getBytes(StandardCharsets.UTF_8));
        }
    }

    private String books(String organization) throws IOException {
        JsonArray list = new JsonArray();
        try (Reader reader = Files.newBufferedReader(data.resolve("books.json"))) {
            JsonObject all = new Gson().fromJson(reader, JsonObject.class);
            JsonArray books = organization == null ? null : all.getAsJsonArray(organization);
            if (books != null) {
                for (JsonElement element : books) {
                    JsonObject entry = element.getAsJsonObject();
                    JsonObject book = new JsonObject();
                    book.addProperty("name", entry.get("name").getAsString());
                    book.addProperty("volume", entry.get("volume").getAsInt());
                    book.addProperty("url", getBaseUrl() + "books/" + entry.get("file").getAsString());
                    book.addProperty("imageBase64", "");
                    book.addProperty("size", entry.get("size").getAsString());
                    list.add(book);
                }
            }
        }
        JsonObject response = new JsonObject();
        response.add("book", list);
        return response.toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        BooksServer server = new BooksServer(Paths.get("stubs/server/data"), args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Books server at " + server.getBaseUrl());
    }
}
