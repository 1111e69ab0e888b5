package com.braderex.common.coremodel;

import com.braderex.transmogrifier.CopyTransmogrifier;

/**
 * The service of a universe's managed elements.
 *
 */
public class MEService {
    private MEService() {
    }

    /**
     * Migrates a universe's managed elements.
     */
    public static class Migrator extends CopyTransmogrifier {
        public Migrator() {
            // Carries the universal record "managedelements" unchanged; there is no folder to
            // copy.
            super( "managedelements", true, null );
        }
    }
}
