/*
 * Builds a jar at test time from Java source strings and checks that the Dubbo doc type can
 * document interfaces found only in third-party jars resolved from a Maven-layout repository.
 * makeJar compiles the sources with the system compiler and packs the classes plus a properties
 * bundle into the path that the coordinates com.jar:demo:1 point at. The test then generates docs
 * from a context that names that repository.
 */
package cn.selmetix.plugin;

import cn.selmetix.plugin.core.DocGenerator;
import cn.selmetix.plugin.core.DocType;
import cn.selmetix.plugin.core.ProjectContext;
import cn.selmetix.plugin.model.ApiInfo;
import cn.selmetix.plugin.model.ApiParam;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.tools.ToolProvider;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import static cn.selmetix.plugin.Docs.api;
import static cn.selmetix.plugin.Docs.has;
import static cn.selmetix.plugin.Docs.param;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class JarDocTest {
    @TempDir
    Path dir;

    // Compiles the sources into repo/com/jar/demo/1/demo-1.jar, beside a .properties entry.
    private void makeJar(String... sources) throws Exception {
        final Path src = Files.createDirectories(dir.resolve("src"));
        for (String source : sources) {
            // The fifth space-separated token is the type name, as in "package com.jar; public
            // class JarUser", so the file name matches the public type, as javac requires.
            Docs.write(src, source.split(" ")[4] + ".java", source);
        }
        final Path classes = Files.createDirectories(dir.resolve("classes"));
        try (Stream<Path> files = Files.list(src)) {
            // The test classpath is passed so that the Jackson annotation used in JarUser
            // resolves.
            ToolProvider.getSystemJavaCompiler().run(null, null, null, Stream.concat(Stream.of("-d", classes.toString(),
                    "-cp", System.getProperty("java.class.path")), files.map(Path::toString)).toArray(String[]::new));
        }
        final Path jar = Files.createDirectories(dir.resolve("repo/com/jar/demo/1")).resolve("demo-1.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar)); Stream<Path> files = Files.walk(classes)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Jar entry names need forward slashes, so Windows separators are replaced.
                out.putNextEntry(new JarEntry(classes.relativize(file).toString().replace('\\', '/')));
                out.write(Files.readAllBytes(file));
            }
            // A bundle packed inside the jar lets enum labels be translated from the dependency's
            // own i18n files.
            out.putNextEntry(new JarEntry("i18n/jar_en.properties"));
            out.write("level.high=High (jar)\n".getBytes("UTF-8"));
        }
    }

    @Test
    void documentsJarTypesAndInterfaces() throws Exception {
        makeJar("package com.jar; public class JarUser { String name; @com.fasterxml.jackson.annotation.JsonIgnore String password;"
                        + " Level level; }",
                "package com.jar; public enum Level { HIGH(\"level.high\"); final String key; Level(String key) { this.key = key; } }",
                "package com.jar; public interface JarApi { JarUser find(Long id); }", "package com.jar; public interface Ping { }");
        // enumI18nName key makes Level's key field the bundle key. com.jar:missing:1 has no file
        // in the repository, and jarClass maps JarApi to the folder name Jar API.
        final ProjectContext context = Docs.context(dir, "mavenRepositoryPath: " + dir.resolve("repo") + "\nenumI18nName: key\n"
                + "thirdJar: {dependencies: ['com.jar:demo:1', 'com.jar:missing:1'], jarClass: {com.jar.JarApi: Jar API}}\n"
                + "dubbo: {dependency: 'com.jar:demo:1'}\ni18n: {dir: i18n, locale: en}\nsrcDirs: [" + dir + "]\n", DocType.DUBBO);
        final List<ApiInfo> apis = new DocGenerator(context).generate().getApis();
        // The demo jar appears both in thirdJar and in dubbo, yet JarApi and Ping each appear
        // once.
        assertEquals(2, apis.size(), "each interface once; the missing jar is skipped");
        final ApiInfo find = api(api(apis, "Jar API").getItems(), "find");
        // A Dubbo URL is the interface name and the method name joined by #.
        assertEquals("com.jar.JarApi#find", find.getUrl());
        assertEquals("int64", find.getRequestParams().get(0).getType());
        assertFalse(has(find.getResponseParams(), "password"));
        assertEquals("string", param(find.getResponseParams(), "name").getType());
        // HIGH's key level.high is resolved through the jar's jar_en.properties.
        assertEquals("Level[HIGH:High (jar)]", param(find.getResponseParams(), "level").getDescription());
        // Ping has no jarClass entry, so its simple name becomes the folder name.
        assertEquals("Ping", apis.get(1).getName());
    }
}
