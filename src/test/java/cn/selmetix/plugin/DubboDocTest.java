/*
 * Generates the Dubbo doc from the sample sources and checks the folder, its two APIs, their
 * params and response fields. It also checks that enable false yields no APIs.
 */
package cn.selmetix.plugin;

import cn.selmetix.plugin.core.DocType;
import cn.selmetix.plugin.model.ApiInfo;
import cn.selmetix.plugin.model.ApiParam;
import cn.selmetix.plugin.model.TornaDoc;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static cn.selmetix.plugin.Docs.api;
import static cn.selmetix.plugin.Docs.has;
import static cn.selmetix.plugin.Docs.param;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DubboDocTest {
    /**
     * JUnit gives each test a fresh directory, so each run writes its own doc.yml.
     */
    @TempDir
    Path dir;

    @Test
    void documentsDubboServiceInterfaces() throws Exception {
        final TornaDoc doc = Docs.generate(dir, Docs.SAMPLE + "dubbo: {enable: true}\n", DocType.DUBBO);
        assertEquals(1, doc.getApis().size(), "the Spring @Service is not a Dubbo service");
        final ApiInfo service = api(doc.getApis(), "User service");
        assertEquals(2, service.getItems().size());

        final ApiInfo save = api(service.getItems(), "Save a user");
        assertEquals("com.example.demo.service.UserService#save", save.getUrl());
        // Source signatures use simple names as written, unlike the qualified names of the
        // reflection-built definition.
        assertEquals("Long save(UserDTO user)", save.getDefinition());
        final ApiParam user = param(save.getRequestParams(), "user");
        assertEquals("the user to save", user.getDescription());
        assertTrue(has(user.getChildren(), "address"));
        assertEquals("the new id", save.getResponseDescription());

        final ApiInfo find = api(service.getItems(), "Find a user");
        assertEquals("7", param(find.getRequestParams(), "id").getExample());
        // The response params are the return type's fields, so finding name under data shows the
        // generic argument was followed.
        assertTrue(has(param(find.getResponseParams(), "data").getChildren(), "name"), "Result<UserDTO> resolved");
    }

    @Test
    void disabledDubboGivesNoApis() throws Exception {
        // SAMPLE sets no thirdJar or dependency, so with the source pass off, every pass adds
        // nothing.
        assertTrue(Docs.generate(dir, Docs.SAMPLE + "dubbo: {enable: false}\n", DocType.DUBBO).getApis().isEmpty());
    }
}
