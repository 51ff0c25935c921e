/*
 * Checks that email and password are non-empty, signs in through Firebase Authentication, and on
 * success starts AdminDashBoard as the root of a fresh task. On failure it toasts the error and
 * stays on the form. The click handler calls SigninAdmin, which shows a progress dialog while the
 * asynchronous call runs and dismisses it in the completion callback.
 */
package com.dorvinia.beahope;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Signs an admin in with email and password and opens AdminDashBoard.
 */
public class AdminSigninActivity extends AppCompatActivity {
    private EditText admin_email, admin_password;
    private Button btn_signin;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_signin);

        admin_email = findViewById(R.id.adminEmail);
        admin_password = findViewById(R.id.adminPassword);
        btn_signin = findViewById(R.id.btnAdminSignin);
        progressDialog = new ProgressDialog(this);

        btn_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SigninAdmin();
            }
        });
    }

    private void SigninAdmin() {
        String email = admin_email.getText().toString();
        String password = admin_password.getText().toString();

        // Only emptiness is checked here, with no length rule, so any wrong password is judged by
        // Firebase and reported through the toast.
        if (TextUtils.isEmpty(email)) {
            admin_email.requestFocus();
            admin_email.setError("Please enter your email");
        } else if (TextUtils.isEmpty(password)) {
            admin_password.requestFocus();
            admin_password.setError("Please enter your password");
        } else {
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
            // The listener is bound to this activity, so it is removed if the activity stops
            // before the call returns.
            FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            progressDialog.dismiss();
                            if (task.isSuccessful()) {
                                Intent intent = new Intent(AdminSigninActivity.this, AdminDashBoard.class);
                                // CLEAR_TASK together with NEW_TASK empties the back stack, so
                                // Back from the dashboard leaves the app instead of returning to
                                // this form.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                // For example, a wrong password gives "The email address or
                                // password is incorrect." and no screen opens.
                                Toast.makeText(AdminSigninActivity.this, "" + task.getException().getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
    }
}
