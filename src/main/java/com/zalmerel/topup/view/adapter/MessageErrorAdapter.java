/*
 * Shows a list of message strings, one TextView row per entry, with no click handling. The adapter
 * reads the caller's list in place, so the item count and the bound text follow whatever that list
 * holds when RecyclerView asks.
 */
package com.zalmerel.topup.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.topup.R;

import java.util.List;

public class MessageErrorAdapter extends RecyclerView.Adapter<MessageErrorAdapter.MessageErrorHolder> {

    private Context context;
    private List<String> list;

    public MessageErrorAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public MessageErrorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_message_error, parent, false);
        return new MessageErrorHolder(v);
    }

    @Override
    public void onBindViewHolder(MessageErrorHolder holder, int position) {
        String message = list.get(position);
        // A null entry leaves the row blank rather than throwing, because TextView.setText accepts
        // null.
        holder.textMessageError.setText(message);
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
     * Returning the position makes every row its own view type, so a holder is never shared
     * between positions. Item ids likewise equal positions.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public static class MessageErrorHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.textMessageError)
        TextView textMessageError;

        public MessageErrorHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
