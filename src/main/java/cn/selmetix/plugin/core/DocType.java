package cn.selmetix.plugin.core;

/**
 * The kinds of document a parser can produce.
 */
public enum DocType {
    HTTP,
    DUBBO
}
