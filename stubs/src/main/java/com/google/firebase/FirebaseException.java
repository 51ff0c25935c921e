// Stand-in written for this project for Firebase Authentication (accounts in memory, SMS codes
// written to the log under tag SmsStandIn). Not Firebase's code.
package com.google.firebase;

/** Error reported by the sign-in stand-in. */
public class FirebaseException extends Exception {

    private static final long serialVersionUID = 1L;

    public FirebaseException(String message) {
        super(message);
    }
}
