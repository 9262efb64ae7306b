/*
 * Checks how an enum-typed request parameter is described: its code type, the bracketed list of
 * codes and labels, and how i18n, locale and naming options change that text. The status helper
 * generates HTTP docs for the sample project plus the extra YAML, then picks the status parameter
 * of the Create a user API.
 */
package cn.selmetix.plugin;

import cn.selmetix.plugin.core.DocType;
import cn.selmetix.plugin.model.ApiInfo;
import cn.selmetix.plugin.model.ApiParam;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.Locale;

import static cn.selmetix.plugin.Docs.api;
import static cn.selmetix.plugin.Docs.param;
import static org.junit.jupiter.api.Assertions.assertEquals;

class EnumDocTest {
    @TempDir
    Path dir;

    private ApiParam status(String yml) throws Exception {
        final ApiInfo create = api(api(Docs.generate(dir, Docs.SAMPLE + yml, DocType.HTTP).getApis(), "User").getItems(), "Create a user");
        return param(create.getRequestParams(), "status");
    }

    @Test
    void documentsEnumValuesTranslated() throws Exception {
        final ApiParam status = status("i18n: {dir: i18n, locale: en}\n");
        assertEquals("int32", status.getType());
        // The enum's class name prefixes the bracketed list, and the labels come from the en
        // bundle; the parameter has no children because an enum is a leaf.
        assertEquals("user status Status[1:Created (en), 2:Paid (en)]", status.getDescription());
        assertEquals(null, status.getChildren());
    }

    @Test
    void enumRules() throws Exception {
        // hideEnumClass drops the Status prefix but keeps the code:label pairs.
        assertEquals("user status [1:Created, 2:Paid]", status("hideEnumClass: true\n").getDescription());
        // A translate entry overrides one key only: status.paid becomes Settled, while
        // status.created still reads from the bundle.
        assertEquals("user status Status[1:Created (en), 2:Settled]",
                status("i18n: {dir: i18n, locale: en, translate: {en: {status.paid: Settled}}}\n").getDescription());
        // The top-level locale zh_CN takes priority over i18n.locale en.
        assertEquals("user status Status[1:已创建, 2:已支付]", status("locale: zh_CN\ni18n: {dir: i18n, locale: en}\n").getDescription());
        // The JVM default is saved and restored in finally so that setDefault cannot leak into
        // other tests.
        final Locale jvmDefault = Locale.getDefault();
        try {
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            // With no locale configured anywhere, the JVM default locale picks the bundle.
            assertEquals("user status Status[1:已创建, 2:已支付]", status("i18n: {dir: i18n}\n").getDescription());
        } finally {
            Locale.setDefault(jvmDefault);
        }
        // With enumCodeName set to null, constant names serve as codes and the type turns from
        // int32 to string.
        final ApiParam byName = status("enumCodeName: null\n");
        assertEquals("string", byName.getType());
        assertEquals("user status Status[CREATED:Created, PAID:Paid]", byName.getDescription());
    }
}
