package com.braderex.server.users;

import com.braderex.common.persistence.PersistenceEngine;
import com.braderex.common.sanmgr.data.User;
import com.braderex.transmogrifier.CopyTransmogrifier;

import java.util.ArrayList;
import java.util.List;

/**
 * The users of a universe, kept as its universe record "users"; it is also the step that
 * migrates them.
 *
 */
public class UserManager extends CopyTransmogrifier {
    private final PersistenceEngine engine;

    /**
     * @param engine the engine to use, or null for the process-wide default at each call
     */
    public UserManager( PersistenceEngine engine ) {
        super( "users", true, null );
        // Null keeps following the default engine, so a later setEngine takes effect.
        this.engine = engine;
    }

    /**
     * The step that migrates a universe's users.
     */
    public static UserManager getTransmogrifier() {
        return new UserManager( null );
    }

    protected PersistenceEngine engine() {
        // Every restore, save and status check goes through here, so they all use the same engine.
        return engine == null ? super.engine() : engine;
    }

    /**
     * Loads the users; an empty list when there is none.
     */
    public void universeOpened() throws PersistenceEngine.PersistenceException {
        super.universeOpened();
        if ( value == null ) {
            // A universe without the record starts with an empty list, so addUser works at once.
            // The empty list is then saved on closing.
            value = new ArrayList<User>();
        }
    }

    @SuppressWarnings( "unchecked" )
    public List<User> getUsers() {
        // A record that is not a List throws ClassCastException here.
        return (List<User>) value;
    }

    public void addUser( User user ) {
        getUsers().add( user );
    }
}
