/*
 * Sample user type that exercises validation annotations, nested and self-referencing fields,
 * inheritance, and Jackson exclusions.
 */
package com.example.demo.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;
import java.util.List;

/**
 * secret is excluded by this class-level list even though the field itself has no annotation.
 */
@JsonIgnoreProperties({"secret"})
public class UserDTO extends BaseDTO {
    /** user name|alice */
    @NotBlank
    @Size(max = 32)
    private String name;
    /** user status */
    private Status status;
    private AddressDTO address;
    /** friends */
    private List<UserDTO> friends;
    @JsonIgnore
    private String password;
    private String secret;
    // Static fields such as this one are left out of the documented fields.
    private static final long serialVersionUID = 1L;
}
