/*
 * Locates Maven-style Java source and resource directories under a root and reads text files as
 * UTF-8. Directory search looks at any depth, which picks up multi-module layouts, while file
 * reading is flat and sorted.
 */
package cn.selmetix.plugin.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FileUtil {

    public static List<File> findJavaDirectories(String srcDir, boolean includeTest) {
        // includeTest adds src/test/java, so "proj/app/src/main/java" and "proj/app/src/test/java"
        // both match.
        return findDirectories(srcDir, includeTest ? Arrays.asList("src/main/java", "src/test/java") : Arrays.asList("src/main/java"));
    }

    public static List<File> findResourcesDirectories(String srcDir, boolean includeTest) {
        return findDirectories(srcDir, includeTest ? Arrays.asList("src/main/resources", "src/test/resources") : Arrays.asList("src/main/resources"));
    }

    /**
     * Every directory under srcDir whose path ends in one of the suffixes.
     */
    private static List<File> findDirectories(String srcDir, List<String> suffixes) {
        Path root = Paths.get(srcDir);
        // A missing root gives an empty list instead of letting Files.walk throw.
        if (!Files.isDirectory(root)) {
            return new ArrayList<>();
        }
        try (Stream<Path> paths = Files.walk(root)) {
            // Separators are normalised to '/', so the suffixes also match Windows paths.
            return paths.filter(Files::isDirectory)
                    .filter(path -> suffixes.stream().anyMatch(suffix -> path.toString().replace(File.separatorChar, '/').endsWith(suffix)))
                    .map(Path::toFile)
                    .collect(Collectors.toList());
        } catch (IOException e) {
            // A failure during the walk surfaces as UncheckedIOException.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * File name to UTF-8 content, for the files directly in dir whose name passes the filter.
     */
    public static Map<String, String> readFileContentMap(String dir, Predicate<String> nameFilter) {
        Map<String, String> contents = new LinkedHashMap<>();
        File[] files = new File(dir).listFiles();
        // listFiles returns null when dir does not exist or is not a directory, which gives an
        // empty map.
        if (files == null) {
            return contents;
        }
        // Sorting by path gives the map a stable order across platforms.
        Arrays.sort(files);
        for (File file : files) {
            // Subdirectories are skipped, and keys are bare names, not paths.
            if (file.isFile() && nameFilter.test(file.getName())) {
                try {
                    contents.put(file.getName(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return contents;
    }

    /**
     * Reads the stream to its end as UTF-8 and closes it.
     */
    public static String read(InputStream in) throws IOException {
        // The try-with-resources closes the caller's stream even when reading fails.
        try (InputStream input = in) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decoding happens once at the end, so a multi-byte character split across two
            // 4096-byte reads stays intact.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
