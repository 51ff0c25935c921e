// Stand-in written for this project for Firebase Authentication (accounts in memory, SMS codes
// written to the log under tag SmsStandIn). Not Firebase's code.
package com.google.firebase.auth;

/** Result of a successful sign-in: the user who is now signed in. */
public interface AuthResult {

    FirebaseUser getUser();
}
