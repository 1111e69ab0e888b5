package com.braderex.transmogrifier;

import java.io.File;

/**
 * A class that copies files from one directory
 * to another, modifying structure and format as necessary.
 *
 */

public interface IDirectoryTransmogrifier extends ITransmogrifier {
    /**
     * Directory transmogrify to update the directory
     * structure. This method transforms file on-disk to
     * support new versions or features.
     *
     */
    
    public boolean transmogrify(File oldInstallationDir, File newInstallationDir);
}
