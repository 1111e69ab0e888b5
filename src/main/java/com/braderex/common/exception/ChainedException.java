package com.braderex.common.exception;

/**
 * An exception that carries the exception that caused it.
 *
 */
public class ChainedException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * The cause is kept as the standard Throwable cause.
     */
    public ChainedException( String message, Throwable cause ) {
        super( message, cause );
    }
}
