/*
 * Changes the signed-in user's password after confirming the current one. The button first
 * validates both fields locally. ChangeUserPassword then reauthenticates with the user's email and
 * the current password and, only if that succeeds, sets the new password. A progress dialog covers
 * the whole chain and is dismissed on every outcome. On success a dialog appears whose OK button
 * opens AdminDashBoard.
 */
package com.dorvinia.beahope;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class PasswordReset extends AppCompatActivity {

    private Button changePassButton;
    private EditText passChangeC, passChangeN;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);

        passChangeC = findViewById(R.id.changPassCurrent);
        passChangeN = findViewById(R.id.changPassNew);
        changePassButton = findViewById(R.id.changPassbtn);
        progressDialog = new ProgressDialog(this);

        changePassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oldPass = passChangeC.getText().toString();
                String newPass = passChangeN.getText().toString();

                // Checks run in order and stop at the first failure, so only one field shows an
                // error at a time. Both passwords need at least 8 characters, e.g. a 7-character
                // new password gets "Password is too short".
                if(TextUtils.isEmpty(oldPass)){
                    passChangeC.requestFocus();
                    passChangeC.setError("Password can not be empty");
                }
                else if(oldPass.length() < 8){
                    passChangeC.requestFocus();
                    passChangeC.setError("Invalid Password");
                }
                else if (TextUtils.isEmpty(newPass)){
                    passChangeN.requestFocus();
                    passChangeN.setError("Please enter your new Password");
                }
                else if (newPass.length() < 8){
                    passChangeN.requestFocus();
                    passChangeN.setError("Password is too short");
                }
                else {
                    ChangeUserPassword(oldPass,newPass);
                }
            }
        });
    }

    /**
     * Needs a signed-in user who has an email address, because the credential for reauthentication
     * is built from that email and currPass.
     */
    private void ChangeUserPassword(String currPass,final String newPass){
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        AuthCredential authCredential = EmailAuthProvider.getCredential(user.getEmail(),currPass);
        // The new password is set only inside this success branch, so a wrong current password
        // ends the chain here with a toast.
        user.reauthenticate(authCredential).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if(task.isSuccessful()){
                    // newPass is final so this nested listener can read it.
                    user.updatePassword(newPass).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if(task.isSuccessful()){
                                AlertDialog.Builder builderPass = new AlertDialog.Builder(PasswordReset.this);
                                builderPass.setMessage("Password changed successfully");
                                builderPass.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent goBack = new Intent(PasswordReset.this,AdminDashBoard.class);
                                        // Finishing here means back from AdminDashBoard does not
                                        // return to this form.
                                        finish();
                                        startActivity(goBack);
                                    }
                                });
                                builderPass.show();
                                // The progress dialog is closed only after the confirmation dialog
                                // is shown, so the confirmation is what remains on screen.
                                progressDialog.dismiss();

                            }else{
                                Toast.makeText(PasswordReset.this,"Something went wrong. Please try again later",Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            }
                        }
                    });
                }else{
                    Toast.makeText(PasswordReset.this,"Current Password is incorrect",Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }
        });
    }
}
