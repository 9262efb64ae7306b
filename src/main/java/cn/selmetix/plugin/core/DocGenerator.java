/*
 * Builds one document from the project context. The constructor picks a parser according to the
 * context's doc type and the useSwagger setting, and addParser can append more parsers. generate
 * then runs every parser in insertion order and merges their API lists. The result also carries an
 * author, taken from the plugin settings or the user.name system property, along with empty
 * debug-environment and error-code lists.
 */
package cn.selmetix.plugin.core;

import cn.selmetix.plugin.model.ApiInfo;
import cn.selmetix.plugin.model.TornaDoc;
import cn.selmetix.plugin.parser.DefaultDocInfoBuilder;
import cn.selmetix.plugin.parser.DefaultDocParser;
import cn.selmetix.plugin.parser.DefaultDocTypeBuilder;
import cn.selmetix.plugin.parser.DocInfoBuilder;
import cn.selmetix.plugin.parser.DocTypeBuilder;
import cn.selmetix.plugin.parser.DubboParser;
import cn.selmetix.plugin.parser.SwaggerDocInfoBuilder;
import cn.selmetix.plugin.parser.SwaggerTypeParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Generates API documentation using the registered parsers.
 */
public class DocGenerator {
    private final ProjectContext context;
    private final List<DocParser> parsers;

    public DocGenerator(ProjectContext context) {
        this.parsers = new ArrayList<DocParser>();
        this.context = context;
        this.parsers.add(getDocParser(context));
    }

    protected DocParser getDocParser(ProjectContext context) {
        final PluginConfig pluginConfig = context.getPluginConfig();
        // Comparing with Objects.equals against true makes a null useSwagger count as false
        // instead of throwing a NullPointerException on unboxing.
        final boolean useSwagger = Objects.equals(true, pluginConfig.getUseSwagger());
        DocInfoBuilder docInfoBuilder = useSwagger
            ? new SwaggerDocInfoBuilder(context)
            : new DefaultDocInfoBuilder(context);
        DocTypeBuilder docTypeBuilder = useSwagger
            ? new SwaggerTypeParser(context)
            : new DefaultDocTypeBuilder(context);

        // Only HTTP and DUBBO are handled, so any other doc type makes the constructor fail with
        // IllegalArgumentException.
        switch (context.getDocType()) {
            case HTTP: {
                return new DefaultDocParser(context, docInfoBuilder, docTypeBuilder);
            }
            case DUBBO: {
                return new DubboParser(context, docInfoBuilder, docTypeBuilder);
            }
            default: {
                throw new IllegalArgumentException("Unsupported doc type: " + context.getDocType());
            }
        }
    }

    public TornaDoc generate() {
        final TornaDoc doc = new TornaDoc();
        final List<ApiInfo> allApis = new ArrayList<ApiInfo>();
        for (final DocParser parser : this.parsers) {
            final List<ApiInfo> apis = parser.parse();
            // A parser that returns null or an empty list adds nothing, so a parser with no
            // results does not break the merge.
            if (apis != null && !apis.isEmpty()) {
                allApis.addAll(apis);
            }
        }
        doc.setApis(allApis);
        doc.setAuthor(this.getAuthor());
        doc.setDebugEnvs(Collections.emptyList());
        doc.setCommonErrorCodes(Collections.emptyList());
        return doc;
    }

    protected String getAuthor() {
        String author = context.getPluginConfig().getAuthor();
        // A null or empty configured author falls back to the JVM's user.name property, which can
        // itself be null.
        if (author == null || author.isEmpty()) {
            author = System.getProperty("user.name");
        }
        return author;
    }

    public void addParser(final DocParser parser) {
        this.parsers.add(parser);
    }
}
