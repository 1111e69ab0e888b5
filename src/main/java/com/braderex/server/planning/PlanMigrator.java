package com.braderex.server.planning;

import com.braderex.transmogrifier.CopyTransmogrifier;

import java.io.File;

/**
 * Migrates the server's plans folder.
 *
 */
public class PlanMigrator extends CopyTransmogrifier {
    private static final String PLANS = "Server/Plans";

    public PlanMigrator() {
        super( null, false, PLANS );
    }

    /**
     * 2.7 kept no plans, so sourceDir is not read: this makes the target's plans folder and
     * says whether it is there.
     */
    public boolean transmogrify2_7( File sourceDir, File targetDir ) {
        // Uses the same relative path as the folder copy, so both steps agree on where the plans
        // live.
        File plans = new File( targetDir, PLANS );
        plans.mkdirs();
        // False when mkdirs could not make the folder.
        return plans.isDirectory();
    }
}
