/*
 * Unit tests of SpringFrameworkFeature on classes that QDox parses from source strings. They cover
 * doc type names, URL joining, HTTP method choice, required flags on parameters, and the pipe
 * split done by DescriptionExample. parse feeds one source into a fresh JavaProjectBuilder and
 * returns the first class it finds.
 */
package cn.selmetix.plugin.core;

import cn.selmetix.plugin.model.DescriptionExample;

import com.thoughtworks.qdox.JavaProjectBuilder;
import com.thoughtworks.qdox.model.JavaClass;
import com.thoughtworks.qdox.model.JavaMethod;

import org.junit.jupiter.api.Test;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class SpringFrameworkFeatureTest {
    private final FrameworkFeature feature = new SpringFrameworkFeature();

    private static JavaClass parse(String source) {
        final JavaProjectBuilder builder = new JavaProjectBuilder();
        builder.addSource(new StringReader(source));
        return builder.getClasses().iterator().next();
    }

    @Test
    void typeNames() {
        final PluginConfig config = new PluginConfig();
        // null maps to string, arrays and Lists show their element type, a parameterised Map shows
        // key and value, a raw Map is map, MultipartFile is file, and another generic class such
        // as Result is object.
        assertEquals(Arrays.asList("string", "array[int32]", "array[object]", "map[string, int64]", "map", "file", "int32", "object"),
                Stream.of(null, "int[]", "java.util.List<a.Address>", "java.util.Map<String, Long>", "java.util.Map",
                        "org.springframework.web.multipart.MultipartFile", "java.lang.Integer", "a.Result<a.User>")
                        .map(type -> feature.getType(type, config)).collect(Collectors.toList()));
        // Turning off showArrayElementType drops the element type, and turning on showRawType then
        // returns the declared text unchanged.
        config.setShowArrayElementType(false);
        assertEquals("array", feature.getType("java.util.List<a.Address>", config));
        config.setShowRawType(true);
        assertEquals("java.util.List<a.Address>", feature.getType("java.util.List<a.Address>", config));
        // A class whose name contains "Set" is still not treated as a collection.
        assertEquals(false, feature.isCollection(parse("package a;\nclass DataSetDTO {}")), "a DTO is not a collection");
    }

    @Test
    void urlsAndMethods() {
        final JavaClass controller = parse("package a;\nimport org.springframework.web.bind.annotation.*;\n"
                + "@RestController @RequestMapping(path = \"api/\") class C {\n"
                + "@PostMapping({\"/a/\", \"/b\"}) void a() {}\n"
                + "@RequestMapping(value = \"x\", method = {RequestMethod.PUT, RequestMethod.GET}) void x() {}\n"
                + "@RequestMapping void root() {}\n"
                + "@DeleteMapping(path = \"/d/{id}\") void d() {}\n"
                + "void plain() {}\n}");
        final List<JavaMethod> methods = controller.getMethods();
        // The class path "api/" gains a leading slash, and "/a/" joins without a doubled slash.
        // Only the first of several paths is used, and a bare @RequestMapping yields the class
        // path.
        assertEquals(Arrays.asList("/api/a/", "/api/x", "/api/", "/api/d/{id}"),
                methods.subList(0, 4).stream().map(method -> feature.getRequestUrl(controller, method)).collect(Collectors.toList()));
        // Of several listed methods the first (PUT) is taken, and a bare @RequestMapping defaults
        // to GET.
        assertEquals(Arrays.asList("POST", "PUT", "GET", "DELETE"),
                methods.subList(0, 4).stream().map(feature::getHttpMethod).collect(Collectors.toList()));
        // plain has no mapping annotation, so it is not treated as an endpoint.
        assertEquals(false, feature.isRequestMapping(methods.get(4)));
    }

    @Test
    void requiredParameters() {
        final JavaClass controller = parse("package a;\nimport org.springframework.web.bind.annotation.RequestParam;\n"
                + "import javax.validation.constraints.NotNull;\nclass C {\n"
                + "void m(@RequestParam(required = false) String a, @RequestParam String b, @NotNull String c, String d) {}\n}");
        // required = false gives 0, a bare @RequestParam is required (1), @NotNull gives 1, and an
        // unannotated parameter gives 0.
        assertEquals(Arrays.asList(0, 1, 1, 0), controller.getMethods().get(0).getParameters().stream()
                .map(feature::getRequired).collect(Collectors.toList()));
    }

    @Test
    void descriptionAndExample() {
        // The text splits at the first pipe only, and both parts are trimmed.
        assertEquals(new DescriptionExample("a", "b | c"), DescriptionExample.parse(" a | b | c "));
        assertEquals(new DescriptionExample("plain", null), DescriptionExample.parse("plain "));
        // A null input yields a DescriptionExample with a null description, not an exception.
        assertNull(DescriptionExample.parse(null).getDescription());
    }
}
