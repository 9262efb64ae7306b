/*
 * Drives Main.run end to end against a local HTTP server. It checks that the generated doc is
 * posted as JSON with the configured token and author, and that a refused status such as 401
 * raises an IOException. push records the request's content type and body, answers with a fixed
 * JSON body and the given status, and stops the server in finally.
 */
package cn.selmetix.plugin;

import cn.selmetix.plugin.util.FileUtil;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MainTest {
    @TempDir
    Path dir;

    private String push(int status, AtomicReference<String> received) throws Exception {
        // Port 0 lets the OS choose a free port, which is read back through getAddress to build
        // the url setting.
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/push", exchange -> {
            received.set(exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + FileUtil.read(exchange.getRequestBody()));
            final byte[] answer = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            final Path yml = Docs.write(dir, "doc.yml", Docs.SAMPLE + "author: me\ntoken: t1\nurl: http://127.0.0.1:"
                    + server.getAddress().getPort() + "/push\n");
            // The value returned by run is the server's response body, as pushesTheDoc asserts.
            return Main.run(yml.toString(), "HTTP");
        } finally {
            server.stop(0);
        }
    }

    @Test
    void pushesTheDoc() throws Exception {
        final AtomicReference<String> received = new AtomicReference<>();
        assertEquals("{\"code\":0}", push(200, received));
        assertTrue(received.get().startsWith("application/json {\"token\":\"t1\",\"data\":{\"apis\":[{"), received.get());
        assertTrue(received.get().contains("\"url\":\"/users/{id}\"") && received.get().contains("\"author\":\"me\""));
    }

    @Test
    void refusedPushFails() {
        final Exception e = assertThrows(IOException.class, () -> push(401, new AtomicReference<>()));
        // The exception message carries both the HTTP status and the response body.
        assertTrue(e.getMessage().contains("HTTP 401 {\"code\":0}"), e.getMessage());
    }
}
