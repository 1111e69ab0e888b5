/*
 * Carries a universe's "settings" record from the old installation into the new one, with no
 * folder.
 */
package com.braderex.server;

import com.braderex.transmogrifier.CopyTransmogrifier;

/**
 * Migrates a universe's settings.
 *
 */
public class TransmogrifierUniversal extends CopyTransmogrifier {
    public TransmogrifierUniversal() {
        super( "settings", true, null );
    }
}
