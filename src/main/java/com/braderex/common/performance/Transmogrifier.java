/*
 * Copies the Server/Performance folder from the old installation into the new one, and carries no
 * record.
 */
package com.braderex.common.performance;

import com.braderex.transmogrifier.CopyTransmogrifier;

/**
 * Migrates the server's performance folder.
 *
 */
public class Transmogrifier extends CopyTransmogrifier {
    public Transmogrifier() {
        super( null, false, "Server/Performance" );
    }
}
