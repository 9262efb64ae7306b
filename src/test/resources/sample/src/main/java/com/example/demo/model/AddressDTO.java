/*
 * Nested sample type whose one field appears as the children of UserDTO's address.
 */
package com.example.demo.model;

public class AddressDTO {
    /** city */
    private String city;
}
