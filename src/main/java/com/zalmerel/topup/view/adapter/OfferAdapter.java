/*
 * Shows offer groups as expandable rows. Each entry is a map whose "name" key gives the group
 * title and whose "offers" key holds the EOffer list drawn inside it. onBindViewHolder sets the
 * title, wires the header to toggle the offers container and its arrow, and fills the container
 * through onInflateViewItemOffers only while it is still empty. Each offer row forwards its click
 * to OnClickSelected, which hands the EOffer to the IOnclick callback if one was given.
 */
package com.zalmerel.topup.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.topup.R;
import com.zalmerel.topup.persistence.entities.EOffer;
import com.zalmerel.topup.persistence.impl.IOffer;
import com.zalmerel.topup.view.common.Utils;
import com.zalmerel.topup.view.impl.IOnclick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Clase que se utiliza para mostrar un layout
 * que contiene todos los paquetes de
 * ofertas los cuales pueden tener 1 o mas
 * offers
 */
public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.OfferHolder> {

    private Context context;
    /**
     * Each map must hold a non-null "name" and an "offers" ArrayList of EOffer. A missing name
     * throws at toString, and a wrongly typed offers value throws at the cast.
     */
    private List<HashMap<String, Object>> list;
    private IOnclick iOnClick;

    public OfferAdapter(Context context, List<HashMap<String, Object>> list, IOnclick iOnclick) {
        this.context = context;
        this.list = list;
        this.iOnClick = iOnclick;
    }

    @Override
    public OfferHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_offer, parent, false);
        return new OfferHolder(v);
    }

    @Override
    public void onBindViewHolder(OfferHolder holder, int position) {

        HashMap<String, Object> iOffer = list.get(position);

        holder.textOfferGroup.setText(iOffer.get("name").toString());

        // The toggle reads the current visibility, so whether the first tap opens or closes
        // depends on the visibility the layout starts with.
        holder.rlyOpenOrHideOffers.setOnClickListener(v -> {
            if (holder.rlyOffers.getVisibility() == View.GONE) {
                holder.rlyOffers.setVisibility(View.VISIBLE);
                holder.imgIndicatorOffer.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
            } else {
                holder.rlyOffers.setVisibility(View.GONE);
                holder.imgIndicatorOffer.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
            }
        });

        // Offer rows are added only when the container is empty, so rebinding a holder keeps its
        // existing rows. This relies on per-position view types, which stop a holder filled for
        // one group from being bound to another.
        if (holder.rlyOffers.getChildCount() == 0)
            onInflateViewItemOffers(holder, iOffer);
    }


    private void onInflateViewItemOffers(OfferHolder holder, HashMap<String, Object> iOffer) {

        List<EOffer> offers = (ArrayList<EOffer>) iOffer.get("offers");

        View item;
        for (EOffer eOffer : offers) {

            // The row is inflated without a parent, so it gets no layout params from its XML root.
            // They are set below as full width and wrap-content height.
            item = LayoutInflater.from(context).inflate(R.layout.item_offer, null, false);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            item.setLayoutParams(params);

            ImageView imgCircle = (ImageView) item.findViewById(R.id.imgCircle);
            imgCircle.setImageResource(R.drawable.bg_circle);
            imgCircle.setColorFilter(Utils.getRandomMaterialColor(context, "500"));

            TextView textOffer = (TextView) item.findViewById(R.id.textOffer);
            // The badge is the name's first letter plus the price with a trailing ".0" removed. For
            // example, name "Recarga" and price 20.0 give "R20". An empty name throws here.
            textOffer.setText(eOffer.getName().charAt(0) + String.valueOf(eOffer.getPublicPrice()).replaceAll("\\.0$", ""));

            TextView textOfferName = (TextView) item.findViewById(R.id.textOfferName);
            textOfferName.setText(eOffer.getNameUnique());

            TextView textPublicPrice = (TextView) item.findViewById(R.id.textPublicPrice);
            // The price uses the same trailing ".0" removal as the badge: 20.0 shows as "$20",
            // while 20.5 stays "$20.5".
            textPublicPrice.setText("$" + String.valueOf(eOffer.getPublicPrice()).replaceAll("\\.0$", ""));

            TextView textMessage = (TextView) item.findViewById(R.id.textMessage);
            textMessage.setText("");
            // The message line is cleared and hidden for every offer row.
            textMessage.setVisibility(View.GONE);

            ImageView imgOfferSelected = (ImageView) item.findViewById(R.id.imgOfferSelected);
            // The selected mark reflects getSelected at inflation time. Because rows are not
            // rebuilt on rebind, it changes only when a new holder is inflated.
            imgOfferSelected.setVisibility(View.GONE);
            if (eOffer.getSelected())
                imgOfferSelected.setVisibility(View.VISIBLE);

            item.setOnClickListener(v -> OnClickSelected(eOffer));

            holder.rlyOffers.addView(item);
        }
    }

    private void OnClickSelected(IOffer iOffer) {

        if (iOnClick != null)
            iOnClick.onClick(iOffer);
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
     * One view type per position keeps each holder tied to the group it was filled for. getItemId
     * returns the position as well.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public static class OfferHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.textOfferGroup)
        TextView textOfferGroup;

        @BindView(R.id.rlyOffers)
        LinearLayout rlyOffers;

        @BindView(R.id.rlyOpenOrHideOffers)
        LinearLayout rlyOpenOrHideOffers;

        @BindView(R.id.imgIndicatorOffer)
        ImageView imgIndicatorOffer;

        public OfferHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

}
