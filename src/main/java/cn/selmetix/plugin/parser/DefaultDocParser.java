/*
 * Turns source classes into one folder per scanned controller, holding one API per mapped method
 * the feature does not ignore. Classes come in the context's order and methods in QDox's order.
 * For each API, the feature sorts parameters into body, path, header or query parameters. The type
 * builder expands object types into field lists, and the info builder supplies names, descriptions
 * and required flags. The return type becomes the response fields. A controller with no mapped
 * methods still yields an empty folder.
 */
package cn.selmetix.plugin.parser;

import cn.selmetix.plugin.core.DocParser;
import cn.selmetix.plugin.core.FrameworkFeature;
import cn.selmetix.plugin.core.PluginConfig;
import cn.selmetix.plugin.core.ProjectContext;
import cn.selmetix.plugin.model.ApiInfo;
import cn.selmetix.plugin.model.ApiParam;
import cn.selmetix.plugin.util.AnnotationUtil;

import com.thoughtworks.qdox.model.JavaAnnotation;
import com.thoughtworks.qdox.model.JavaClass;
import com.thoughtworks.qdox.model.JavaMethod;
import com.thoughtworks.qdox.model.JavaParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * The HTTP doc: a folder for each controller, an API for each request mapping.
 */
public class DefaultDocParser implements DocParser {
    protected final ProjectContext context;
    protected final FrameworkFeature feature;
    protected final DocInfoBuilder docInfoBuilder;
    protected final DocTypeBuilder docTypeBuilder;

    public DefaultDocParser(ProjectContext context, DocInfoBuilder docInfoBuilder, DocTypeBuilder docTypeBuilder) {
        this.context = context;
        this.feature = context.getFrameworkFeature();
        this.docInfoBuilder = docInfoBuilder;
        this.docTypeBuilder = docTypeBuilder;
    }

    @Override
    public List<ApiInfo> parse() {
        final PluginConfig config = context.getPluginConfig();
        final List<ApiInfo> folders = new ArrayList<>();
        for (JavaClass javaClass : context.getJavaClasses()) {
            // The scan filter is checked first, so the feature is only asked about classes in
            // scanned packages.
            if (!isScanned(javaClass, config) || !feature.isController(javaClass, config)) {
                continue;
            }
            final ApiInfo folder = docInfoBuilder.buildFolder(javaClass);
            for (JavaMethod method : javaClass.getMethods()) {
                if (feature.isRequestMapping(method) && !feature.isIgnored(method)) {
                    folder.getItems().add(buildApi(javaClass, method));
                }
            }
            folders.add(folder);
        }
        return folders;
    }

    /**
     * With scans set, only classes in one of those packages are read.
     */
    protected static boolean isScanned(JavaClass javaClass, PluginConfig config) {
        // With null or empty scans every class is read; otherwise a package matches by prefix, so
        // scan a.b also covers a.b.c.
        return config.getScans() == null || config.getScans().isEmpty()
                || config.getScans().stream().anyMatch(scan -> javaClass.getPackageName().startsWith(scan));
    }

    private ApiInfo buildApi(JavaClass javaClass, JavaMethod method) {
        final ApiInfo api = docInfoBuilder.buildApi(method);
        api.setUrl(feature.getRequestUrl(javaClass, method));
        api.setHttpMethod(feature.getHttpMethod(method));
        // These three lists are always set, possibly empty, while requestParams stays null when no
        // parameter is a body.
        final List<ApiParam> pathParams = new ArrayList<>();
        final List<ApiParam> headerParams = new ArrayList<>();
        final List<ApiParam> queryParams = new ArrayList<>();
        // The checks run in a fixed order, body, then path, header and query, so each parameter
        // lands in one list at most; one that matches none is dropped.
        for (JavaParameter parameter : method.getParameters()) {
            final String typeName = parameter.getType().getFullyQualifiedName();
            // Servlet and Spring types such as a request or response object are skipped, unless
            // the feature counts them as files, as it does for MultipartFile.
            if (isFrameworkType(typeName) && !feature.isFile(typeName)) {
                continue;
            }
            if (feature.isBodyParameter(method, parameter.getName(), parameter)) {
                // A body parameter's type is expanded into fields; with several body parameters
                // the last one replaces the others.
                api.setRequestParams(docTypeBuilder.getFields(parameter.getType()));
            } else if (feature.isPathParameter(parameter)) {
                pathParams.add(buildParam(parameter, method, "PathVariable"));
            } else if (feature.isHeaderParameter(parameter)) {
                headerParams.add(buildParam(parameter, method, "RequestHeader"));
            } else if (feature.isQueryParameter(parameter)) {
                final JavaAnnotation requestParam = AnnotationUtil.getAnnotation(parameter, "RequestParam");
                // A query object without @RequestParam is flattened: its fields become separate
                // query params, so a paging object with page and size gives two params.
                if (requestParam == null && feature.isObject(parameter.getType())) {
                    queryParams.addAll(docTypeBuilder.getFields(parameter.getType()));
                } else {
                    queryParams.add(buildParam(parameter, method, "RequestParam"));
                }
            }
        }
        api.setPathParams(pathParams);
        api.setHeaderParams(headerParams);
        api.setQueryParams(queryParams);
        api.setResponseParams(docTypeBuilder.getFields(method.getReturns()));
        api.setResponseDescription(feature.getMethodReturnTag(method));
        return api;
    }

    /**
     * Servlet requests and responses, and other types of the web framework.
     */
    private static boolean isFrameworkType(String typeName) {
        return typeName.startsWith("javax.servlet.") || typeName.startsWith("jakarta.servlet.")
                || typeName.startsWith("org.springframework.");
    }

    /**
     * Named by the binding annotation's value or name, else by the parameter's name.
     */
    private ApiParam buildParam(JavaParameter parameter, JavaMethod method, String bindingAnnotation) {
        final JavaAnnotation binding = AnnotationUtil.getAnnotation(parameter, bindingAnnotation);
        // value is read before name.
        String name = AnnotationUtil.getValue(binding, "value");
        if (name == null) {
            name = AnnotationUtil.getValue(binding, "name");
        }
        // An empty name, as in @PathVariable(""), also falls back to the parameter's own name.
        return docTypeBuilder.buildParam(name == null || name.isEmpty() ? parameter.getName() : name, parameter.getType(),
                docInfoBuilder.getDescriptionExample(parameter, method), docInfoBuilder.getRequired(parameter));
    }
}
