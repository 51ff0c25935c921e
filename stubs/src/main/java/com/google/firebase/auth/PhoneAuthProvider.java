// Stand-in written for this project for Firebase Authentication (accounts in memory, SMS codes
// written to the log under tag SmsStandIn). Not Firebase's code.
package com.google.firebase.auth;

import android.app.Activity;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Phone verification. No SMS is sent: the code is written as one line to the Android log under
 * tag SmsStandIn. Verification never completes by itself; the user has to type the code.
 */
public class PhoneAuthProvider {

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom RANDOM = new SecureRandom();

    // verification id -> {phone number, code}; only touched on the main thread.
    private static final Map<String, String[]> SENT = new HashMap<>();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    /** Like the real client, refuses to build a credential without a verification id. */
    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        if (verificationId == null || verificationId.isEmpty()) {
            throw new IllegalArgumentException("A credential needs the verification id from onCodeSent");
        }
        return new PhoneAuthCredential(verificationId, code);
    }

    /** Timeout and activity are accepted for compatibility and not used. */
    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit,
            Activity activity, final OnVerificationStateChangedCallbacks callbacks) {
        if (callbacks == null) {
            throw new NullPointerException("callbacks must not be null");
        }
        FirebaseAuth.onMain(new Runnable() {
            @Override
            public void run() {
                if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]{8,15}")) {
                    callbacks.onVerificationFailed(new FirebaseException(
                            "The phone number is invalid: it must be + followed by 8 to 15 digits"
                                    + " (for example +441234567890)."));
                    return;
                }
                String id = UUID.randomUUID().toString();
                String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
                SENT.put(id, new String[] {phoneNumber, code});
                Log.i("SmsStandIn", "SMS to " + phoneNumber + ": " + code);
                callbacks.onCodeSent(id, new ForceResendingToken());
            }
        });
    }

    /** Returns the phone number the credential's code was sent to, or fails. Main thread only. */
    static String checkCode(PhoneAuthCredential credential) throws FirebaseException {
        String[] sent = SENT.get(credential.verificationId);
        if (sent == null) {
            throw new FirebaseException("The verification ID is invalid or unknown.");
        }
        if (!sent[1].equals(credential.code)) {
            throw new FirebaseException("The verification code is invalid.");
        }
        return sent[0];
    }

    /** Token handed to onCodeSent; carries nothing. */
    public static class ForceResendingToken {
    }

    /** Receives the outcome of verifyPhoneNumber, always on the main thread. */
    public abstract static class OnVerificationStateChangedCallbacks {

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }
}
