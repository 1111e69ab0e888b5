package com.braderex.transmogrifier;

import com.braderex.common.BradeRexCommonConstants;
import com.braderex.common.debug.Debug;
import com.braderex.common.debug.DebugTag;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Try to guess the installed version of BradeRex in an
 * existing installation directory.
 *
 */
public class BradeRexVersionGuesser {
    private static final DebugTag _TAG = DebugTag.createDebugTag( "transmogrifier", null );
    
    private BradeRexVersionGuesser() {
    }

    /**
     * Returns the version read from BradeRexVersion.txt when that file exists, otherwise "3.0"
     * or "2.7" guessed from marker files, otherwise null. The stamp file wins even when it cannot
     * be read, so a stamp file that fails to read yields null rather than falling through to the
     * guesses.
     */
    public static String getBradeRexVersion( File installDirectory ) {
        // first look for an explicit version stamp file
        StringBuffer sb = new StringBuffer(installDirectory.getAbsolutePath());
        sb.append( BradeRexCommonConstants.SEP ).append( "BradeRexVersion.txt" );
        String path = sb.toString();

        File file = new File(path);
        if ( file.exists()) {
            return readVersionFile( file );
        }

        // we're going to bet on the fact that 3.0 had lib/efcmApi_42.jar
        sb = new StringBuffer();
        sb.append( installDirectory ).append( BradeRexCommonConstants.SEP ).append( "lib" );
        sb.append( BradeRexCommonConstants.SEP ).append( "efcmApi_42.jar" );
        path = sb.toString();
        file = new File( path );
        if ( file.exists() ) {
            return "3.0";
        }

        // and that 2.7 has a Client/Reports directory
        sb = new StringBuffer();
        sb.append( installDirectory ).append( BradeRexCommonConstants.SEP ).append( "Client" );
        sb.append( BradeRexCommonConstants.SEP ).append( "Reports" );

        path = sb.toString();
        file = new File( path );

        if ( file.exists() ) {
            return "2.7";
        }

        return null;
    }
    
    /**
     * Reads at most the first 256 characters and returns them as they are, line breaks included,
     * so callers comparing against "3.1" see a mismatch if the file ends in a newline. An empty
     * file makes read return -1 and the String constructor throw, so the result is null, as for
     * any other read failure.
     */
    public static String readVersionFile( File versionFile ) {
        BufferedReader br = null;
        String version = null;
        try {
            br = new BufferedReader( new FileReader( versionFile ) );
            char[] buffer = new char[256];
            int charCount = br.read( buffer, 0, buffer.length );
            br.close();
            version = new String( buffer, 0, charCount );
        } catch (Exception ex) {
            Debug.printStackTrace(
                Debug.CRITICAL,
                _TAG,
                "Failed to read version file " + versionFile.getAbsolutePath(),
                ex);
        }
        return version;
    }

    /**
     * Client and server roles are told apart only by resources/Client and resources/Server; one
     * directory can be both.
     */
    public static boolean isClient( File installDirectory ) {
        File res = new File(installDirectory, "resources");
        File tgt = new File(res, "Client");
        return tgt.isDirectory();
    }

    public static boolean isServer( File installDirectory ) {
        File res = new File(installDirectory, "resources");
        File tgt = new File(res, "Server");
        return tgt.isDirectory();
    }

    /**
     * Expects the install directory as the first argument and throws if none is given.
     */
    public static void main(String[] args) {
        Debug.quickStart();
        String installDirectoryPath = args[0];
        File installDir = new File( installDirectoryPath );
        System.out.println( "version: " + getBradeRexVersion(installDir) );
    }
}
