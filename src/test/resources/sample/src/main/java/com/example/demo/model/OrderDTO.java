/*
 * Sample order type mixing Swagger annotations with javadoc, so each field tests a different
 * source.
 */
package com.example.demo.model;

import io.swagger.annotations.ApiModelProperty;

public class OrderDTO {
    @ApiModelProperty(value = "order number", example = "A-1", required = true)
    private String orderNo;
    /** total amount|9.5 */
    private Double amount;
    /**
     * hidden only takes effect when useSwagger is on.
     */
    @ApiModelProperty(value = "internal note", hidden = true)
    private String note;
}
