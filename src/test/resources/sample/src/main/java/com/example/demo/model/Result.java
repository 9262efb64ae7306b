package com.example.demo.model;

/**
 * A response with its data
 */
public class Result<T> {
    /** result code|0 */
    private Integer code;
    /** the data */
    private T data;
}
