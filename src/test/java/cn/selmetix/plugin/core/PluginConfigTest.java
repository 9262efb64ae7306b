/*
 * Checks YAML config loading and inheritance: YmlLoader reads a file, and PluginConfig.fromYaml
 * builds the config, merging in the file named by parent. In the merge checked here, child scalars
 * and lists such as scans replace the parent's, thirdJar dependencies union without duplicates,
 * category maps merge by key with child values replacing, and nested dubbo fields come from the
 * child.
 */
package cn.selmetix.plugin.core;

import cn.selmetix.plugin.Docs;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PluginConfigTest {
    @TempDir
    Path dir;

    private PluginConfig load(Path yml) throws Exception {
        return PluginConfig.fromYaml(YmlLoader.load(yml.toString()));
    }

    @Test
    void childMergesOntoParent() throws Exception {
        Docs.write(dir, "parent.yml", "author: parent\nurl: http://parent\ndebug: true\nscans: [a, b]\n"
                + "thirdJar: {dependencies: ['g:a:1', 'g:b:1'], jarClass: {A: x}}\ncategory: {X: {x1: 1}, Y: {}}\n"
                + "dubbo: {enable: true, dependency: 'g:d:1'}\n");
        // The parent path resolves against the child's directory, here ../parent.yml from child/.
        final Path child = Docs.write(dir, "child/doc.yml", "parent: ../parent.yml\nauthor: child\nscans: [c]\n"
                + "thirdJar: {dependencies: ['g:b:1', 'g:c:1'], jarClass: {'B|C': y}}\ncategory: {X: {x2: 1}, Z: {}}\n"
                + "dubbo: {dependency: 'g:e:1'}\n");
        final PluginConfig config = load(child);
        assertEquals("child", config.getAuthor());
        assertEquals("http://parent", config.getUrl());
        assertTrue(config.isEnableDebug());
        assertEquals(Collections.singletonList("c"), config.getScans());
        assertEquals(Arrays.asList("g:a:1", "g:b:1", "g:c:1"), config.getThirdJar().getDependencies());
        assertEquals(Arrays.asList("X", "Y", "Z"), Arrays.asList(config.getCategory().keySet().toArray()));
        assertEquals(Collections.singletonMap("x2", 1), config.getCategory().get("X"));
        assertEquals("g:e:1", config.getDubbo().getDependency());
        // The child never sets enable, yet its default false replaces the parent's true.
        assertFalse(config.getDubbo().isEnable(), "a primitive of the child always wins");

        // initJarClass keeps the 'B|C' key and adds B and C as separate keys after it.
        config.initJarClass();
        assertEquals(Arrays.asList("A", "B|C", "B", "C"), Arrays.asList(config.getThirdJar().getJarClass().keySet().toArray()));
        // Top-level categories are numbered 1, 2, 3 in map order, and a nested key such as x2
        // shares its category's number.
        config.initCategoryOrder();
        assertEquals(Arrays.asList(1, 1, 2, 3), Arrays.asList(config.getCategoryOrder().get("X"), config.getCategoryOrder().get("x2"),
                config.getCategoryOrder().get("Y"), config.getCategoryOrder().get("Z")));
    }

    @Test
    void parentInSameDirectory() throws Exception {
        Docs.write(dir, "base.yml", "author: base\nencoding: GBK\n");
        assertEquals("GBK", load(Docs.write(dir, "doc.yml", "parent: base.yml\n")).getEncoding());
    }

    @Test
    void parentMayNotHaveAParent() throws Exception {
        Docs.write(dir, "base.yml", "parent: other.yml\n");
        final Path child = Docs.write(dir, "doc.yml", "parent: base.yml\n");
        // A parent that names its own parent is rejected, so only one level of inheritance loads.
        assertThrows(RuntimeException.class, () -> load(child));
    }

    @Test
    void missingConfigNamesThePath() {
        final Exception e = assertThrows(Exception.class, () -> YmlLoader.load("no/such.yml"));
        assertTrue(e.getMessage().contains("no/such.yml"));
    }
}
