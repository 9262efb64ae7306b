/*
 * One parameter or field of the doc; children holds the nested fields of an object type, forming a
 * tree.
 */
package cn.selmetix.plugin.model;

import lombok.Data;

import java.util.List;

@Data
public class ApiParam {
    private String name;
    private String type;
    /**
     * 1 required, 0 not required
     */
    private Integer required;
    private String maxLength;
    private String example;
    private String description;
    private List<ApiParam> children;
}
