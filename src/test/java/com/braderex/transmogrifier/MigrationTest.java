/*
 * Runs the whole migration from a built 3.0 installation into a target and checks its exit codes.
 * It expects 0 after every local record, universe record and folder is copied, and -2 for an
 * unrecognised source. It expects -3 for a target without role folders or for an unreadable
 * record. A source already stamped 3.1 gives 0 with nothing copied.
 */
package com.braderex.transmogrifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.braderex.common.persistence.PersistenceEngine;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MigrationTest {
    /**
     * The folders the migration steps copy; each gets a sub/file.txt so that subfolders are
     * checked to be copied too.
     */
    private static final String[] FOLDERS = { "Client/Config", "Server/Config", "Server/Plans", "Server/Performance" };
    /**
     * Records saved in each universe; each value is the record name plus the universe name, such
     * as eventsU1, so a mix-up between universes would show.
     */
    private static final String[] UNIVERSE_RECORDS = { "events", "managedelements", "users", "usermail", "settings" };

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static PersistenceEngine engine( File dir, String side ) {
        // Each side keeps universes under Universe_Home and local records under Local_Root; the
        // target is read back through the same layout.
        return new PersistenceEngine( new File( dir, side + "/Universe_Home" ), new File( dir, side + "/Local_Root" ) );
    }

    private static void write( File file, String text ) throws IOException {
        file.getParentFile().mkdirs();
        FileWriter w = new FileWriter( file );
        w.write( text );
        w.close();
    }

    /**
     * A 3.0 source with local records on both sides, two universes and the four folders.
     */
    private File source() throws IOException {
        File src = tmp.newFolder( "src" );
        // An empty lib/efcmApi_42.jar is the marker that makes the source count as 3.0.
        write( new File( src, "lib/efcmApi_42.jar" ), "" );
        engine( src, "Client" ).save( "preferences", "prefs", false );
        PersistenceEngine server = engine( src, "Server" );
        server.save( "policies", "pols", false );
        server.save( "servername", "srv", false );
        for ( String u : new String[] { "U1", "U2" } ) {
            // The pointer has to be set before the universal saves, since it picks the universe
            // folder they go to.
            server.setUniversePointer( u );
            for ( String r : UNIVERSE_RECORDS ) {
                server.save( r, r + u, true );
            }
        }
        for ( String f : FOLDERS ) {
            write( new File( src, f + "/sub/file.txt" ), f );
        }
        return src;
    }

    private File target() throws IOException {
        File dst = tmp.newFolder( "dst" );
        // resources/Client and resources/Server are the role markers the target needs;
        // targetWithoutRoleMarkersFails expects -3 when they are absent.
        new File( dst, "resources/Client" ).mkdirs();
        new File( dst, "resources/Server" ).mkdirs();
        return dst;
    }

    @Test
    public void migratesEveryRecordAndFolder() throws Exception {
        File src = source(), dst = target();
        assertEquals( 0, Transmogrifier.main( src.getPath(), dst.getPath() ) );
        assertEquals( "prefs", engine( dst, "Client" ).restore( "preferences", String.class, false ) );
        PersistenceEngine server = engine( dst, "Server" );
        assertEquals( "pols", server.restore( "policies", String.class, false ) );
        assertEquals( "srv", server.restore( "servername", String.class, false ) );
        for ( String u : new String[] { "U1", "U2" } ) {
            server.setUniversePointer( u );
            for ( String r : UNIVERSE_RECORDS ) {
                assertEquals( r + u, server.restore( r, Object.class, true ) );
            }
        }
        for ( String f : FOLDERS ) {
            assertTrue( f, new File( dst, f + "/sub/file.txt" ).isFile() );
        }
    }

    @Test
    public void unrecognisedSourceGivesMinusTwo() throws Exception {
        // An empty folder has neither a stamp nor a marker, so no version is found.
        assertEquals( -2, Transmogrifier.main( tmp.newFolder( "src" ).getPath(), target().getPath() ) );
    }

    @Test
    public void targetWithoutRoleMarkersFails() throws Exception {
        // This folder does not exist, so it has no role markers.
        assertEquals( -3, Transmogrifier.main( source().getPath(), new File( tmp.getRoot(), "new" ).getPath() ) );
    }

    @Test
    public void sourceStampedThisVersionCopiesNothing() throws Exception {
        File src = source(), dst = target();
        write( new File( src, "BradeRexVersion.txt" ), "3.1" );
        assertEquals( 0, Transmogrifier.main( src.getPath(), dst.getPath() ) );
        // Not even the Client side is written when the source is already 3.1.
        assertFalse( new File( dst, "Client" ).exists() );
    }

    @Test
    public void unreadableRecordStopsMigration() throws Exception {
        File src = source(), dst = target();
        // Plain text in place of U2's usermail record makes its restore fail; the test expects -3
        // and no usermail file for U2 in the target.
        write( new File( src, "Server/Universe_Home/U2/usermail" ), "not serialized" );
        assertEquals( -3, Transmogrifier.main( src.getPath(), dst.getPath() ) );
        assertFalse( new File( dst, "Server/Universe_Home/U2/usermail" ).exists() );
    }
}
