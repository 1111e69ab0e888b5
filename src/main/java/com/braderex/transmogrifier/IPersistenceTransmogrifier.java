package com.braderex.transmogrifier;

import com.braderex.common.persistence.IUniverseChangeListener;

/**
 * An interface that handles updating persistent storage
 * on version migration.
 *
 */
public interface IPersistenceTransmogrifier extends ITransmogrifier, IUniverseChangeListener {
}
