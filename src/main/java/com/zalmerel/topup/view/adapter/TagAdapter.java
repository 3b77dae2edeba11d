/*
 * Shows tags as rows with a name and a collapsible list of retail prices parsed from each tag's
 * JSON, and keeps a selection of tag ids toggled by long clicks. Selected rows get a grey
 * background and the rest are white. A click passes the tag id to IOnclick. A long click goes
 * through OnSelected, which toggles the id, calls IOnLongClick and then redraws all rows. Callers
 * read the ids with getSelected and clear them with deselect.
 */
package com.zalmerel.topup.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalmerel.topup.R;
import com.zalmerel.topup.persistence.domain.TagValues;
import com.zalmerel.topup.persistence.entities.ETag;
import com.zalmerel.topup.persistence.impl.ITag;
import com.zalmerel.topup.view.impl.IOnLongClick;
import com.zalmerel.topup.view.impl.IOnclick;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Adaptador de las etiquetas a trabajar
 */
public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagHolder> {

    private Context context;
    private List<? extends ITag> list;

    private IOnLongClick iOnLongClick;
    private IOnclick iOnclick;

    /**
     * Tag ids in selection order, each present at most once. OnSelected is the only method here
     * that adds to this list.
     */
    private List<String> selected;

    public TagAdapter(Context context, List<ETag> list, IOnLongClick iOnLongClick, IOnclick iclick) {
        this.context = context;
        this.list = list;
        this.iOnLongClick = iOnLongClick;
        this.iOnclick = iclick;
        this.selected = new ArrayList<>();
    }

    public List<String> getSelected() {
        return selected;
    }

    public void deselect() {
        selected.clear();
        notifyDataSetChanged();
    }

    @Override
    public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_tag, parent, false);
        return new TagHolder(v);
    }

    @Override
    public void onBindViewHolder(TagHolder holder, int position) {

        ITag iTag = list.get(position);

        holder.textTagName.setText(iTag.getName());

        holder.itemView.setOnLongClickListener(v -> {
            OnSelected(iTag);
            return true;
        });

        int index = selected.indexOf(iTag.getId());
        // White is set first, so a row that was selected returns to white once its id leaves the
        // list.
        holder.itemView.setBackgroundColor(Color.WHITE);

        if (index != -1) {
            holder.itemView.setBackgroundColor(Color.parseColor("#e6e6e6"));
        }

        holder.btnOpenAndClose.setOnClickListener(v -> {
            if (holder.lytItemRetailPrice.getVisibility() == View.GONE) {

                holder.lytItemRetailPrice.setVisibility(View.VISIBLE);
                holder.imageIndicator.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);

            } else {

                holder.lytItemRetailPrice.setVisibility(View.GONE);
                holder.imageIndicator.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);

            }
        });

        List<TagValues> retailPrice = initRetailPrice(iTag.getRetailPrice());
        // Old price rows are removed before new ones are added, so rebinding the same holder does
        // not stack duplicates.
        holder.lytItemRetailPrice.removeAllViews();

        // initRetailPrice returns null when Gson is given a null string, hence this check.
        // Malformed JSON instead yields an empty list.
        if (retailPrice != null) {

            for (TagValues tagValues : retailPrice) {
                TextView textView = (TextView) LayoutInflater.from(context)
                        .inflate(R.layout.adapter_item_retail_price, null, false);

                // Each line joins the entry's fields: name "A", id "1" and retailPrice "10" give
                // "A de 1: 10".
                textView.setText(tagValues.name + " de " + tagValues.id + ": " + tagValues.retailPrice);

                holder.lytItemRetailPrice.addView(textView);
            }
        }


        holder.itemView.setOnClickListener(v ->
                OnClick(iTag.getId())
        );

    }

    private void OnClick(String id) {

        if (iOnclick != null)
            iOnclick.onClick(id);
    }

    private void OnSelected(ITag iTag) {

        // Without a long-click listener the selection never changes, so long clicks then do
        // nothing.
        if (iOnLongClick != null) {

            int index = selected.indexOf(iTag.getId());

            if (index != -1)
                selected.remove(index);
            else
                selected.add(iTag.getId());

            // The listener runs after the toggle, so it can read the updated selection through
            // getSelected.
            iOnLongClick.onLongClick(iTag);
            notifyDataSetChanged();

        }

    }

    private List<TagValues> initRetailPrice(String json) {

        // TypeToken captures the generic List<TagValues> type, which a plain class literal cannot
        // express, so Gson builds TagValues elements rather than maps.
        Gson gson = new Gson();
        Type type = new TypeToken<List<TagValues>>() {
        }.getType();

        try {
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            Log.e(TagAdapter.class.getName() + " - processOffers", e.toString());
            return new ArrayList<>();
        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so a holder is reused only for the same row. getItemId
     * returns the position too.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public static class TagHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.textTagName)
        TextView textTagName;

        @BindView(R.id.lytItemRetailPrice)
        LinearLayout lytItemRetailPrice;

        @BindView(R.id.btnOpenAndClose)
        RelativeLayout btnOpenAndClose;

        @BindView(R.id.imageIndicator)
        ImageView imageIndicator;

        public TagHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
