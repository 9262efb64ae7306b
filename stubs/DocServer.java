// Stand-in for the doc server that receives pushed docs; it keeps nothing.
// Run: java -cp target/selmetix-plugin-core-1.0.0.jar stubs/DocServer.java <port> <token>
// It listens on 127.0.0.1, refuses a push with another token (401), and prints a summary of
// each accepted doc: its author, and each folder with its APIs.
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class DocServer {

    public static void main(String[] args) throws IOException {
        final String token = args[1];
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            final JsonNode push = new ObjectMapper().readTree(exchange.getRequestBody());
            if (!token.equals(push.path("token").asText())) {
                answer(exchange, 401, "{\"code\":\"401\",\"msg\":\"invalid token\"}");
                return;
            }
            final JsonNode doc = push.path("data");
            System.out.println("author: " + doc.path("author").asText());
            for (JsonNode folder : doc.path("apis")) {
                System.out.println("folder: " + folder.path("name").asText());
                for (JsonNode api : folder.path("items")) {
                    final String target = api.path("url").isTextual() ? api.path("url").asText() : api.path("name").asText();
                    System.out.println("  " + api.path("httpMethod").asText("") + " " + target);
                }
            }
            answer(exchange, 200, "{\"code\":\"0\",\"msg\":\"success\"}");
        });
        server.start();
        System.out.println("DocServer listening on 127.0.0.1:" + args[0]);
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        final byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
