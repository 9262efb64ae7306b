/*
 * Describes how a web framework's controllers are read from QDox source models, with shared
 * defaults built around a few framework-specific checks. Implementations answer the abstract
 * questions: parameter location, required status, file types, HTTP method and URL. The defaults
 * build on those answers; for example, getRequired falls back to isRequired, and getType relies on
 * isFile. getType turns a type name into a TypeEnum label by testing for array, collection, file,
 * primitive, Map and object in that order, recursing into element, key and value types. Other
 * defaults read javadoc tags and annotations for descriptions, authors, versions, deprecation,
 * length limits and ignored properties, and some have reflection-based overloads for loaded
 * classes. The only shared state is two constant lists.
 */
package cn.selmetix.plugin.core;

import cn.selmetix.plugin.model.DescriptionExample;
import cn.selmetix.plugin.util.AnnotationUtil;

import com.thoughtworks.qdox.model.DocletTag;
import com.thoughtworks.qdox.model.JavaAnnotatedElement;
import com.thoughtworks.qdox.model.JavaAnnotation;
import com.thoughtworks.qdox.model.JavaClass;
import com.thoughtworks.qdox.model.JavaMethod;
import com.thoughtworks.qdox.model.JavaParameter;
import com.thoughtworks.qdox.model.JavaType;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public interface FrameworkFeature {

    /**
     * Annotation names that getRequired compares against the simple name from
     * AnnotationUtil.getSimpleName; the match is exact, so a differently cased name does not
     * count.
     */
    Set<String> REQUIRED_ANNOTATIONS = new HashSet<>(Arrays.asList(
            "NotNull",
            "NotBlank",
            "NotEmpty",
            "Required"
    ));
    /**
     * Package prefixes that isObject uses to rule out library types; each ends in a dot, so a
     * package that merely begins with the letters java, without the dot, is not matched.
     */
    List<String> SYSTEM_PACKAGE_LIST = Arrays.asList(
            "java.",
            "sun.",
            "org.springframework.",
            "javax.",
            "jakarta."
    );

    /**
     * is required
     *
     * @param element element
     * @return boolean
     */
    boolean isRequired(JavaAnnotatedElement element);

    /**
     * Is it a Query parameter
     *
     * @param element element
     * @return
     */
    boolean isQueryParameter(JavaAnnotatedElement element);

    /**
     * Is it a request body parameter
     *
     * @param element element
     * @return
     */
    boolean isBodyParameter(JavaAnnotatedElement element);

    /**
     * Is it a path parameter
     *
     * @param element
     *         element
     * @return
     */
    boolean isPathParameter(JavaAnnotatedElement element);

    /**
     * Is it a request header parameter
     *
     * @param element
     *         element
     * @return
     */
    boolean isHeaderParameter(JavaAnnotatedElement element);

    /**
     * Is the methodParameter parameter a request body parameter?
     *
     * @param method
     *         method
     * @param paramName
     *         param name
     * @param methodParameter
     *         methodParameter
     * @return
     */
    boolean isBodyParameter(JavaMethod method, String paramName, JavaParameter methodParameter);

    /**
     * whether the type is File or not
     *
     * @param name type name
     * @return
     */
    boolean isFile(String name);

    /**
     * Whether the class carries the configured API annotation (defaults to "Controller")
     *
     * @param javaClass
     *         javaClass
     * @param config
     *         config
     * @return
     */
    default boolean isController(JavaClass javaClass, PluginConfig config) {
        String apiAnnotation = config.getApiAnnotation();
        if (apiAnnotation == null || apiAnnotation.isEmpty()) {
            apiAnnotation = "Controller";
        }
        // An unset or empty apiAnnotation falls back to Controller; the copy into a final local is
        // needed because the lambda can only capture an effectively final variable.
        final String finalApiAnnotation = apiAnnotation;
        // This is a substring test on the fully qualified annotation name, so with the default
        // both org.springframework.stereotype.Controller and a RestController annotation count.
        return javaClass.getAnnotations()
                .stream()
                .anyMatch(annotation -> annotation.getType().getFullyQualifiedName().contains(finalApiAnnotation));
    }

    /**
     * Is it a method with a RequestMapping or similar annotation
     *
     * @param method method
     * @return
     */
    boolean isRequestMapping(JavaMethod method);

    /**
     * Get request method
     *
     * @param method method
     * @return
     */
    String getHttpMethod(JavaMethod method);

    /**
     * Get the full request URL, which is the concatenation of the Controller's RequestMapping and the method's RequestMapping
     *
     * @param clazz  controller class
     * @param method method
     * @return
     */
    String getRequestUrl(JavaClass clazz, JavaMethod method);

    /**
     * Check if a parameter is marked as required via annotations or javadoc
     *
     * @param element Java annotated element (parameter, field, etc.)
     * @return 1 if required, 0 if not required
     */
    default Integer getRequired(JavaAnnotatedElement element) {
        // A null element is reported as not required rather than failing.
        if (element == null) {
            return 0;
        }

        // The checks run in this order: a @required javadoc tag, then the shared annotation names,
        // and only if neither matches, the framework-specific isRequired.
        if (element.getTagByName("required") != null) {
            return 1;
        }

        for (JavaAnnotation annotation : element.getAnnotations()) {
            String annotationName = AnnotationUtil.getSimpleName(annotation);
            if (REQUIRED_ANNOTATIONS.contains(annotationName)) {
                return 1;
            }
        }

        return isRequired(element) ? 1 : 0;
    }

    /**
     * type exchange
     *
     * @param type type
     * @return
     */
    default String formatType(String type) {
        // The name is lowercased before matching, so Integer and int both map to INT32 and Long or
        // long map to INT64; any other name comes back lowercased, e.g. String becomes string.
        String typeLower = type.toLowerCase();
        switch (typeLower) {
            case "int":
            case "integer": {
                return TypeEnum.INT32.getValue();
            }
            case "long": {
                return TypeEnum.INT64.getValue();
            }
        }
        return typeLower;
    }

    /**
     * Get type
     *
     * @param type   type
     * @param config plugin config info
     * @return
     */
    default String getType(String type, PluginConfig config) {
        // A missing type is reported with the string label.
        if (type == null) {
            return TypeEnum.STRING.getValue();
        }
        // showRawType must be exactly true; null or false continue to the classification below.
        if (Objects.equals(true, config.getShowRawType())) {
            return type;
        }
        Boolean showArrayElementType = config.getShowArrayElementType();
        // Element types are shown unless showArrayElementType is explicitly false, so an unset
        // option behaves as true.
        boolean showElementType = showArrayElementType == null || Objects.equals(true, showArrayElementType);

        // Branch order matters: arrays and collections are tested before isFile, primitives before
        // the Map and object checks, and anything left falls through to short-name formatting at
        // the end.
        if (isArray(type)) {
            if (showElementType && type.contains("[]")) {
                // Every [] pair is stripped before recursing, e.g. int[] becomes int, whose label
                // is put into the ARRAY2 format; for int[][] both pairs are removed in one step.
                String genericType = type.replace("[]", "");
                String arrayType = getType(genericType, config);
                return String.format(TypeEnum.ARRAY2.getValue(), arrayType);
            } else {
                return TypeEnum.ARRAY.getValue();
            }
        } else if (isCollection(type)) {
            // List<Address>
            if (showElementType && type.indexOf("<") > -1 && type.indexOf(">") > -1) {
                // Takes the text between the first < and the first >, e.g.
                // java.util.List<com.x.Address> yields com.x.Address, which recurses; a collection
                // with no type arguments, or with element types hidden, gives plain ARRAY.
                String genericType = type.substring(type.indexOf("<") + 1, type.indexOf(">"));
                String arrayType = getType(genericType, config);
                return String.format(TypeEnum.ARRAY2.getValue(), arrayType);
            } else {
                return TypeEnum.ARRAY.getValue();
            }
        } else if (isFile(type)) {
            return TypeEnum.FILE.getValue();
        } else if (isPrimitive(type)) {
            return formatType(type);
        } else if (isMap(type)) {
            // 如果是Map，则要获取Map的Key的类型，Value的类型
            // Map<String, Object>
            if (type.contains("<") && type.contains(">")) {
                try {
                    // For Map<String, Long> the arguments split on the comma into String and Long,
                    // each resolved recursively and joined as key, value into the MAP format; with
                    // a single argument, split[1] throws, the exception is caught and MAP2 is
                    // returned, as for a raw Map.
                    String genericType = type.substring(type.indexOf("<") + 1, type.indexOf(">"));
                    String[] split = genericType.split(",");
                    String keyType = split[0].trim();
                    String valueType = split[1].trim();
                    String fullType = String.format("%s, %s", getType(keyType, config), getType(valueType, config));
                    return String.format(TypeEnum.MAP.getValue(), fullType);
                } catch (Exception e) {
                    return TypeEnum.MAP2.getValue();
                }
            } else {
                return TypeEnum.MAP2.getValue();
            }
        } else if (isObject(type)) {
            // Reached only for names that isObject accepts, i.e. names outside the system package
            // list and not among the fixed boxed or basic names.
            return TypeEnum.OBJECT.getValue();
        } else if (type.contains(".")) {
            // A qualified name such as java.lang.Integer, unless isFile claims it, is cut to its
            // last segment Integer and formatted to INT32.
            return formatType(type.substring(type.lastIndexOf(".") + 1));
        } else {
            return formatType(type);
        }
    }

    default boolean isObject(JavaParameter element) {
        // Uses the simple class name, so JDK types such as String are ruled out by the fixed name
        // list rather than by the package prefixes.
        return isObject(element.getJavaClass().getName());
    }

    default boolean isObject(JavaType type) {
        return isObject(type.getFullyQualifiedName());
    }

    default boolean isPrimitive(String type) {
        // Only the eight lowercase Java primitive names count; boxed names like Integer return
        // false here.
        return "int".equals(type) || "long".equals(type) || "double".equals(type) || "float".equals(type) || "boolean".equals(type) || "char".equals(type) || "short".equals(type) || "byte".equals(type);
    }

    /**
     * 判断是否是Map对象
     *
     * @param name
     *         类型名称
     * @return true:是 false:否
     */
    default boolean isMap(String name) {
        if (name == null) {
            return false;
        }
        // A name counts only if it both mentions java.util and contains Map, so
        // java.util.HashMap<K,V> qualifies but a bare Map does not.
        return name.contains("java.util") && name.contains("Map");
    }

    default boolean isObject(String name) {
        if (name == null) {
            return false;
        }
        // Each exclusion returns false as soon as it matches; only a name that survives all of
        // them is treated as a custom object.
        if (isPrimitive(name)) {
            return false;
        }
        if (isCollectionOrArray(name)) {
            return false;
        }

        if (isFile(name)) {
            return false;
        }

        // java.util.Map<String,String>
        if (name.contains("java.util") && name.contains("Map")) {
            return false;
        }


        // These unqualified names must match exactly, whereas qualified JDK names such as
        // java.lang.Integer are caught by the prefix loop below.
        if (Arrays.asList("String", "Integer", "Long", "Double", "Float", "Boolean", "Short", "Byte", "Character", "Object")
                .contains(name)) {
            return false;
        }

        // 通过包名判断，是否是JDK自带的对象。如java.lang.String，java.lang.Integer都不是自定义的Object
        // 如果是jdk或者spring包的对象，则不认为是自定义的Object
        for (String prefix : SYSTEM_PACKAGE_LIST) {
            if (name.startsWith(prefix)) {
                return false;
            }
        }
        // A name that reaches this point, such as com.x.Address, counts as a custom object.
        return true;
    }

    /**
     * 是否是集合类对象
     *
     * @param element
     *         element
     * @return true:集合类对象 false:非集合类
     */
    default boolean isCollection(JavaParameter element) {
        // Unlike the String overload, this also requires a java. package and uses a substring
        // match, so java.util.ArrayList and java.util.HashSet count but a user type ending in List
        // does not.
        String name = element.getJavaClass().getFullyQualifiedName();
        return name.startsWith("java.") && (name.contains("Collection") || name.contains("List") || name.contains("Set"));
    }

    /**
     * 是否是集合或数组
     *
     * @param element
     *         element
     * @return true:集合类对象或数组 false:非集合类、非数组
     */
    default boolean isCollectionOrArray(JavaParameter element) {
        return isCollection(element) || isArray(element);
    }

    default boolean isCollectionOrArray(JavaType type) {
        return isCollection(type) || isArray(type);
    }

    default boolean isCollectionOrArray(String type) {
        return isCollection(type) || isArray(type);
    }

    /**
     * 是否是集合类对象
     *
     * @param type
     *         element
     * @return true:集合类对象 false:非集合类
     */
    default boolean isCollection(JavaType type) {
        if (type == null) {
            return false;
        }
        String name = type.getFullyQualifiedName();
        // Only the suffix of the fully qualified name is tested; no package check is made here.
        return name.endsWith("Collection") || name.endsWith("List") || name.endsWith("Set");
    }

    /**
     * 是否是集合类对象
     *
     * @param name
     *         element
     * @return true:集合类对象 false:非集合类
     */
    default boolean isCollection(String name) {
        if (name == null) {
            return false;
        }
        // Generic arguments are removed first, so java.util.List<Address> is tested as
        // java.util.List and ends with List.
        name = getRawType(name);
        return name.endsWith("Collection") || name.endsWith("List") || name.endsWith("Set");
    }

    default boolean isArray(JavaType type) {
        if (type == null) {
            return false;
        }
        // A JavaClass answers directly; any other JavaType is judged by whether its generic text
        // ends with [].
        if (type instanceof JavaClass) {
            return ((JavaClass) type).isArray();
        }
        return isArray(type.getGenericValue());
    }

    default boolean isArray(String type) {
        if (type == null) {
            return false;
        }
        // Only a trailing [] counts, so a generic such as List<int[]> is not an array.
        if (type.endsWith("[]")) {
            return true;
        }
        return false;
    }

    /**
     * 参数是否是数组
     *
     * @param element
     *         element
     * @return
     */
    default boolean isArray(JavaParameter element) {
        return element.getJavaClass().isArray();
    }

    /**
     * 获取泛型的原始类型。如 java.util.List<SmsContactsDTO> 通过 getRawType 之后返回
     * <p>
     * java.util.List
     *
     * @param type
     * @return 泛型的原始类型
     */
    default String getRawType(String type) {
        // A null name yields the empty string, so callers such as isCollection get false from
        // their suffix tests instead of failing.
        if (type == null) {
            return "";
        }
        // 取 < 之前的部分
        int index = type.indexOf("<");
        if (index != -1) {
            return type.substring(0, index);
        }
        return type;
    }


    /**
     * 注释和示例
     *
     * @param parameter
     *         参数
     * @param method
     *         接口方法的JavaDoc注释
     * @return
     */
    default DescriptionExample getDescriptionExample(JavaParameter parameter, JavaMethod method) {
        // Walks the @param tags in order and returns the first whose leading word equals the
        // parameter name; e.g. the value requestDTO the request body gives the id requestDTO and
        // passes the request body to DescriptionExample.parse.
        List<DocletTag> tagsByName = method.getTagsByName("param");
        for (DocletTag tag : tagsByName) {
            // 类似 @param requestDTO 注释 ####. 普通注释，无示例值
            String value = tag.getValue();
            if (value == null || value.trim().isEmpty()) {
                continue;
            }
            value = value.trim();
            // A tag that holds only the name, with no space after it, is skipped even if it names
            // this parameter.
            int index = value.indexOf(" ");
            if (index != -1) {
                String id = value.substring(0, index);
                if (id.equals(parameter.getName())) {
                    String description = value.substring(index + 1).trim();
                    return DescriptionExample.parse(description);
                }
            }
        }
        // When no tag matches, both description and example are null.
        return new DescriptionExample(null, null);
    }

    /**
     * 获取接口作者
     * 优先从方法的@author标签获取，如果没有则从类的@author标签获取
     *
     * @param method
     *         接口方法
     * @return 作者名称
     */
    default String getAuthor(JavaMethod method) {
        // 首先尝试从方法的@author标签获取
        DocletTag authorTag = method.getTagByName("author");
        // The method's own @author wins; the declaring class is consulted only when the method has
        // none.
        if (authorTag != null) {
            return authorTag.getValue();
        }

        // 如果方法没有，则从类的@author标签获取
        JavaClass javaClass = method.getDeclaringClass();
        if (javaClass != null) {
            authorTag = javaClass.getTagByName("author");
            if (authorTag != null) {
                return authorTag.getValue();
            }
        }

        return null;
    }

    /**
     * 获取接口版本
     * 优先从方法的@version或@since标签获取，如果没有则从类的@version或@since标签获取
     *
     * @param method
     *         接口方法
     * @return 版本号
     */
    default String getVersion(JavaMethod method) {
        // 首先尝试从方法的@version标签获取
        DocletTag tag = method.getTagByName("version");
        // At each level @version is preferred over @since, and method tags are preferred over
        // class tags, so a method's @since beats a class's @version.
        if (tag == null) {
            tag = method.getTagByName("since");
        }
        if (tag != null) {
            return tag.getValue();
        }

        // 如果方法没有，则从类的@version或@since标签获取
        JavaClass javaClass = method.getDeclaringClass();
        if (javaClass != null) {
            tag = javaClass.getTagByName("version");
            if (tag == null) {
                tag = javaClass.getTagByName("since");
            }
            if (tag != null) {
                return tag.getValue();
            }
        }

        return null;
    }

    /**
     * 获取接口是否废弃
     * 通过@Deprecated注解或@deprecated标签判断
     *
     * @param method
     *         接口方法
     * @return 废弃原因，如果不废弃则返回null
     */
    default String getDeprecated(JavaMethod method) {
        // 首先检查@Deprecated注解
        boolean hasAnnotation = method.getAnnotations()
                .stream()
                .anyMatch(annotation -> annotation.getType().getFullyQualifiedName().contains("Deprecated"));

        // 然后检查@deprecated标签
        DocletTag tag = method.getTagByName("deprecated");

        // The javadoc tag's text takes precedence over the annotation; the annotation alone,
        // matched by any name containing Deprecated, gives a fixed message, and neither gives
        // null.
        if (tag != null) {
            return tag.getValue();
        }

        if (hasAnnotation) {
            return "This API is deprecated";
        }
        return null;
    }

    default boolean hasTag(JavaAnnotatedElement element, String tagName) {
        return element.getTagByName(tagName) != null;
    }


    /**
     * 获取方法的简单签名
     *
     * @param method
     *         接口方法
     * @return
     */
    default String getMethodSimpleSignature(JavaMethod method) {
        // Builds e.g. List<User> find(String name, int age) from the generic return type, the
        // method name, and each parameter's generic type and name joined with a comma and a space.
        return method.getReturnType().getGenericValue() + " " + method.getName() + "(" + method.getParameters()
                .stream()
                .map(javaParameter -> javaParameter.getType().getGenericValue() + " " + javaParameter.getName())
                .collect(Collectors.joining(", ")) + ")";
    }

    /**
     * 获取api文档的描述信息
     *
     * @param method
     *         接口方法的JavaDoc注释
     * @return 描述信息，默认使用 apiNote 获取，如果没有，则使用方法注释
     */
    default String getDescription(JavaMethod method) {
        // An @apiNote tag overrides the main javadoc text; without it, the result is whatever
        // getComment returns.
        DocletTag apiNoteTag = method.getTagByName("apiNote");
        if (apiNoteTag != null) {
            return apiNoteTag.getValue();
        }
        return method.getComment();
    }

    default String getFolderName(JavaClass javaClass) {
        // The folder is the trimmed, non-blank @category value, else the trimmed class comment,
        // else the class's simple name.
        DocletTag categoryTag = javaClass.getTagByName("category");
        if (categoryTag != null && categoryTag.getValue() != null && !categoryTag.getValue()
                .trim()
                .isEmpty()) {
            return categoryTag.getValue().trim();
        }

        String comment = javaClass.getComment();
        if (comment != null && !comment.trim().isEmpty()) {
            return comment.trim();
        }

        return javaClass.getName();
    }

    default String getMaxLength(JavaAnnotatedElement element) {
        if (element == null) {
            return null;
        }

        // Returns the max of the first Length or Size annotation that sets it, as source text,
        // e.g. @Size(max = 250) gives 250; an annotation without max falls through to the next
        // one, and null means no limit was found.
        for (JavaAnnotation annotation : element.getAnnotations()) {
            String annotationName = AnnotationUtil.getSimpleName(annotation);
            switch (annotationName) {
                case "Length":
                case "Size": {
                    // max=250
                    Object max = annotation.getNamedParameter("max");
                    if (max != null) {
                        return max.toString();
                    }
                }
            }
        }

        return null;
    }

    default boolean isIgnored(JavaAnnotatedElement element) {
        if (element == null) {
            return false;
        }
        // A @hidden or @ignore javadoc tag hides the element before any annotation is examined.
        boolean hasIgnoreTag = element.getTagByName("hidden") != null
                || element.getTagByName("ignore") != null;
        if (hasIgnoreTag) {
            return true;
        }

        for (JavaAnnotation annotation : element.getAnnotations()) {
            String annotationName = AnnotationUtil.getSimpleName(annotation);
            switch (annotationName) {
                case "JsonIgnore": {
                    return true;
                }
                case "JSONField": {
                    //@JSONField(serialize = false,deserialize=false)
                    Object serialize = annotation.getNamedParameter("serialize");
                    // The named parameter is compared through String.valueOf, so an absent
                    // parameter becomes the text null and does not match; either serialize=false
                    // or deserialize=false alone is enough.
                    if (Objects.equals("false", String.valueOf(serialize))) {
                        return true;
                    }
                    Object deserialize = annotation.getNamedParameter("deserialize");
                    if (Objects.equals("false", String.valueOf(deserialize))) {
                        return true;
                    }
                    break;
                }
            }

        }
        return false;
    }

    /**
     * 获取类中被 @JsonIgnoreProperties 注解忽略的属性名列表
     *
     * @param javaClass 类对象
     * @return 需要忽略的属性名集合
     */
    default Set<String> getIgnoredProperties(JavaClass javaClass) {
        // Collects names from every JsonIgnoreProperties annotation on the class into one set, so
        // duplicates collapse.
        Set<String> ignoredProperties = new HashSet<>();
        
        for (JavaAnnotation annotation : javaClass.getAnnotations()) {
            if ("JsonIgnoreProperties".equals(AnnotationUtil.getSimpleName(annotation))) {
                Object value = annotation.getNamedParameter("value");
                if (value instanceof List) {
                    // @JsonIgnoreProperties({"id", "name"}) -> value: ["id", "name"]
                    for (Object item : (List<?>) value) {
                        // Items of an array value still carry their source quotes, which are
                        // stripped here.
                        ignoredProperties.add(item.toString().replace("\"", ""));
                    }
                } else if (value != null) {
                    // @JsonIgnoreProperties("id") -> value: "id" or @JsonIgnoreProperties("{id, name}")
                    String valStr = value.toString().replace("\"", "").replace("{", "").replace("}", "");
                    // The single value was stripped of quotes and braces above, so {id, name}
                    // splits and trims into id and name.
                    for (String item : valStr.split(",")) {
                        ignoredProperties.add(item.trim());
                    }
                }
            }
        }
        return ignoredProperties;
    }

    default boolean isIgnored(AnnotatedElement element) {
        if (element == null) {
            return false;
        }
        // This is the runtime counterpart of the QDox overload: annotations are read by
        // reflection, and there are no javadoc tags to check.
        for (Annotation annotation : element.getAnnotations()) {
            String annotationName = annotation.annotationType().getSimpleName();
            switch (annotationName) {
                case "JsonIgnore": {
                    return true;
                }
                case "JSONField": {
                    try {
                        // serialize and deserialize are looked up reflectively; if either lookup
                        // or call throws, the exception is swallowed and the loop moves on to the
                        // next annotation.
                        Method serializeMethod = annotation.annotationType().getMethod("serialize");
                        Object serialize = serializeMethod.invoke(annotation);
                        // The literal false is boxed, so only a returned Boolean false matches.
                        if (Objects.equals(false, serialize)) {
                            return true;
                        }
                        Method deserializeMethod = annotation.annotationType().getMethod("deserialize");
                        Object deserialize = deserializeMethod.invoke(annotation);
                        if (Objects.equals(false, deserialize)) {
                            return true;
                        }
                    } catch (Exception ignored) {
                    }
                    break;
                }
            }
        }
        return false;
    }

    /**
     * 反射获取类中 @JsonIgnoreProperties 注解指定的需要忽略的属性名列表
     *
     * @param clazz 类对象
     * @return 忽略的属性名集合
     */
    default Set<String> getIgnoredProperties(Class<?> clazz) {
        Set<String> ignoredProperties = new HashSet<>();
        for (Annotation annotation : clazz.getAnnotations()) {
            if ("JsonIgnoreProperties".equals(annotation.annotationType().getSimpleName())) {
                try {
                    Method valueMethod = annotation.annotationType().getMethod("value");
                    // The value member is cast to String[]; any failure, such as a missing member
                    // or a different return type, is swallowed, leaving the names collected so
                    // far.
                    String[] value = (String[]) valueMethod.invoke(annotation);
                    if (value != null) {
                        ignoredProperties.addAll(Arrays.asList(value));
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return ignoredProperties;
    }

    default String getMethodReturnTag(JavaMethod method) {
        DocletTag tagByName = method.getTagByName("return");
        // A missing @return tag yields the empty string rather than null.
        return tagByName == null ? "" : tagByName.getValue();
    }
}
