/*
 * Superclass of UserDTO, used to check that inherited fields such as createdAt are documented.
 */
package com.example.demo.model;

public class BaseDTO {
    /** creation time */
    private java.util.Date createdAt;
}
