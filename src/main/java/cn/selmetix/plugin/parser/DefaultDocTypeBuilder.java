/*
 * Expands types into ApiParam trees in two ways: QDox models for classes in the project's sources,
 * and java.lang.reflect for classes loaded from the dependency jars. A QDox type switches to
 * reflection when no source class has its name. Enums become one param whose description lists
 * their constants. Arrays and collections expand through their element type. Other objects get one
 * child per non-static, non-ignored field, inherited ones included. The path set holds the types
 * being expanded on the current branch, so a self-referencing type stops at its second appearance.
 * Type variables are bound per class from its type arguments.
 */
package cn.selmetix.plugin.parser;

import cn.selmetix.plugin.core.FrameworkFeature;
import cn.selmetix.plugin.core.PluginConfig;
import cn.selmetix.plugin.core.ProjectContext;
import cn.selmetix.plugin.core.TypeEnum;
import cn.selmetix.plugin.model.ApiParam;
import cn.selmetix.plugin.model.DescriptionExample;

import com.thoughtworks.qdox.model.JavaClass;
import com.thoughtworks.qdox.model.JavaField;
import com.thoughtworks.qdox.model.JavaParameterizedType;
import com.thoughtworks.qdox.model.JavaType;

import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

/**
 * Fields from the javadoc of the sources, and by reflection for jar types.
 */
public class DefaultDocTypeBuilder implements DocTypeBuilder {
    protected final ProjectContext context;
    protected final FrameworkFeature feature;
    protected final PluginConfig config;

    public DefaultDocTypeBuilder(ProjectContext context) {
        this.context = context;
        this.feature = context.getFrameworkFeature();
        this.config = context.getPluginConfig();
    }

    @Override
    public ApiParam buildParam(String name, JavaType type, DescriptionExample descriptionExample, Integer required) {
        // Public entry points start with no bound type variables and an empty path.
        return buildParam(name, type, Collections.emptyMap(), descriptionExample, required, Collections.emptySet());
    }

    @Override
    public List<ApiParam> getFields(JavaType type) {
        return getFields(type, Collections.emptyMap(), Collections.emptySet());
    }

    /**
     * @param typeVariables the type arguments bound to the enclosing class's type variables
     * @param path          the types being expanded on the way to this one
     */
    protected ApiParam buildParam(String name, JavaType type, Map<String, JavaType> typeVariables,
                                  DescriptionExample descriptionExample, Integer required, Set<String> path) {
        // Resolving first makes a field declared as T get the name, type and children of whatever
        // T is bound to.
        final JavaType resolved = resolve(type, typeVariables);
        final ApiParam param = newParam(name, feature.getType(getGenericName(resolved, typeVariables), config), descriptionExample, required);
        final JavaClass source = context.getSourceClass(resolved.getFullyQualifiedName());
        // A source enum is described from its constants' source arguments.
        if (source != null && source.isEnum()) {
            describeEnum(param, source.getName(), getSourceEnumCodeType(source), getSourceEnumConstants(source));
            return param;
        }
        // The jar is tried only when no source class has the name, so a source class takes
        // precedence over a jar class of the same name.
        final Class<?> jarClass = source == null ? loadJarClass(resolved) : null;
        if (jarClass != null && jarClass.isEnum()) {
            describeEnum(param, jarClass.getSimpleName(), getJarEnumCodeType(jarClass), getJarEnumConstants(jarClass));
            return param;
        }
        setChildren(param, getFields(resolved, typeVariables, path));
        return param;
    }

