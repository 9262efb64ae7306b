package cn.selmetix.plugin.parser;

import cn.selmetix.plugin.model.ApiParam;
import cn.selmetix.plugin.model.DescriptionExample;

import com.thoughtworks.qdox.model.JavaType;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Params and fields of types, from the sources or, for jar types, by reflection.
 */
public interface DocTypeBuilder {

    /**
     * A param of the type: its type name, an enum's values, and an object type's fields as
     * children.
     */
    ApiParam buildParam(String name, JavaType type, DescriptionExample descriptionExample, Integer required);

    /**
     * The fields of the type as params; for a list or an array, its element type's; none for a
     * simple type.
     */
    List<ApiParam> getFields(JavaType type);

    ApiParam buildParam(String name, Type type);

    List<ApiParam> getFields(Type type);
}
