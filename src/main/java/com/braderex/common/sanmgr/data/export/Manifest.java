package com.braderex.common.sanmgr.data.export;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The manifest of an export zip: its entry manifest.properties.
 *
 */
public class Manifest {
    /**
     * The name of the manifest's entry in the zip.
     */
    public final static String ENTRY_NAME = "manifest.properties";

    private final boolean valid;
    private final Properties properties = new Properties();

    /**
     * Opens the zip and reads its manifest; throws when the file is not a zip.
     */
    public Manifest( File zip ) throws IOException {
        ZipFile zipFile = new ZipFile( zip );
        try {
            ZipEntry entry = zipFile.getEntry( ENTRY_NAME );
            // A zip without the entry still builds a Manifest, so callers must check isValid.
            valid = entry != null;
            if ( valid ) {
                InputStream in = zipFile.getInputStream( entry );
                try {
                    properties.load( in );
                } finally {
                    in.close();
                }
            }
        } finally {
            // The zip is closed before the constructor returns; only the loaded properties are
            // kept.
            zipFile.close();
        }
    }

    /**
     * The manifest's version, or null.
     */
    public String getVersion() {
        // Also null when the manifest is missing or lacks the key.
        return properties.getProperty( "version" );
    }

    /**
     * Whether the zip holds a manifest.
     */
    public boolean isValid() {
        return valid;
    }
}
