/*
 * Builds the Dubbo doc's folders in three passes: service interfaces found in the sources through
 * their annotated implementations, configured jar classes, and then the public interfaces of a
 * configured dependency jar. Source interfaces go through the inherited feature and the info and
 * type builders, so javadoc and annotations feed names, descriptions and examples. Jar classes are
 * read by reflection and get only method names, signatures and parameter types. One set of loaded
 * classes, shared by the two jar passes, keeps an interface from being documented twice. Folders
 * are returned in the order the passes add them.
 */
package cn.selmetix.plugin.parser;

import cn.selmetix.plugin.core.PluginConfig;
import cn.selmetix.plugin.core.ProjectContext;
import cn.selmetix.plugin.model.ApiInfo;
import cn.selmetix.plugin.model.ApiParam;
import cn.selmetix.plugin.util.AnnotationUtil;
import cn.selmetix.plugin.util.LogUtil;

import com.thoughtworks.qdox.model.JavaClass;
import com.thoughtworks.qdox.model.JavaMethod;
import com.thoughtworks.qdox.model.JavaParameter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;

/**
 * The Dubbo doc: a folder for each service interface, from the sources and from the jars. It
 * shares the HTTP parser's context and builders.
 */
public class DubboParser extends DefaultDocParser {

    public DubboParser(ProjectContext context, DocInfoBuilder docInfoBuilder, DocTypeBuilder docTypeBuilder) {
        super(context, docInfoBuilder, docTypeBuilder);
    }

    @Override
    public List<ApiInfo> parse() {
        // Only this source pass depends on enable; the two jar passes below run on their own
        // settings even when enable is false.
        final PluginConfig config = context.getPluginConfig();
        final List<ApiInfo> folders = new ArrayList<>();
        if (config.getDubbo() != null && config.getDubbo().isEnable()) {
            // An interface that several services implement is documented once.
            final Set<String> interfaces = new LinkedHashSet<>();
            for (JavaClass javaClass : context.getJavaClasses()) {
                // The class must pass the inherited scan check and carry a Dubbo service
                // annotation. Its implemented interfaces become folders, not the class itself.
                if (isScanned(javaClass, config) && isDubboService(javaClass)) {
                    javaClass.getInterfaces().forEach(service -> interfaces.add(service.getFullyQualifiedName()));
                }
            }
            for (String name : interfaces) {
                // Null means the interface has no source in the context, for example one that
                // comes from a jar, so it gets no folder here.
                final JavaClass service = context.getSourceClass(name);
                if (service != null) {
                    folders.add(buildFolder(service));
                }
            }
        }
        final Set<Class<?>> jarClasses = new LinkedHashSet<>();
        if (config.getThirdJar() != null && config.getThirdJar().getJarClass() != null) {
            for (Map.Entry<String, Object> entry : config.getThirdJar().getJarClass().entrySet()) {
                // "A|B" stands beside its parts "A" and "B", which are documented on their own.
                if (entry.getKey().contains("|")) {
                    continue;
                }
                final Class<?> clazz = context.loadJarClass(entry.getKey());
                if (clazz == null) {
                    LogUtil.warn("Jar class " + entry.getKey() + " not found, skipped");
                    continue;
                }
                // The class is recorded before its folder is built, so the dependency pass below
                // skips it.
                jarClasses.add(clazz);
                final Object value = entry.getValue();
                // A non-blank string value names the folder. For example "com.x.Foo: Payments"
                // gives "Payments", while an empty string or a non-string value such as true falls
                // back to "Foo".
                final boolean named = value instanceof String && !((String) value).trim().isEmpty();
                folders.add(buildFolder(clazz, named ? ((String) value).trim() : clazz.getSimpleName()));
            }
        }
        if (config.getDubbo() != null && config.getDubbo().getDependency() != null) {
            // The dependency string is looked up in the context's jar map; when nothing is mapped,
            // the pass adds nothing and logs nothing.
            final File jar = context.getJarFiles().get(config.getDubbo().getDependency());
            if (jar != null) {
                for (Class<?> clazz : getPublicInterfaces(jar)) {
                    // A jarClass entry has documented it already.
                    if (jarClasses.add(clazz)) {
                        folders.add(buildFolder(clazz, clazz.getSimpleName()));
                    }
                }
            }
        }
        return folders;
    }

