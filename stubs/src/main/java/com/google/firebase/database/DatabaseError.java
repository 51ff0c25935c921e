// Stand-in written for this project for the Firebase Realtime Database client
// (in-memory, one tree per process, no server). Not Firebase code.
package com.google.firebase.database;

/** Describes a failed listen. The in-memory tree never fails, so none is ever delivered. */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
