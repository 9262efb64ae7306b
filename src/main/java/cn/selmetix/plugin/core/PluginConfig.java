/*
 * Extends the base configuration with state derived after loading: fromYaml parses a YAML file
 * and, when it names a parent, parses that parent and merges the child's values onto it. Init
 * methods then fill the source and resource directory lists, expand "|"-joined keys, build a flat
 * translation map and number the categories. Translation keys take the form key_locale, so "title"
 * from messages_zh_CN.properties is stored as "title_zh_CN". initI18n loops over resourcesDirs
 * when a dir entry is set, so initResourcesDirs has to run before it.
 */
package cn.selmetix.plugin.core;

import cn.selmetix.plugin.util.CopyUtil;
import cn.selmetix.plugin.util.FileUtil;
import cn.selmetix.plugin.util.LogUtil;

import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

/**
 * 扩展Config，支持一些额外的配置
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class PluginConfig extends Config {
    /**
     * 从category配置中读到的目录顺序信息
     */
    private Map<String, Integer> categoryOrder;

    /**
     * Keys are a message key plus "_" plus a locale tag, values the translated text; later writes
     * overwrite earlier ones, so the translate section overrides files and project files override
     * jar files.
     */
    private Map<String, String> i18nMap;

    /**
     * Both lists are rebuilt by initResourcesDirs from every srcDir entry.
     */
    private List<File> javaDirs;
    private List<File> resourcesDirs;

    public void initResourcesDirs() {
        // Missing or empty srcDirs falls back to the working directory "."; Objects.equals(true,
        // enableTestSrc) treats a null flag as false.
        if (srcDirs == null || srcDirs.isEmpty()) {
            srcDirs = Collections.singletonList(".");
        }
        javaDirs = new ArrayList<>();
        resourcesDirs = new ArrayList<>();
        for (String srcDir : srcDirs) {
            javaDirs.addAll(FileUtil.findJavaDirectories(srcDir, Objects.equals(true, enableTestSrc)));
            resourcesDirs.addAll(FileUtil.findResourcesDirectories(srcDir, Objects.equals(true, enableTestSrc)));
        }
    }

    /**
     * 对于扫描第三方jar包里的类配置，支持类名中使用 | 分隔多个类名
     */
    public void initJarClass() {
        // A key such as "A|B" adds entries "A" and "B" with the same value while the combined key
        // itself stays in the map.
        if (this.thirdJar != null) {
            Map<String, Object> jarClass = thirdJar.getJarClass();
            if (jarClass != null) {
                // New keys are gathered in a separate map and added after the loop, because
                // inserting into jarClass while iterating it fails on fail-fast maps.
                Map<String, Object> splitEntries = new LinkedHashMap<>();
                for (Map.Entry<String, Object> entry : jarClass.entrySet()) {
                    String className = entry.getKey();
                    if (className.contains("|")) {
                        String[] classNames = className.split("\\|");
                        for (String name : classNames) {
                            splitEntries.put(name, entry.getValue());
                        }
                    }
                }
                // putAll overwrites explicit keys, so if both "A" and "A|B" exist, "A" ends up
                // with the value of "A|B".
                jarClass.putAll(splitEntries);
            }
        }
    }

    /**
     * 对于示例的配置，支持key中使用 | 分隔多个示例字段名
     */
    public void initExample() {
        // Same expansion as initJarClass: "name|title" yields "name" and "title" sharing one
        // example value, and the joined key is kept.
        if (this.example != null) {
            Map<String, Object> defaultExample = example.getDefaultExample();
            if (defaultExample != null) {
                Map<String, Object> splitEntries = new LinkedHashMap<>();
                for (Map.Entry<String, Object> entry : defaultExample.entrySet()) {
                    String key = entry.getKey();
                    if (key.contains("|")) {
                        String[] keys = key.split("\\|");
                        for (String k : keys) {
                            splitEntries.put(k, entry.getValue());
                        }
                    }
                }
                defaultExample.putAll(splitEntries);
            }
        }
    }

    /**
     * An explicit locale wins; otherwise the i18n "locale" entry is parsed as a language tag such
     * as "zh-CN"; otherwise the JVM default is used.
     */
    private void initLocale() {
        if (this.locale == null && this.i18n != null) {
            Object localeObj = this.i18n.get("locale");
            if (localeObj != null) {
                this.locale = Locale.forLanguageTag(localeObj.toString());
            }
        }
        if (this.locale == null) {
            this.locale = Locale.getDefault();
        }
    }

    public void initI18n(List<JarFileContent> propertiesContent) {
        // Reset before the null check, so after this call i18nMap is never null, only empty when
        // no i18n section exists.
        this.i18nMap = new HashMap<>();

        if (this.i18n == null) {
            return;
        }

        // init locale
        this.initLocale();

        // 1. 通过文件方式获取国际化信息
        Object dirObj = this.i18n.get("dir");
        if (dirObj != null) {
            // Each comma-separated entry loses a leading "/" and then a "classpath:" prefix, in
            // that order: "/classpath:i18n" becomes "i18n", but "classpath:/i18n" becomes "/i18n".
            String[] dirs = dirObj.toString().split(",");
            for (String dir : dirs) {
                if (dir.startsWith("/")) {
                    dir = dir.substring(1);
                }
                if (dir.startsWith("classpath:")) {
                    dir = dir.substring("classpath:".length());
                }


                Map<String, String> files = new LinkedHashMap<>();
                // 1.1 从jar包资源中查找
                String finalDir = dir;
                propertiesContent.forEach(jarFileContent -> {
                    String name = jarFileContent.getFileName();
                    // Plain prefix match on the jar entry name, so "i18n" also matches
                    // "i18nExtra/x.properties"; non-properties names are later dropped by
                    // extractLocale.
                    if (name.startsWith(finalDir)) {
                        String fileContent = jarFileContent.getContent();
                        LogUtil.info("Found i18n file [" + name + "] from " + jarFileContent.getJarFile().getName());
                        files.put(name, fileContent);
                    }
                });

                // 1.2 从项目的resources目录下查找
                for (File resourcesDir : this.resourcesDirs) {
                    String i18nDir = resourcesDir.getAbsolutePath() + File.separator + dir;
                    Map<String, String> i18nFiles = FileUtil.readFileContentMap(i18nDir, file -> file.endsWith(".properties"));
                    files.putAll(i18nFiles);
                }

                if (files != null) {
                    // 遍历每个文件并读取其中的key-value对
                    for (Map.Entry<String, String> entry : files.entrySet()) {
                        String filename = entry.getKey();
                        String content = entry.getValue();
                        // Files without a locale suffix, such as messages.properties, are skipped
                        // entirely.
                        String locale = this.extractLocale(filename);
                        if (locale != null) {
                            loadProperties(content, locale, this.i18nMap);
                        }
                    }
                }
            }
        }

        // 2. 通过插件配置方式获取国际化信息
        Object translateObj = this.i18n.get("translate");
        // Expected shape is locale -> {key: value}; String.valueOf turns a null value into the
        // text "null".
        if (translateObj instanceof Map) {
            Map<String, Object> translateMap = (Map) translateObj;
            for (Map.Entry<String, Object> localeEntry : translateMap.entrySet()) {
                String locale = localeEntry.getKey();
                Object valuesObj = localeEntry.getValue();
                if (valuesObj instanceof Map) {
                    Map<String, Object> valuesMap = (Map) valuesObj;
                    for (Map.Entry<String, Object> valueEntry : valuesMap.entrySet()) {
                        String key = valueEntry.getKey() + "_" + locale;
                        this.i18nMap.put(key, String.valueOf(valueEntry.getValue()));
                    }
                }
            }
        }
    }

    // 从properties文件名中提取语言标识，无法提取时返回null
    private String extractLocale(String filename) {
        if (filename.endsWith(".properties")) {
            String nameWithoutExt = filename.substring(0, filename.lastIndexOf("."));
            int lastUnderscore = nameWithoutExt.lastIndexOf("_");
            if (lastUnderscore != -1) {
                String locale = nameWithoutExt.substring(lastUnderscore + 1);
                // 处理带地区的语言类型，如 zh_CN、en_US
                if (nameWithoutExt.substring(0, lastUnderscore).endsWith("_zh") || nameWithoutExt.substring(0, lastUnderscore).endsWith("_en")
                        || nameWithoutExt.matches(".*_[a-z]{2}_[A-Z]{2}")) {
                    // Takes the text after the second-to-last underscore so that language and
                    // region stay together; with no earlier underscore, prevUnderscore is -1 and
                    // the whole name is returned.
                    int prevUnderscore = nameWithoutExt.substring(0, lastUnderscore).lastIndexOf("_");
                    return nameWithoutExt.substring(prevUnderscore + 1);
                } else {
                    return locale;
                }
            }
        }
        return null;
    }

    // read properties content
    private static void loadProperties(String content, String locale, Map<String, String> i18nMap) {
        Properties properties = new Properties();
        try {
            properties.load(new StringReader(content));
            // 遍历所有属性名称并将它们添加到全局Map中
            for (String name : properties.stringPropertyNames()) {
                i18nMap.put(name +  "_" + locale, properties.getProperty(name));
            }
        } catch (Exception e) {
            // 读取失败则忽略
        }
    }

    /**
     * 初始化目录排序信息
     */
    public void initCategoryOrder() {
        // Rebuilt on each call; left empty when no category section is set.
        this.categoryOrder = new LinkedHashMap<>();
        if (category != null) {
            initCategoryOrder(categoryOrder, category);
            if (this.isEnableDebug()) {
                LogUtil.info("Category Order: " + categoryOrder);
            }
        }
    }

    public boolean isEnableDebug() {
        return this.debug != null && this.debug;
    }

    /**
     * Numbering is depth-first and restarts at 1 on each level: {A:{X:..}, B:..} gives A=1, X=1,
     * B=2. All levels share one flat map, so a repeated name keeps the number of its last visit.
     */
    private void initCategoryOrder(Map<String, Integer> categoryOrder, Map<String, Object> category) {
        int index = 1;
        for (Map.Entry<String, Object> entry : category.entrySet()) {
            categoryOrder.put(entry.getKey(), index++);
            Object value = entry.getValue();
            if (value instanceof Map) {
                initCategoryOrder(categoryOrder, (Map<String, Object>) value);
            }
        }
    }

    public static PluginConfig fromYaml(YmlFile yaml) throws Exception {
        // 从yaml文件里读到配置文件
        YAMLMapper yamlMapper = new YAMLMapper();
        PluginConfig config = yamlMapper.readValue(yaml.getContent(), PluginConfig.class);

        // 支持父子级的继承机制，解析parent标签的路径信息，需要自己递归解析
        String parentFile = config.getParent();
        if (parentFile != null && !parentFile.isEmpty()) {
            File file = yaml.getFile();
            String parentFilePath = parentFile;
            // Only one leading "../" is handled: it resolves against the grandparent directory of
            // the child file, other paths against the child's own directory.
            if (parentFilePath.startsWith("../")) {
                String parentPath = file.getParentFile().getParent();
                parentFilePath = parentPath + "/" + parentFilePath.substring(3);
            } else {
                // parent标签的路径是相对于当前yaml文件路径的
                String parentPath = file.getParent();
                parentFilePath = parentPath + "/" + parentFilePath;
            }
            YmlFile parentYamlFile = YmlLoader.load(parentFilePath);
            String parentYaml = parentYamlFile.getContent();
            // 禁止父文件里包含parent标签
            if (new YAMLMapper().readTree(parentYaml).has("parent")) {
                throw new RuntimeException("父级配置不能包含 parent 字段");
            }

            PluginConfig parentConfig = fromYaml(parentYamlFile);
            // The child's values are copied onto the parent instance, which is what gets returned.
            return merge(config, parentConfig);
        }

        return config;
    }

    /**
     * 合并配置
     */
    public static PluginConfig merge(PluginConfig from, PluginConfig to) {
        // A null side returns the other side unchanged; otherwise the "to" instance is changed in
        // place and returned.
        if (from == null) {
            return to;
        }
        if (to == null) {
            return from;
        }
        CopyUtil.copy(from, to);

        // 集合属性，使用from的值重新初始化
        if (from.scans != null) {
            // scans is replaced by a copy of the child's list, not joined with the parent's.
            to.scans = new ArrayList<>(from.scans);
        }

        // dubbo配置
        if (from.dubbo != null) {
            if (to.dubbo == null) {
                to.dubbo = from.dubbo;
            } else {
                // Dubbo.merge copies the child's Dubbo fields onto the parent's Dubbo object and
                // returns that object.
                to.dubbo = from.dubbo.merge(to.dubbo);
            }
        }

        if (from.thirdJar != null) {
            if (to.thirdJar == null) {
                to.thirdJar = from.thirdJar;
            } else {
                to.thirdJar = from.thirdJar.merge(to.thirdJar);
            }
        }

        if (from.category != null) {
            if (to.category == null) {
                to.category = new LinkedHashMap<>(from.category);
            } else {
                // Only top-level keys are merged: a child category key replaces the parent's whole
                // nested map under that key.
                to.category.putAll(from.category);
            }
        }
        return to;
    }

    /**
     * Holds Maven-style coordinates and classes to parse as interfaces; initJarClass expands its
     * "|"-joined keys.
     */
    @Data
    public static class ThirdJar {
        /**
         * 依赖三方jar包
         * 通过maven形式导入，类似与 com.alibaba.fastjson2:fastjson2:2.0.46
         */
        private List<String> dependencies;

        /**
         * 解析这些第三方jar包的class为接口
         */
        private Map<String, Object> jarClass;

        /**
         * Changes and returns other: dependencies become an ordered union with other's first, so
         * other [a,b] and this [b,c] give [a,b,c], while jarClass entries from this replace
         * other's for the same key.
         */
        public ThirdJar merge(ThirdJar other) {
            if (other.getDependencies() == null) {
                other.setDependencies(new ArrayList<>());
            }
            if (other.getJarClass() == null) {
                other.setJarClass(new LinkedHashMap<>());
            }
            if (this.dependencies != null) {
                Set<String> merged = new LinkedHashSet<>(other.getDependencies());
                merged.addAll(this.dependencies);
                other.setDependencies(new ArrayList<>(merged));
            }
            if (this.jarClass != null) {
                other.getJarClass().putAll(this.jarClass);
            }
            return other;
        }
    }

    /**
     * Settings for third-party Dubbo interfaces; merged by copying one instance's fields onto
     * another.
     */
    @Data
    public static class Dubbo {
        /**
         * 三方dubbo接口依赖
         */
        private String dependency;

        /**
         * 是否解析当前工程中的dubbo接口
         */
        private boolean enable;

        /**
         * Field values are copied from this onto other, and other is returned, so the caller's
         * second argument is the result.
         */
        public Dubbo merge(Dubbo other) {
            CopyUtil.copy(this, other);
            return other;
        }
    }

    /**
     * Holds default example values per field name, whose "|"-joined keys initExample expands.
     */
    @Data
    public static class Example {
        /**
         * 默认示例赋值信息
         */
        private Map<String, Object> defaultExample;
    }
}
