/*
 * Built once per run, before any parsing. It runs the config's init steps, resolves the dependency
 * coordinates to jars in a local Maven repository, and builds a class loader over the jars it
 * finds. It then passes their .properties entries to the config's i18n, picks the framework
 * feature and parses every source tree with QDox. Parsers look source classes up by fully
 * qualified name and fall back to loadJarClass for names the sources lack. Order inside the
 * constructor matters: jarFiles must be filled before readJarProperties reads it.
 */
package cn.selmetix.plugin.core;

import cn.selmetix.plugin.util.FileUtil;
import cn.selmetix.plugin.util.LogUtil;

import com.thoughtworks.qdox.JavaProjectBuilder;
import com.thoughtworks.qdox.model.JavaClass;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The prepared config, the doc type, the framework feature, the project's sources and the class
 * loader over the dependency jars.
 */
public class ProjectContext {
    private final PluginConfig pluginConfig;
    private final DocType docType;
    private final FrameworkFeature frameworkFeature;
    /**
     * Keyed by fully qualified name in the order QDox returns the classes; a later class with the
     * same name replaces an earlier one.
     */
    private final Map<String, JavaClass> sourceClasses = new LinkedHashMap<>();
    /**
     * Coordinate to jar file, for the dependency jars found in the repository
     */
    private final Map<String, File> jarFiles = new LinkedHashMap<>();
    /**
     * The parent is this tool's own class loader, so under URLClassLoader's parent-first
     * delegation, classes on the tool's classpath win over the same names in the jars.
     */
    private final ClassLoader jarClassLoader;

    public ProjectContext(PluginConfig pluginConfig, DocType docType) throws IOException {
        this.pluginConfig = pluginConfig;
        this.docType = docType;
        pluginConfig.initResourcesDirs();
        pluginConfig.initJarClass();
        pluginConfig.initExample();
        pluginConfig.initCategoryOrder();

        // The set drops a coordinate listed twice, for example a dubbo dependency also named under
        // thirdJar, and keeps list order for the loader's search.
        Set<String> coordinates = new LinkedHashSet<>();
        if (pluginConfig.getThirdJar() != null && pluginConfig.getThirdJar().getDependencies() != null) {
            coordinates.addAll(pluginConfig.getThirdJar().getDependencies());
        }
        if (pluginConfig.getDubbo() != null && pluginConfig.getDubbo().getDependency() != null) {
            coordinates.add(pluginConfig.getDubbo().getDependency());
        }
        List<URL> urls = new ArrayList<>();
        for (String coordinate : coordinates) {
            File jar = resolveJar(coordinate);
            // A missing jar only produces a warning; classes from it then fail to load, and
            // loadJarClass returns null for them.
            if (jar.isFile()) {
                jarFiles.put(coordinate, jar);
                urls.add(jar.toURI().toURL());
            } else {
                LogUtil.warn("Dependency " + coordinate + " not found at " + jar.getPath() + ", skipped");
            }
        }
        this.jarClassLoader = new URLClassLoader(urls.toArray(new URL[0]), getClass().getClassLoader());
        pluginConfig.initI18n(readJarProperties());

        String framework = pluginConfig.getFramework();
        // A null, empty or "spring" framework selects Spring; any other value stops construction.
        if (framework == null || framework.isEmpty() || "spring".equals(framework)) {
            this.frameworkFeature = new SpringFrameworkFeature();
        } else {
            throw new IllegalArgumentException("Unsupported framework: " + framework);
        }

        String encoding = pluginConfig.getEncoding();
        JavaProjectBuilder builder = new JavaProjectBuilder();
        // QDox reads the sources as UTF-8 unless the config names an encoding.
        builder.setEncoding(encoding == null || encoding.isEmpty() ? "UTF-8" : encoding);
        for (File javaDir : pluginConfig.getJavaDirs()) {
            builder.addSourceTree(javaDir);
        }
        for (JavaClass javaClass : builder.getClasses()) {
            sourceClasses.put(javaClass.getFullyQualifiedName(), javaClass);
        }
    }

    /**
     * group:artifact:version to repository/group-path/artifact/version/artifact-version.jar
     */
    private File resolveJar(String coordinate) {
        String repository = pluginConfig.getMavenRepositoryPath();
        // Without a configured repository the default local Maven repository in the user's home is
        // used.
        if (repository == null || repository.isEmpty()) {
            repository = System.getProperty("user.home") + "/.m2/repository";
        }
        // Example: "a.b:lib:1.0" resolves to repository/a/b/lib/1.0/lib-1.0.jar. Parts after the
        // version are ignored, and a coordinate with fewer than three parts is used as a path
        // under the repository.
        String[] parts = coordinate.split(":");
        if (parts.length < 3) {
            return new File(repository, coordinate);
        }
        return new File(repository, parts[0].replace('.', '/') + "/" + parts[1] + "/" + parts[2] + "/" + parts[1] + "-" + parts[2] + ".jar");
    }

    /**
     * Collects every .properties entry of every jar found, as text with its jar and entry name;
     * each JarFile is closed once its entries are read, and a jar that cannot be opened makes the
     * constructor throw.
     */
    private List<JarFileContent> readJarProperties() throws IOException {
        List<JarFileContent> contents = new ArrayList<>();
        for (File file : jarFiles.values()) {
            try (JarFile jar = new JarFile(file)) {
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    JarEntry entry = entries.nextElement();
                    if (entry.getName().endsWith(".properties")) {
                        contents.add(new JarFileContent(file, entry.getName(), FileUtil.read(jar.getInputStream(entry))));
                    }
                }
            }
        }
        return contents;
    }

    public PluginConfig getPluginConfig() {
        return pluginConfig;
    }

    public DocType getDocType() {
        return docType;
    }

    public FrameworkFeature getFrameworkFeature() {
        return frameworkFeature;
    }

    /**
     * A live view of the map's values in source order, not a copy.
     */
    public Collection<JavaClass> getJavaClasses() {
        return sourceClasses.values();
    }

    /**
     * The class of that name from the project's sources, or null.
     */
    public JavaClass getSourceClass(String name) {
        return sourceClasses.get(name);
    }

    public Map<String, File> getJarFiles() {
        return jarFiles;
    }

    /**
     * The class of that name from the dependency jars, or null when it does not load.
     */
    public Class<?> loadJarClass(String name) {
        try {
            // initialize=false keeps static initializers from running, since the class is only
            // inspected by reflection.
            return Class.forName(name, false, jarClassLoader);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }
}
