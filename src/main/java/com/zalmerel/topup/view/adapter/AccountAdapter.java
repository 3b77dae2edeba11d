/*
 * Shows one row per child record, with name, address, status text, sterile flag, credit and the
 * owning user's full name and username. TagHolder inflates rows from adapter_account and has
 * ButterKnife fill its fields. onBindViewHolder copies one record into them and sends row taps
 * through OnClick to the optional IOnclick callback. deselect empties the list that getSelected
 * hands out and redraws every row.
 */
package com.zalmerel.topup.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.topup.R;
import com.zalmerel.topup.persistence.entities.EChildren;
import com.zalmerel.topup.persistence.impl.IChildren;
import com.zalmerel.topup.view.common.Utils;
import com.zalmerel.topup.view.impl.IOnLongClick;
import com.zalmerel.topup.view.impl.IOnclick;

import java.util.ArrayList;
import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.TagHolder> {
    private Context context;
    /**
     * Kept by reference, so changes the caller makes to its list appear after a notify call.
     */
    private List<? extends IChildren> list;
    private List<String> selected;
    private IOnLongClick iOnLongClick;
    private IOnclick iOnclick;

    public AccountAdapter(Context context, List<EChildren> list, IOnLongClick iOnLongClick, IOnclick iOnclick) {
        this.context = context;
        this.list = list;
        this.iOnLongClick = iOnLongClick;
        this.iOnclick = iOnclick;

        selected = new ArrayList<>();
    }

    /**
     * Returns the adapter's own list, not a copy, so anything a caller does to it changes the
     * adapter's state.
     */
    public List<String> getSelected() {
        return selected;
    }

    public void deselect() {
        selected.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TagHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_account, viewGroup, false);
        return new TagHolder(v);
    }

    @Override
    public void onBindViewHolder(TagHolder holder, int position) {
        //INIT
        IChildren iChildren = list.get(position);

        //SET
        holder.textChildrenName.setText(iChildren.getFullName());
        // A null address is shown as " - ".
        holder.textChildrenAddress.setText(iChildren.getAddress() != null ? iChildren.getAddress() : " - ");

        // This default stays for status 2 and for any status that matches no branch; for example,
        // status 3 becomes "Pendiente de aprobación" and status 2 stays "Inactivo".
        holder.textActive.setText("Inactivo");
        if (iChildren.getUserStatus().equals(Utils.USER_STATUS_ENABLE)) {
            holder.textActive.setText("Activo");
        } else if (iChildren.getUserStatus().equals(2L)) {
            // status 2 keeps "Inactivo"
        } else if (iChildren.getUserStatus().equals(3L)) {
            holder.textActive.setText("Pendiente de aprobación");
        }
        // A true sterile flag shows "No" and a false one shows "Sí".
        holder.textSteril.setText(iChildren.getSterile() ? "No" : "Sí");
        // The credit is appended after "$" in its default string form, with no number formatting.
        holder.textCredit.setText("$" + iChildren.getCredit());
        // getUser() must return a value, or binding this row throws; the result reads like "Full
        // Name (username)".
        holder.textParent.setText(iChildren.getUser().getFullName() + " (" + iChildren.getUser().getUsername() + ")");

        //EVENTS
        holder.itemView.setOnClickListener(v -> {
            // The lambda keeps the record bound to this row, and a new listener replaces it each
            // time the holder is rebound.
            OnClick(iChildren);
        });
    }

    /**
     * Does nothing if no click callback was passed in.
     */
    private void OnClick(IChildren iChildren) {
        if (iOnclick != null) {
            iOnclick.onClick(iChildren);
        }
    }

    public static class TagHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.textChildrenName)
        TextView textChildrenName;
        @BindView(R.id.textChildrenAddress)
        TextView textChildrenAddress;
        @BindView(R.id.textActive)
        TextView textActive;
        @BindView(R.id.textSteril)
        TextView textSteril;
        @BindView(R.id.textCredit)
        TextView textCredit;
        @BindView(R.id.textParent)
        TextView textParent;

        public TagHolder(@NonNull View itemView) {
            super(itemView);
            // Fills the annotated fields from itemView, and fails here if the layout lacks one of
            // the ids.
            ButterKnife.bind(this, itemView);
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
        // The position is also the view type, so RecyclerView only reuses a holder for the same
        // position.
        return position;
    }
}
