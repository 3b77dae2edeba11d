/*
 * Lists MenuItem entries as rows with a title and, when the item has one, an icon. Each row's
 * click hands its MenuItem to the IOnclick callback given to the constructor. With a null
 * callback, clicks do nothing.
 */
package com.zalmerel.topup.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.topup.R;
import com.zalmerel.topup.view.impl.IOnclick;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuHolder> {

    private Context context;
    private List<MenuItem> list;
    private IOnclick iOnclick;

    public MenuAdapter(Context context, List<MenuItem> list, IOnclick iOnclick) {
        this.context = context;
        this.list = list;
        this.iOnclick = iOnclick;
    }

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_menu, parent, false);
        return new MenuHolder(v);
    }

    @Override
    public void onBindViewHolder(MenuHolder holder, int position) {

        MenuItem menuItem = list.get(position);

        // With no icon, the image view keeps whatever visibility and drawable the layout or an
        // earlier bind left on it.
        if (menuItem.getIcon() != null) {
            holder.menuIcon.setImageDrawable(menuItem.getIcon());
            holder.menuIcon.setVisibility(View.VISIBLE);

        }

        // getTitle returns a CharSequence, so a styled title keeps its spans in the TextView.
        holder.titleMenu.setText(menuItem.getTitle());

        holder.itemView.setOnClickListener(v ->
                OnClick(menuItem)
        );

    }

    private void OnClick(MenuItem menuItem) {

        if (iOnclick != null)
            iOnclick.onClick(menuItem);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, so RecyclerView reuses a holder only for the row at
        // that same position. getItemId likewise reports the position as the id.
        return position;
    }

    public static class MenuHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.titleMenu)
        TextView titleMenu;

        @BindView(R.id.menuIcon)
        ImageView menuIcon;

        public MenuHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }

    }

}
