/* Stand-in for Realtime Database's DatabaseError (see FirebaseDatabase): handed to onCancelled. */
package com.google.firebase.database;

/**
 * Unlike the SDK, whose toException prefixes the message, this gives the bare message.
 */
public class DatabaseError {
    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
