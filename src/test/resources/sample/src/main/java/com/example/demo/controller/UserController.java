package com.example.demo.controller;

import com.example.demo.model.Result;
import com.example.demo.model.UserDTO;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import javax.servlet.http.HttpServletRequest;

/**
 * User
 */
@RestController
@RequestMapping("/users")
public class UserController {

    /**
     * Get a user
     * Reads one user by id.
     *
     * @param id    user id|42
     * @param lang  language
     * @param token auth token
     * @return the user
     */
    @GetMapping("/{id}")
    public Result<UserDTO> get(@PathVariable("id") Long id, @RequestParam(required = false) String lang,
                               @RequestHeader("X-Token") String token, HttpServletRequest request) {
        return null;
    }

    /**
     * Create a user
     */
    @RequestMapping(value = "/", method = RequestMethod.POST)
    public Result<Long> create(@RequestBody UserDTO user) {
        return null;
    }
}
