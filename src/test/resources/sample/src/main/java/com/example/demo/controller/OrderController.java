/*
 * Sample controller whose Swagger annotations and javadoc describe the same endpoint, so tests can
 * see which source wins. With useSwagger the folder is Order API and page reads "page to read";
 * otherwise the javadoc text applies.
 */
package com.example.demo.controller;

import com.example.demo.model.OrderDTO;
import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import org.springframework.web.bind.annotation.*;

import java.util.List;

/**
 * Orders
 */
@Api(tags = {"Order API"})
@RestController
public class OrderController {

    /**
     * List orders
     *
     * @param page page number|1
     */
    @ApiOperation(value = "Order list", notes = "Pages through orders")
    @PostMapping("orders/search")
    public List<OrderDTO> search(@ApiParam(value = "page to read", example = "3", required = true) @RequestParam Integer page,
                                 @RequestParam Integer size, OrderDTO filter) {
        return null;
    }
}
