package com.braderex.common.persistence;

import com.braderex.transmogrifier.CopyTransmogrifier;

/**
 * The store of a universe's events.
 *
 */
public class BradeRexEventStorageProvider {
    private BradeRexEventStorageProvider() {
    }

    /**
     * Migrates a universe's events.
     */
    public static class Transmogrifier extends CopyTransmogrifier {
        public Transmogrifier() {
            // Carries the universal record "events" of the current universe; there is no folder to
            // copy.
            super( "events", true, null );
        }
    }
}
