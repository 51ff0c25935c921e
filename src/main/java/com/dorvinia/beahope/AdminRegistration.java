/*
 * Validates a form of name, phone, post code, address, email and password, then creates a Firebase
 * Authentication account and writes the four personal fields to the Realtime Database node of the
 * new account. A click on the button runs RegisterAdmin, which checks the fields top to bottom and
 * stops at the first bad one. Only when all of them pass does it show the progress dialog and
 * start the asynchronous sign-up. The completion callback closes that dialog, then either stores
 * the record and shows a success alert, or toasts the failure message.
 */
package com.dorvinia.beahope;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

/**
 * Makes a new admin account and stores its details under Management/<uid>, where
 * AdminProfileSetting reads them.
 */
public class AdminRegistration extends AppCompatActivity {
    /**
     * Only the email and password go to Firebase Authentication; the other four fields become the
     * stored record.
     */
    private EditText reg_nameA, reg_phoneA, reg_postalcodeA, reg_addressA, reg_emailA, reg_passwordA;
    private Button btn_registerA;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_registration);

        reg_nameA = findViewById(R.id.regAdminName);
        reg_phoneA = findViewById(R.id.regAdminPhone);
        reg_postalcodeA = findViewById(R.id.regAdminPostCode);
        reg_addressA = findViewById(R.id.regAdminAddress);
        reg_emailA = findViewById(R.id.regAdminEmail);
        reg_passwordA = findViewById(R.id.regAdminPassword);
        btn_registerA = findViewById(R.id.btnAdminRegister);
        // One dialog is reused across attempts: it is shown before the sign-up call and dismissed
        // in its callback whatever the outcome.
        progressDialog = new ProgressDialog(this);

        btn_registerA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterAdmin();
            }
        });
    }

    /**
     * Reads all six fields once per click. The first four are final because the completion
     * listener below captures them after this method returns.
     */
    private void RegisterAdmin() {
        final String admin_name = reg_nameA.getText().toString();
        final String admin_phone = reg_phoneA.getText().toString();
        final String admin_post_code = reg_postalcodeA.getText().toString();
        final String admin_address = reg_addressA.getText().toString();
        String admin_email = reg_emailA.getText().toString();
        String admin_password = reg_passwordA.getText().toString();

        // Checks run in form order, and each failure focuses its field and sets an inline error,
        // so only the first problem is reported and nothing is sent.
        if (TextUtils.isEmpty(admin_name)) {
            reg_nameA.requestFocus();
            reg_nameA.setError("Enter your name");
        } else if (TextUtils.isEmpty(admin_phone)) {
            reg_phoneA.requestFocus();
            reg_phoneA.setError("Please enter phone number");
        } else if (!admin_phone.matches("^\\+[0-9]{10,15}$")) {
            reg_phoneA.requestFocus();
            reg_phoneA.setError("Please enter valid phone number");
        } else if (TextUtils.isEmpty(admin_post_code)) {
            reg_postalcodeA.requestFocus();
            reg_postalcodeA.setError("Enter your post code");
        } else if (TextUtils.isEmpty(admin_address)) {
            reg_addressA.requestFocus();
            reg_addressA.setError("Enter your address");
        } else if (TextUtils.isEmpty(admin_email)) {
            reg_emailA.requestFocus();
            reg_emailA.setError("Enter your email");
        } else if (TextUtils.isEmpty(admin_password)) {
            reg_passwordA.requestFocus();
            reg_passwordA.setError("Password can not be empty");
        } else if (admin_password.length() < 8) {
            reg_passwordA.requestFocus();
            reg_passwordA.setError("Password is too short");
        } else {
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
            // Creating the account also signs it in, so getCurrentUser() in the callback is the
            // new admin, replacing whoever was signed in before. The listener is tied to this
            // activity and is dropped if the activity stops first.
            FirebaseAuth.getInstance().createUserWithEmailAndPassword(admin_email, admin_password)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            progressDialog.dismiss();
                            if (task.isSuccessful()) {
                                // These keys are the ones read back later; the email and password
                                // are not stored in this record.
                                HashMap<String, Object> perinfoA = new HashMap<>();
                                perinfoA.put("Admin_Name", admin_name);
                                perinfoA.put("Admin_Phone", admin_phone);
                                perinfoA.put("Admin_Post_Code", admin_post_code);
                                perinfoA.put("Admin_Address", admin_address);
                                // setValue makes this map the whole content of the node, replacing
                                // anything already there for that uid. The write is not awaited,
                                // so the success alert can show before it completes.
                                FirebaseDatabase.getInstance().getReference().child("Management")
                                        .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue(perinfoA);

                                AlertDialog.Builder builder = new AlertDialog.Builder(AdminRegistration.this);
                                builder.setTitle("Admin registered successfully");
                                // OK only closes the alert; the form keeps its values and the
                                // activity stays open.
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            } else {
                                // Shows the failure's own message, for example "The email address
                                // is already in use by another account." when the email is taken.
                                Toast.makeText(AdminRegistration.this, "" + task.getException().getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
    }
}
