/*
 * Shows the signed-in user's name from Users/<uid>/Name and keeps it current through a value
 * listener added in onCreate and removed in onDestroy. A user must be signed in, since
 * getCurrentUser() is dereferenced when the screen is created.
 */
package com.dorvinia.beahope;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class custom_toolbar_profile extends AppCompatActivity {
    private TextView uname;
    String namepro, currentuId;
    private FirebaseAuth firebaseAuth;
    private DatabaseReference psRef;
    /**
     * Kept so that onDestroy removes exactly the listener this screen added.
     */
    private ValueEventListener psListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_toolbar_profile);

        uname = findViewById(R.id.username);
        firebaseAuth = FirebaseAuth.getInstance();
        currentuId = firebaseAuth.getCurrentUser().getUid();
        // This is the node VerificationOTPCode writes the profile to after sign-in.
        psRef = FirebaseDatabase.getInstance().getReference().child("Users").child(currentuId);

        // This listener stays attached until the screen is destroyed, so the shown name updates
        // whenever Users/<uid> changes.
        psListener = psRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The map's saved location alone also makes the node exist, so the name is checked.
                if (snapshot.child("Name").exists()) {
                    // toString accepts any stored type, so a numeric Name would show as its
                    // digits.
                    namepro = snapshot.child("Name").getValue().toString();
                    uname.setText(namepro);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        psRef.removeEventListener(psListener);
        super.onDestroy();
    }
}
