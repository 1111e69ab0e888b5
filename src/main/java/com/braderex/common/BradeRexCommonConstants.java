package com.braderex.common;

import java.io.File;

/**
 * Constants shared by the client and the server.
 *
 */
public class BradeRexCommonConstants {
    /**
     * The file separator of this platform.
     */
    public final static String SEP = File.separator;
    /**
     * The folder of an installation that holds the server's data.
     */
    public final static String SERVER_DIRECTORY = "Server";

    /**
     * Holds constants only; the private constructor keeps it from being instantiated.
     */
    private BradeRexCommonConstants() {
    }
}
