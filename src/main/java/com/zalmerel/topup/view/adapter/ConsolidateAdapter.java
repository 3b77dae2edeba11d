/*
 * Shows consolidated recharge data, one map per row. A map whose "type" is "record" becomes a
 * per-tag row; any other type becomes a totals row. A per-tag row can open an inner list: tapping
 * its title builds a TopupsAdapter from applicationController.topups over the row's "ids" and
 * stores that holder in holderSelected, which setRefreshRechargesList later uses to rebuild the
 * inner list. The options button opens a popup whose export item passes the row's tag to the
 * export callback. Each inner TopupsAdapter receives the view-detail callback.
 */
package com.zalmerel.topup.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.topup.R;
import com.zalmerel.topup.logic.impl.IApplicationController;
import com.zalmerel.topup.view.common.Utils;
import com.zalmerel.topup.view.impl.IOnclick;

import java.util.HashMap;
import java.util.List;

public class ConsolidateAdapter extends RecyclerView.Adapter<ConsolidateAdapter.ConsolidateHolder> {
    /**
     * The last holder whose recharges title was tapped, whether that tap opened or closed it; null
     * until the first tap.
     */
    private ConsolidateHolder holderSelected = null;
    private final IOnclick iOnclickViewDetail, iOnclickExportRecharge;
    private Context context;
    private IApplicationController applicationController;
    /**
     * Every map needs "type", "total", "payment", "payment_tag" and "sale"; record rows also need
     * "tag" and an "ids" value that is a List<Long>.
     */
    private List<HashMap<String, Object>> list;

    public ConsolidateAdapter(Context context,
                              List<HashMap<String, Object>> list,
                              IOnclick iOnclickViewDetail,
                              IOnclick iOnclickExportRecharge,
                              IApplicationController applicationController) {
        this.context = context;
        this.list = list;
        this.iOnclickViewDetail = iOnclickViewDetail;
        this.iOnclickExportRecharge = iOnclickExportRecharge;
        this.applicationController = applicationController;
    }

    /**
     * Rebuilds the inner recharges adapter of the last tapped holder from fresh topups data; does
     * nothing before any title tap.
     */
    public void setRefreshRechargesList() {
        //VALIDATE
        if (holderSelected != null) {
            // The position is read at call time, so the holder's current place in the list picks
            // the map.
            int index = holderSelected.getAdapterPosition();

            TopupsAdapter topupsAdapter = new TopupsAdapter(
                    context,
                    applicationController.topups((List<Long>) list.get(index).get("ids")),
                    null,
                    iOnclickViewDetail,
                    applicationController
            );
            this.holderSelected.recyclerViewRechargesList.setAdapter(topupsAdapter);
        }
    }

