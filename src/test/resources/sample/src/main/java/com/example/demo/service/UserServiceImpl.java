/*
 * Sample Dubbo provider: @DubboService marks it as an implementation of UserService, whereas
 * AuditService carries only Spring's @Service.
 */
package com.example.demo.service;

import com.example.demo.model.Result;
import com.example.demo.model.UserDTO;
import org.apache.dubbo.config.annotation.DubboService;

@DubboService
public class UserServiceImpl implements UserService {
    public Long save(UserDTO user) {
        return 1L;
    }

    public Result<UserDTO> find(Long id) {
        return null;
    }
}
