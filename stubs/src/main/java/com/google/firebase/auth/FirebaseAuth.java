// Stand-in written for this project for Firebase Authentication (accounts in memory, SMS codes
// written to the log under tag SmsStandIn). Not Firebase's code.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Sign-in kept in memory for this process. There are no default accounts. Every task result is
 * delivered later on the main thread; all account state is changed only on the main thread.
 */
public class FirebaseAuth {

    private static final String UID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> emailUsers = new HashMap<>();  // key: lower-case email
    private final Map<String, FirebaseUser> phoneUsers = new HashMap<>();  // key: phone number
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        FirebaseUser user = currentUser;
        return user == null ? null : user.getUid();
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCredential(final AuthCredential credential) {
        return signIn(new Step() {
            @Override
            public FirebaseUser run() throws FirebaseException {
                return userFor(credential, true);
            }
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(final String email, final String password) {
        return signIn(new Step() {
            @Override
            public FirebaseUser run() throws FirebaseException {
                return userFor(EmailAuthProvider.getCredential(email, password), false);
            }
        });
    }

    public Task<AuthResult> createUserWithEmailAndPassword(final String email, final String password) {
        return signIn(new Step() {
            @Override
            public FirebaseUser run() throws FirebaseException {
                String trimmed = email == null ? "" : email.trim();
                // Any non-blank text is accepted as an address here; Firebase rejects a badly
                // formatted email.
                if (trimmed.isEmpty()) {
                    throw new FirebaseException("An email address must be provided.");
                }
                String key = trimmed.toLowerCase(Locale.ROOT);
                if (emailUsers.containsKey(key)) {
                    throw new FirebaseException(
                            "The email address is already in use by another account.");
                }
                if (password == null || password.length() < 6) {
                    throw new FirebaseException("The password must be at least 6 characters long.");
                }
                FirebaseUser user = new FirebaseUser(newUid(), trimmed, password);
                emailUsers.put(key, user);
                return user;
            }
        });
    }

    /**
     * Returns the user a credential proves, or fails. For a phone credential with create set, the
     * number's user is made the first time. Main thread only.
     */
    FirebaseUser userFor(AuthCredential credential, boolean create) throws FirebaseException {
        if (credential instanceof PhoneAuthCredential) {
            String number = PhoneAuthProvider.checkCode((PhoneAuthCredential) credential);
            FirebaseUser user = phoneUsers.get(number);
            if (user == null && create) {
                user = new FirebaseUser(newUid(), null, null);
                phoneUsers.put(number, user);
            }
            if (user == null) {
                throw new FirebaseException("There is no user for this phone number.");
            }
            return user;
        }
        if (credential instanceof EmailAuthProvider.EmailCredential) {
            EmailAuthProvider.EmailCredential pair = (EmailAuthProvider.EmailCredential) credential;
            FirebaseUser user = pair.email == null
                    ? null : emailUsers.get(pair.email.trim().toLowerCase(Locale.ROOT));
            if (user == null || !user.passwordMatches(pair.password)) {
                throw new FirebaseException("The email address or password is incorrect.");
            }
            return user;
        }
        throw new FirebaseException("This credential is missing or not supported.");
    }

    /** Posts work to the main thread; never runs it inside the caller's call. */
    static void onMain(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }

    private Task<AuthResult> signIn(final Step step) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        onMain(new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseUser user = step.run();
                    currentUser = user;
                    source.setResult(new Result(user));
                } catch (FirebaseException e) {
                    // Every failure is a plain FirebaseException carrying a message; Firebase uses
                    // subclasses such as FirebaseAuthUserCollisionException and
                    // FirebaseAuthInvalidCredentialsException, so checks on those types never
                    // match here.
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    private static String newUid() {
        StringBuilder uid = new StringBuilder(28);
        for (int i = 0; i < 28; i++) {
            uid.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
        }
        return uid.toString();
    }

    private interface Step {
        FirebaseUser run() throws FirebaseException;
    }

    private static final class Result implements AuthResult {
        private final FirebaseUser user;

        Result(FirebaseUser user) {
            this.user = user;
        }

        @Override
        public FirebaseUser getUser() {
            return user;
        }
    }
}
