/*
 * Sends a user with a valid phone number on to LoginVerificationOTP, and links to registration and
 * to admin sign-in. The country picker is bound to the phone field. LoginUser therefore reads the
 * number in two forms: the raw text, to see whether anything was typed, and the picker's combined
 * international form, which it validates and passes on.
 */
package com.dorvinia.beahope;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.hbb20.CountryCodePicker;

/**
 * The start screen: a phone number for the login code, and the ways to register or to sign in as
 * an admin.
 */
public class LoginActivity extends AppCompatActivity {
    private TextInputEditText login_phone;
    private CountryCodePicker countryCodePicker;
    private Button button_login;
    private TextView textView_register, textView_admin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        countryCodePicker = findViewById(R.id.ccpLogin);
        login_phone = findViewById(R.id.editTextLoginPhone);
        button_login = findViewById(R.id.buttonLogin);
        textView_register = findViewById(R.id.textViewRegister);
        textView_admin = findViewById(R.id.textViewAdminSignin);

        // Binding lets the picker join its selected country code to the digits typed here whenever
        // getFullNumberWithPlus is called.
        countryCodePicker.registerCarrierNumberEditText(login_phone);

        button_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginUser();
            }
        });
        textView_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
        textView_admin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, AdminSigninActivity.class));
            }
        });
    }

    private void LoginUser() {
        String phone = login_phone.getText().toString();
        // Spaces are stripped so that formatted input fits the regex; for example, code 92 with
        // "300 1112223" becomes "+923001112223".
        String fullNumber = countryCodePicker.getFullNumberWithPlus().replace(" ", "");

        // Empty input gets its own message before the format check runs.
        if (TextUtils.isEmpty(phone)) {
            login_phone.requestFocus();
            login_phone.setError("Please enter active phone number");
        } else if (!fullNumber.matches("^\\+[0-9]{10,15}$")) {
            login_phone.requestFocus();
            login_phone.setError("Please enter valid phone number");
        } else {
            Intent intent = new Intent(LoginActivity.this, LoginVerificationOTP.class);
            // Only the normalised number travels to the verification screen, under the
            // "numberlogin" key.
            intent.putExtra("numberlogin", fullNumber);
            startActivity(intent);
        }
    }
}