    protected List<ApiParam> getFields(JavaType type, Map<String, JavaType> typeVariables, Set<String> path) {
        final JavaType resolved = resolve(type, typeVariables);
        // Arrays expand like their element: a User[] param gets User's fields as children.
        if (feature.isArray(resolved)) {
            return getFields(((JavaClass) resolved).getComponentType(), typeVariables, path);
        }
        final List<JavaType> typeArguments = getTypeArguments(resolved);
        if (feature.isCollection(resolved)) {
            // A collection expands through its first type argument; a raw List has no argument and
            // gives no fields.
            return typeArguments.isEmpty() ? new ArrayList<>() : getFields(typeArguments.get(0), typeVariables, path);
        }
        final JavaClass source = context.getSourceClass(resolved.getFullyQualifiedName());
        if (source == null) {
            // A type outside the sources switches to reflection; the QDox type-variable bindings
            // are not carried over.
            final Class<?> jarClass = loadJarClass(resolved);
            return jarClass == null ? new ArrayList<>() : getFields(jarClass, path);
        }
        final String genericName = getGenericName(resolved, typeVariables);
        // The check uses the generic name, so Node<A> inside Node<B> still expands, while Node<A>
        // inside Node<A> stops. Enums give no fields here because buildParam describes them
        // instead.
        if (source.isEnum() || path.contains(genericName)) {
            return new ArrayList<>();
        }
        // The path is copied for each branch, so two sibling fields of type Address both get
        // Address's fields; only a repeat of an ancestor stops expansion.
        final Set<String> fieldPath = new HashSet<>(path);
        fieldPath.add(genericName);
        // Result<User>: T of Result stands for User in its fields.
        final Map<String, JavaType> classVariables = new HashMap<>();
        for (int i = 0; i < source.getTypeParameters().size() && i < typeArguments.size(); i++) {
            // Example: for Result<T> seen as Result<User>, T maps to User. Each argument is first
            // resolved against the outer bindings, so Page<T> inside Result<User> binds Page's
            // variable to User. The loop stops at the shorter list, leaving extra variables
            // unbound.
            classVariables.put(source.getTypeParameters().get(i).getName(), resolve(typeArguments.get(i), typeVariables));
        }
        // The ignored names come from the class being expanded and also apply to the fields it
        // inherits.
        final Set<String> ignoredProperties = feature.getIgnoredProperties(source);
        final List<ApiParam> fields = new ArrayList<>();
        // Subclass fields come before superclass fields, and the walk stops at the first
        // superclass not in the sources, so fields of a jar superclass are not listed.
        for (JavaClass javaClass = source; javaClass != null && context.getSourceClass(javaClass.getFullyQualifiedName()) != null;
             javaClass = javaClass.getSuperJavaClass()) {
            for (JavaField field : javaClass.getFields()) {
                if (!field.isStatic() && !field.isEnumConstant() && !isIgnored(field) && !ignoredProperties.contains(field.getName())) {
                    fields.add(buildField(field, classVariables, fieldPath));
                }
            }
        }
        return fields;
    }

    private ApiParam buildField(JavaField field, Map<String, JavaType> typeVariables, Set<String> path) {
        final ApiParam param = buildParam(field.getName(), field.getType(), typeVariables,
                getDescriptionExample(field), getRequired(field), path);
        // maxLength is set only for source fields; reflected fields never get one.
        param.setMaxLength(feature.getMaxLength(field));
        return param;
    }

    protected boolean isIgnored(JavaField field) {
        return feature.isIgnored(field);
    }

    protected DescriptionExample getDescriptionExample(JavaField field) {
        return DescriptionExample.parse(field.getComment());
    }

    protected Integer getRequired(JavaField field) {
        return feature.getRequired(field);
    }

    @Override
    public ApiParam buildParam(String name, Type type) {
        return buildParam(name, type, Collections.emptySet());
    }

    @Override
    public List<ApiParam> getFields(Type type) {
        return getFields(type, Collections.emptySet());
    }

    private ApiParam buildParam(String name, Type type, Set<String> path) {
        // Reflected params have no description, required 0 and an example only from the config's
        // defaults.
        final ApiParam param = newParam(name, feature.getType(type.getTypeName(), config), new DescriptionExample(null, null), 0);
        if (type instanceof Class && ((Class<?>) type).isEnum()) {
            final Class<?> enumClass = (Class<?>) type;
            describeEnum(param, enumClass.getSimpleName(), getJarEnumCodeType(enumClass), getJarEnumConstants(enumClass));
        } else {
            setChildren(param, getFields(type, path));
        }
        return param;
    }

