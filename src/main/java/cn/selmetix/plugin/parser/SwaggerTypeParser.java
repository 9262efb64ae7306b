/*
 * Applies the same annotation-first fallback to model fields through @ApiModelProperty: hidden
 * fields are dropped, value and example replace the javadoc, and required = true forces 1. The
 * static override is shared with the info builder for @ApiParam.
 */
package cn.selmetix.plugin.parser;

import cn.selmetix.plugin.core.ProjectContext;
import cn.selmetix.plugin.model.DescriptionExample;

import com.thoughtworks.qdox.model.JavaAnnotation;
import com.thoughtworks.qdox.model.JavaField;

import static cn.selmetix.plugin.util.AnnotationUtil.getAnnotation;
import static cn.selmetix.plugin.util.AnnotationUtil.getValue;

/**
 * Fields described by @ApiModelProperty, else by the javadoc.
 */
public class SwaggerTypeParser extends DefaultDocTypeBuilder {

    public SwaggerTypeParser(ProjectContext context) {
        super(context);
    }

    @Override
    protected boolean isIgnored(JavaField field) {
        // hidden = "true" drops the field before the inherited ignore rules are consulted;
        // otherwise those rules decide.
        return "true".equals(getValue(getAnnotation(field, "ApiModelProperty"), "hidden")) || super.isIgnored(field);
    }

    @Override
    protected DescriptionExample getDescriptionExample(JavaField field) {
        return override(super.getDescriptionExample(field), getAnnotation(field, "ApiModelProperty"));
    }

    @Override
    protected Integer getRequired(JavaField field) {
        return "true".equals(getValue(getAnnotation(field, "ApiModelProperty"), "required")) ? 1 : super.getRequired(field);
    }

    /**
     * The annotation's value and example replace the javadoc's where they are set.
     */
    static DescriptionExample override(DescriptionExample descriptionExample, JavaAnnotation annotation) {
        final String value = getValue(annotation, "value");
        final String example = getValue(annotation, "example");
        // A null annotation leaves both values null, so the javadoc pair is copied unchanged;
        // descriptionExample must not be null. For example, javadoc ("the id", null) with example
        // = "7" gives ("the id", "7"). An empty value replaces the description.
        return new DescriptionExample(value == null ? descriptionExample.getDescription() : value,
                example == null ? descriptionExample.getExample() : example);
    }
}
