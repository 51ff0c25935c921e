/*
 * Verifies the phone number passed in by intent with a one-time SMS code, then saves the user's
 * profile under Users/<uid> and opens ProfileActivity. onCreate reads the extras and calls
 * SendVerificationCode immediately. That method starts a 60-second countdown on the resend label
 * and asks Firebase phone auth to send a code. Its onCodeSent callback stores the verification id
 * in the id field, which the submit button needs to build a credential. A typed code and automatic
 * verification both end in signInWithPhoneAuthCredential, which writes the profile and leaves the
 * screen.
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
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.tuyenmonkey.mkloader.MKLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class VerificationOTPCode extends AppCompatActivity {
    private EditText editText_otp;
    private TextView userNumber, textView_resend;
    private Button btn_submit;
    private FirebaseAuth mAuth;
    /**
     * Holds the verification id. It is null until the first onCodeSent, and each resend replaces
     * it with the newest id.
     */
    private String id;

    /**
     * numberR, nameR, postCodeR and addressR come from intent extras and are written into the
     * profile after sign-in.
     */
    private String numberR, nameR, postCodeR, addressR, passwordR, rePasswordR;
    private MKLoader mkLoader_singup;
    private String SaveCurrentDate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_otpcode);

        editText_otp = findViewById(R.id.otp);
        userNumber = findViewById(R.id.numberrecieved);
        btn_submit = findViewById(R.id.buttonOtp);
        textView_resend = findViewById(R.id.resend);
        mkLoader_singup = findViewById(R.id.mk_sigup);

        mAuth = FirebaseAuth.getInstance();
        //Getting the user's information passed in with the intent
        numberR = getIntent().getStringExtra("number");
        nameR = getIntent().getStringExtra("username");
        postCodeR = getIntent().getStringExtra("userpostcode");
        addressR = getIntent().getStringExtra("useraddress");

        userNumber.setText(numberR);

        //Send the otp code as soon as the activity opens
        SendVerificationCode();

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userOTP = editText_otp.getText().toString();

                if (TextUtils.isEmpty(userOTP)) {
                    mkLoader_singup.setVisibility(View.GONE);
                    editText_otp.requestFocus();
                    editText_otp.setError("Please enter code");
                } else if (userOTP.replace(" ", "").length() <= 5) {
                    mkLoader_singup.setVisibility(View.GONE);
                    editText_otp.requestFocus();
                    editText_otp.setError("Please enter correct code");
                } else if (id == null) {
                    // id is the verification id from onCodeSent. It stays null until a code has
                    // been sent, so there is nothing to check the code against yet.
                    Toast.makeText(VerificationOTPCode.this, "Code not sent yet, please wait or resend", Toast.LENGTH_LONG).show();
                } else {
                    // The loader stays visible until the sign-in callback hides it.
                    mkLoader_singup.setVisibility(View.VISIBLE);
                    PhoneAuthCredential credential = PhoneAuthProvider.getCredential(id, userOTP);
                    signInWithPhoneAuthCredential(credential);
                }
            }
        });

        textView_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendVerificationCode();

            }
        });
    }

    private void SendVerificationCode() {
        // Counts down 60000 ms in 1000 ms steps. Each tick shows whole seconds left by integer
        // division, for example 42500 ms shows "42". The resend label stays disabled until
        // onFinish turns it red and enables it again.
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                textView_resend.setText("" + millisUntilFinished / 1000);
                textView_resend.setTextColor(Color.parseColor("#8E4BA6"));
                textView_resend.setEnabled(false);
            }

            @Override
            public void onFinish() {
                textView_resend.setTextColor(Color.parseColor("#ff0000"));
                textView_resend.setText("Resend");
                textView_resend.setEnabled(true);
            }
        }.start();
        // Every call sends a new request with a 60-second timeout, the same length as the
        // countdown. The callbacks are bound to this activity.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                numberR,        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this,               // Activity for callback binding
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

                    @Override
                    public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                        // Saving the id unlocks the submit button's final branch, and later codes
                        // are checked against the newest id.
                        id = s;
                    }

                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                        // Taken when the code is verified without being typed, for example when it
                        // is retrieved automatically, and signs in straight away.
                        signInWithPhoneAuthCredential(phoneAuthCredential);

                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        // Only a message is shown. The resend label becomes usable again only when
                        // the countdown finishes.
                        Toast.makeText(VerificationOTPCode.this, "Verification failed:" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    //this method is use for signin user in this app with verify otp code
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // Hidden before checking the result, so the loader clears on both success
                        // and failure.
                        mkLoader_singup.setVisibility(View.GONE);
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            //save all data in firebase when otp match
                            Calendar calForDate = Calendar.getInstance();
                            // Same date pattern as the fake-number report, formatted when sign-in
                            // succeeds.
                            SimpleDateFormat currentDate = new SimpleDateFormat("dd-MMMM-yyyy");
                            SaveCurrentDate = currentDate.format(calForDate.getTime());

                            // custom_toolbar_profile reads the "Name" child of this map to show
                            // the user's name.
                            HashMap<String, String> RootMap = new HashMap<>();
                            RootMap.put("Number", numberR);
                            RootMap.put("UID", FirebaseAuth.getInstance().getCurrentUser().getUid());
                            RootMap.put("Name", nameR);
                            RootMap.put("Post_Code", postCodeR);
                            RootMap.put("Address", addressR);
                            RootMap.put("Date", SaveCurrentDate);

                            DatabaseReference RootRef = FirebaseDatabase.getInstance().getReference();
                            //save data at Users>>>>>>UID>>>>>>>number,uid,name,post code,address,date
                            RootRef.child("Users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue(RootMap);


                            Intent intent = new Intent(VerificationOTPCode.this, ProfileActivity.class);
                            startActivity(intent);
                            // Finishing removes this screen from the back stack, so Back from the
                            // profile does not return to code entry.
                            finish();


                        } else {
                            // Sign in failed, display a message and update the UI
                            Toast.makeText(VerificationOTPCode.this, "Data not save:" + task.getException().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
}
