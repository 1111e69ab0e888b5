package com.braderex.common.persistence;

import com.braderex.common.exception.ChainedException;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The store of named records of one side (Client or Server) of an installation. A universal
 * record lives in the current universe's folder under the universe home, a local one in the
 * local root. Each record is one file holding a Java-serialized value.
 *
 */
public class PersistenceEngine {

    /**
     * A failed save or restore; it carries the cause.
     */
    public static class PersistenceException extends ChainedException {
        private static final long serialVersionUID = 1L;

        public PersistenceException( String message, Throwable cause ) {
            super( message, cause );
        }
    }

    /**
     * The shared default that getEngine returns; it is null until setEngine is called.
     */
    private static PersistenceEngine engine;

    private final File universeHome;
    private final File localRoot;
    /**
     * Set by setUniversePointer; universal records resolve under this folder of universeHome.
     */
    private String universe;
    /**
     * Holds the last failure for each record name. A successful save removes its entry, and so
     * does the start of every restore.
     */
    private final Map<String, PersistenceException> statuses = new HashMap<String, PersistenceException>();

    public PersistenceEngine( File universeHome, File localRoot ) {
        this.universeHome = universeHome;
        this.localRoot = localRoot;
    }

    /**
     * The process-wide default engine.
     */
    public static synchronized PersistenceEngine getEngine() {
        return engine;
    }

    public static synchronized void setEngine( PersistenceEngine newEngine ) {
        engine = newEngine;
    }

    /**
     * Picks the universe that universal records are read from and written to.
     */
    public void setUniversePointer( String name ) {
        universe = name;
    }

    /**
     * The names of the folders under the universe home, sorted; empty when there is none.
     */
    public String[] universeNames() {
        File[] dirs = universeHome.listFiles( new FileFilter() {
            public boolean accept( File file ) {
                return file.isDirectory();
            }
        } );
        // listFiles returns null when the home is missing or unreadable, so the caller gets an
        // empty array instead.
        if ( dirs == null ) {
            return new String[0];
        }
        String[] names = new String[dirs.length];
        for ( int i = 0; i < dirs.length; i++ ) {
            names[i] = dirs[i].getName();
        }
        // Sorted so callers see universes in a stable order, for example U1 before U2.
        Arrays.sort( names );
        return names;
    }

    private File recordFile( String name, boolean universal ) {
        // For example, the universal record "users" in universe "U1" is universeHome/U1/users, and
        // the local record "servername" is localRoot/servername.
        return universal ? new File( new File( universeHome, universe ), name ) : new File( localRoot, name );
    }

    /**
     * Writes the value, making folders as needed; status(name) tells whether it worked.
     */
    public void save( String name, Object value, boolean universal ) {
        File file = recordFile( name, universal );
        try {
            // Makes the universe folder on the first save, so a new universe needs no setup.
            file.getParentFile().mkdirs();
            ObjectOutputStream out = new ObjectOutputStream( new FileOutputStream( file ) );
            try {
                out.writeObject( value );
            } finally {
                out.close();
            }
            // Cleared only on success; a failed save replaces any older status for the name.
            statuses.remove( name );
        } catch ( Exception ex ) {
            statuses.put( name, new PersistenceException( "Failed to save " + file, ex ) );
        }
    }

    /**
     * Reads the value back as the given type; null when there is no such record. status(name)
     * tells whether it worked.
     */
    public <T> T restore( String name, Class<T> type, boolean universal ) {
        File file = recordFile( name, universal );
        // Cleared first, so a missing record returns null with no failure recorded; status is what
        // tells a failure from a missing record.
        statuses.remove( name );
        if ( !file.exists() ) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream( new FileInputStream( file ) );
            try {
                // A value of another type throws ClassCastException, which is reported the same
                // way as a read error.
                return type.cast( in.readObject() );
            } finally {
                in.close();
            }
        } catch ( Exception ex ) {
            statuses.put( name, new PersistenceException( "Failed to restore " + file, ex ) );
            return null;
        }
    }

    /**
     * The exception of the last save or restore of that name when it failed, null when it worked.
     */
    public PersistenceException status( String name ) {
        return statuses.get( name );
    }
}
