package com.braderex.common.persistence;

/**
 * Told when a universe opens, closes or is exported.
 *
 */
public interface IUniverseChangeListener {
    public void universeOpened() throws PersistenceEngine.PersistenceException;

    public void universeClosing() throws PersistenceEngine.PersistenceException;

    /**
     * Unlike opening and closing, exporting cannot fail through this call.
     */
    public void universeExporting();
}
