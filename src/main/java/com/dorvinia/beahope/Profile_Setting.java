/*
 * Lets the signed-in user view and edit the Name, Post_Code and Address children of their
 * Users/<uid> record. The form starts locked with the save button hidden, and a live value
 * listener fills it whenever the record has a Name. The upbtn menu item unlocks the form. The save
 * button runs UpdateSetting, which validates the fields and passes them to UpdateProfile to merge
 * into the record. After a successful save, the dialog's OK button locks the form again, and
 * onDestroy removes the listener.
 */
package com.dorvinia.beahope;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;

public class Profile_Setting extends AppCompatActivity {

    private EditText upd_name, upd_postalcode,upd_address ;
    private Button btn_updsetting;
    private FirebaseAuth firebaseAuth;
    private DatabaseReference psRef;
    private ValueEventListener psListener;
    private Toolbar toolbar_profile_setting;

    /**
     * The signed-in user's uid, used as the child key under Users for both reading and writing.
     */
    String currentuId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile__setting);
        upd_name= findViewById(R.id.s_name);
        upd_postalcode= findViewById(R.id.s_postalCode);
        upd_address = findViewById(R.id.s_address);
        btn_updsetting= findViewById(R.id.s_btn);
        firebaseAuth = FirebaseAuth.getInstance();
        currentuId = firebaseAuth.getCurrentUser().getUid();

        psRef = FirebaseDatabase.getInstance().getReference().child("Users").child(currentuId);
        toolbar_profile_setting = findViewById(R.id.toolbarUPsetting);
        setSupportActionBar(toolbar_profile_setting);

        // The fields stay read-only and the save button stays hidden until upbtn is chosen from
        // the menu.
        upd_name.setEnabled(false);
        upd_postalcode.setEnabled(false);
        upd_address.setEnabled(false);
        btn_updsetting.setVisibility(View.GONE);


        // This fires with the stored record and again after each successful save, so the fields
        // show the values as they are in the database.
        psListener = psRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {

                // The map's saved location alone also makes the node exist
                if(snapshot.child("Name").exists())
                {
                    // All three values are read under the Name check alone, so a record with Name
                    // is expected to also hold Post_Code and Address, as UpdateProfile always
                    // writes them together.
                    String userName = snapshot.child("Name").getValue().toString();
                    String postcode = snapshot.child("Post_Code").getValue().toString();
                    String address = snapshot.child("Address").getValue().toString();

                    upd_name.setText(userName);
                    // Moving the selection to the text length puts the cursor at the end; a
                    // 5-character name puts it at index 5.
                    upd_name.setSelection(upd_name.getText().length());

                    upd_postalcode.setText(postcode);
                    upd_postalcode.setSelection(upd_postalcode.getText().length());

                    upd_address.setText(address);
                    upd_address.setSelection(upd_address.getText().length());
                }

            }

            @Override
            public void onCancelled(@NonNull @NotNull DatabaseError error) {

            }
        });

        btn_updsetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateSetting();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Removes the same listener attached in onCreate, so no snapshot updates reach the views
        // after destruction.
        psRef.removeEventListener(psListener);
        super.onDestroy();
    }


    /**
     * Checks run in the order name, post code, address, and stop at the first empty field, which
     * gets focus and an error. Only one error shows per tap. TextUtils.isEmpty is true only for
     * zero length, so a value made only of spaces passes.
     */
    private void UpdateSetting() {
        String UpdPName = upd_name.getText().toString();
        String PostCode = upd_postalcode.getText().toString();
        String Address = upd_address.getText().toString();

        if (TextUtils.isEmpty(UpdPName)){
            upd_name.requestFocus();
            upd_name.setError("Enter your name");
        }
        else if (TextUtils.isEmpty(PostCode)){
            upd_postalcode.requestFocus();
            upd_postalcode.setError("Enter your post code");
        }
        else if (TextUtils.isEmpty(Address)){
            upd_address.requestFocus();
            upd_address.setError("Enter your address");
        }
        else {
            UpdateProfile(UpdPName,PostCode,Address);
        }

    }

    /**
     * Builds a map of exactly the three edited keys, so only those children are sent in the
     * update.
     */
    private void UpdateProfile(String UpdPName, String PostCode, String Address) {

        HashMap<String, Object> Usermap = new HashMap<>();
        Usermap.put("Name", UpdPName);
        Usermap.put("Post_Code", PostCode);
        Usermap.put("Address", Address);


        // updateChildren writes only the keys in the map and leaves any other children of the
        // user's node in place.
        psRef.updateChildren(Usermap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull @NotNull Task<Void> task) {

                if (task.isSuccessful()){

                    AlertDialog.Builder builder = new AlertDialog.Builder(Profile_Setting.this);
                    builder.setTitle("Information updated successfully");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Pressing OK returns the form to the locked state it has at startup.
                            upd_name.setEnabled(false);
                            upd_postalcode.setEnabled(false);
                            upd_address.setEnabled(false);
                            btn_updsetting.setVisibility(View.GONE);

                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    // On failure, the task's exception message is shown as a short toast and the
                    // form stays editable.
                    Toast.makeText(Profile_Setting.this, "" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }


            }

        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_setting_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       int id = item.getItemId();
       // upbtn is the only way into edit mode; it enables the three fields and reveals the save
       // button.
       if(id==R.id.upbtn){
           upd_name.setEnabled(true);
           upd_postalcode.setEnabled(true);
           upd_address.setEnabled(true);
           btn_updsetting.setVisibility(View.VISIBLE);
       }
       return super.onOptionsItemSelected(item);
    }
}
