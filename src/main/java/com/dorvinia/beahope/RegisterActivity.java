/*
 * First step of sign-up. It collects a phone number, name, post code and address and validates
 * them locally. It then checks Users for an existing record with the same Number. If none exists,
 * it passes all four values to VerificationOTPCode as intent extras. The number comes from
 * CountryCodePicker, so it includes the selected country code. No user data is written here, and a
 * ProgressDialog covers the database query.
 */
package com.dorvinia.beahope;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.hbb20.CountryCodePicker;

import org.jetbrains.annotations.NotNull;

public class RegisterActivity extends AppCompatActivity {
    private TextInputEditText register_phone, register_password, register_rePassword, register_name, register_address, register_postcode;
    private CountryCodePicker countryCodePicker;
    private Button button_reg;
    private String password, phone, repassword, uName, uaddress, upostcode;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        countryCodePicker = findViewById(R.id.ccp);
        register_phone = findViewById(R.id.editTextregPhone);
        register_name = findViewById(R.id.editTextregname);
        register_address = findViewById(R.id.editTextregAddress);
        register_postcode = findViewById(R.id.editTextregPostalCode);
        button_reg = findViewById(R.id.buttonRegister);
        progressDialog = new ProgressDialog(this);

        // Linking the picker to the phone field lets getFullNumberWithPlus combine the selected
        // country code with the typed digits.
        countryCodePicker.registerCarrierNumberEditText(register_phone);

        button_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterUser();
            }
        });

    }

    /**
     * Checks run in a fixed order and stop at the first failure, which receives focus and an
     * error; only when every check passes is the database queried.
     */
    private void RegisterUser() {

        phone = register_phone.getText().toString();
        uName = register_name.getText().toString();
        uaddress = register_address.getText().toString();
        upostcode = register_postcode.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            register_phone.requestFocus();
            register_phone.setError("Please enter active phone number");
        } else if (!countryCodePicker.getFullNumberWithPlus().replace(" ", "").matches("^\\+[0-9]{10,15}$")) {
            register_phone.requestFocus();
            register_phone.setError("Please enter valid phone number");
        }
        else if (TextUtils.isEmpty(uName)) {
            register_name.requestFocus();
            register_name.setError("Please enter your nice name");
        }
        else if (!uName.matches("^[A-Za-z]+$")) {
            register_name.requestFocus();
            register_name.setError("Please enter only Alphabetical characters");
        }
        else if (TextUtils.isEmpty(upostcode)) {
            register_postcode.requestFocus();
            register_postcode.setError("Please enter postal code of your area");
        }
        else if (TextUtils.isEmpty(uaddress)) {
            register_address.requestFocus();
            register_address.setError("Address required");
        } else if (uaddress.length() < 20) {
            register_address.requestFocus();
            register_address.setError("Please enter complete address");
        }

        else {
            CheckUserExistence();

        }

    }

    /**
     * The progress dialog is shown before the query and dismissed in each of the three outcomes
     * below.
     */
    private void CheckUserExistence() {

        progressDialog.setTitle("Registering");
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        final DatabaseReference rootref = FirebaseDatabase.getInstance().getReference("Users");

        // A user with the same full number means the number is already taken
        rootref.orderByChild("Number").equalTo(countryCodePicker.getFullNumberWithPlus().replace(" ", "")).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                // exists() is true when at least one child of Users has a matching Number.
                if (snapshot.exists()) {
                    Toast.makeText(RegisterActivity.this, "Number already registered. please choose another number", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                } else {
                    Intent intent = new Intent(RegisterActivity.this, VerificationOTPCode.class);
                    // The same space-stripped number is used both as the query key and as the
                    // extra, so the number sent on matches the one just checked.
                    intent.putExtra("number", countryCodePicker.getFullNumberWithPlus().replace(" ", ""));
                    intent.putExtra("username", uName);
                    intent.putExtra("userpostcode", upostcode);
                    intent.putExtra("useraddress", uaddress);
                    startActivity(intent);

                    // Finishing removes this screen from the back stack, so Back from verification
                    // does not return to the filled form.
                    finish();

                    progressDialog.dismiss();
                }
            }

            @Override
            public void onCancelled(@NonNull @NotNull DatabaseError error) {
                // A cancelled query shows the database error message and hides the progress
                // dialog, leaving the form editable.
                Toast.makeText(RegisterActivity.this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
    }

}
