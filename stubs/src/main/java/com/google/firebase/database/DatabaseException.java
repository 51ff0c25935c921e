// Stand-in written for this project for the Firebase Realtime Database client
// (in-memory, one tree per process, no server). Not Firebase code.
package com.google.firebase.database;

/** Unchecked error of the in-memory database. */
public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }
}
