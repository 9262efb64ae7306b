/*
 * Test helpers that write a yml config into a directory, load it into a ProjectContext, generate a
 * TornaDoc, and find APIs or params by name. A failed lookup throws NoSuchElementException with
 * the candidates listed.
 */
package cn.selmetix.plugin;

import cn.selmetix.plugin.core.DocGenerator;
import cn.selmetix.plugin.core.DocType;
import cn.selmetix.plugin.core.PluginConfig;
import cn.selmetix.plugin.core.ProjectContext;
import cn.selmetix.plugin.core.YmlLoader;
import cn.selmetix.plugin.model.ApiInfo;
import cn.selmetix.plugin.model.ApiParam;
import cn.selmetix.plugin.model.TornaDoc;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Runs a yml config as Main joins the parts, and finds things in the doc.
 */
public class Docs {
    /**
     * Tests append further yml keys to this string, which is why it ends with a newline.
     */
    public static final String SAMPLE = "srcDirs: [src/test/resources/sample]\n"
            + "enumCodeName: code\nenumDescName: desc\nenumI18nName: i18nKey\n";

    public static Path write(Path dir, String name, String yml) throws IOException {
        final Path file = dir.resolve(name);
        // Parent directories are created so a name with subfolders can be written.
        Files.createDirectories(file.getParent());
        Files.write(file, yml.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public static ProjectContext context(Path dir, String yml, DocType docType) throws Exception {
        // The file is always named doc.yml, so a second call in the same directory replaces the
        // first config.
        return new ProjectContext(PluginConfig.fromYaml(YmlLoader.load(write(dir, "doc.yml", yml).toString())), docType);
    }

    public static TornaDoc generate(Path dir, String yml, DocType docType) throws Exception {
        return new DocGenerator(context(dir, yml, docType)).generate();
    }

    public static ApiInfo api(List<ApiInfo> apis, String name) {
        // The first match wins, and the message prints the whole list to show what was there.
        return apis.stream().filter(api -> name.equals(api.getName())).findFirst()
                .orElseThrow(() -> new NoSuchElementException(name + " in " + apis));
    }

    public static ApiParam param(List<ApiParam> params, String name) {
        return params.stream().filter(param -> name.equals(param.getName())).findFirst()
                .orElseThrow(() -> new NoSuchElementException(name + " in " + params));
    }

    public static boolean has(List<ApiParam> params, String name) {
        // A null list gives false, which covers params that have no children.
        return params != null && params.stream().anyMatch(param -> name.equals(param.getName()));
    }
}
