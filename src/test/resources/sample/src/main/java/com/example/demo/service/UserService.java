package com.example.demo.service;

import com.example.demo.model.Result;
import com.example.demo.model.UserDTO;

/**
 * User service
 */
public interface UserService {
    /**
     * Save a user
     *
     * @param user the user to save
     * @return the new id
     */
    Long save(UserDTO user);

    /**
     * Find a user
     *
     * @param id user id|7
     */
    Result<UserDTO> find(Long id);
}
