/*
 * Shows mail items in a RecyclerView as rows with a title and a date, and keeps a selection of
 * item ids that long clicks toggle. onBindViewHolder sends each row's click to the IOnclick
 * callback and its long click to OnLongClick. OnLongClick flips the id in selected, redraws every
 * row and then notifies IOnLongClick. Callers read the selection with getSelected and clear it
 * with deselect.
 */
package com.zalmerel.topup.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.topup.R;
import com.zalmerel.topup.persistence.entities.EMails;
import com.zalmerel.topup.persistence.impl.IMails;
import com.zalmerel.topup.view.impl.IOnLongClick;
import com.zalmerel.topup.view.impl.IOnclick;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase utilizada para mostrar la lista
 * de los mails de todos los mensajes
 * que han llegado
 */
public class MailAdapter extends RecyclerView.Adapter<MailAdapter.MailHolder> {

    private Context context;
    /**
     * The caller's list is held directly, so later changes to it show only after a notify call.
     */
    private List<? extends IMails> list;

    private IOnLongClick iOnLongClick;
    private IOnclick iOnclick;

    /**
     * Ids of long-clicked items in the order they were selected. An id appears at most once,
     * because OnLongClick removes it when it is already present.
     */
    private List<Long> selected;

    public MailAdapter(Context context, List<EMails> list, IOnLongClick iOnLongClick, IOnclick iclick) {
        this.context = context;
        this.list = list;
        this.iOnLongClick = iOnLongClick;
        this.iOnclick = iclick;
        this.selected = new ArrayList<>();
    }

    public List<Long> getSelected() {
        return selected;
    }

    public void deselect() {
        selected.clear();
        notifyDataSetChanged();
    }

    @Override
    public MailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_mail, parent, false);
        return new MailHolder(v);
    }

    @Override
    public void onBindViewHolder(MailHolder holder, int position) {

        IMails iMails = list.get(position);

        holder.textTitleMail.setText(iMails.getTitle());
        // The title is reset to normal before the bold check, so a row whose item's getReady turns
        // true loses the bold style on rebind.
        holder.textTitleMail.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

        if (!iMails.getReady()) {
            holder.textTitleMail.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        }

        // The date shows as a two-digit day, a two-digit month and a four-digit year, separated by
        // slashes.
        holder.textDateMail.setText(DateFormat.format("dd/MM/yyyy", iMails.getDate()).toString());

        holder.itemView.setOnClickListener(v -> OnClicked(iMails));

        holder.itemView.setOnLongClickListener(v -> {
            OnLongClick(iMails);
            return true;
        });

    }

    private void OnLongClick(IMails iMails) {

        int index = selected.indexOf(iMails.getId());

        // index is an int, so remove(index) removes by position, not by the Long value.
        if (index == -1) {
            selected.add(iMails.getId());
        } else
            selected.remove(index);

        notifyDataSetChanged();

        if (iOnLongClick != null)
            iOnLongClick.onLongClick(iMails);

    }

    private void OnClicked(IMails iMails) {
        if (iOnclick != null)
            iOnclick.onClick(iMails);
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
     * Giving each position its own view type means a recycled holder is only reused for the same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public static class MailHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.textTitleMail)
        TextView textTitleMail;

        @BindView(R.id.textDateMail)
        TextView textDateMail;

        public MailHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }

    }

}
