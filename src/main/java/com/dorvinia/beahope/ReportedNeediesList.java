/*
 * Lists every report stored under "Fake_Needy_Report", each row showing the reporter's name, the
 * reported phone number and the report date. A tap on a row opens ReportDetail with that report's
 * database key. A FirebaseRecyclerAdapter maps each child of the node to Neddies_Model and keeps
 * the list in step with the database. It starts listening in onCreate and stops in onDestroy.
 */
package com.dorvinia.beahope;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.dorvinia.beahope.MapModule.Neddies_Model;

public class ReportedNeediesList extends AppCompatActivity {
    private Toolbar toolbarRL;
    private DatabaseReference reportRef;
    private FirebaseRecyclerAdapter<Neddies_Model, ReportViewHolder> reportadapter;
    private FirebaseRecyclerOptions<Neddies_Model> options;
    private RecyclerView recyclerView_reported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reported_needies_list);

        //Toolbar
        toolbarRL = findViewById(R.id.toolbarreportedlist);
        setSupportActionBar(toolbarRL);

        recyclerView_reported = findViewById(R.id.reportedList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ReportedNeediesList.this);
        // Together with stack-from-end, this draws the last child in query order at the top. With
        // the time-prefixed keys written by Report_Fake_Needy_Number, the most recently sent
        // report appears first.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        recyclerView_reported.setLayoutManager(linearLayoutManager);
        // Marks the list's own size as fixed, so changes in row count do not trigger a layout of
        // the RecyclerView itself.
        recyclerView_reported.setHasFixedSize(true);

        // The query is the bare node, so the adapter receives its children in key order.
        reportRef = FirebaseDatabase.getInstance().getReference()
                .child("Fake_Needy_Report");

        ShowReportedNeediesList();
        
    }

    private void ShowReportedNeediesList() {
        options = new FirebaseRecyclerOptions.Builder<Neddies_Model>()
                .setQuery(reportRef, Neddies_Model.class)
                .build();

        reportadapter = new FirebaseRecyclerAdapter<Neddies_Model, ReportViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull ReportViewHolder holder, int position, @NonNull Neddies_Model model) {
                // Read at bind time, so each row's click sends the key of the report it currently
                // shows. The extra named "uid" carries this report key, not a user id.
                final String key = getRef(position).getKey();

                holder.reporterName.setText(model.getReporter_Name());
                holder.fakeNumber.setText(model.getFake_Phone());
                holder.reportDate.setText(model.getReport_Date());

                //open the detail screen of the clicked report
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ReportedNeediesList.this, ReportDetail.class);
                        intent.putExtra("uid",key);
                        startActivity(intent);
                    }
                });

            }

            @NonNull
            @Override
            public ReportViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // attachToRoot is false because the RecyclerView attaches rows itself.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.design_reported_needies, parent, false);
                return new ReportViewHolder(view);
            }
        };
        // The adapter receives no rows until startListening. From then on it follows live changes
        // to the node, until onDestroy stops it.
        reportadapter.startListening();
        recyclerView_reported.setAdapter(reportadapter);
    }

    @Override
    protected void onDestroy() {
        // Detaches the adapter's database listener, so no updates arrive after the screen is gone.
        reportadapter.stopListening();
        super.onDestroy();
    }
}
