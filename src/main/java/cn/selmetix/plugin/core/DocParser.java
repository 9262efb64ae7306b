package cn.selmetix.plugin.core;

import cn.selmetix.plugin.model.ApiInfo;

import java.util.List;

/**
 * Interface for parsing documentation.
 */
public interface DocParser {
    /**
     * Null or an empty list both mean no APIs were found.
     */
    List<ApiInfo> parse();
}