    private List<ApiParam> getFields(Type type, Set<String> path) {
        if (type instanceof GenericArrayType) {
            return getFields(((GenericArrayType) type).getGenericComponentType(), path);
        }
        if (type instanceof ParameterizedType) {
            final ParameterizedType parameterizedType = (ParameterizedType) type;
            // A collection expands through its first argument; any other parameterized type drops
            // its arguments. So for a jar Result<User>, a field of type T is a TypeVariable and
            // gets no children.
            if (Collection.class.isAssignableFrom((Class<?>) parameterizedType.getRawType())) {
                return getFields(parameterizedType.getActualTypeArguments()[0], path);
            }
            type = parameterizedType.getRawType();
        }
        // Wildcards and type variables are not classes and give no fields.
        if (!(type instanceof Class)) {
            return new ArrayList<>();
        }
        final Class<?> clazz = (Class<?>) type;
        if (clazz.isArray()) {
            return getFields(clazz.getComponentType(), path);
        }
        // Simple types that feature.isObject rejects, such as String, give no fields, and so does
        // a class already on the path.
        if (clazz.isEnum() || !feature.isObject(clazz.getName()) || path.contains(clazz.getName())) {
            return new ArrayList<>();
        }
        final Set<String> fieldPath = new HashSet<>(path);
        fieldPath.add(clazz.getName());
        final Set<String> ignoredProperties = feature.getIgnoredProperties(clazz);
        final List<ApiParam> fields = new ArrayList<>();
        // Every class up to Object is walked, with its private fields included; synthetic fields
        // added by the compiler for inner classes are skipped.
        for (Class<?> current = clazz; current != null && current != Object.class; current = current.getSuperclass()) {
            for (Field field : current.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || feature.isIgnored(field)
                        || ignoredProperties.contains(field.getName())) {
                    continue;
                }
                fields.add(buildParam(field.getName(), field.getGenericType(), fieldPath));
            }
        }
        return fields;
    }

    /**
     * A param whose example falls back to example.defaultExample for its name.
     */
    protected ApiParam newParam(String name, String type, DescriptionExample descriptionExample, Integer required) {
        final ApiParam param = new ApiParam();
        param.setName(name);
        param.setType(type);
        param.setRequired(required);
        param.setDescription(descriptionExample.getDescription());
        param.setExample(descriptionExample.getExample());
        // Example: a defaultExample of {page: 1} gives "1" to every param named page that has no
        // example of its own, whatever its type.
        if (param.getExample() == null && config.getExample() != null && config.getExample().getDefaultExample() != null) {
            final Object example = config.getExample().getDefaultExample().get(name);
            param.setExample(example == null ? null : String.valueOf(example));
        }
        return param;
    }

    private static void setChildren(ApiParam param, List<ApiParam> children) {
        // Leaf params carry null rather than an empty children list.
        param.setChildren(children.isEmpty() ? null : children);
    }

    /**
     * Appends the enum's values to the description, as "Status[1:Created, 2:Paid]", and types the
     * param by its enumCodeName field.
     *
     * @param codeType  the type of the enumCodeName field, null when it has none
     * @param constants each constant's name to its field values by field name
     */
    private void describeEnum(ApiParam param, String simpleName, String codeType, Map<String, Map<String, String>> constants) {
        // Without a code field the type is string; with enumCodeName naming an int field, it is
        // what feature.getType makes of that field's type.
        param.setType(codeType == null ? TypeEnum.STRING.getValue() : feature.getType(codeType, config));
        final boolean hideEnumClass = Boolean.TRUE.equals(config.getHideEnumClass());
        // hideEnumClass drops the class name, so values look like "[1:Created, 2:Paid]".
        final StringJoiner values = new StringJoiner(", ", hideEnumClass ? "[" : simpleName + "[", "]");
        for (Map.Entry<String, Map<String, String>> constant : constants.entrySet()) {
            final Map<String, String> fieldValues = constant.getValue();
            // The code is the value of the enumCodeName field, falling back to the constant's name
            // when that name is unset or the constant has no such value.
            final String code = config.getEnumCodeName() == null
                    ? constant.getKey()
                    : fieldValues.getOrDefault(config.getEnumCodeName(), constant.getKey());
            String desc = config.getEnumDescName() == null ? null : fieldValues.get(config.getEnumDescName());
            // A translation of the enumI18nName field's value replaces the enumDescName value.
            // With neither, the entry is just the code, e.g. "2".
            final String translation = config.getEnumI18nName() == null ? null : translate(fieldValues.get(config.getEnumI18nName()));
            if (translation != null) {
                desc = translation;
            }
            values.add(desc == null ? code : code + ":" + desc);
        }
        final String description = param.getDescription();
        // An existing description keeps its text, and the values follow after a space: "Order
        // status Status[1:Created, 2:Paid]".
        param.setDescription(description == null || description.isEmpty() ? values.toString() : description + " " + values);
    }

    /**
     * The i18n text of the key in the config's locale, else in its language; null when there is
     * none.
     */
    private String translate(String key) {
        final Locale locale = config.getLocale();
        if (key == null || locale == null) {
            return null;
        }
        // Locale.toString gives forms such as zh_CN, so the key k is tried as k_zh_CN, then as
        // k_zh.
        final String translation = config.getI18nMap().get(key + "_" + locale);
        return translation != null ? translation : config.getI18nMap().get(key + "_" + locale.getLanguage());
    }

    private String getSourceEnumCodeType(JavaClass enumClass) {
        // The code field is looked up on the enum class by name; without enumCodeName or without
        // that field, null is returned.
        final JavaField codeField = config.getEnumCodeName() == null ? null : enumClass.getFieldByName(config.getEnumCodeName());
        return codeField == null ? null : codeField.getType().getGenericFullyQualifiedName();
    }

    /**
     * A constant's arguments match the enum's non-static fields by position.
     */
    private static Map<String, Map<String, String>> getSourceEnumConstants(JavaClass enumClass) {
        // Example: PAID(2, "Paid") with fields code and desc gives {code: "2", desc: "Paid"}.
        // Arguments are source text with double quotes removed, so an argument written as a
        // constant reference keeps that reference's text. Arguments or fields beyond the shorter
        // list are ignored.
        final List<JavaField> fields = enumClass.getFields().stream()
                .filter(field -> !field.isStatic() && !field.isEnumConstant())
                .collect(Collectors.toList());
        final Map<String, Map<String, String>> constants = new LinkedHashMap<>();
        for (JavaField constant : enumClass.getEnumConstants()) {
            final Map<String, String> values = new HashMap<>();
            final List<?> arguments = constant.getEnumConstantArguments() == null ? Collections.emptyList() : constant.getEnumConstantArguments();
            for (int i = 0; i < arguments.size() && i < fields.size(); i++) {
                values.put(fields.get(i).getName(), arguments.get(i).toString().replace("\"", ""));
            }
            constants.put(constant.getName(), values);
        }
        return constants;
    }

    private String getJarEnumCodeType(Class<?> enumClass) {
        try {
            // Only the enum's own declared fields are searched; a missing field gives null, and
            // the type then becomes string.
            return config.getEnumCodeName() == null ? null : enumClass.getDeclaredField(config.getEnumCodeName()).getGenericType().getTypeName();
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    private static Map<String, Map<String, String>> getJarEnumConstants(Class<?> enumClass) {
        final Map<String, Map<String, String>> constants = new LinkedHashMap<>();
        for (Object constant : enumClass.getEnumConstants()) {
            final Map<String, String> values = new HashMap<>();
            // Values are read from the live constants, so they are the field values after
            // construction rather than constructor arguments as written.
            for (Field field : enumClass.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    // setAccessible can throw a RuntimeException for classes whose module does not
                    // open the package; the catch below leaves that field out.
                    field.setAccessible(true);
                    values.put(field.getName(), String.valueOf(field.get(constant)));
                } catch (IllegalAccessException | RuntimeException e) {
                    // A field that cannot be read gives no value.
                }
            }
            // getEnumConstants returns declaration order, which the LinkedHashMap keeps.
            constants.put(((Enum<?>) constant).name(), values);
        }
        return constants;
    }

    private Class<?> loadJarClass(JavaType type) {
        // Only JavaClass object types are loaded; the binary name makes a nested class load as
        // Outer$Inner.
        return feature.isObject(type) && type instanceof JavaClass ? context.loadJarClass(((JavaClass) type).getBinaryName()) : null;
    }

    /**
     * The type that a type variable stands for, else the type itself.
     */
    private static JavaType resolve(JavaType type, Map<String, JavaType> typeVariables) {
        // A type variable is looked up by its name, such as T; any other type has no binding under
        // its own name and comes back unchanged.
        final JavaType bound = typeVariables.get(type.getFullyQualifiedName());
        return bound == null ? type : bound;
    }

    private static List<JavaType> getTypeArguments(JavaType type) {
        return type instanceof JavaParameterizedType ? ((JavaParameterizedType) type).getActualTypeArguments() : Collections.emptyList();
    }

    /**
     * The generic name with type variables replaced by what they stand for: java.util.List<a.User>.
     */
    private static String getGenericName(JavaType type, Map<String, JavaType> typeVariables) {
        final JavaType resolved = resolve(type, typeVariables);
        final List<JavaType> typeArguments = getTypeArguments(resolved);
        if (typeArguments.isEmpty()) {
            return resolved.getGenericFullyQualifiedName();
        }
        // Example: Result<T> with T bound to a.User gives "a.Result<a.User>"; nested arguments are
        // resolved recursively.
        return resolved.getFullyQualifiedName() + typeArguments.stream()
                .map(argument -> getGenericName(argument, typeVariables))
                .collect(Collectors.joining(", ", "<", ">"));
    }
}
