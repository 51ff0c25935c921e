/*
 * Collects a needy person's name, phone, postal code and address, checks them, turns the address
 * into coordinates and stores the result in Firebase Realtime Database. A button click runs
 * InformationNeedy, which stops at the first invalid field. Only when all four fields pass does it
 * show a progress dialog, resolve the address with Geocoder, and write one map of strings under
 * the "People Need Help" node, keyed by finalID. The progress dialog is the state shared across
 * the asynchronous steps: a geocoding miss, an I/O error, a write failure and a write success each
 * dismiss it before showing a toast or dialog. On success the form is cleared only after the user
 * taps OK.
 */
package com.dorvinia.beahope;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AddPeopleForHelp extends AppCompatActivity {
    private EditText  needy_name, needy_phoneNo, needy_postalcode,  needy_Address;
    private Button btn_addneedy;
    private Toolbar toolbaradd;
    private ProgressDialog progressDialog;
    private FirebaseAuth addNeedyAuth;
    String locality;
    private String uidNeedy, finalID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_people_for_help);
        needy_name = findViewById(R.id.nameneedy);
        needy_phoneNo = findViewById(R.id.phoneneedy);
        needy_postalcode = findViewById(R.id.needyPostalCode);
        needy_Address = findViewById(R.id.addressneedy);
        btn_addneedy = findViewById(R.id.submitneedy);
        toolbaradd = findViewById(R.id.toolbaraddp);
        setSupportActionBar(toolbaradd);
        progressDialog = new ProgressDialog(this);
        addNeedyAuth = FirebaseAuth.getInstance();
        uidNeedy = addNeedyAuth.getUid();
        // Initial ID built from the current epoch milliseconds followed by the uid: for example,
        // 1234567890123 plus "abc" gives "1234567890123abc".
        finalID = String.valueOf(System.currentTimeMillis()) + uidNeedy;

        btn_addneedy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InformationNeedy();
            }
        });


    }
    /**
     * Reads all four fields as strings and checks them in a fixed order. Each else-if runs only
     * when every earlier check passed, so one click puts focus and an error on at most one field,
     * and nothing is saved unless every check passes.
     */
    private void InformationNeedy() {
        String  nameNeedy = needy_name.getText().toString(),
        phoneNeedy = needy_phoneNo.getText().toString(),
        postalNeedy = needy_postalcode.getText().toString(),
        addressNeedy = needy_Address.getText().toString();


        if (TextUtils.isEmpty(nameNeedy)) {
            needy_name.requestFocus();
            needy_name.setError("Name required");
        } else if (TextUtils.isEmpty(phoneNeedy)) {
            needy_phoneNo.requestFocus();
            needy_phoneNo.setError("Please enter active phone nmber of needy");
        } else if (!phoneNeedy.matches("^\\+[0-9]{10,15}$")) {
            needy_phoneNo.requestFocus();
            needy_phoneNo.setError("Please enter valid phone number");
        }else if (TextUtils.isEmpty(postalNeedy)) {
            needy_postalcode.requestFocus();
            needy_postalcode.setError("Please enter the postal code of person");
        }
        else if (TextUtils.isEmpty(addressNeedy)) {
            needy_Address.requestFocus();
            needy_Address.setError("Address required for process");
        } else if (addressNeedy.length()<20) {
            needy_Address.requestFocus();
            needy_Address.setError("Please enter the complete address");
        }
        else {
            progressDialog.setTitle("Please wait");
            progressDialog.setMessage("Adding person for help...");
            // Touching outside cannot close the dialog; each branch below dismisses it itself.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

           //geocoding the entered address to get its coordinates
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            try {
                // The lookup is synchronous and asks for at most one match; an IOException from
                // the network or the geocoding backend lands in the catch below.
                List<Address> addresses = geocoder.getFromLocationName(addressNeedy, 1);
                if (addresses.size() > 0) {
                    Address address = addresses.get(0);
                    locality = address.getLocality();
                    String lat = String.valueOf(address.getLatitude());
                    String lng = String.valueOf(address.getLongitude());
                    // String.valueOf turns a missing locality into the text "null", which is then
                    // what gets stored under Locality.
                    String loc = String.valueOf(address.getLocality());
                    // a fresh ID per submission so a later entry does not overwrite an earlier one
                    finalID = String.valueOf(System.currentTimeMillis()) + uidNeedy;
                    // Every value is a string, so the coordinates are saved as their decimal text
                    // rather than as numbers.
                    HashMap<String, String>userNeeyHashMap = new HashMap<>();

                    userNeeyHashMap.put("Longitude",lng);
                    userNeeyHashMap.put("Latitude", lat);
                    userNeeyHashMap.put("Name",nameNeedy);
                    userNeeyHashMap.put("Needy_Phone",phoneNeedy);
                    userNeeyHashMap.put("Postal_Code",postalNeedy);
                    userNeeyHashMap.put("Address",addressNeedy);
                    userNeeyHashMap.put("Locality",loc);
                    userNeeyHashMap.put("ID",finalID);
                    // setValue replaces whatever sits at this child path with exactly these eight
                    // keys.
                    FirebaseDatabase.getInstance().getReference().child("People Need Help").child(finalID).setValue(userNeeyHashMap)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        // The Handler uses the looper of the thread running this
                                        // callback. It keeps the progress dialog up for a further
                                        // 2000 ms before the confirmation appears.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.dismiss();
                                                AlertDialog.Builder builder = new AlertDialog.Builder(AddPeopleForHelp.this);
                                                builder.setTitle("Desrver Added");
                                                builder.setMessage("Person added successfully for help. Thank you for helping us to find the deserve one's.\nGo to 'Find people for help' option.");
                                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Because the fields are cleared only on OK, the
                                                        // entered data stays visible until the user
                                                        // confirms.
                                                        needy_name.setText("");
                                                        needy_phoneNo.setText("");
                                                        needy_postalcode.setText("");
                                                        needy_Address.setText("");
                                                        dialog.dismiss();
                                                    }
                                                });
                                                builder.show();
                                            }
                                        }, 2000);

                                    } else {
                                        progressDialog.dismiss();
                                        // Prefixing with an empty string turns a null exception
                                        // message into the text "null" rather than passing null to
                                        // the toast.
                                        Toast.makeText(AddPeopleForHelp.this, "" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();

                                    }
                                }

                            });

                } else {
                    // No match was found for the address, so nothing is written and the form keeps
                    // its contents.
                    progressDialog.dismiss();
                    Toast.makeText(AddPeopleForHelp.this, "Address not found, please check it", Toast.LENGTH_LONG).show();
                }

            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(AddPeopleForHelp.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

}
