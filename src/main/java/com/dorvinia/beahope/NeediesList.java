/*
 * Lists the records under the "People Need Help" database node and lets the user search them by
 * phone number. onCreate sets up a reversed RecyclerView, and NeediesListNL fills it through a
 * live FirebaseRecyclerAdapter whose rows open NeediesListDetail with the record's key. When the
 * search text changes, searchNL runs a prefix query on Needy_Phone and swaps in a separate adapter
 * built from the results. queryNLSearch and searchListenerNL keep exactly one search listener
 * alive at a time. onDestroy stops the live adapter and removes that listener.
 */
package com.dorvinia.beahope;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.dorvinia.beahope.Adapters.AdapterRecyclerViewNeediesList;
import com.dorvinia.beahope.MapModule.NeediesListModel;

import java.util.ArrayList;

public class NeediesList extends AppCompatActivity {

    private RecyclerView recyclerView_NL;
    private FirebaseRecyclerAdapter<NeediesListModel, NeediesListViewHolder> adapter_needies_list;
    private FirebaseRecyclerOptions<NeediesListModel> options_needies_list;
    private DatabaseReference refNL;
    // The current search and its listener; each new search replaces them
    private Query queryNLSearch;
    private ValueEventListener searchListenerNL;
    private SearchView searchViewNL;
    /**
     * Holds the current search results; it is cleared and refilled on each non-empty snapshot and
     * handed to the search adapter.
     */
    ArrayList<NeediesListModel> arrayList;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_needies_list);

        searchViewNL = findViewById(R.id.searchview_neediesList);
        arrayList = new ArrayList<>();

        recyclerView_NL = findViewById(R.id.neediesList);
        LinearLayoutManager layoutManagerRCV = new LinearLayoutManager(this);
        // With reverse layout the first child sits at the bottom, so the last record under the
        // node shows first.
        layoutManagerRCV.setReverseLayout(true);
        layoutManagerRCV.setStackFromEnd(true);
        recyclerView_NL.setLayoutManager(layoutManagerRCV);
        recyclerView_NL.setHasFixedSize(true);

        refNL = FirebaseDatabase.getInstance().getReference().child("People Need Help");

        NeediesListNL();

        // mContext is set after NeediesListNL runs, which is fine because only the search
        // callbacks read it, and they fire later.
        mContext = this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_fake_needies_menu,menu);
        return true;
    }

    private void NeediesListNL(){
        options_needies_list = new FirebaseRecyclerOptions.Builder<NeediesListModel>()
                .setQuery(refNL, NeediesListModel.class).build();
        adapter_needies_list = new FirebaseRecyclerAdapter<NeediesListModel, NeediesListViewHolder>(options_needies_list) {
            @Override
            protected void onBindViewHolder(@NonNull NeediesListViewHolder neediesListViewHolder, int position, @NonNull NeediesListModel neediesListModel) {
                // The row's database key, not its list position, is what NeediesListDetail needs
                // to load the record.
                final String keyNL = getRef(position).getKey();
                neediesListViewHolder.nameNL.setText(neediesListModel.getName());
                neediesListViewHolder.numberNL.setText(neediesListModel.getNeedy_Phone());

                neediesListViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent changeToNeediesDetail = new Intent(NeediesList.this,NeediesListDetail.class);
                        changeToNeediesDetail.putExtra("uidNL",keyNL);
                        startActivity(changeToNeediesDetail);
                    }
                });
            }

            @NonNull
            @Override
            public NeediesListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View viewLNL = LayoutInflater.from(parent.getContext()).inflate(R.layout.design_needies_list,parent,false);
                return new NeediesListViewHolder(viewLNL);
            }
        };

        // Rows appear only once the adapter starts listening; onDestroy stops it.
        adapter_needies_list.startListening();
        recyclerView_NL.setAdapter(adapter_needies_list);
    }

    private class NeediesListViewHolder extends RecyclerView.ViewHolder {
        TextView nameNL,numberNL;

        public NeediesListViewHolder(@NonNull View itemView) {
            super(itemView);
            nameNL = itemView.findViewById(R.id.nameNeedyList);
            numberNL = itemView.findViewById(R.id.numberNeedyList);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set in onStart, so the listener is attached again whenever the screen becomes visible;
        // each call replaces the previous listener rather than adding a second one.
        if(searchViewNL != null){
            searchViewNL.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Returning false leaves submission to the SearchView itself; searching
                    // already happens on every keystroke.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    searchNL(s);
                    return false;
                }
            });
        }
    }

    private void searchNL(final String strSearch){
        // Detaches the previous search first, so results from an older query cannot overwrite the
        // latest one.
        if (searchListenerNL != null) queryNLSearch.removeEventListener(searchListenerNL);
        queryNLSearch = refNL.orderByChild("Needy_Phone").startAt(strSearch).endAt(strSearch+"\uf8ff");
        searchListenerNL = queryNLSearch.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A query with no matches leaves the previous list and adapter on screen
                // unchanged.
                if(dataSnapshot.exists()){
                    arrayList.clear();
                    for(DataSnapshot snapshot1 : dataSnapshot.getChildren()){
                        NeediesListModel list = snapshot1.getValue(NeediesListModel.class);
                        arrayList.add(list);
                    }
                    // This replaces the live FirebaseRecyclerAdapter on the view. That adapter
                    // keeps listening until onDestroy but is no longer displayed.
                    AdapterRecyclerViewNeediesList adapterRecyclerViewNL = new AdapterRecyclerViewNeediesList(arrayList,mContext);
                    recyclerView_NL.setAdapter(adapterRecyclerViewNL);
                    adapterRecyclerViewNL.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(NeediesList.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        adapter_needies_list.stopListening();
        if (searchListenerNL != null) queryNLSearch.removeEventListener(searchListenerNL);
        super.onDestroy();
    }
}
