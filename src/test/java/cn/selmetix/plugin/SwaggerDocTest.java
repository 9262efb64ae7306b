/*
 * With useSwagger true, names, descriptions, examples and required flags come from Swagger
 * annotations, and javadoc fills in where a member has none. The checks use the sample
 * OrderController and OrderDTO, plus UserController, which carries no Swagger annotation.
 */
package cn.selmetix.plugin;

import cn.selmetix.plugin.core.DocType;
import cn.selmetix.plugin.model.ApiInfo;
import cn.selmetix.plugin.model.ApiParam;
import cn.selmetix.plugin.model.TornaDoc;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.Arrays;

import static cn.selmetix.plugin.Docs.api;
import static cn.selmetix.plugin.Docs.has;
import static cn.selmetix.plugin.Docs.param;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class SwaggerDocTest {
    @TempDir
    Path dir;

    @Test
    void documentsSwaggerAnnotationsAndFallsBackToJavadoc() throws Exception {
        final TornaDoc doc = Docs.generate(dir, Docs.SAMPLE + "useSwagger: true\n", DocType.HTTP);
        // The folder name comes from the @Api tags instead of the javadoc "Orders", and the API
        // name comes from the @ApiOperation value.
        final ApiInfo search = api(api(doc.getApis(), "Order API").getItems(), "Order list");
        assertEquals("Pages through orders", search.getDescription());
        final ApiParam page = param(search.getQueryParams(), "page");
        // @ApiParam overrides the javadoc "page number|1", and its required = true gives 1.
        assertEquals(Arrays.asList("page to read", "3", 1), Arrays.asList(page.getDescription(), page.getExample(), page.getRequired()));
        final ApiParam orderNo = param(search.getResponseParams(), "orderNo");
        assertEquals(Arrays.asList("order number", "A-1", 1), Arrays.asList(orderNo.getDescription(), orderNo.getExample(), orderNo.getRequired()));
        // hidden = true removes note here, while HttpDocTest without useSwagger still lists it.
        assertFalse(has(search.getResponseParams(), "note"), "hidden field");

        // No Swagger annotation: the javadoc values.
        assertEquals("total amount", param(search.getResponseParams(), "amount").getDescription());
        final ApiInfo get = api(api(doc.getApis(), "User").getItems(), "Get a user");
        assertEquals("user id", param(get.getPathParams(), "id").getDescription());
    }
}
