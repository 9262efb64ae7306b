/*
 * Reads Spring MVC annotations from QDox models. A parameter's binding annotation decides whether
 * it is body, path, header or query data, and a method's mapping annotation gives its HTTP method
 * and URL. Annotations are matched by simple name only, so any annotation called GetMapping
 * counts, whatever its package.
 */
package cn.selmetix.plugin.core;

import static cn.selmetix.plugin.util.AnnotationUtil.getAnnotation;
import static cn.selmetix.plugin.util.AnnotationUtil.getSimpleName;
import static cn.selmetix.plugin.util.AnnotationUtil.getValue;

import com.thoughtworks.qdox.model.JavaAnnotatedElement;
import com.thoughtworks.qdox.model.JavaAnnotation;
import com.thoughtworks.qdox.model.JavaClass;
import com.thoughtworks.qdox.model.JavaMethod;
import com.thoughtworks.qdox.model.JavaParameter;

import java.util.Arrays;
import java.util.List;

/**
 * The FrameworkFeature for Spring MVC, the default framework.
 */
public class SpringFrameworkFeature implements FrameworkFeature {

    /**
     * When a method carries several of these, the first in declaration order is the one used.
     */
    private static final List<String> MAPPING_ANNOTATIONS = Arrays.asList(
            "RequestMapping", "GetMapping", "PostMapping", "PutMapping", "DeleteMapping", "PatchMapping");
    private static final List<String> BINDING_ANNOTATIONS = Arrays.asList(
            "RequestParam", "PathVariable", "RequestHeader", "RequestBody");

    @Override
    public boolean isRequired(JavaAnnotatedElement element) {
        // Only the first binding annotation counts, and an element with none is not required.
        for (JavaAnnotation annotation : element.getAnnotations()) {
            if (BINDING_ANNOTATIONS.contains(getSimpleName(annotation))) {
                // required defaults to true on every binding annotation.
                return !"false".equals(String.valueOf(annotation.getNamedParameter("required")));
            }
        }
        return false;
    }

    @Override
    public boolean isQueryParameter(JavaAnnotatedElement element) {
        // @RequestParam, or no binding annotation at all.
        return hasAnnotation(element, "RequestParam") || element.getAnnotations().stream()
                .noneMatch(annotation -> BINDING_ANNOTATIONS.contains(getSimpleName(annotation)));
    }

    @Override
    public boolean isBodyParameter(JavaAnnotatedElement element) {
        return hasAnnotation(element, "RequestBody");
    }

    @Override
    public boolean isPathParameter(JavaAnnotatedElement element) {
        return hasAnnotation(element, "PathVariable");
    }

    @Override
    public boolean isHeaderParameter(JavaAnnotatedElement element) {
        return hasAnnotation(element, "RequestHeader");
    }

    @Override
    public boolean isBodyParameter(JavaMethod method, String paramName, JavaParameter methodParameter) {
        // The decision rests on the parameter's annotations alone.
        return isBodyParameter(methodParameter);
    }

    @Override
    public boolean isFile(String name) {
        // Matched by suffix, so any type whose raw name ends in MultipartFile counts, while
        // java.io.File must match exactly.
        String rawType = getRawType(name);
        return rawType.endsWith("MultipartFile") || "java.io.File".equals(rawType);
    }

    @Override
    public boolean isRequestMapping(JavaMethod method) {
        return getMapping(method) != null;
    }

    @Override
    public String getHttpMethod(JavaMethod method) {
        JavaAnnotation mapping = getMapping(method);
        if (mapping == null) {
            return null;
        }
        String name = getSimpleName(mapping);
        if (!"RequestMapping".equals(name)) {
            // GetMapping -> GET
            return name.substring(0, name.length() - "Mapping".length()).toUpperCase();
        }
        String value = getValue(mapping, "method");
        // RequestMethod.POST -> POST; no method attribute means GET.
        return value == null ? "GET" : value.substring(value.lastIndexOf('.') + 1);
    }

    @Override
    public String getRequestUrl(JavaClass clazz, JavaMethod method) {
        StringBuilder url = new StringBuilder();
        // The class-level RequestMapping comes first, then the method's mapping; Arrays.asList
        // accepts the nulls, which are skipped below.
        for (JavaAnnotation mapping : Arrays.asList(getAnnotation(clazz, "RequestMapping"), getMapping(method))) {
            if (mapping == null) {
                continue;
            }
            // value is read before path, so path is used only when value is absent.
            String path = getValue(mapping, "value");
            if (path == null) {
                path = getValue(mapping, "path");
            }
            if (path != null && !path.isEmpty()) {
                url.append('/').append(path);
            }
        }
        // Each part gets a leading slash and runs of slashes are then collapsed: class "/api/" and
        // method "users" give "/api//users", then "/api/users". With no paths at all the URL is
        // "/".
        String joined = url.toString().replaceAll("/+", "/");
        return joined.isEmpty() ? "/" : joined;
    }

    private JavaAnnotation getMapping(JavaMethod method) {
        return method.getAnnotations().stream()
                .filter(annotation -> MAPPING_ANNOTATIONS.contains(getSimpleName(annotation)))
                .findFirst()
                .orElse(null);
    }

    private static boolean hasAnnotation(JavaAnnotatedElement element, String name) {
        return getAnnotation(element, name) != null;
    }
}
