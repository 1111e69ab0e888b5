package com.braderex.common.debug;

/**
 * A named tag that marks where a debug message comes from.
 *
 */
public class DebugTag {
    private final String name;

    private DebugTag( String name ) {
        this.name = name;
    }

    /**
     * Creates a tag; a tag with a parent is named "parent.name".
     */
    public static DebugTag createDebugTag( String name, DebugTag parent ) {
        // Names nest with dots: "child" under "top" is named "top.child", and a tag under that
        // would be "top.child.x".
        return new DebugTag( parent == null ? name : parent.name + "." + name );
    }

    public String getName() {
        return name;
    }
}
