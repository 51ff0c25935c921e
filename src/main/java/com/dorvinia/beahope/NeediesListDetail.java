/*
 * Shows one record from "People Need Help", chosen by the key passed under "uidNL", and lets the
 * user delete it. onCreate subscribes a value listener to that record and copies its Name,
 * Needy_Phone, Address, Postal_Code and Locality children into the text views. The button asks for
 * confirmation before removing the record. The same reference field serves for reading, deleting
 * and, in onDestroy, unsubscribing.
 */
package com.dorvinia.beahope;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class NeediesListDetail extends AppCompatActivity {

    private TextView name_detail_N,phone_detail_N,address_detail_N,postcode_detail_N,locality_detail_N;
    private Button btn_detail_N;
    private DatabaseReference needy_detail_Ref;
    private ValueEventListener needy_detail_Listener;
    private String keyNLR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_needies_list_detail);

        name_detail_N = findViewById(R.id.needyNameDetail);
        phone_detail_N = findViewById(R.id.needyPhoneDetail);
        address_detail_N = findViewById(R.id.needyAddressDetail);
        postcode_detail_N = findViewById(R.id.needyPostCodeDetail);
        locality_detail_N = findViewById(R.id.needyLocalityDetail);
        btn_detail_N = findViewById(R.id.btnNeedyRemoveDetail);

        // Expects the "uidNL" extra, which NeediesList fills with the tapped row's database key.
        keyNLR = getIntent().getExtras().get("uidNL").toString();
        needy_detail_Ref = FirebaseDatabase.getInstance().getReference().child("People Need Help")
                            .child(keyNLR);
        // Stays subscribed until the screen is destroyed, so edits appear live. Once the record is
        // removed, the snapshot no longer exists and the fields keep their last values.
        needy_detail_Listener = needy_detail_Ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    // Each of the five children is read and converted with toString() directly, so
                    // every record shown here is expected to hold all five.
                    String nameN = dataSnapshot.child("Name").getValue().toString();
                    String phoneN = dataSnapshot.child("Needy_Phone").getValue().toString();
                    String addressN = dataSnapshot.child("Address").getValue().toString();
                    String postCodeN = dataSnapshot.child("Postal_Code").getValue().toString();
                    String localityN = dataSnapshot.child("Locality").getValue().toString();

                    name_detail_N.setText(nameN);
                    phone_detail_N.setText(phoneN);
                    address_detail_N.setText(addressN);
                    postcode_detail_N.setText(postCodeN);
                    locality_detail_N.setText(localityN);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(NeediesListDetail.this,databaseError.getMessage(),Toast.LENGTH_LONG).show();
            }
        });

        btn_detail_N.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoveNeedyFromMap();
            }
        });
    }

    /**
     * Asks for confirmation; only YES deletes. The removal is requested and the screen moves on at
     * once, without waiting for the database to report the result.
     */
    private void RemoveNeedyFromMap(){
        AlertDialog.Builder removeNeedy = new AlertDialog.Builder(this);
        removeNeedy.setTitle("Remove Needy");
        removeNeedy.setMessage("Do you really want to remove this needy?");
        removeNeedy.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                needy_detail_Ref.removeValue();

                Intent remove = new Intent(NeediesListDetail.this,NeediesList.class);
                // finish() only marks this activity to close, so the startActivity call after it
                // still runs and opens a fresh NeediesList.
                finish();
                startActivity(remove);
                dialog.dismiss();
            }
        });
        removeNeedy.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        removeNeedy.show();
    }

    @Override
    protected void onDestroy() {
        // Detaches the listener registered in onCreate, so record changes no longer update this
        // destroyed screen.
        needy_detail_Ref.removeEventListener(needy_detail_Listener);
        super.onDestroy();
    }
}
