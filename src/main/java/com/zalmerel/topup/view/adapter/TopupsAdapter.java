/*
 * Shows topup records as RecyclerView rows and keeps a selection of record ids that long presses
 * toggle. onCreateViewHolder inflates the adapter_topups row, and its holder binds the views.
 * onBindViewHolder fills in the destination, offer, price, date, user, tag, paid mark, selection
 * colours and a status message, then wires the click handlers. A long press flips the record's id
 * in the selected list, redraws every row and tells the IOnLongClick listener; a plain tap only
 * forwards the record to the IOnclick listener. Callers read the selection through getSelected and
 * clear it with deselect.
 */
package com.zalmerel.topup.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.topup.R;
import com.zalmerel.topup.logic.impl.IApplicationController;
import com.zalmerel.topup.persistence.entities.ETopups;
import com.zalmerel.topup.persistence.impl.ITopups;
import com.zalmerel.topup.view.common.Utils;
import com.zalmerel.topup.view.impl.IOnLongClick;
import com.zalmerel.topup.view.impl.IOnclick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TopupsAdapter extends RecyclerView.Adapter<TopupsAdapter.TopupsHolder> {
    private Context context;
    /**
     * These are the rows backing the adapter. The constructor takes a List<ETopups> and stores it
     * under the wider ITopups element type; the adapter reads this list but never edits it.
     */
    private List<? extends ITopups> list;
    /**
     * Holds the ids of the selected records, in the order they were long-pressed. A row draws as
     * selected when its id is in this list.
     */
    private List<String> selected;
    private IOnLongClick    iOnLongClick;
    private IOnclick iOnclick;


    public static class TopupsHolder extends  RecyclerView.ViewHolder{
        @BindView(R.id.itemHead)
        TextView itemHead;
        @BindView(R.id.itemHead1)
        TextView itemHead1;
        @BindView(R.id.itemBody)
        TextView itemBody;
        @BindView(R.id.itemBody1)
        TextView itemBody1;
        @BindView(R.id.itemTag)
        TextView itemTag;
        @BindView(R.id.itemPaid)
        TextView itemPaid;


        public TopupsHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this,itemView);
        }
    }

    private IApplicationController iApplicationController;


    public TopupsAdapter(Context context, List<ETopups> list ,IOnLongClick iOnLongClick, IOnclick iOnclick, IApplicationController iApplicationController) {
        this.context = context;
        this.list    = list;
        this.iOnLongClick = iOnLongClick;
        this.iOnclick = iOnclick;
        this.iApplicationController = iApplicationController;
        selected = new ArrayList<>();
    }

    public List<? extends ITopups> getList() {
        return list;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller alter which rows draw as
     * selected on the next bind.
     */
    public List<String> getSelected() {
        return selected;
    }

    /**
     * Empties the selection and redraws all rows, so no row keeps the selected colours.
     */
    public void deselect(){
        selected.clear();
        notifyDataSetChanged();
    }

    @Override
    public TopupsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_topups, parent,false);
        return new TopupsHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TopupsHolder holder, int position) {
        final ITopups iTopups = list.get(position);
        holder.itemHead.setText(iTopups.getDestination()+" - "+iTopups.getOffer().getNameUnique());
        // The price is turned into text and a trailing ".0" is cut off. For example, 25.0 shows as
        // $25, while 25.5 stays $25.5.
        holder.itemHead1.setText("$"+String.valueOf(iTopups.getOffer().getPublicPrice()).replaceAll("\\.0$",""));

        String localDate = "";
        // The formatter is built on every bind. A null creation date leaves the date part empty,
        // so the line reads " por " followed by the user name.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        if (iTopups.getCreated() != null)
            localDate = sdf.format(iTopups.getCreated());

        holder.itemBody.setText(localDate + " por " + iTopups.getUserName());

        // The tag view is hidden first so that a rebind of the same holder cannot keep an old tag;
        // it is shown only when the record has one.
        holder.itemTag.setVisibility(View.GONE);
        if (iTopups.getTag()!=null){
            holder.itemTag.setText("Etiquetado para: "+ iTopups.getTag().getName());
            holder.itemTag.setVisibility(View.VISIBLE);
        }

        // Returning true consumes the long press, so the click listener does not fire as well.
        holder.itemView.setOnLongClickListener(v -> {

            OnLongClick(iTopups);

            return true;
        });






        // INVISIBLE rather than GONE keeps the space of the paid mark. The mark shows only when
        // getPaid is non-null and true.
        holder.itemPaid.setVisibility(View.INVISIBLE);
        if (iTopups.getPaid()!=null && iTopups.getPaid()){
            holder.itemPaid.setVisibility(View.VISIBLE);
        }



        // List.indexOf compares the id strings with equals, so a row counts as selected when
        // OnLongClick stored an equal id.
        if (selected.indexOf(iTopups.getId())!=-1){

            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.textColorPrimaryInverse));
            holder.itemBody1.setTextColor(Color.WHITE);
            holder.itemHead.setTextColor(Color.WHITE);
            holder.itemHead1.setTextColor(Color.WHITE);
            holder.itemTag.setTextColor(Color.WHITE);
            holder.itemBody.setTextColor(Color.WHITE);




        } else {


            holder.itemView.setBackgroundColor(Color.WHITE);


            //Default color
            holder.itemHead.setTextColor(Color.BLACK);
            holder.itemHead1.setTextColor(Color.BLACK);
            holder.itemTag.setTextColor(Color.BLACK);
            holder.itemBody.setTextColor(Color.BLACK);


            // The status is checked against the Utils constants in order, and the first match
            // picks the message and its colour. A status that matches none of them falls through
            // to "Transacción fallida".
            if (iTopups.getStatus().equals(Utils.TOPUPS_STATUS_0) ||
                    iTopups.getStatus().equals(Utils.TOPUPS_STATUS_1)  ){
                holder.itemBody1.setText("Transacción exitosa");
                holder.itemBody1.setTextColor(Color.rgb(19,132,4));
            } else {

                if (iTopups.getStatus().equals(Utils.TOPUPS_STATUS_600) ){
                    holder.itemBody1.setText("Procesando...");
                    holder.itemBody1.setTextColor(Color.rgb(228,212,30));
                } else {

                    if (iTopups.getStatus().equals(Utils.TOPUPS_STATUS_4) ||
                            iTopups.getStatus().equals(Utils.TOPUPS_STATUS_204)){
                        holder.itemBody1.setText("Destino no válido");
                        holder.itemBody1.setTextColor(Color.rgb(182,18,45));
                    } else {
                        if (iTopups.getStatus().equals(Utils.TOPUPS_STATUS_99999)){
                            holder.itemBody1.setText("Transacción de prueba");
                            holder.itemBody1.setTextColor(Color.rgb(233,82,01));
                        } else {

                            if (iTopups.getStatus().equals(Utils.TOPUPS_STATUS_667))  {
                                holder.itemBody1.setText("Número repetido (últimas 24 Hrs)");
                                holder.itemBody1.setTextColor(Color.rgb(182,18,45));
                            } else {

                                if (iTopups.getStatus().equals(Utils.TOPUPS_STATUS_666)) {
                                    holder.itemBody1.setText("Error en la comunicación");
                                    holder.itemBody1.setTextColor(Color.rgb(182,18,45));
                                } else {
                                    holder.itemBody1.setText("Transacción fallida");
                                    holder.itemBody1.setTextColor(Color.rgb(182,18,45));
                                }
                            }

                        }
                    }
                }
            }
        }

        holder.itemView.setOnClickListener(v -> {
            OnClick(iTopups);
        });


    }

    /**
     * Forwards the tapped record; with no listener set, the tap does nothing.
     */
    private void OnClick(ITopups iTopups) {

        if(iOnclick != null){
            iOnclick.onClick(iTopups);
        }
    }


    /**
     * Toggles the selection: an id missing from selected is appended, and an id already present is
     * removed by its position. Example: with selected [a, b], a long press on b removes index 1
     * and leaves [a]; a second press appends b again. Rows are redrawn before the listener is
     * told, so the listener sees the updated list.
     */
    private void OnLongClick(ITopups iTopups) {


        int index = selected.indexOf(iTopups.getId());

        if (index==-1){
            selected.add(iTopups.getId());
        } else {
            selected.remove(index);
        }
        notifyDataSetChanged();

        if(iOnLongClick != null){
            iOnLongClick.onLongClick(iTopups);
        }
    }


    @Override
    public int getItemCount() {

        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the position, so it names a slot rather than a record.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so RecyclerView only reuses a holder for that
        // same position.
        return position;
    }
}
