package cn.selmetix.plugin.core;

/**
 * Type names as they appear in the doc; the %s forms take the element or key and value types.
 */
public enum TypeEnum {
    STRING("string"),
    INT32("int32"),
    INT64("int64"),
    FILE("file"),
    OBJECT("object"),
    ARRAY("array"),
    ARRAY2("array[%s]"),
    MAP("map[%s]"),
    MAP2("map");

    private final String value;

    TypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