    @NonNull
    @Override
    public ConsolidateHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_prefactura, viewGroup, false);
        return new ConsolidateHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ConsolidateHolder holder, int position) {
        //INIT
        HashMap<String, Object> record = list.get(position);
        // Each string holds HTML with bold labels, which Utils.getHtml turns into styled text
        // below.
        String total, _payment, _payment_tag, _sale;
        //SET

        if (record.get("type").toString().equals("record")) {
            total = "<b>Recargas</b>: " + record.get("total").toString();
            _payment = "<b>A pagar</b>: $" + Utils.getFormatDouble(Double.valueOf(record.get("payment").toString()));
            _payment_tag = "<b>A pagar(" + record.get("tag").toString() + ")</b>: $" + Utils.getFormatDouble(Double.valueOf(record.get("payment_tag").toString()));
            _sale = "<b>Mi ganancia</b>: $" + Utils.getFormatDouble(Double.valueOf(record.get("sale").toString()));

            // Both branches set background, visibility and adapter, so a rebound holder never
            // keeps the look of the other kind of row.
            holder.itemView.setBackgroundColor(Color.WHITE);
            holder.btnMoreOption.setVisibility(View.VISIBLE);
            holder.txtTitleRechargesList.setVisibility(View.VISIBLE);
            holder.recyclerViewRechargesList.setVisibility(View.VISIBLE);

            // The title's tag works as an open flag, 0 for closed and 1 for open; it must already
            // hold a number before the first tap, because Integer.valueOf on its string form
            // throws for a null or non-numeric tag.
            holder.txtTitleRechargesList.setOnClickListener(v -> {
                if (Integer.valueOf(v.getTag().toString()) == 0) {
                    v.setTag(1);
                    holder.txtTitleRechargesList.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_up_black_24dp, 0);
                    // The inner list is fetched again from applicationController on every open, so
                    // it reflects the current data.
                    TopupsAdapter topupsAdapter = new TopupsAdapter(
                            context,
                            applicationController.topups((List<Long>) record.get("ids")),
                            null,
                            iOnclickViewDetail,
                            applicationController
                    );
                    holder.recyclerViewRechargesList.setAdapter(topupsAdapter);
                    holder.recyclerViewRechargesList.setVisibility(View.VISIBLE);
                    // Stored so that setRefreshRechargesList can rebuild this holder's inner list
                    // later.
                    holderSelected = holder;
                } else {
                    v.setTag(0);
                    holder.txtTitleRechargesList.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down_black_24dp, 0);
                    // Closing removes the inner adapter but leaves the list visible, and
                    // holderSelected still points to this holder.
                    holder.recyclerViewRechargesList.setAdapter(null);
                    holderSelected = holder;
                }
            });
        } else {
            total = "<b>Total de Recargas</b>: " + record.get("total").toString();
            _payment = "<b>Total a pagar</b>: $" + Utils.getFormatDouble(Double.valueOf(record.get("payment").toString()));
            _payment_tag = "<b>Total a pagar(Etiquetados)</b>: $" + Utils.getFormatDouble(Double.valueOf(record.get("payment_tag").toString()));
            _sale = "<b>Ganancia total</b>: $" + Utils.getFormatDouble(Double.valueOf(record.get("sale").toString()));
            // Totals rows use the bg_consolidate color, hide the menu and the inner list, and drop
            // any inner adapter left from an earlier bind.
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_consolidate));
            holder.btnMoreOption.setVisibility(View.GONE);
            holder.txtTitleRechargesList.setVisibility(View.GONE);
            holder.recyclerViewRechargesList.setAdapter(null);
            holder.recyclerViewRechargesList.setVisibility(View.GONE);
        }

        holder.textTotal.setText(Utils.getHtml(total));
        holder.textTotalPayment.setText(Utils.getHtml(_payment));
        holder.textTotalPaymentByTag.setText(Utils.getHtml(_payment_tag));
        holder.textSales.setText(Utils.getHtml(_sale));

        //EVENTS
        holder.btnMoreOption.setOnClickListener(v -> {
            // The tag is read when clicked; this only happens on record rows, because totals rows
            // hide the button.
            OnMenuContextual(v, record.get("tag").toString());
        });
    }

    private void OnMenuContextual(View v, String tag) {
        PopupMenu popup = new PopupMenu(v.getContext(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.contextual_item_prefacture_menu, popup.getMenu());
        // Wraps each menu title in a SpannableString with a white foreground span over its full
        // length, so the item text is drawn in white.
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            SpannableString s = new SpannableString(item.getTitle());
            s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
            item.setTitle(s);
        }
        // The listener is attached after show(); item taps arrive later as UI events, so they
        // still reach it.
        popup.show();

        //EVENTS
        popup.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.item_export_report) {
                OnExportReport(tag);
            }
            // Returns true for every item, which marks the click as handled even when the item is
            // not export.
            return true;
        });
    }

    private void OnExportReport(String tag) {
        // Does nothing if no export callback was passed in.
        if (iOnclickExportRecharge != null) {
            iOnclickExportRecharge.onClick(tag);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the item id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The position doubles as the view type, so a holder is only reused for the same position.
        return position;
    }

    public static class ConsolidateHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.textTotal)
        TextView textTotal;
        @BindView(R.id.textTotalPayment)
        TextView textTotalPayment;
        @BindView(R.id.textTotalPaymentByTag)
        TextView textTotalPaymentByTag;
        @BindView(R.id.textSales)
        TextView textSales;
        @BindView(R.id.btnMoreOption)
        RelativeLayout btnMoreOption;
        @BindView(R.id.txtTitleRechargesList)
        TextView txtTitleRechargesList;
        @BindView(R.id.recyclerViewRechargesList)
        RecyclerView recyclerViewRechargesList;

        public ConsolidateHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Tells the inner RecyclerView that its own size does not depend on its adapter's
            // contents.
            recyclerViewRechargesList.setHasFixedSize(true);

            // Each holder gets its own vertical LinearLayoutManager, because one layout manager
            // cannot serve two RecyclerViews.
            LinearLayoutManager lmParentList = new LinearLayoutManager(itemView.getContext());
            recyclerViewRechargesList.setLayoutManager(lmParentList);
        }
    }
}
