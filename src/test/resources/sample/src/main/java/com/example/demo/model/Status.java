/*
 * Sample enum whose code, label and i18n key are documented as code:label pairs. The key selects a
 * translated label when i18n is configured.
 */
package com.example.demo.model;

public enum Status {
    CREATED(1, "Created", "status.created"),
    PAID(2, "Paid", "status.paid");

    private final Integer code;
    private final String desc;
    private final String i18nKey;

    Status(Integer code, String desc, String i18nKey) {
        this.code = code;
        this.desc = desc;
        this.i18nKey = i18nKey;
    }
}
