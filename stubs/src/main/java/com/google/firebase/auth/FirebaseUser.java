// Stand-in written for this project for Firebase Authentication (accounts in memory, SMS codes
// written to the log under tag SmsStandIn). Not Firebase's code.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

/** An account kept in memory: either an email account or a phone number account. */
public class FirebaseUser {

    private final String uid;
    private final String email;        // null for a phone user
    private String password;           // null for a phone user; only touched on the main thread

    FirebaseUser(String uid, String email, String password) {
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** Succeeds only when the credential belongs to this user (email/password pair or SMS code). */
    public Task<Void> reauthenticate(final AuthCredential credential) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        FirebaseAuth.onMain(new Runnable() {
            @Override
            public void run() {
                try {
                    if (FirebaseAuth.getInstance().userFor(credential, false) != FirebaseUser.this) {
                        throw new FirebaseException("The credential does not belong to this user.");
                    }
                    source.setResult(null);
                } catch (FirebaseException e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    public Task<Void> updatePassword(final String newPassword) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        FirebaseAuth.onMain(new Runnable() {
            @Override
            public void run() {
                if (email == null) {
                    source.setException(new FirebaseException(
                            "This user signed in with a phone number and has no password."));
                } else if (newPassword == null || newPassword.length() < 6) {
                    source.setException(new FirebaseException(
                            "The password must be at least 6 characters long."));
                } else {
                    password = newPassword;
                    source.setResult(null);
                }
            }
        });
        return source.getTask();
    }

    boolean passwordMatches(String candidate) {
        return password != null && password.equals(candidate);
    }
}
