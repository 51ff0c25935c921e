// Stand-in written for this project for Firebase Authentication (accounts in memory, SMS codes
// written to the log under tag SmsStandIn). Not Firebase's code.
package com.google.firebase.auth;

/** Makes email/password credentials. The pair is checked only when the credential is used. */
public class EmailAuthProvider {

    private EmailAuthProvider() {
    }

    public static AuthCredential getCredential(String email, String password) {
        return new EmailCredential(email, password);
    }

    static final class EmailCredential extends AuthCredential {
        final String email;
        final String password;

        EmailCredential(String email, String password) {
            this.email = email;
            this.password = password;
        }
    }
}
