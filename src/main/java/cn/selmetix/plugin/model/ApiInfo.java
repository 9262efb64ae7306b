package cn.selmetix.plugin.model;

import lombok.Data;

import java.util.List;

/**
 * A folder, whose APIs are its items, or a single API.
 */
@Data
public class ApiInfo {
    private String name;
    private String description;
    private String author;
    private String version;
    private String deprecated;
    private String url;
    private String httpMethod;
    /**
     * Dubbo method signature
     */
    private String definition;
    private Integer orderIndex;
    private List<ApiParam> pathParams;
    private List<ApiParam> headerParams;
    private List<ApiParam> queryParams;
    private List<ApiParam> requestParams;
    private List<ApiParam> responseParams;
    private String responseDescription;
    private List<ApiInfo> items;
}
