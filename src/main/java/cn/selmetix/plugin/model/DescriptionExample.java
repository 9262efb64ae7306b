/*
 * Splits comment text at the first '|' into a trimmed description and example: "Age | 18" gives
 * "Age" and "18", and later bars stay in the example. Text without a bar is all description, and
 * null gives both null.
 */
package cn.selmetix.plugin.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A description and its example, written in comments as "description|example".
 */
@Data
@AllArgsConstructor
public class DescriptionExample {
    private String description;
    private String example;

    public static DescriptionExample parse(String text) {
        if (text == null) {
            return new DescriptionExample(null, null);
        }
        int index = text.indexOf("|");
        if (index == -1) {
            return new DescriptionExample(text.trim(), null);
        }
        return new DescriptionExample(text.substring(0, index).trim(), text.substring(index + 1).trim());
    }
}
