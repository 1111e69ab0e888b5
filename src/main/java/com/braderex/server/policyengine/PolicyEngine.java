package com.braderex.server.policyengine;

import com.braderex.transmogrifier.CopyTransmogrifier;
import com.braderex.transmogrifier.IPersistenceTransmogrifier;

/**
 * The server's policy engine.
 *
 */
public class PolicyEngine {
    private PolicyEngine() {
    }

    /**
     * The step that migrates the server's local policies; its own subclass, so that messages
     * name this class.
     */
    public static IPersistenceTransmogrifier getTransmogrifier() {
        // Carries the local record "policies". The anonymous class is named PolicyEngine$1, so
        // toString points here.
        return new CopyTransmogrifier( "policies", false, null ) {
        };
    }
}
