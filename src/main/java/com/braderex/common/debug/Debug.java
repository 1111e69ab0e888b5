package com.braderex.common.debug;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide debug output. A message is written to every output when debug is enabled and
 * its level is within the set level.
 *
 */
public class Debug {
    /**
     * The most important messages.
     */
    public final static int CRITICAL = 0;
    /**
     * Every message.
     */
    public final static int FULL = 10;

    /**
     * Starts at CRITICAL, so only level-0 messages pass until setLevel raises it.
     */
    private static int level = CRITICAL;
    private static boolean enabled;
    private static boolean showAll;
    private static boolean showTag;
    /**
     * Guarded by the class lock, since addOutput and printStackTrace are both synchronized.
     */
    private static final List<PrintStream> outputs = new ArrayList<PrintStream>();

    private Debug() {
    }

    public static void setLevel( int newLevel ) {
        level = newLevel;
    }

    public static void setEnabled( boolean on ) {
        enabled = on;
    }

    /**
     * With showAll a throwable's full stack trace follows the message, else only its own line.
     */
    public static void setShowAll( boolean on ) {
        showAll = on;
    }

    /**
     * With showTag the tag's name stands in front of the message.
     */
    public static void setShowTag( boolean on ) {
        showTag = on;
    }

    public static synchronized void addOutput( PrintStream out ) {
        outputs.add( out );
    }

    /**
     * Turns debug output on, to System.out.
     */
    public static void quickStart() {
        setEnabled( true );
        addOutput( System.out );
    }

    public static synchronized void printStackTrace( int msgLevel, DebugTag tag, String message, Throwable t ) {
        // A message passes only when enabled and its level is at most the set level. For example,
        // with the level at CRITICAL (0), a FULL (10) message is dropped.
        if ( !enabled || msgLevel > level ) {
            return;
        }
        for ( PrintStream out : outputs ) {
            out.println( ( showTag && tag != null ? "[" + tag.getName() + "] " : "" ) + message );
            if ( showAll ) {
                t.printStackTrace( out );
            } else {
                out.println( t );
            }
        }
    }
}
