package com.braderex.server.event;

import com.braderex.transmogrifier.CopyTransmogrifier;

/**
 * Sends events to users by mail.
 *
 */
public class UserMailHandler {
    private UserMailHandler() {
    }

    /**
     * Migrates a universe's user mail settings.
     */
    public static class UserMailHandlerTransmogrifier extends CopyTransmogrifier {
        public UserMailHandlerTransmogrifier() {
            // Carries the current universe's record "usermail" unchanged; there is no folder to
            // copy.
            super( "usermail", true, null );
        }
    }
}
