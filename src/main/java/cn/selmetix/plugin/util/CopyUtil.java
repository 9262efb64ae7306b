/*
 * Copies the simple-typed fields of one object onto another by reflection, walking from's class
 * and its superclasses down to Object. The target must declare those fields (same class or a
 * subclass), or Field.set throws IllegalArgumentException.
 */
package cn.selmetix.plugin.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;

public class CopyUtil {

    /**
     * Copies every non-null property of a simple value type (primitives always), inherited fields
     * included. Lists, maps and nested objects are left to the caller.
     */
    public static void copy(Object from, Object to) {
        for (Class<?> clazz = from.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !isSimpleType(field.getType())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(from);
                    // A null never overwrites, so the target keeps its own value; primitives can't
                    // be null, so they are always copied.
                    if (value != null) {
                        field.set(to, value);
                    }
                } catch (IllegalAccessException e) {
                    // The checked exception is wrapped so callers need no throws clause.
                    throw new IllegalStateException("Cannot copy " + field.getName(), e);
                }
            }
        }
    }

    private static boolean isSimpleType(Class<?> type) {
        // Number covers wrappers like Integer and Long as well as BigDecimal; Locale is also
        // treated as a single value.
        return type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type)
                || type == Boolean.class || type == Character.class || type.isEnum() || type == Locale.class;
    }
}
