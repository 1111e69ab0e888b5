/*
 * Checks the order in which an installation folder's version is found: a BradeRexVersion.txt stamp
 * decides over folder markers, and with neither the result is null.
 */
package com.braderex.transmogrifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BradeRexVersionGuesserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void stampWinsThenMarkersThenNothing() throws Exception {
        File dir = tmp.getRoot();
        // An empty folder has no marker, so it has no version.
        assertNull( BradeRexVersionGuesser.getBradeRexVersion( dir ) );
        new File( dir, "Client/Reports" ).mkdirs();
        assertEquals( "2.7", BradeRexVersionGuesser.getBradeRexVersion( dir ) );
        new File( dir, "lib" ).mkdirs();
        // The lib/efcmApi_42.jar marker gives 3.0 even though the 2.7 Client/Reports marker is
        // still there.
        new File( dir, "lib/efcmApi_42.jar" ).createNewFile();
        assertEquals( "3.0", BradeRexVersionGuesser.getBradeRexVersion( dir ) );
        File stamp = new File( dir, "BradeRexVersion.txt" );
        stamp.createNewFile();
        // An empty stamp gives null despite both markers, so the stamp is checked before any
        // marker.
        assertNull( BradeRexVersionGuesser.getBradeRexVersion( dir ) );
        FileWriter w = new FileWriter( stamp );
        w.write( "3.1" );
        w.close();
        assertEquals( "3.1", BradeRexVersionGuesser.getBradeRexVersion( dir ) );
    }
}
