/*
 * Puts Swagger annotations in front of the default builder. Each override finds @Api,
 * @ApiOperation or @ApiParam by simple name and falls back to the inherited, javadoc-based result
 * when the annotation or attribute is absent.
 */
package cn.selmetix.plugin.parser;

import cn.selmetix.plugin.core.ProjectContext;
import cn.selmetix.plugin.model.DescriptionExample;

import com.thoughtworks.qdox.model.JavaAnnotation;
import com.thoughtworks.qdox.model.JavaClass;
import com.thoughtworks.qdox.model.JavaMethod;
import com.thoughtworks.qdox.model.JavaParameter;

import static cn.selmetix.plugin.util.AnnotationUtil.getAnnotation;
import static cn.selmetix.plugin.util.AnnotationUtil.getValue;

/**
 * Names and descriptions from the Swagger annotations, else from the javadoc.
 */
public class SwaggerDocInfoBuilder extends DefaultDocInfoBuilder {

    public SwaggerDocInfoBuilder(ProjectContext context) {
        super(context);
    }

    /**
     * The first of @Api's tags, else its value.
     */
    @Override
    protected String getFolderName(JavaClass javaClass) {
        final JavaAnnotation api = getAnnotation(javaClass, "Api");
        // getValue returns the first entry of the tags array, so @Api(tags = {"Users", "Admin"})
        // names the folder "Users"; a blank first tag falls through to value.
        String name = getValue(api, "tags");
        if (name == null || name.isEmpty()) {
            name = getValue(api, "value");
        }
        return name == null || name.isEmpty() ? super.getFolderName(javaClass) : name;
    }

    @Override
    protected String getApiName(JavaMethod method) {
        final String name = getValue(getAnnotation(method, "ApiOperation"), "value");
        // Unlike the folder name, only a missing value falls back here; @ApiOperation(value = "")
        // gives an empty name.
        return name == null ? super.getApiName(method) : name;
    }

    @Override
    protected String getDescription(JavaMethod method) {
        final String notes = getValue(getAnnotation(method, "ApiOperation"), "notes");
        return notes == null ? super.getDescription(method) : notes;
    }

    @Override
    public DescriptionExample getDescriptionExample(JavaParameter parameter, JavaMethod method) {
        return SwaggerTypeParser.override(super.getDescriptionExample(parameter, method), getAnnotation(parameter, "ApiParam"));
    }

    @Override
    public Integer getRequired(JavaParameter parameter) {
        // Only the literal true forces 1; required = false or an absent annotation leaves the
        // decision to the default rule.
        return "true".equals(getValue(getAnnotation(parameter, "ApiParam"), "required")) ? 1 : super.getRequired(parameter);
    }
}
