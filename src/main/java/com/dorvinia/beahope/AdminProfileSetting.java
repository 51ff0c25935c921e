/*
 * Shows and edits the signed-in admin's profile stored at Management/<uid>. The fields start
 * disabled with the save button hidden, and a live listener fills them whenever the node changes.
 * The toolbar menu item unlocks editing, and the save button validates the four inputs and then
 * merges them with updateChildren. OK on the success dialog locks the form again.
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

import java.util.HashMap;

public class AdminProfileSetting extends AppCompatActivity {
    private FirebaseAuth firebaseAuthA;
    private DatabaseReference psARef;
    /**
     * Kept so onDestroy can detach the same listener that onCreate attached.
     */
    private ValueEventListener psAListener;

    String currentAId;

    private EditText upd_nameA,upd_phoneA,upd_postalcodeA,upd_addressA;
    private Button btn_updsettingA;
    private Toolbar toolbar_profile_settingA;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_profile_setting);

        upd_nameA=findViewById(R.id.s_nameAdmin);
        upd_phoneA=findViewById(R.id.s_phonAdmin);
        upd_postalcodeA=findViewById(R.id.s_postalCodeAdmin);
        upd_addressA=findViewById(R.id.s_addressAdmin);

        btn_updsettingA=findViewById(R.id.s_btnA);

        toolbar_profile_settingA=findViewById(R.id.toolbarUPsetAdmin);
        setSupportActionBar(toolbar_profile_settingA);

        firebaseAuthA=FirebaseAuth.getInstance();
        // Needs a signed-in user; the uid picks the node under Management that is read and
        // written.
        currentAId=firebaseAuthA.getCurrentUser().getUid();
        psARef=FirebaseDatabase.getInstance().getReference().child("Management").child(currentAId);

        upd_nameA.setEnabled(false);
        upd_phoneA.setEnabled(false);
        upd_postalcodeA.setEnabled(false);
        upd_addressA.setEnabled(false);
        // The form starts read-only and only the menu item in onOptionsItemSelected unlocks it.
        btn_updsettingA.setVisibility(View.GONE);

        //Retrieve Record
        psAListener = psARef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The map's saved location alone also makes the node exist
                if (snapshot.child("Admin_Name").exists()){
                    String nameA=snapshot.child("Admin_Name").getValue().toString();
                    String phoneA=snapshot.child("Admin_Phone").getValue().toString();
                    String postCodeA=snapshot.child("Admin_Post_Code").getValue().toString();
                    String addressA=snapshot.child("Admin_Address").getValue().toString();

                    //Set Value
                    upd_nameA.setText(nameA);
                    // Placing the cursor after the text means an unlocked field is edited from its
                    // end.
                    upd_nameA.setSelection(upd_nameA.getText().length());
                    upd_phoneA.setText(phoneA);
                    upd_phoneA.setSelection(upd_phoneA.getText().length());
                    upd_postalcodeA.setText(postCodeA);
                    upd_postalcodeA.setSelection(upd_postalcodeA.getText().length());
                    upd_addressA.setText(addressA);
                    upd_addressA.setSelection(upd_addressA.getText().length());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        //On Click
        btn_updsettingA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateSetting();
            }
        });
    }

    /**
     * The checks run in order and stop at the first failing field, which gets focus and an error;
     * later fields are not checked until it is fixed.
     */
    private void UpdateSetting(){
        String admin_name=upd_nameA.getText().toString();
        String admin_phone=upd_phoneA.getText().toString();
        String admin_post_code=upd_postalcodeA.getText().toString();
        String admin_address=upd_addressA.getText().toString();

        if (TextUtils.isEmpty(admin_name)){
            upd_nameA.requestFocus();
            upd_nameA.setError("Enter your name");
        } else if (TextUtils.isEmpty(admin_phone)){
            upd_phoneA.requestFocus();
            upd_phoneA.setError("Please enter phone number");
        }
        else if (!admin_phone.matches("^\\+[0-9]{10,15}$")){
            upd_phoneA.requestFocus();
            upd_phoneA.setError("Please enter valid phone number");
        }
        else if (TextUtils.isEmpty(admin_post_code)){
            upd_postalcodeA.requestFocus();
            upd_postalcodeA.setError("Enter your post code");
        }
        else if (TextUtils.isEmpty(admin_address)){
            upd_addressA.requestFocus();
            upd_addressA.setError("Enter your address");
        }
        else {
            UpdateProfile(admin_name,admin_phone,admin_post_code,admin_address);
        }
    }

    /**
     * Writing only these four keys through updateChildren leaves the Latitude, Longitude and
     * Locality saved by the map screen in the same node in place.
     */
    private void UpdateProfile(String admin_name, String admin_phone, String admin_post_code, String admin_address){
        HashMap<String, Object> perinfoA=new HashMap<>();
        perinfoA.put("Admin_Name",admin_name);
        perinfoA.put("Admin_Phone",admin_phone);
        perinfoA.put("Admin_Post_Code",admin_post_code);
        perinfoA.put("Admin_Address",admin_address);

        psARef.updateChildren(perinfoA).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(AdminProfileSetting.this);
                    builder.setTitle("Information updated successfully");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The form is locked again only through OK; closing the dialog any
                            // other way leaves editing on.
                            upd_nameA.setEnabled(false);
                            upd_phoneA.setEnabled(false);
                            upd_postalcodeA.setEnabled(false);
                            upd_addressA.setEnabled(false);
                            btn_updsettingA.setVisibility(View.GONE);
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    // On failure the task's exception message is shown as it is.
                    Toast.makeText(AdminProfileSetting.this, "" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    //Inflating Options Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.admin_profile_setting_menu,menu);
        return true;
    }

    //Handling Action Bar Options
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId=item.getItemId();
        // Unlocks the four fields and shows the save button; every item still passes on to the
        // superclass.
        if (itemId==R.id.upbtnAdmin){
            upd_nameA.setEnabled(true);
            upd_phoneA.setEnabled(true);
            upd_postalcodeA.setEnabled(true);
            upd_addressA.setEnabled(true);
            btn_updsettingA.setVisibility(View.VISIBLE);

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Detaching here stops the listener from writing into the fields after the activity is
        // destroyed.
        psARef.removeEventListener(psAListener);
        super.onDestroy();
    }
}
