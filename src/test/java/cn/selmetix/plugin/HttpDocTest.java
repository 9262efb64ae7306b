/*
 * Runs the HTTP generator over the sample Spring controllers and checks the resulting folders,
 * URLs, methods, parameter placement and nested response fields. It also covers package scans,
 * custom parsers appended after the built-in output, and the error for an unknown framework. Each
 * test writes its config into a fresh temporary directory through the Docs helpers.
 */
package cn.selmetix.plugin;

import cn.selmetix.plugin.core.DocGenerator;
import cn.selmetix.plugin.core.DocType;
import cn.selmetix.plugin.model.ApiInfo;
import cn.selmetix.plugin.model.ApiParam;
import cn.selmetix.plugin.model.TornaDoc;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import static cn.selmetix.plugin.Docs.api;
import static cn.selmetix.plugin.Docs.has;
import static cn.selmetix.plugin.Docs.param;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HttpDocTest {
    @TempDir
    Path dir;

    @Test
    void documentsControllers() throws Exception {
        // The category map lists Orders before User, and the order indexes below follow it. The
        // defaultExample key 'size|lang' supplies 10 to parameters named size or lang.
        final TornaDoc doc = Docs.generate(dir, Docs.SAMPLE + "author: sample\ncategory: {Orders: {}, User: {}}\n"
                + "example: {defaultExample: {'size|lang': 10}}\ni18n: {dir: i18n, locale: en}\n", DocType.HTTP);
        assertEquals("sample", doc.getAuthor());
        final ApiInfo users = api(doc.getApis(), "User");
        assertEquals(2, users.getOrderIndex());
        assertEquals(1, api(doc.getApis(), "Orders").getOrderIndex());

        final ApiInfo get = api(users.getItems(), "Get a user");
        assertEquals("/users/{id}", get.getUrl());
        assertEquals("GET", get.getHttpMethod());
        final ApiParam id = param(get.getPathParams(), "id");
        // Long becomes int64, and a path variable is required (1). The javadoc "user id|42" splits
        // at the pipe into description and example.
        assertEquals(Arrays.asList("int64", 1, "user id", "42"), Arrays.asList(id.getType(), id.getRequired(), id.getDescription(), id.getExample()));
        assertEquals(1, param(get.getHeaderParams(), "X-Token").getRequired());
        final ApiParam lang = param(get.getQueryParams(), "lang");
        // lang is @RequestParam(required = false), so required is 0, and its example comes from
        // defaultExample.
        assertEquals(Arrays.asList(0, "10"), Arrays.asList(lang.getRequired(), lang.getExample()));
        // HttpServletRequest yields no parameter, and the X-Token header goes to header params, so
        // lang is the only query param.
        assertEquals(1, get.getQueryParams().size(), "the servlet request is left out");
        assertEquals("the user", get.getResponseDescription());

        // The T-typed data field of Result<UserDTO> resolves to UserDTO and is expanded as an
        // object.
        final ApiParam data = param(get.getResponseParams(), "data");
        assertEquals("object", data.getType());
        final ApiParam name = param(data.getChildren(), "name");
        // @NotBlank gives required 1, @Size(max = 32) gives max length "32", and the javadoc "user
        // name|alice" gives the example.
        assertEquals(Arrays.asList("string", 1, "32", "alice"), Arrays.asList(name.getType(), name.getRequired(), name.getMaxLength(), name.getExample()));
        assertEquals("city", param(data.getChildren(), "address").getChildren().get(0).getName());
        assertEquals("array[object]", param(data.getChildren(), "friends").getType());
        // friends is a List<UserDTO> inside UserDTO, so the recursion stops at the type name.
        assertNull(param(data.getChildren(), "friends").getChildren(), "UserDTO is not expanded inside itself");
        assertTrue(has(data.getChildren(), "createdAt"), "inherited field");
        // password is dropped by @JsonIgnore, secret by the class-level @JsonIgnoreProperties, and
        // the static serialVersionUID is also left out.
        assertFalse(has(data.getChildren(), "password") || has(data.getChildren(), "secret") || has(data.getChildren(), "serialVersionUID"));

        final ApiInfo create = api(users.getItems(), "Create a user");
        // The class prefix /users joined with "/" gives /users/, and the trailing slash is kept.
        assertEquals(Arrays.asList("/users/", "POST"), Arrays.asList(create.getUrl(), create.getHttpMethod()));
        assertTrue(has(create.getRequestParams(), "address"));
        final ApiInfo search = api(api(doc.getApis(), "Orders").getItems(), "List orders");
        // The unannotated OrderDTO filter is flattened into query params after page and size.
        assertEquals(Arrays.asList("page", "size", "orderNo", "amount", "note"),
                search.getQueryParams().stream().map(ApiParam::getName).collect(Collectors.toList()), "the unannotated DTO gives its fields");
        assertTrue(has(search.getResponseParams(), "amount"), "list element type's fields");
    }

    @Test
    void scansLimitControllersToPackages() throws Exception {
        assertTrue(Docs.generate(dir, Docs.SAMPLE + "scans: [com.example.other]\n", DocType.HTTP).getApis().isEmpty());
    }

    @Test
    void addedParsersAppendInOrder() throws Exception {
        // The built-in HTTP parser yields two folders (Orders and User), so the added parsers'
        // APIs land at indexes 2 and 3. The parser returning null adds nothing.
        final DocGenerator generator = new DocGenerator(Docs.context(dir, Docs.SAMPLE, DocType.HTTP));
        final ApiInfo first = new ApiInfo();
        final ApiInfo second = new ApiInfo();
        generator.addParser(() -> Collections.singletonList(first));
        generator.addParser(() -> null);
        generator.addParser(() -> Collections.singletonList(second));
        final List<ApiInfo> apis = generator.generate().getApis();
        assertEquals(4, apis.size());
        assertTrue(apis.get(2) == first && apis.get(3) == second);
    }

    @Test
    void unsupportedFrameworkFails() {
        // Building the context already rejects the unknown framework, before any generation.
        final Exception e = assertThrows(IllegalArgumentException.class, () -> Docs.context(dir, "framework: jaxrs\n", DocType.HTTP));
        assertEquals("Unsupported framework: jaxrs", e.getMessage());
    }
}