    /**
     * Dubbo's @DubboService, or a @Service from Dubbo rather than Spring.
     */
    private static boolean isDubboService(JavaClass javaClass) {
        // Matching by simple name lets an unresolved @DubboService count. A @Service counts only
        // when its qualified name contains "dubbo", which rules out Spring's.
        return javaClass.getAnnotations().stream().anyMatch(annotation -> "DubboService".equals(AnnotationUtil.getSimpleName(annotation))
                || "Service".equals(AnnotationUtil.getSimpleName(annotation)) && annotation.getType().getFullyQualifiedName().contains("dubbo"));
    }

    /**
     * Starts from the info builder's folder and adds one API per method the feature does not
     * ignore. The url is the interface's qualified name, "#", and the method name, so overloads
     * share one url.
     */
    private ApiInfo buildFolder(JavaClass service) {
        final ApiInfo folder = docInfoBuilder.buildFolder(service);
        for (JavaMethod method : service.getMethods()) {
            if (feature.isIgnored(method)) {
                continue;
            }
            final ApiInfo api = docInfoBuilder.buildApi(method);
            api.setUrl(service.getFullyQualifiedName() + "#" + method.getName());
            api.setDefinition(feature.getMethodSimpleSignature(method));
            final List<ApiParam> requestParams = new ArrayList<>();
            for (JavaParameter parameter : method.getParameters()) {
                // Parameters keep declaration order; the info builder supplies the description,
                // example and required flag, and the type builder supplies the type and nested
                // fields.
                requestParams.add(docTypeBuilder.buildParam(parameter.getName(), parameter.getType(),
                        docInfoBuilder.getDescriptionExample(parameter, method), docInfoBuilder.getRequired(parameter)));
            }
            api.setRequestParams(requestParams);
            // For a generic return such as Result<UserDTO>, the fields include the resolved type's
            // children.
            api.setResponseParams(docTypeBuilder.getFields(method.getReturns()));
            api.setResponseDescription(feature.getMethodReturnTag(method));
            folder.getItems().add(api);
        }
        return folder;
    }

    /**
     * Builds a folder from reflection with only the given name, and no description or order from
     * javadoc. Every public declared method becomes an API, including static and default methods
     * of an interface.
     */
    private ApiInfo buildFolder(Class<?> clazz, String name) {
        final ApiInfo folder = new ApiInfo();
        folder.setName(name);
        folder.setItems(new ArrayList<>());
        for (Method method : clazz.getDeclaredMethods()) {
            if (!Modifier.isPublic(method.getModifiers())) {
                continue;
            }
            final ApiInfo api = new ApiInfo();
            api.setName(method.getName());
            api.setUrl(clazz.getName() + "#" + method.getName());
            // Type names are fully qualified, and parameter names are arg0, arg1 and so on unless
            // the jar was compiled with -parameters. For example, List<String> find(long id)
            // becomes "java.util.List<java.lang.String> find(long arg0)".
            api.setDefinition(method.getGenericReturnType().getTypeName() + " " + method.getName() + Arrays.stream(method.getParameters())
                    .map(parameter -> parameter.getParameterizedType().getTypeName() + " " + parameter.getName())
                    .collect(Collectors.joining(", ", "(", ")")));
            final List<ApiParam> requestParams = new ArrayList<>();
            for (Parameter parameter : method.getParameters()) {
                requestParams.add(docTypeBuilder.buildParam(parameter.getName(), parameter.getParameterizedType()));
            }
            api.setRequestParams(requestParams);
            api.setResponseParams(docTypeBuilder.getFields(method.getGenericReturnType()));
            folder.getItems().add(api);
        }
        return folder;
    }

    /**
     * Turns each .class entry path into a class name, so "com/x/Foo.class" becomes "com.x.Foo". It
     * keeps loadable public interfaces and excludes annotation types, which also report themselves
     * as interfaces.
     */
    private List<Class<?>> getPublicInterfaces(File jar) {
        final List<Class<?>> interfaces = new ArrayList<>();
        try (JarFile jarFile = new JarFile(jar)) {
            final Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                final String name = entries.nextElement().getName();
                if (!name.endsWith(".class")) {
                    continue;
                }
                final Class<?> clazz = context.loadJarClass(name.substring(0, name.length() - ".class".length()).replace('/', '.'));
                if (clazz != null && clazz.isInterface() && !clazz.isAnnotation() && Modifier.isPublic(clazz.getModifiers())) {
                    interfaces.add(clazz);
                }
            }
        } catch (IOException e) {
            // A read failure is only logged, and the interfaces collected before it are still
            // returned.
            LogUtil.warn("Cannot read " + jar + ": " + e.getMessage());
        }
        return interfaces;
    }
}
