/*
 * Holds the plugin's settings as plain mutable fields. Lombok's @Data generates the getters,
 * setters, equals, hashCode and toString, so other code reads and writes these fields through
 * accessors.
 */
package cn.selmetix.plugin.core;

import lombok.Data;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Configuration POJO for the documentation plugin.
 */
@Data
public class Config {
    protected String parent;
    protected String url;
    protected String token;
    protected List<String> srcDirs;
    protected List<String> scans;
    /**
     * The Boolean flags are boxed, so each may be null when unset, and code that reads them must
     * treat null separately from false.
     */
    protected Boolean debug;
    protected Boolean enableTestSrc;
    protected Boolean showRawType;
    protected Boolean showArrayElementType;
    protected String author;
    protected String enumCodeName;
    protected String enumDescName;
    protected String enumI18nName;
    protected String mavenRepositoryPath;
    protected PluginConfig.Dubbo dubbo;
    protected PluginConfig.ThirdJar thirdJar;
    protected Map<String, Object> category;
    protected Map<String, Object> i18n;
    protected PluginConfig.Example example;
    protected Locale locale;
    protected String framework;
    protected Boolean hideEnumClass;
    protected String encoding;
    protected String apiAnnotation;
    protected Boolean useSwagger;
}
