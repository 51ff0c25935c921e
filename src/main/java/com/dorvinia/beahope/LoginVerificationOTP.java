/*
 * Verifies a phone number with a one-time code and signs the user in. onCreate reads the number
 * passed under "numberlogin" and shows it. It then asks Firebase to send a code, which also starts
 * a 60-second countdown on the resend label. The verification id from onCodeSent is kept in
 * loginId, and the submit button pairs it with the typed code to build a credential, while
 * automatic verification passes its own credential straight in. Both routes end in
 * signInWithPhoneAuthCredential, which on success opens ProfileActivity as the only screen of a
 * fresh task.
 */
package com.dorvinia.beahope;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.tuyenmonkey.mkloader.MKLoader;

import java.util.concurrent.TimeUnit;

public class LoginVerificationOTP extends AppCompatActivity {

    private Button btnlogin_submit;
    private EditText login_otp;
    private TextView login_resend, userNumberLogin;
    private MKLoader mkLoader;
    private FirebaseAuth loginAuth;
    /**
     * loginNumberR is the number from the calling screen; loginId stays null until Firebase
     * reports a sent code and is overwritten on each resend, so the submit button always checks
     * against the latest code.
     */
    String loginNumberR,loginId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_verification_otp);

        btnlogin_submit = findViewById(R.id.loginbuttonOtp);
        login_otp = findViewById(R.id.loginotp);
        login_resend = findViewById(R.id.loginresend);
        userNumberLogin = findViewById(R.id.numberrecievedlogin);
        mkLoader = findViewById(R.id.mk_signin);

        loginAuth = FirebaseAuth.getInstance();

        loginNumberR = getIntent().getStringExtra("numberlogin");

        userNumberLogin.setText(loginNumberR);
        // The first code is requested as soon as the screen is created, before the button
        // listeners are attached, so the user never has to ask for it.
        SendVerificationCodeLogin();

        btnlogin_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = login_otp.getText().toString();
                if(TextUtils.isEmpty(code)){
                    login_otp.requestFocus();
                    login_otp.setError("Please enter code");
                    mkLoader.setVisibility(View.GONE);
                }
                else if(code.replace(" ","").length() <= 5){
                    login_otp.requestFocus();
                    login_otp.setError("Please enter correct code");
                    mkLoader.setVisibility(View.GONE);
                }
                else if(loginId == null){
                    // No code has been sent yet, or sending failed: there is nothing to check against.
                    Toast.makeText(LoginVerificationOTP.this,"Code not sent yet, please wait or resend",Toast.LENGTH_LONG).show();
                }
                else{
                    // The loader stays visible until sign-in finishes;
                    // signInWithPhoneAuthCredential hides it on both success and failure.
                    mkLoader.setVisibility(View.VISIBLE);
                    PhoneAuthCredential credential = PhoneAuthProvider.getCredential(loginId, code);
                    signInWithPhoneAuthCredential(credential);
                }
            }
        });

        login_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label is disabled while the countdown runs, so a resend can only happen
                // after onFinish enables it again, at most once a minute.
                SendVerificationCodeLogin();
            }
        });

    }

    /**
     * Starts a 60-second countdown on the resend label and requests a code for loginNumberR with a
     * 60-second timeout tied to this activity. Each tick shows whole seconds left, e.g. 42300 ms
     * displays "42", and keeps the label disabled until onFinish turns it back into "Resend".
     */
    private void SendVerificationCodeLogin(){
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                login_resend.setText(String.valueOf(millisUntilFinished/1000));
                login_resend.setTextColor(Color.parseColor("#8E4BA6"));
                login_resend.setEnabled(false);
            }

            @Override
            public void onFinish() {
                login_resend.setTextColor(Color.parseColor("#ff0000"));
                login_resend.setText("Resend");
                login_resend.setEnabled(true);
            }
        }.start();

        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                loginNumberR,
                60,
                TimeUnit.SECONDS,
                this,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onCodeSent(String verificationID,PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                        loginId = verificationID;
                    }

                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                        // Firebase can verify the number without manual entry; this path needs
                        // neither loginId nor a typed code.
                        signInWithPhoneAuthCredential(phoneAuthCredential);
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        // If no code was ever sent, loginId stays null and the submit button shows
                        // the wait message instead of trying to sign in.
                        Toast.makeText(LoginVerificationOTP.this,"Verification failed:"+e.getMessage(),Toast.LENGTH_LONG).show();
                    }
                }
        );
    }

    /**
     * Signs in with a credential from either route. On success, NEW_TASK plus CLEAR_TASK removes
     * this screen and everything below it, so back from ProfileActivity cannot return to the code
     * entry.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        loginAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                mkLoader.setVisibility(View.GONE);
                if (task.isSuccessful()) {
                    Intent completeLoginIntent = new Intent(LoginVerificationOTP.this, ProfileActivity.class);
                    completeLoginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    completeLoginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(completeLoginIntent);
                } else {
                    Toast.makeText(LoginVerificationOTP.this, "Invalid code", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not pop to the previous screen; it restarts LoginActivity as the only screen
        // in a new task.
        Intent backLo = new Intent(LoginVerificationOTP.this,LoginActivity.class);
        backLo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        backLo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(backLo);
    }
}
