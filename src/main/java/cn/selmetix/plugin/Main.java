/*
 * Loads a yml config, builds the doc for the doc type named on the command line, and prints the
 * result on stdout. If the config has no url, the result is the doc as pretty-printed JSON. If it
 * has a url, the doc is POSTed with the config's token and the server's answer is printed instead.
 * Logging is sent to stderr before anything else runs, and any exception prints its message and
 * ends the process with status 1.
 */
package cn.selmetix.plugin;

import cn.selmetix.plugin.core.DocGenerator;
import cn.selmetix.plugin.core.DocType;
import cn.selmetix.plugin.core.LogWriter;
import cn.selmetix.plugin.core.PluginConfig;
import cn.selmetix.plugin.core.ProjectContext;
import cn.selmetix.plugin.core.YmlLoader;
import cn.selmetix.plugin.model.TornaDoc;
import cn.selmetix.plugin.util.FileUtil;
import cn.selmetix.plugin.util.LogUtil;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The start: java -jar &lt;jar&gt; &lt;config.yml&gt; [http|dubbo]
 */
public class Main {

    public static void main(String[] args) {
        // Logs go to stderr, so stdout holds only the doc.
        LogUtil.setLogWriter(new LogWriter() {
            @Override
            public void info(String log) {
                System.err.println(log);
            }
        });
        // With no config path there is nothing to run, so usage goes to stderr and the process
        // exits with 1 before run is reached.
        if (args.length == 0) {
            System.err.println("Usage: java -jar <jar> <config.yml> [http|dubbo]");
            System.exit(1);
        }
        try {
            // With only the config path the doc type defaults to http; arguments after the second
            // are ignored.
            System.out.println(run(args[0], args.length > 1 ? args[1] : "http"));
        } catch (Exception e) {
            // Some exceptions carry no message, so toString, which at least names the exception
            // class, is printed instead of "null".
            System.err.println(e.getMessage() == null ? e.toString() : e.getMessage());
            System.exit(1);
        }
    }

    /**
     * Generates the doc and returns its JSON, or, when the config has a url, pushes it there and
     * returns the server's answer.
     */
    public static String run(String configPath, String docTypeName) throws Exception {
        final DocType docType;
        try {
            // Upper-casing with Locale.ROOT makes "http", "Http" and "HTTP" all match HTTP,
            // whatever the default locale is.
            docType = DocType.valueOf(docTypeName.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            // Rethrown with the user's input in the message, e.g. "grpc" gives "Unsupported doc
            // type: grpc" instead of the enum's own error.
            throw new IllegalArgumentException("Unsupported doc type: " + docTypeName);
        }
        final PluginConfig config = PluginConfig.fromYaml(YmlLoader.load(configPath));
        final TornaDoc doc = new DocGenerator(new ProjectContext(config, docType)).generate();
        final ObjectMapper mapper = new ObjectMapper();
        // Both a null url and an empty url select print mode.
        if (config.getUrl() == null || config.getUrl().isEmpty()) {
            return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(doc);
        }
        // LinkedHashMap keeps token ahead of data in the serialized body.
        final Map<String, Object> body = new LinkedHashMap<>();
        body.put("token", config.getToken());
        body.put("data", doc);
        return push(config.getUrl(), mapper.writeValueAsBytes(body));
    }

    /**
     * POSTs the JSON body; a 2xx answer gives its body, any other fails with status and body.
     */
    private static String push(String url, byte[] body) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        final int status = connection.getResponseCode();
        // HttpURLConnection throws on getInputStream for a status of 400 or more, so those answers
        // are read from the error stream; that stream can be null, hence the empty-string
        // fallback.
        final InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        final String answer = in == null ? "" : FileUtil.read(in);
        // Only 2xx counts as success: a 204 returns its (possibly empty) body, while a 302 is read
        // like a success but still fails here with "HTTP 302".
        if (status / 100 != 2) {
            throw new IOException("Push to " + url + " failed: HTTP " + status + " " + answer);
        }
        return answer;
    }
}
