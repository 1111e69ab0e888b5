package com.braderex.server;

import com.braderex.transmogrifier.CopyTransmogrifier;

/**
 * Migrates the server's name and its Server/Config folder.
 *
 */
public class TransmogrifierLocal extends CopyTransmogrifier {
    public TransmogrifierLocal() {
        // Carries the local record "servername" and copies the Server/Config folder.
        super( "servername", false, "Server/Config" );
    }
}
