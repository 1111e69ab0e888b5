package com.braderex.transmogrifier;

import com.braderex.common.persistence.PersistenceEngine;
import com.braderex.common.util.FileUtil;

import java.io.File;

/**
 * A migration step that carries one record, one folder, or both, unchanged from the old
 * installation to the new one.
 *
 */
public class CopyTransmogrifier implements IPersistenceTransmogrifier, IDirectoryTransmogrifier {
    private final String recordName;
    private final boolean universal;
    private final String folder;

    /**
     * The record read in universeOpened, kept for universeClosing.
     */
    protected Object value;

    /**
     * @param recordName the record to carry, or null
     * @param universal whether the record lives in a universe, else in the local root
     * @param folder the folder to copy, relative to the installation, or null
     */
    public CopyTransmogrifier( String recordName, boolean universal, String folder ) {
        this.recordName = recordName;
        this.universal = universal;
        this.folder = folder;
    }

    /**
     * The engine to read and write; the process-wide default.
     */
    protected PersistenceEngine engine() {
        return PersistenceEngine.getEngine();
    }

    public boolean transmogrify( File oldInstallationDir, File newInstallationDir ) {
        // Copies old/folder to new/folder. A missing old folder copies nothing and returns true.
        return FileUtil.copy( new File( oldInstallationDir, folder ), new File( newInstallationDir, folder ) );
    }

    public void universeOpened() throws PersistenceEngine.PersistenceException {
        // Read as Object, so any serializable value passes through without its type being known.
        value = engine().restore( recordName, Object.class, universal );
        // A read failure is thrown; a missing record leaves value null.
        throwFailure();
    }

    public void universeClosing() throws PersistenceEngine.PersistenceException {
        // Writes back the same value that was read on opening, so the record arrives unchanged.
        engine().save( recordName, value, universal );
        throwFailure();
    }

    private void throwFailure() throws PersistenceEngine.PersistenceException {
        // Checks the status of this record only, in the same engine used for the call.
        PersistenceEngine.PersistenceException pex = engine().status( recordName );
        if ( pex != null ) {
            throw pex;
        }
    }

    public void universeExporting() {
    }

    public String toString() {
        // For example, "com.braderex.common.coremodel.MEService$Migrator: managedelements"; a
        // folder-only step shows its folder instead.
        return getClass().getName() + ": " + ( recordName == null ? folder : recordName );
    }
}
