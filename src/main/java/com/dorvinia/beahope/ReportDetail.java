/*
 * Shows one report from Fake_Needy_Report, chosen by the "uid" extra. It displays the reported
 * person's name, phone, address and description, along with the reporter's name, phone and email.
 * A live listener refills the text views on each change. The copy icon puts the displayed phone
 * number on the clipboard. The remove button asks for confirmation, deletes the report node and
 * opens ReportedNeediesList. onDestroy detaches the listener.
 */
package com.dorvinia.beahope;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

import org.jetbrains.annotations.NotNull;

public class ReportDetail extends AppCompatActivity {

    private TextView fakeName_fetched,fakePhone_fetched, fakeAddress_fetched, fakeDescription_fetched, reporterName_fetched, reporterPhone_fetched, reporterEmail_fetched;
    private DatabaseReference reportDetailRef;
    private ValueEventListener reportDetailListener;
    private ImageView copynum;
    private Button removeReportbtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);
        fakeName_fetched = findViewById(R.id.fake_name_fetched);
        fakePhone_fetched = findViewById(R.id.fake_phoneNumber_fetched);
        fakeAddress_fetched = findViewById(R.id.fake_address_fetched);
        fakeDescription_fetched = findViewById(R.id.fake_description_fetched);
        reporterName_fetched = findViewById(R.id.reporter_name_fetched);
        reporterPhone_fetched = findViewById(R.id.reporter_phoneNumber_fetched);
        reporterEmail_fetched = findViewById(R.id.reporter_email_fetched);
        removeReportbtn = findViewById(R.id.btnRemoveReport);
        copynum = findViewById(R.id.copynmberbtn);

        // Requires a "uid" extra; toString turns whatever value was passed into the child key used
        // under Fake_Needy_Report.
        String reportUid = getIntent().getExtras().get("uid").toString();

        reportDetailRef = FirebaseDatabase.getInstance().getReference().child("Fake_Needy_Report").child(reportUid);

        reportDetailListener = reportDetailRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                // After the node is removed the listener fires with a missing snapshot, and the
                // views keep their last text.
                if(snapshot.exists()){
                    // All seven children are read together, so each report node is expected to
                    // contain every one of these keys.
                    String Fake_Name = snapshot.child("Fake_Name").getValue().toString();
                    String Fake_Phone  = snapshot.child("Fake_Phone").getValue().toString();
                    String Fake_Address = snapshot.child("Fake_Address").getValue().toString();
                    String Fake_Description = snapshot.child("Fake_Description").getValue().toString();
                    String Reporter_Name = snapshot.child("Reporter_Name").getValue().toString();
                    String Reporter_Phone = snapshot.child("Reporter_Phone").getValue().toString();
                    String Reporter_Email = snapshot.child("Reporter_Email").getValue().toString();

                    fakeName_fetched.setText(Fake_Name);
                    fakePhone_fetched.setText(Fake_Phone);
                    fakeAddress_fetched.setText(Fake_Address);
                    fakeDescription_fetched.setText(Fake_Description);
                    reporterName_fetched.setText(Reporter_Name);
                    reporterPhone_fetched.setText(Reporter_Phone);
                    reporterEmail_fetched.setText(Reporter_Email);

                }
            }

            @Override
            public void onCancelled(@NonNull @NotNull DatabaseError error) {

            }
        });

        copynum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                String getNumber = fakePhone_fetched.getText().toString();
                // Copying is skipped when the phone view holds an empty string, so a blank clip
                // never replaces the clipboard contents.
                if (!getNumber.equals("")) {
                    // "text" is only the clip's label; the copied content is the phone number.
                    ClipData clip = ClipData.newPlainText("text", getNumber);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(ReportDetail.this, "Number copied succefully", Toast.LENGTH_SHORT).show();
                }
            }
        });

        removeReportbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoveReport();
            }
        });

    }

    private void RemoveReport() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Remove Report");
        builder.setMessage("Do you really want to remove this report?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The whole report node is deleted. The request is not waited on, and the list
                // screen opens right away.
                reportDetailRef.removeValue();
                Intent intent = new Intent(ReportDetail.this, ReportedNeediesList.class);
                // finish only marks this activity to close, so startActivity after it still opens
                // the list.
                finish();
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    @Override
    protected void onDestroy() {
        // Detaches the report listener attached in onCreate, so no updates reach this activity
        // after destruction.
        reportDetailRef.removeEventListener(reportDetailListener);
        super.onDestroy();
    }
}
