/*
 * Resolves the path against the working directory, throws FileNotFoundException unless it names a
 * regular file, and returns the file with its whole text decoded as UTF-8.
 */
package cn.selmetix.plugin.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class YmlLoader {

    public static YmlFile load(String path) throws IOException {
        File file = new File(path).getAbsoluteFile();
        if (!file.isFile()) {
            throw new FileNotFoundException("Config file not found: " + path);
        }
        return new YmlFile(file, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
