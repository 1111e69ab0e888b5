/*
 * Runs the migration on a 2.7 export zip whose manifest names its version. It expects the zip's
 * records in the TestUniverse universe, a default user from the init file when the zip carries no
 * users, and the init file's server name as a local record. It also expects a plans folder to be
 * made. A zip without a manifest gives -2.
 */
package com.braderex.transmogrifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braderex.common.event.EventFilter;
import com.braderex.common.persistence.PersistenceEngine;
import com.braderex.common.sanmgr.data.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipImportTest {
    /**
     * A relative path resolves against the working directory, where InitFileReader looks, so each
     * test writes the file there and deletes it afterwards.
     */
    private static final File INIT_FILE = new File( "BradeRexInit.properties" );

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void writeInitFile() throws Exception {
        FileWriter w = new FileWriter( INIT_FILE );
        // The import is expected to take the admin name and the server name from these settings;
        // the password stays in the file's encoded form.
        w.write( "username=admin\npassword=c2VjcmV0\nservername=srv27\n" );
        w.close();
    }

    @After
    public void removeInitFile() {
        INIT_FILE.delete();
    }

    /**
     * A zip with the given manifest, when not null, and one record entry a value.
     */
    private File zip( String manifest, String record, Object value ) throws Exception {
        File zip = tmp.newFile( "export.zip" );
        ZipOutputStream out = new ZipOutputStream( new FileOutputStream( zip ) );
        if ( manifest != null ) {
            out.putNextEntry( new ZipEntry( "manifest.properties" ) );
            out.write( manifest.getBytes( "UTF-8" ) );
        }
        out.putNextEntry( new ZipEntry( record ) );
        // The object stream writes straight into the open entry, so the entry's bytes are the
        // serialized value that ImportHandler reads back.
        ObjectOutputStream oos = new ObjectOutputStream( out );
        oos.writeObject( value );
        // Flushing moves the buffered object bytes into the entry before close finishes the zip.
        oos.flush();
        out.close();
        return zip;
    }

    private static PersistenceEngine server( File dst ) {
        PersistenceEngine engine =
            new PersistenceEngine( new File( dst, "Server/Universe_Home" ), new File( dst, "Server/Local_Root" ) );
        // Imported universe records are expected under a universe named TestUniverse.
        engine.setUniversePointer( "TestUniverse" );
        return engine;
    }

    @SuppressWarnings( "unchecked" )
    private static List<User> users( File dst ) {
        // restore takes a raw List.class, so the result reaches List<User> only by an unchecked
        // conversion.
        return server( dst ).restore( "users", List.class, true );
    }

    @Test
    public void importsRecordsAndAddsDefaultAdmin() throws Exception {
        // dst is not created beforehand; the migration is expected to make it.
        File dst = new File( tmp.getRoot(), "dst" );
        assertEquals( 0, Transmogrifier.main( zip( "version=2.7\n", "events", "old" ).getPath(), dst.getPath() ) );
        assertEquals( "old", server( dst ).restore( "events", String.class, true ) );
        // The zip holds no users record, so the single user is the default admin from the init
        // file.
        assertEquals( 1, users( dst ).size() );
        assertEquals( "admin", users( dst ).get( 0 ).getName() );
        assertEquals( "srv27", server( dst ).restore( "servername", String.class, false ) );
        assertTrue( new File( dst, "Server/Plans" ).isDirectory() );
    }

    @Test
    public void keepsImportedUsers() throws Exception {
        ArrayList<User> list = new ArrayList<User>();
        list.add( new User( "kept", "pw", 1, "Kept", false, "", new EventFilter( true ) ) );
        File dst = new File( tmp.getRoot(), "dst" );
        assertEquals( 0, Transmogrifier.main( zip( "version=2.7\n", "users", list ).getPath(), dst.getPath() ) );
        // Exactly one user: the imported list is kept, and no default admin is added next to it.
        assertEquals( 1, users( dst ).size() );
        assertEquals( "kept", users( dst ).get( 0 ).getName() );
    }

    @Test
    public void zipWithoutManifestGivesMinusTwo() throws Exception {
        File dst = new File( tmp.getRoot(), "dst" );
        // Without manifest.properties the zip is not recognised, which shows as -2.
        assertEquals( -2, Transmogrifier.main( zip( null, "events", "old" ).getPath(), dst.getPath() ) );
    }
}
