package cn.selmetix.plugin.parser;

import cn.selmetix.plugin.model.ApiInfo;
import cn.selmetix.plugin.model.DescriptionExample;

import com.thoughtworks.qdox.model.JavaClass;
import com.thoughtworks.qdox.model.JavaMethod;
import com.thoughtworks.qdox.model.JavaParameter;

/**
 * Names and descriptions of folders, APIs and parameters.
 */
public interface DocInfoBuilder {

    /**
     * A folder for the class, with its order index from the category order; no items yet.
     */
    ApiInfo buildFolder(JavaClass javaClass);

    /**
     * An API for the method: name, description, author, version and deprecated.
     */
    ApiInfo buildApi(JavaMethod method);

    DescriptionExample getDescriptionExample(JavaParameter parameter, JavaMethod method);

    /**
     * 1 if the parameter is required, 0 if not
     */
    Integer getRequired(JavaParameter parameter);
}
