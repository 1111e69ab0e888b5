package com.braderex.newclient;

import com.braderex.transmogrifier.CopyTransmogrifier;

/**
 * Migrates the admin client's local preferences and its Client/Config folder.
 *
 */
public class TransmogrifierLocal extends CopyTransmogrifier {
    public TransmogrifierLocal() {
        // Carries the client's local record "preferences" and copies the Client/Config folder.
        super( "preferences", false, "Client/Config" );
    }
}
