package com.braderex.common.sanmgr;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

/**
 * Reads the initial settings file, BradeRexInit.properties in the working directory.
 *
 */
public class InitFileReader {
    /**
     * The initial settings file's name.
     */
    public final static String INIT_FILE_NAME = "BradeRexInit.properties";

    private InitFileReader() {
    }

    /**
     * The settings of the initial settings file.
     */
    public static class InitFileContents {
        private final Properties properties;

        /**
         * Package-private, so contents come from readInitFile or from this package.
         */
        InitFileContents( Properties properties ) {
            this.properties = properties;
        }

        public String getUserName() {
            return properties.getProperty( "username" );
        }

        public String getEncryptedPassword() {
            return properties.getProperty( "password" );
        }

        public String getServerName() {
            return properties.getProperty( "servername" );
        }

        /**
         * Undoes the file's password encoding, Base64 of the UTF-8 text.
         */
        public static String decryptPassword( String encrypted ) {
            // Throws IllegalArgumentException when the text is not valid Base64.
            return new String( Base64.getDecoder().decode( encrypted ), StandardCharsets.UTF_8 );
        }
    }

    /**
     * Reads the initial settings file; throws when it is missing.
     */
    public static InitFileContents readInitFile() throws IOException {
        Properties properties = new Properties();
        // Resolved against the working directory, so the process must start where the file lies. A
        // missing file throws FileNotFoundException.
        InputStream in = new FileInputStream( INIT_FILE_NAME );
        try {
            // Properties.load reads ISO 8859-1 text with escapes.
            properties.load( in );
        } finally {
            in.close();
        }
        return new InitFileContents( properties );
    }
}
