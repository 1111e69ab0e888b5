package com.braderex.common.event;

import java.io.Serializable;

/**
 * Which events a user is told of.
 *
 */
public class EventFilter implements Serializable {
    /**
     * Kept fixed, as filters are serialized along with the users holding them.
     */
    private static final long serialVersionUID = 1L;

    private final boolean enabled;

    public EventFilter( boolean enabled ) {
        this.enabled = enabled;
    }
}
