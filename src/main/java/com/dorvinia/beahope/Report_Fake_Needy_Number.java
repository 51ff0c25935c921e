/*
 * Collects a report about a listed needy person's phone number, together with the reporter's
 * contact details, and writes it to the realtime database. A tap on submit runs
 * CheckingNeedyExistence. It validates the form and then looks in "People Need Help" for an entry
 * whose Needy_Phone equals the entered number. Only when such an entry exists does it call
 * SaveFakeNeedyReport, which reads and validates the fields again and writes the report under
 * "Fake_Needy_Report". The two stages share one progress dialog: each stage shows it, and the
 * lookup dismisses it before the save shows it again. The report date is formatted once in
 * onCreate and reused for every report sent from the same screen.
 */
package com.dorvinia.beahope;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class Report_Fake_Needy_Number extends AppCompatActivity {
    /**
     * The first four fields describe the reported person and the last three describe the reporter.
     * Both stages read their values fresh, so any text edited while the lookup runs is what gets
     * saved.
     */
    private EditText fakeName, fakePhone, fakeAddress, fakeDescription, reporterName, reporterPhone, reporterEmail;
    private Button fakeReportSubmitBtn;


    /**
     * One dialog serves both the lookup and the write, so each stage sets its title and message
     * again before showing it.
     */
    private ProgressDialog progressDialog;
    /**
     * Set only in onCreate, so a screen left open past midnight still stamps new reports with the
     * day it was opened.
     */
    private String SaveReportDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report__fake__needy__number);

        fakeName = findViewById(R.id.fake_name);
        fakePhone = findViewById(R.id.fake_phoneNumber);
        fakeAddress = findViewById(R.id.fake_address);
        fakeDescription = findViewById(R.id.fake_description);
        reporterName = findViewById(R.id.reporter_name);
        reporterPhone = findViewById(R.id.reporter_phoneNumber);
        reporterEmail = findViewById(R.id.reporter_email);

        fakeReportSubmitBtn = findViewById(R.id.report_btn);


        progressDialog = new ProgressDialog(Report_Fake_Needy_Number.this);

        fakeReportSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit never writes directly; the save is reached only from the lookup's
                // callback after a matching needy entry is found.
                CheckingNeedyExistence();
            }
        });


        //  formatted date
        Calendar calForDate = Calendar.getInstance();
        // The pattern gives a two-digit day, the full month name and a four-digit year joined by
        // hyphens, and the month name follows the device's default locale.
        SimpleDateFormat currentDate = new SimpleDateFormat("dd-MMMM-yyyy");
        SaveReportDate = currentDate.format(calForDate.getTime());
    }

    /**
     * Validates in a fixed order, and the first failing field gets focus and an error message,
     * with nothing written. Unlike CheckingNeedyExistence it does not require a description,
     * though submit only reaches this method after that check has passed. On success it writes one
     * new child per report.
     */
    private void SaveFakeNeedyReport() {
        String fakename = fakeName.getText().toString();
        String fakephone = fakePhone.getText().toString();
        String fakeaddress = fakeAddress.getText().toString();
        String fakedetail = fakeDescription.getText().toString();
        String reportername = reporterName.getText().toString();
        String reporterphone = reporterPhone.getText().toString();
        String report_email = reporterEmail.getText().toString();


        if (TextUtils.isEmpty(fakename)) {
            fakeName.requestFocus();
            fakeName.setError("Name can not be empty");
        } else if (TextUtils.isEmpty(fakephone)) {
            fakePhone.requestFocus();
            fakePhone.setError("Phone can not be empty");
        } else if (!fakephone.matches("^\\+[0-9]{10,15}$")) {
            fakePhone.requestFocus();
            fakePhone.setError("Please enter valid phone number");
        } else if (TextUtils.isEmpty(fakeaddress)) {
            fakeAddress.requestFocus();
            fakeAddress.setError("Address can not be empty");
        } else if (TextUtils.isEmpty(reportername)) {
            reporterName.requestFocus();
            reporterName.setError("Enter your name");
        } else if (TextUtils.isEmpty(reporterphone)) {
            reporterPhone.requestFocus();
            reporterPhone.setError("Please enter your phone number");
        } else if (!reporterphone.matches("^\\+[0-9]{10,15}$")) {
            reporterPhone.requestFocus();
            reporterPhone.setError("Please enter valid phone number");
        } else {
            progressDialog.setTitle("Sending Report");
            progressDialog.setMessage("Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            // These keys become the child names of the report node, and ReportedNeediesList reads
            // them back through the getters of Neddies_Model.
            HashMap<String, Object> postMap = new HashMap<>();
            postMap.put("Fake_Name", fakename);
            postMap.put("Fake_Phone", fakephone);
            postMap.put("Fake_Address", fakeaddress);
            postMap.put("Fake_Description", fakedetail);
            postMap.put("Reporter_Name", reportername);
            postMap.put("Reporter_Phone", reporterphone);
            // The email is stored exactly as typed and may be an empty string, since no rule
            // checks it.
            postMap.put("Reporter_Email", report_email);
            postMap.put("Report_Date", SaveReportDate);

            DatabaseReference RootRef = FirebaseDatabase.getInstance().getReference();
            // The key is the current time in milliseconds with the user's uid appended, for
            // example 12345 and "abc" give "12345abc". This requires a signed-in user, because
            // getCurrentUser() is dereferenced directly. While the millisecond count keeps the
            // same number of digits, key order matches send order.
            RootRef.child("Fake_Needy_Report").child(System.currentTimeMillis() + FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .setValue(postMap)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // On success the user sees a confirmation, and all seven fields are
                            // cleared so the next report starts blank.
                            if (task.isSuccessful()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(Report_Fake_Needy_Number.this);
                                builder.setTitle("Reported Successfully");
                                builder.setMessage("Person reported successfully. Thank you helping us to find fake one's");
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                                progressDialog.dismiss();
                                fakeName.setText("");
                                fakePhone.setText("");
                                fakeAddress.setText("");
                                fakeDescription.setText("");
                                reporterName.setText("");
                                reporterPhone.setText("");
                                reporterEmail.setText("");

                            } else {
                                // On failure the typed values stay in place, so the user can tap
                                // submit again and repeat both stages.
                                progressDialog.dismiss();
                                Toast.makeText(Report_Fake_Needy_Number.this, "" + task.getException().getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
    }

    /**
     * Runs the same checks as SaveFakeNeedyReport and additionally requires a description. It then
     * queries the needy list, so an unlisted number is rejected before any write.
     */
    private void CheckingNeedyExistence() {
        String fakename = fakeName.getText().toString();
        String fakephone = fakePhone.getText().toString();
        String fakeaddress = fakeAddress.getText().toString();
        String fakedetail = fakeDescription.getText().toString();
        String reportername = reporterName.getText().toString();
        String reporterphone = reporterPhone.getText().toString();
        String report_email = reporterEmail.getText().toString();

        if (TextUtils.isEmpty(fakename)) {
            fakeName.requestFocus();
            fakeName.setError("Name can not be empty");
        } else if (TextUtils.isEmpty(fakephone)) {
            fakePhone.requestFocus();
            fakePhone.setError("Phone can not be empty");
        } else if (!fakephone.matches("^\\+[0-9]{10,15}$")) {
            fakePhone.requestFocus();
            fakePhone.setError("Please enter valid phone number");
        } else if (TextUtils.isEmpty(fakeaddress)) {
            fakeAddress.requestFocus();
            fakeAddress.setError("Address can not be empty");
        } else if (TextUtils.isEmpty(fakedetail)) {
            fakeDescription.requestFocus();
            fakeDescription.setError("Write something about your problem");
        } else if (TextUtils.isEmpty(reportername)) {
            reporterName.requestFocus();
            reporterName.setError("Enter your name");
        } else if (TextUtils.isEmpty(reporterphone)) {
            reporterPhone.requestFocus();
            reporterPhone.setError("Please enter your phone number");
        } else if (!reporterphone.matches("^\\+[0-9]{10,15}$")) {
            reporterPhone.requestFocus();
            reporterPhone.setError("Please enter valid phone number");
        } else {
            // Stays visible while the lookup runs, and every branch of the listener dismisses it.
            progressDialog.setTitle("Sending Report");
            progressDialog.setMessage("Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            //check that people number is existing in our list or not
            FirebaseDatabase.getInstance().getReference().child("People Need Help").orderByChild("Needy_Phone").equalTo(fakephone)
                    .addListenerForSingleValueEvent(new ValueEventListener() {

                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            // The query matches Needy_Phone by exact string, so the same number
                            // stored in another format is not found. exists() is true when at
                            // least one entry matches.
                            if (snapshot.exists()) {
                                // Dismissed first: the write shows the dialog again until it completes.
                                progressDialog.dismiss();
                                SaveFakeNeedyReport();
                            } else {
                                // When no entry matches, nothing is written and the form keeps its
                                // contents.
                                Toast.makeText(Report_Fake_Needy_Number.this, "Such needy not exist", Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                            // A rejected or cancelled read, for example one refused by database
                            // rules, shows the server message and ends the attempt.
                            Toast.makeText(Report_Fake_Needy_Number.this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    });
        }
    }
}
