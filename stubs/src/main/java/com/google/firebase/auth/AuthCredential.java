// Stand-in written for this project for Firebase Authentication (accounts in memory, SMS codes
// written to the log under tag SmsStandIn). Not Firebase's code.
package com.google.firebase.auth;

/** Proof of identity that can be used to sign in or reauthenticate. */
public abstract class AuthCredential {

    // Only the credentials of this package exist.
    AuthCredential() {
    }
}
