/*
 * Checks that Debug writes only messages within the set level, with the dotted tag name in front
 * and the throwable's own line after.
 */
package com.braderex.common.debug;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DebugTest {
    @Test
    public void printsTaggedMessagesWithinLevelOnly() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Debug.setEnabled( true );
        Debug.setShowTag( true );
        Debug.setLevel( Debug.CRITICAL );
        Debug.addOutput( new PrintStream( bytes, true, "UTF-8" ) );
        DebugTag tag = DebugTag.createDebugTag( "child", DebugTag.createDebugTag( "top", null ) );
        // FULL (10) is above the CRITICAL (0) level, so this call writes nothing.
        Debug.printStackTrace( Debug.FULL, tag, "detail", new Exception( "hidden" ) );
        Debug.printStackTrace( Debug.CRITICAL, tag, "failed", new Exception( "why" ) );
        // Debug's settings are static and outlive this test, so showTag is turned back off.
        Debug.setShowTag( false );
        String sep = System.getProperty( "line.separator" );
        // showAll is left off, so only the exception's toString line follows the message.
        assertEquals( "[top.child] failed" + sep + "java.lang.Exception: why" + sep, bytes.toString( "UTF-8" ) );
    }
}
