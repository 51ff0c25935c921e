/*
 * Holds the three TextViews of one report row (reporter name, fake number and report date), looked
 * up once when the row view is created so an adapter can bind them directly.
 */
package com.dorvinia.beahope;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

class ReportViewHolder extends RecyclerView.ViewHolder {

    TextView reporterName ;
    TextView fakeNumber;
    TextView reportDate;

    public ReportViewHolder(@NonNull View itemView) {
        super(itemView);
        reporterName = itemView.findViewById(R.id.name_reporter);
        fakeNumber = itemView.findViewById(R.id.fake_no);
        reportDate = itemView.findViewById(R.id.date_report);

    }
}
