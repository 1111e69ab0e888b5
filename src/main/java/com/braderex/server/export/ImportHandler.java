package com.braderex.server.export;

import com.braderex.common.persistence.PersistenceEngine;
import com.braderex.common.sanmgr.data.export.Manifest;

import java.io.File;
import java.io.ObjectInputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Imports an export zip into the current universe.
 *
 */
public class ImportHandler {
    private ImportHandler() {
    }

    /**
     * Saves every entry of a 2.7 export zip but its manifest into the default engine's current
     * universe: the entry's name is the record's, its content the Java-serialized value.
     */
    public static void transmogrify2_7( File zip ) throws Exception {
        // Records go to whichever universe the default engine points at, so that must be set
        // before this is called.
        PersistenceEngine engine = PersistenceEngine.getEngine();
        ZipFile zipFile = new ZipFile( zip );
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while ( entries.hasMoreElements() ) {
                ZipEntry entry = entries.nextElement();
                // Folder entries and the manifest hold no record, so they are skipped.
                if ( entry.isDirectory() || Manifest.ENTRY_NAME.equals( entry.getName() ) ) {
                    continue;
                }
                ObjectInputStream in = new ObjectInputStream( zipFile.getInputStream( entry ) );
                try {
                    // For example, entry "events" becomes the universal record "events". A stream
                    // that cannot be read throws before anything is saved for it.
                    engine.save( entry.getName(), in.readObject(), true );
                } finally {
                    in.close();
                }
                PersistenceEngine.PersistenceException pex = engine.status( entry.getName() );
                // Stops at the first failed save; records saved before it stay.
                if ( pex != null ) {
                    throw pex;
                }
            }
        } finally {
            zipFile.close();
        }
    }
}
