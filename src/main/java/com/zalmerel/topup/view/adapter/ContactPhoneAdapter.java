/*
 * Lists phone number strings with a checkbox or radio icon and keeps the chosen numbers in
 * selection. typeSelection picks the mode: MULTIPLE_SELECTION toggles the tapped number in or out,
 * and any other value replaces the selection with the tapped number. Every tap redraws all rows,
 * and onBindViewHolder chooses the filled or empty icon by looking each number up in selection.
 */
package com.zalmerel.topup.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.topup.R;
import com.zalmerel.topup.view.fragment.bottomsheet.ContactPhoneBottomSheet;
import com.zalmerel.topup.view.impl.IOnclick;

import java.util.ArrayList;
import java.util.List;

public class ContactPhoneAdapter extends RecyclerView.Adapter<ContactPhoneAdapter.ContactPhoneHolder> {
    private Context context;
    private List<String> list;
    /**
     * Stores numbers, not positions, so equal entries share one state: with "123" listed twice,
     * tapping either one marks both.
     */
    private List<String> selection;
    private IOnclick iOnclick;
    private Integer typeSelection;

    public ContactPhoneAdapter(Context context, List<String> list, IOnclick iOnclick, Integer typeSelection) {
        this.context = context;
        this.list = list;
        this.iOnclick = iOnclick;
        this.typeSelection = typeSelection;

        selection = new ArrayList<>();
    }

    /**
     * Returns the live list, so callers see every later tap and their own edits change the
     * adapter.
     */
    public List<String> getSelection() {
        return selection;
    }

    @NonNull
    @Override
    public ContactPhoneHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_contact_phone, viewGroup, false);
        return new ContactPhoneHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactPhoneHolder holder, int position) {
        //INIT
        String contactPhone = list.get(position);
        holder.contactPhone.setText(contactPhone);

        //TYPE_SELECTION
        if (typeSelection == ContactPhoneBottomSheet.MULTIPLE_SELECTION) {
            // The empty icon is set first because holders are rebound, then replaced if the number
            // is selected.
            holder.checkboxContactPhone.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp);

            if (selection.indexOf(contactPhone) != -1) {
                holder.checkboxContactPhone.setImageResource(R.drawable.ic_check_box_black_24dp);
            }
        } else {
            // Single mode uses radio icons, with the same reset-then-mark order.
            holder.checkboxContactPhone.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
            if (selection.indexOf(contactPhone) != -1) {
                holder.checkboxContactPhone.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
            }
        }

        //EVENTS
        holder.itemView.setOnClickListener(v -> {
            OnClick(contactPhone);
        });
    }

    private void OnClick(String contactPhone) {
        if (typeSelection == ContactPhoneBottomSheet.MULTIPLE_SELECTION) {
            // Example: with selection ["111","222"], tapping "222" finds index 1 and removes it
            // through the int overload of remove.
            int index = selection.indexOf(contactPhone);
            //SET
            if (index == -1) {
                selection.add(contactPhone);
            } else {
                selection.remove(index);
            }
        } else {
            // In single mode, tapping the number that is already chosen keeps it chosen, so there
            // is no way to deselect by tapping.
            selection.clear();
            selection.add(contactPhone);
        }
        //UPDATE
        notifyDataSetChanged();
    }

    public static class ContactPhoneHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.checkboxContactPhone)
        ImageView checkboxContactPhone;
        @BindView(R.id.contactPhone)
        TextView contactPhone;

        /**
         * Fills the annotated fields from itemView, and fails if the layout lacks an id.
         */
        public ContactPhoneHolder(@NonNull View itemView) {
            super(itemView);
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
        // The position is also the view type, so a holder is only reused for the same position.
        return position;
    }
}
