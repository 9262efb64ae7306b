package com.example.demo.service;

import org.springframework.stereotype.Service;

/**
 * A Spring service, not a Dubbo one
 */
@Service
public class AuditService implements Runnable {
    public void run() {
    }
}
