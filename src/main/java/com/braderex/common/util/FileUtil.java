package com.braderex.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers.
 *
 */
public class FileUtil {
    private FileUtil() {
    }

    /**
     * Copies a file, or a folder with all that it holds. A missing source copies nothing and
     * counts as success; returns false when a copy fails.
     */
    public static boolean copy( File from, File to ) {
        if ( from.isDirectory() ) {
            // The mkdirs result is not checked here; the isDirectory test below decides.
            to.mkdirs();
            String[] names = from.list();
            // list is null when the folder cannot be read, and either case fails the copy.
            if ( names == null || !to.isDirectory() ) {
                return false;
            }
            for ( String name : names ) {
                if ( !copy( new File( from, name ), new File( to, name ) ) ) {
                    // Stops at the first failing entry; entries copied before it stay in place.
                    return false;
                }
            }
            return true;
        }
        if ( !from.exists() ) {
            return true;
        }
        try {
            // Taken as absolute first, because a relative name with no parent would give a null
            // parent.
            to.getAbsoluteFile().getParentFile().mkdirs();
            Files.copy( from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING );
            return true;
        } catch ( IOException ex ) {
            return false;
        }
    }
}
