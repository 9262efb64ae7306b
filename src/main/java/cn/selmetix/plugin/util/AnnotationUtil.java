package cn.selmetix.plugin.util;

import com.thoughtworks.qdox.model.JavaAnnotatedElement;
import com.thoughtworks.qdox.model.JavaAnnotation;

import java.util.List;

/**
 * Annotations from the sources, matched by simple name.
 */
public class AnnotationUtil {

    public static JavaAnnotation getAnnotation(JavaAnnotatedElement element, String name) {
        return element.getAnnotations().stream()
                .filter(annotation -> name.equals(getSimpleName(annotation)))
                .findFirst()
                .orElse(null);
    }

    /**
     * The simple name as written, whether or not the annotation's class can be resolved: qdox
     * gives the qualified name for a class it cannot find.
     */
    public static String getSimpleName(JavaAnnotation annotation) {
        final String name = annotation.getType().getValue();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /**
     * The named value without its quotes, an array's first entry; null when absent.
     */
    public static String getValue(JavaAnnotation annotation, String name) {
        Object value = annotation == null ? null : annotation.getNamedParameter(name);
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            value = list.isEmpty() ? null : list.get(0);
        }
        return value == null ? null : value.toString().replace("\"", "").trim();
    }
}
