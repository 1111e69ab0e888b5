/*
 * Holds one server user's account as a serializable value: the constructor sets every field once,
 * and only the name can be read back, which the tests use to check users.
 */
package com.braderex.common.sanmgr.data;

import com.braderex.common.event.EventFilter;

import java.io.Serializable;

/**
 * A user of the server.
 *
 */
public class User implements Serializable {
    /**
     * A stored "users" record only deserializes while this value matches the one it was written
     * with, so changing it breaks stored user lists.
     */
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String password;
    private final int privilegeLevel;
    private final String fullName;
    private final boolean disabled;
    private final String email;
    private final EventFilter eventFilter;

    public User( String name, String password, int privilegeLevel, String fullName,
        boolean disabled, String email, EventFilter eventFilter ) {
        this.name = name;
        this.password = password;
        this.privilegeLevel = privilegeLevel;
        this.fullName = fullName;
        this.disabled = disabled;
        this.email = email;
        this.eventFilter = eventFilter;
    }

    public String getName() {
        return name;
    }
}
