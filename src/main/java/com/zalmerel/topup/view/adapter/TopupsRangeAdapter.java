/*
 * Shows topups grouped by date as expandable RecyclerView rows, with a selection kept per date.
 * Each list entry pairs a Date with its topups. A group row shows the weekday, the date and a
 * count, and tapping it toggles a child list that onInflaterView fills with one adapter_topups
 * view per topup. The selection lives in selected as pairs of a date and a list of ids. A long
 * press on a child toggles one id through OnLongPress, and the group's popup menu selects or
 * clears the whole date or asks for a consolidated report. Every selection change calls
 * notifyDataSetChanged so that open groups rebuild their children, and then tells a listener.
 */
package com.zalmerel.topup.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.topup.R;
import com.zalmerel.topup.persistence.entities.ETopups;
import com.zalmerel.topup.view.common.Utils;
import com.zalmerel.topup.view.impl.IOnLongClick;
import com.zalmerel.topup.view.impl.IOnclick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TopupsRangeAdapter extends RecyclerView.Adapter<TopupsRangeAdapter.TopupsRangeHolder> {
    private Context context;
    /**
     * These are the groups backing the adapter: first is the day's date and second the topups
     * shown under it. The adapter reads this list but never changes it.
     */
    private List<Pair<Date,List<ETopups>>> list;
    /**
     * Holds the selected ids grouped by date; the methods here keep at most one pair per date.
     * Dates are matched with Date.equals, so two pairs belong to the same group only if their Date
     * values are exactly equal.
     */
    private List<Pair<Date,List<String>>> selected;
    private IOnLongClick    iOnLongClick;
    private IOnclick iOnclick;
    /**
     * Receives the whole date pair when the popup's report item is chosen.
     */
    private IOnclick iConsolidateReport;
    /**
     * Passed true after a whole date is selected and false after one is cleared.
     */
    private IOnclick iOnSelectedClick;


    public static class TopupsRangeHolder extends  RecyclerView.ViewHolder{
        @BindView(R.id.btnExpanded)
        LinearLayout btnExpanded;
        @BindView(R.id.imageIndicator)
        ImageView imageIndicator;
        @BindView(R.id.textGroupName)
        TextView textGroupName;
        @BindView(R.id.expandedList)
        LinearLayout expandedList;
        @BindView(R.id.btnMoreOption)
        RelativeLayout btnMoreOption;




        public TopupsRangeHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this,itemView);
        }
    }



    public TopupsRangeAdapter(Context context, List<Pair<Date,List<ETopups>>> list ,
                              IOnLongClick iOnLongClick, IOnclick iOnclick, IOnclick iConsolidateReport, IOnclick iOnSelectedClick) {
        this.context = context;
        this.list    = list;
        this.iOnLongClick = iOnLongClick;
        this.iOnclick = iOnclick;
        this.iConsolidateReport = iConsolidateReport;
        this.iOnSelectedClick = iOnSelectedClick;
        selected = new ArrayList<>();
    }

    public List<Pair<Date,List<ETopups>>> getList() {
        return list;
    }

    /**
     * Returns the live list, not a copy; changes made by a caller show only once rows are bound
     * again.
     */
    public List<Pair<Date,List<String>>> getSelected() {
        return selected;
    }

    /**
     * Counts the selected ids across all dates by adding up each pair's list size. Pairs holding 3
     * and 2 ids give 5, and a date whose ids were all toggled off still has a pair but adds 0.
     */
    public int getCountSelected(){
        int count = 0;
        for (int i = 0; i < selected.size(); i++){
            count += selected.get(i).second.size();
        }
        return count;
    }

    /**
     * Drops the selection for every date and redraws, which also rebuilds the children of open
     * groups in the default colours.
     */
    public void deselect(){
        selected.clear();
        notifyDataSetChanged();
    }

    @Override
    public TopupsRangeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_topups_range, parent,false);
        return new TopupsRangeHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TopupsRangeHolder holder, int position) {

        Pair<Date,List<ETopups>> pair = list.get(position);




        // The menu button has its own listener, separate from the row click that expands the
        // group.
        holder.btnMoreOption.setOnClickListener(v->{
            OnInflaterContextualMenu(holder,v,pair);
        });


        String day = Utils.dayOfWeek(pair.first);
        // The title joins the weekday from Utils.dayOfWeek, the date as dd/MM/yyyy and the topup
        // count in brackets; a group of 4 ends with "(4)".
        holder.textGroupName.setText(day + " " + DateFormat.format("dd/MM/yyyy", pair.first).toString() + "   ("+String.valueOf(pair.second.size())+")");


        // The expanded state lives in the holder's views; since view type equals position, it
        // stays with that position. An open group's rows are rebuilt so they show the selection.
        if (holder.expandedList.getVisibility() == View.VISIBLE) {
            holder.imageIndicator.setImageResource(R.drawable.ic_expand_less_black_24dp);
            onInflaterView(holder,pair.second, pair.first);
        } else {
            holder.imageIndicator.setImageResource(R.drawable.ic_expand_more_black_24dp);
        }


        // Collapsing only hides the child list. The built child views stay in place until the next
        // expand rebuilds them.
        holder.itemView.setOnClickListener(v -> {
            if (holder.expandedList.getVisibility() == View.VISIBLE) {

                holder.imageIndicator.setImageResource(R.drawable.ic_expand_more_black_24dp);
                holder.expandedList.setVisibility(View.GONE);

            } else {

                holder.imageIndicator.setImageResource(R.drawable.ic_expand_less_black_24dp);
                holder.expandedList.setVisibility(View.VISIBLE);

                 // Child rows are built when a group is expanded, and rebuilt by a bind while open.
                 onInflaterView(holder,pair.second, pair.first);
            }
        });








    }

    /**
     * Rebuilds a group's child rows from scratch. removeAllViews runs first, so repeated calls on
     * expand and on rebind do not stack duplicate rows. The date is the group key used to look up
     * and toggle the selection of each child.
     */
    private void onInflaterView(TopupsRangeHolder holder, List<ETopups> topups, Date date) {
        holder.expandedList.removeAllViews();

        for (ETopups eTopups: topups){

            // The row is inflated without a parent, so LinearLayout params are set here: full
            // width, wrapped height and a 16px margin above and below.
            View linearLayout = LayoutInflater.from(context).inflate(R.layout.adapter_topups,null,false);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0,16,0,16);
            linearLayout.setLayoutParams(layoutParams);


            TextView itemHead = linearLayout.findViewById(R.id.itemHead);
            itemHead.setText(eTopups.getDestination()+" - "+ eTopups.getOffer().getNameUnique());
            TextView itemHead1 = linearLayout.findViewById(R.id.itemHead1);
            itemHead1.setText("$"+String.valueOf(eTopups.getOffer().getPublicPrice()).replaceAll("\\.0$",""));
            TextView itemBody1 = linearLayout.findViewById(R.id.itemBody1);

            TextView itemPaid = linearLayout.findViewById(R.id.itemPaid);
            itemPaid.setVisibility(View.INVISIBLE);
            if (eTopups.getPaid()!=null && eTopups.getPaid()){
                itemPaid.setVisibility(View.VISIBLE);
            }

            String localDate = "";
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            if (eTopups.getCreated() != null)
                localDate = sdf.format(eTopups.getCreated());
            TextView itemBody = linearLayout.findViewById(R.id.itemBody);
            itemBody.setText(localDate + " por " + eTopups.getUserName());

            TextView itemTag = linearLayout.findViewById(R.id.itemTag);
            itemTag.setVisibility(View.GONE);
            if (eTopups.getTag()!=null) {
                itemTag.setText("Etiquetado para: " + eTopups.getTag().getName());
                itemTag.setVisibility(View.VISIBLE);
            }
            //region Listener
            linearLayout.setTag(eTopups.getId());
            // Both the click and the long-press handlers read the topup id back from the view tag,
            // so they need no reference to the ETopups object.
            linearLayout.setOnClickListener(topupsOnClickListener);
            linearLayout.setOnLongClickListener(v ->{
                // Returning true consumes the long press, so the shared click listener does not
                // also fire.
                OnLongPress(date,v.getTag().toString());
                return true;
            });
            //endregion

            // region Selection
            if (indexOf(date,eTopups.getId())!=-1){



                // Selected children get the inverse primary background and white text. Unselected
                // ones get a white background and black text.
                linearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.textColorPrimaryInverse));
                itemHead.setTextColor(Color.WHITE);
                itemHead1.setTextColor(Color.WHITE);
                itemBody.setTextColor(Color.WHITE);
                // The colour of itemBody1 set here is replaced by the status block below, which
                // always sets its own colour.
                itemBody1.setTextColor(Color.WHITE);
                itemTag.setTextColor(Color.WHITE);

            } else {


                linearLayout.setBackgroundColor(Color.WHITE);

                //Style Default
                itemHead.setTextColor(Color.BLACK);
                itemHead1.setTextColor(Color.BLACK);
                itemBody.setTextColor(Color.BLACK);
                itemBody1.setTextColor(Color.BLACK);
                itemTag.setTextColor(Color.BLACK);

            }
            //endregion

            // region Estatus
            if (eTopups.getStatus().equals(Utils.TOPUPS_STATUS_0)){
                // Statuses are tested in order with equals against the Utils constants. This set
                // differs from the one in TopupsAdapter, and a status that matches none shows "-"
                // in red.
                itemBody1.setText("Transacción exitosa");
                itemBody1.setTextColor(Color.rgb(19,132,4));
            } else {

                if (eTopups.getStatus().equals(Utils.TOPUPS_STATUS_600)){
                    itemBody1.setText("Procesando...");
                    itemBody1.setTextColor(Color.rgb(228,212,30));
                } else {

                    if (eTopups.getStatus().equals(Utils.TOPUPS_STATUS_214) ||
                            eTopups.getStatus().equals(Utils.TOPUPS_STATUS_888)){

                        itemBody1.setText("Transacción fallida");
                        itemBody1.setTextColor(Color.rgb(182,18,45));
                    } else {
                        if (eTopups.getStatus().equals(Utils.TOPUPS_STATUS_4)){
                            itemBody1.setText("Destino no válido");
                            itemBody1.setTextColor(Color.rgb(182,18,45));
                        } else {
                            if (eTopups.getStatus().equals(Utils.TOPUPS_STATUS_99999)){
                                itemBody1.setText("Transacción de prueba");
                                itemBody1.setTextColor(Color.rgb(233,82,01));
                            } else {

                                if (eTopups.getStatus().equals(Utils.TOPUPS_STATUS_667))  {
                                    itemBody1.setText("Número repetido (últimas 24 Hrs)");
                                    itemBody1.setTextColor(Color.rgb(182,18,45));
                                } else {

                                    itemBody1.setText("-");
                                    itemBody1.setTextColor(Color.rgb(182,18,45));
                                }
                            }
                        }
                    }
                }
            }
            // endregion

            holder.expandedList.addView(linearLayout);
        }


    }

    /**
     * A single click handler shared by all child rows. It sends the id string from the tag, not
     * the ETopups, to iOnclick, and a tap with no listener does nothing.
     */
    private View.OnClickListener topupsOnClickListener = v -> {

        if (iOnclick != null){
            iOnclick.onClick(v.getTag().toString());
        }
    };

    /**
     * Builds the group's popup. Every title is recoloured white with a span, then exactly one of
     * select-all and unselect-all is made visible, depending on whether the date already has a
     * pair in selected.
     */
    private void OnInflaterContextualMenu(TopupsRangeHolder holder, View view,Pair<Date,List<ETopups>> record) {
        PopupMenu popup = new PopupMenu(view.getContext(),view);
        popup.getMenuInflater().inflate(R.menu.contextual_item_topups_menu, popup.getMenu());

        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            SpannableString s = new SpannableString(item.getTitle());
            s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
            item.setTitle(s);
        }


        if (indexOfDate(record.first)!=-1){
            popup.getMenu().findItem(R.id.item_selected).setVisible(false);
            popup.getMenu().findItem(R.id.item_unselected).setVisible(true);
        } else {
            popup.getMenu().findItem(R.id.item_selected).setVisible(true);
            popup.getMenu().findItem(R.id.item_unselected).setVisible(false);
        }



        popup.show();
        // Returning true marks every item click as handled, including ids outside the three cases.
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.item_report:
                    OnConsolidatedReport(record);
                    break;
                case R.id.item_selected:
                    OnSelectedAll(record);
                    break;
                case R.id.item_unselected:
                    OnUnSelectedAll(record);
                    break;
            }
            return true;
        });

    }

    /**
     * Removes the date's whole pair, clearing all of its ids at once. With no pair it only
     * redraws; either way it then reports false.
     */
    private void OnUnSelectedAll(Pair<Date,List<ETopups>> record) {
        int position = indexOfDate(record.first);
        if (position!=-1){
            selected.remove(position);
        }
        notifyDataSetChanged();

        if (iOnSelectedClick!=null)
            iOnSelectedClick.onClick(false);
    }

    /**
     * Replaces any existing pair for the date with a new one holding every topup id of the group,
     * so ids picked earlier are not duplicated. Example: in a group of 3 with 1 already chosen,
     * the date ends with 3 ids and getCountSelected rises by 2.
     */
    private void OnSelectedAll(Pair<Date,List<ETopups>> record) {
        int index = indexOfDate(record.first);
        if (index!=-1){
            selected.remove(index);
        }

        List<String> selects = new ArrayList<>();
        for (ETopups eTopups : record.second){
            selects.add(eTopups.getId());
        }
        Pair<Date,List<String>> pair = Pair.create(record.first,selects);
        selected.add(pair);

        notifyDataSetChanged();

        if (iOnSelectedClick!=null)
            iOnSelectedClick.onClick(true);
    }

    private void OnConsolidatedReport(Pair<Date,List<ETopups>> record){



        if (iConsolidateReport!=null){
            iConsolidateReport.onClick(record);
        }
    }

    /**
     * Returns the id's position within the date's id list. It returns -1 when the date has no pair
     * or the id is not in it; callers only test for -1.
     */
    private int indexOf(Date date, String id) {

        int index = -1;

        for (int i = 0;i < selected.size(); i++){
            if (selected.get(i).first.equals(date)){
                index = selected.get(i).second.indexOf(id);
            }
        }
        return index;
    }

    /**
     * Linear search for the pair whose date equals the argument. Setting i to selected.size() ends
     * the loop at the first match.
     */
    private int indexOfDate(Date date) {

        int index = -1;

        for (int i = 0;i < selected.size(); i++){
            if (selected.get(i).first.equals(date)){
                index = i;
                i = selected.size();
            }
        }
        return index;
    }




    /**
     * Toggles one child id under its date. An existing pair is rebuilt around the same id list,
     * edited, and moved to the end of selected; otherwise a new pair holding just this id is
     * appended. Example: from [(d1,[a])], a long press on b under d2 gives [(d1,[a]),(d2,[b])];
     * pressing a next gives [(d2,[b]),(d1,[])].
     */
    private void OnLongPress(Date date, String id) {


        int position = indexOfDate(date);

        if (position!=-1){

            Pair<Date,List<String>> record = Pair.create(date, selected.get(position).second);


            int idIndex = record.second.indexOf(id);
            if (idIndex==-1){
                // Editing record.second also edits the list held by the old pair, because
                // Pair.create wraps the same list object.
                record.second.add(id);
            } else {
                record.second.remove(idIndex);
            }

            selected.remove(position);
            selected.add(record);




        } else {

            List<String> ids = new ArrayList<>();
            ids.add(id);
            Pair<Date,List<String>> record = Pair.create(date,ids);
            selected.add(record);

        }

        notifyDataSetChanged();

        if(iOnLongClick != null){
            // The listener is passed null rather than a topup.
            iOnLongClick.onLongClick(null);
        }
    }


    @Override
    public int getItemCount() {

        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they identify group slots, not groups or topups.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
