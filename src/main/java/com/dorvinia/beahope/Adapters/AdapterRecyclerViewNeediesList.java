/*
 * Shows a list of NeediesListModel entries in a RecyclerView, with one row per entry giving its
 * name and phone. Tapping a row opens the NeediesListDetail screen. The adapter keeps a reference
 * to the caller's list rather than a copy, so rows reflect that list's contents whenever the view
 * rebinds. Each tap sends the row's ID as the "uidNL" extra.
 */
package com.dorvinia.beahope.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinia.beahope.MapModule.NeediesListModel;
import com.dorvinia.beahope.NeediesListDetail;
import com.dorvinia.beahope.R;

import java.util.ArrayList;

public class AdapterRecyclerViewNeediesList extends RecyclerView.Adapter<AdapterRecyclerViewNeediesList.MyAdapterViewHolder> {

    /**
     * This must not be null, because getItemCount calls size() on it.
     */
    ArrayList<NeediesListModel> listNL;
    Context context;

    public AdapterRecyclerViewNeediesList(ArrayList<NeediesListModel> listNL, Context context) {
        this.listNL = listNL;
        this.context = context;
    }


    @NonNull
    @Override
    public MyAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.design_needies_list,parent,false);
        return new MyAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AdapterRecyclerViewNeediesList.MyAdapterViewHolder holder, final int position) {
        final NeediesListModel model=listNL.get(position);
        holder.tName.setText(model.getName());
        holder.tNumber.setText(model.getNeedy_Phone());
        // The ID is read once here, so the listener below carries the ID of the model bound to
        // this holder at bind time. Rebinding the holder replaces the listener.
        final String idN=model.getID();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, NeediesListDetail.class);
                intent.putExtra("uidNL",idN);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listNL.size();
    }

    /**
     * This returns the position itself, so an entry's id shifts when entries before it are added
     * or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public class   MyAdapterViewHolder extends RecyclerView.ViewHolder {

        TextView tName,tNumber;

        public MyAdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            tName=itemView.findViewById(R.id.nameNeedyList);
            tNumber=itemView.findViewById(R.id.numberNeedyList);
        }
    }
}
