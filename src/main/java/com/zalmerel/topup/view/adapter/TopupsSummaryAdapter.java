/*
 * Shows one row per summary in a RecyclerView, with a name, an email and a total count. Rows with
 * a positive count also get a tappable header that toggles a list of per-offer counts.
 * onCreateViewHolder inflates the row, and the holder binds its views through ButterKnife.
 * onBindViewHolder fills those views and, when topups exist, parses the summary's JSON string into
 * TopupsByOffer entries and adds one text line per entry. Whether a row is expanded lives only in
 * its holder's expandedList visibility, not in the data.
 */
package com.zalmerel.topup.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalmerel.topup.R;
import com.zalmerel.topup.persistence.domain.TopupsByOffer;
import com.zalmerel.topup.persistence.entities.ESummary;
import com.zalmerel.topup.persistence.impl.ISummary;
import com.zalmerel.topup.view.common.Utils;

import java.lang.reflect.Type;
import java.util.List;

public class TopupsSummaryAdapter extends RecyclerView.Adapter<TopupsSummaryAdapter.TopupsSummaryHolder> {

    private Context context;
    /**
     * Held as ISummary so binding reads through the interface; the constructor's ESummary list is
     * accepted because ESummary is an ISummary.
     */
    private List<? extends ISummary> list;

    public TopupsSummaryAdapter(Context context, List<ESummary> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public TopupsSummaryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_topups_summary, parent, false);
        return new TopupsSummaryHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final TopupsSummaryHolder holder, int position) {
        final ISummary iSummary = list.get(position);
        holder.textGroupName.setText(iSummary.getFullName());
        holder.textEmail.setText(iSummary.getEmail());
        holder.textCountTopup.setText("Total: " + iSummary.getCountTopups());

        // The icon follows whatever visibility expandedList already has on this holder, so a
        // rebound row keeps its open or closed look.
        if (holder.expandedList.getVisibility() == View.VISIBLE) {
            holder.imageIndicator.setImageResource(R.drawable.ic_expand_less_black_24dp);
        } else {
            holder.imageIndicator.setImageResource(R.drawable.ic_expand_more_black_24dp);
        }

        // The indicator starts hidden and is shown only when there is something to expand, for
        // example a count of 0 leaves it gone.
        holder.imageIndicator.setVisibility(View.GONE);
        if (iSummary.getCountTopups() > 0L) {
            holder.imageIndicator.setVisibility(View.VISIBLE);
            // Tapping anywhere on the row flips the list's visibility and swaps the icon to match.
            holder.itemView.setOnClickListener(v -> {
                if (holder.expandedList.getVisibility() == View.VISIBLE) {
                    holder.imageIndicator.setImageResource(R.drawable.ic_expand_more_black_24dp);
                    holder.expandedList.setVisibility(View.GONE);
                } else {
                    holder.imageIndicator.setImageResource(R.drawable.ic_expand_less_black_24dp);
                    holder.expandedList.setVisibility(View.VISIBLE);
                }
            });

            onInflaterView(holder, iSummary);
        }
    }

    private void onInflaterView(TopupsSummaryHolder holder, ISummary iSummary) {
        // Old entry lines are removed first so rebinding the same holder does not duplicate them.
        holder.expandedList.removeAllViews();

        Gson gson = new Gson();
        Type type = new TypeToken<List<TopupsByOffer>>() {
        }.getType();
        try {
            // Parsing happens before any line is added, so malformed JSON leaves the list empty
            // and only logs the error.
            List<TopupsByOffer> topupsByOffers = gson.fromJson(iSummary.getTopupsByOffers(), type);
            for (TopupsByOffer topup : topupsByOffers) {
                View linearLayout = LayoutInflater.from(context).inflate(R.layout.spinner_text_accent, null, false);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels: 32 on the left to indent each entry, 16 below to space
                // them.
                param.setMargins(32, 0, 0, 16);
                linearLayout.setLayoutParams(param);

                TextView textView = (TextView) linearLayout.findViewById(android.R.id.text1);
                // For an entry named "Data" with Count 3, the text is a bold "Data:" followed by
                // two spaces and 3, rendered through Utils.getHtml.
                textView.setText(Utils.getHtml("<b>" + topup.Name + ":</b>  " + topup.Count));
                holder.expandedList.addView(linearLayout);
            }
        } catch (JsonSyntaxException e) {
            Log.e(TopupsSummaryAdapter.class.getName() + " - onInflaterView", e.toString());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it stays stable only while rows do not move.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for the row at that
        // same position, keeping its expanded state tied to it.
        return position;
    }

    /**
     * Fields are package-private so the generated binding class can assign and clear them.
     */
    public static class TopupsSummaryHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.btnExpanded)
        LinearLayout btnExpanded;
        @BindView(R.id.imageIndicator)
        ImageView imageIndicator;
        @BindView(R.id.textGroupName)
        TextView textGroupName;
        @BindView(R.id.expandedList)
        LinearLayout expandedList;
        @BindView(R.id.textEmail)
        TextView textEmail;
        @BindView(R.id.textCountTopup)
        TextView textCountTopup;

        public TopupsSummaryHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
